package com.gv.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Asks the user for the runtime permissions it is started with and reports the answer through
 * GameViewSDK.getPermissionCallback(): onAgree when all were granted, else onRefuse.
 */
public class PermissionsActivity extends Activity {

    public interface permissionCallback {
        void onAgree();

        void onRefuse();
    }

    private static final String EXTRA_PERMISSIONS = "com.gv.sdk.permissions";
    private static final int PERMISSION_REQUEST_CODE = 0;

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            report(true);
            return;
        }
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        report(granted);
    }

    private void report(boolean granted) {
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        permissionCallback callback = GameViewSDK.getPermissionCallback();
        if (callback != null) {
            if (granted) {
                callback.onAgree();
            } else {
                callback.onRefuse();
            }
        }
        finish();
    }
}
