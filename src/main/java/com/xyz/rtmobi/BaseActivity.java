/*
 * Base activity for the app's screens. It gives each screen a progress dialog, connects it to the
 * shared network monitor on create and disconnects it on destroy. When the connection drops it
 * shows an alert offering the Wi-Fi settings, and a static flag keeps that alert to one at a time
 * across all activities. It also has helpers that check storage and system-settings permissions
 * and ask for them when missing, and it reacts to the user's answer.
 */
package com.xyz.rtmobi;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.xyz.rtmobi.netConnectivity.NetworkConnectivity;
import com.xyz.rtmobi.netConnectivity.NetworkMonitorListener;
import com.xyz.rtmobi.utils.ProgressDialog;

public class BaseActivity extends AppCompatActivity implements NetworkMonitorListener {

    public ProgressDialog dialog;
    /**
     * Static, so one flag is shared by every BaseActivity subclass. connectionLost sets it after
     * showing the alert, and dismiss, cancel or either button clears it.
     */
    public static boolean isNetworkAlertShowing = false;

    /**
     * Passed to requestPermissions in hasPermission and matched again in
     * onRequestPermissionsResult.
     */
    public final int REQUEST_STORAGE_PERMISSION = 11;
    /**
     * Selects the system write-settings branch of hasPermission, which opens a settings screen
     * rather than calling requestPermissions.
     */
    public final int REQUEST_WRITE_PERMISSION = 12;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every create, so a flag left set by an earlier activity cannot stop this one
        // from showing its alert.
        isNetworkAlertShowing = false;
        dialog = new ProgressDialog(this);
        // The shared monitor is first configured with this activity, then given it as a listener,
        // and only then started.
        NetworkConnectivity.sharedNetworkConnectivity().configure(this);
        NetworkConnectivity.sharedNetworkConnectivity().addNetworkMonitorListener(this);
        NetworkConnectivity.sharedNetworkConnectivity().startNetworkMonitor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addNetworkMonitorListener call in onCreate.
        NetworkConnectivity.sharedNetworkConnectivity().removeNetworkMonitorListener(this);
    }

    @Override
    public void connectionEstablished() {

    }

    @Override
    public void connectionLost() {
        // Skips the alert if one is already on screen, so repeated loss events do not stack
        // dialogs.
        if (!isNetworkAlertShowing) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_network));
            builder.setMessage(getString(R.string.message_network))
                    .setPositiveButton(getString(R.string.yes), dialogNetworkListener)
                    .setNegativeButton(getString(R.string.no), dialogNetworkListener);
            // Both dismiss and cancel clear the flag, so a back press or outside tap also lets the
            // next loss event show the alert again.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isNetworkAlertShowing = false;
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isNetworkAlertShowing = false;
                }
            });



            builder.show();
            isNetworkAlertShowing = true;
        }
    }

    @Override
    public void connectionCheckInProgress() {

    }

    /**
     * Both buttons clear the flag and dismiss. The positive button also opens Wi-Fi settings with
     * request code 5, and any other button value is ignored.
     */
    DialogInterface.OnClickListener dialogNetworkListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            isNetworkAlertShowing = false;
                            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 5);
                            dialog.dismiss();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            isNetworkAlertShowing = false;
                            dialog.dismiss();
                            break;
                    }
                }
            };


    /**
     * Returns true when access is already there, when the API level is below 23, or for an unknown
     * code. Otherwise it starts the request and returns false, so the caller must act again once
     * the user answers. For example, on API 23 with read storage denied, both storage permissions
     * are requested and false is returned.
     */
    public boolean hasPermission(int requestCode) {
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if ((ActivityCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) &&
                    Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                return false;
            }
        } else if (requestCode == REQUEST_WRITE_PERMISSION) {
            // canWrite is checked only from API 23. The settings page is opened for this package
            // by its "package:" URI.
            if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case REQUEST_STORAGE_PERMISSION:
                // Only the first result, for write storage (the first entry in the request array),
                // is checked. An empty array, which a cancelled request gives, counts as denied.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getApplicationContext(),
                            "For set ringtone granted the permission.",
                            Toast.LENGTH_LONG).show();
                }
                break;

            case REQUEST_WRITE_PERMISSION:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getApplicationContext(),
                            "For set ringtone granted the permission.",
                            Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }

    }
}
