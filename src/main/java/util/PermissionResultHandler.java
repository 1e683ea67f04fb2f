package util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.welnotro.brainchallenge.R;
import com.zipoapps.permissions.MultiplePermissionsRequester;

/**
 * Runs when a permission is refused and Android would show a rationale: says why the screen asks,
 * and asks again from the dialog's button.
 */
public class PermissionResultHandler implements Runnable {
    private final Context context;
    private final MultiplePermissionsRequester requester;

    public PermissionResultHandler(Context context, MultiplePermissionsRequester requester) {
        this.context = context;
        this.requester = requester;
    }

    @Override
    public void run() {
        // OK asks again through the same requester, so a further refusal can bring this dialog
        // back; back still dismisses it, as the builder stays cancelable.
        new AlertDialog.Builder(context)
                .setMessage(R.string.permission_needed)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> requester.request())
                .show();
    }
}
