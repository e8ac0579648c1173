/*
 * Stand-in for the Android support library's ActivityCompat (not served by any registry here):
 * checkSelfPermission, inherited from ContextCompat as in the library.
 */
package android.support.v4.app;

import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
}
