package com.BM.storageanalyzer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Asks for storage permissions, then starts one analysis thread per storage device and opens the
 * output screen once the primary device is done.
 */
public class MainActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSIONS = 1;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before the content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final MainActivity context = this;
        // requestPermissions does not block, so the analysis waits for the reply, which recreates
        // the activity.
        if (Build.VERSION.SDK_INT >= 23)
            if (arePermissionDenied()) {
                requestPermissions(PERMISSIONS, REQUEST_PERMISSIONS);
                return;
            }

        for (final EnvironmentSDCardCheck.Device device: EnvironmentSDCardCheck.getDevices(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DataModel root = UtilityClass.AnalyzeStorage(context, device);
                    root.setRoot();
                    // Roots is appended from several threads at once, one per device.
                    FileSystemStructure.Roots.add(root);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the primary device opens the next screen; other devices still
                            // being analyzed add their roots later.
                            if (device.isPrimary()) {
                                Intent intent = new Intent(context, OutputActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                finish();
                            }
                        }
                    });
                }
            }).start();
        }
    }
    //Methods to handle Permissions in Android Versions >= 23 (Android 6.0)
    private boolean arePermissionDenied() {
        for (String Permission: PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, Permission) != PackageManager.PERMISSION_GRANTED)
                return true;
        }
        return false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0)
            if (Build.VERSION.SDK_INT >= 23) {
                // If a permission is still denied after the reply, the activity is recreated, which
                // starts the request again, as long as the system still shows it; else the app
                // closes. Once both are granted, the recreated activity starts the analysis.
                if (!arePermissionDenied() || shouldShowRequestPermissionRationale(PERMISSIONS[0]) || shouldShowRequestPermissionRationale(PERMISSIONS[1]))
                    recreate();
                else
                    finish();
            }
    }
}
