/*
 * Static helpers with no shared state. getPath chooses its method by the Uri's scheme, while e and
 * DisplayToast pass their text straight on to Log and Toast.
 */
package tos.wifidirect;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

/**
 * Small helpers of the Wi-Fi Direct screens: a file path from a Uri, logging and toasts.
 */
public class CommonMethods {

    /**
     * Returns the file system path of a "file" Uri, or the DATA column of a "content" Uri; null
     * for any other Uri or when the content row has no path.
     */
    public static String getPath(Uri uri, Activity activity) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // Only the DATA column is requested. If the provider has no such column,
            // getColumnIndexOrThrow throws rather than returning null.
            Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    // Closing in finally frees the cursor on the return inside the try as well as
                    // on an exception.
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Logs message as an error under tag.
     */
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Shows message in a short toast.
     */
    public static void DisplayToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
