package com.zipoapps.permissions;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

/**
 * Stand-in for ZipoApps' permission helper, which no registry here serves. Only the members that
 * the project calls: request() asks for the permissions; on the answer onGranted runs when all are
 * granted, otherwise onDenied, then onRationale where Android would show a rationale for a refused
 * one, else onPermanentlyDenied.
 */
public class MultiplePermissionsRequester {
    public Runnable onGranted;
    public Runnable onDenied;
    public Runnable onRationale;
    public Runnable onPermanentlyDenied;
    private final AppCompatActivity activity;
    private final String[] permissions;
    private final ActivityResultLauncher<String[]> launcher;

    public MultiplePermissionsRequester(AppCompatActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
        launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);
    }

    public void request() {
        launcher.launch(permissions);
    }

    private void onResult(Map<String, Boolean> result) {
        boolean refused = false;
        boolean rationale = false;
        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            if (!entry.getValue()) {
                refused = true;
                rationale |= activity.shouldShowRequestPermissionRationale(entry.getKey());
            }
        }
        if (!refused) {
            onGranted.run();
            return;
        }
        onDenied.run();
        (rationale ? onRationale : onPermanentlyDenied).run();
    }
}
