package com.zipoapps.permissions;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

/**
 * Stand-in for ZipoApps' permission helper, which no registry here serves. Only the members that
 * the project calls: f() asks for the permissions; on the answer f runs when all are granted,
 * otherwise g, then h where Android would show a rationale for a refused one, else i.
 */
public class MultiplePermissionsRequester {
    public Runnable f;
    public Runnable g;
    public Runnable h;
    public Runnable i;
    private final AppCompatActivity activity;
    private final String[] permissions;
    private final ActivityResultLauncher<String[]> launcher;

    public MultiplePermissionsRequester(AppCompatActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
        launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);
    }

    public void f() {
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
            f.run();
            return;
        }
        g.run();
        (rationale ? h : i).run();
    }
}
