package util;

import android.content.Context;
import android.widget.Toast;

import com.welnotro.brainchallenge.R;

/**
 * Runs when a permission is refused for good: tells that it can be given in the app's settings.
 */
public class PermissionErrorHandler implements Runnable {
    private final Context context;

    public PermissionErrorHandler(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Only a toast; nothing asks again, so the screen runs without the permission.
        Toast.makeText(context, R.string.permission_refused, Toast.LENGTH_LONG).show();
    }
}
