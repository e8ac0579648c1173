/*
 * Stand-in for the Android support library's ContextCompat (not served by any registry here):
 * only the member the SDK calls, answering from the platform's own permission check.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;
import android.support.annotation.NonNull;

public class ContextCompat {

    public static int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
