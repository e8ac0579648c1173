/*
 * Stand-in for the Android support library's FileProvider (not served by any registry here):
 * only getUriForFile, which builds the content:// URI that names a file under an authority.
 */
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.File;

public class FileProvider {

    public static Uri getUriForFile(@NonNull Context context, @NonNull String authority, @NonNull File file) {
        // Unlike the library, which maps the file through the provider's configured roots and
        // throws for a file outside them, this uses the absolute path and refuses no file.
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(file.getAbsolutePath(), "/")).build();
    }
}
