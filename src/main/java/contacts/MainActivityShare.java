/*
 * Entry screen with two buttons: send opens ContactListActivity once contact-read permission is
 * held, and receive opens WiFiDirectActivity in receiver mode once external-storage write
 * permission is held. A check that has to raise a request returns false, and its request code (101
 * for send, 102 for receive) resumes the same navigation in onRequestPermissionsResult. Back ends
 * the whole process.
 */
package contacts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melvolio.contact.R;

import tos.wifidirect.WiFiDirectActivity;

public class MainActivityShare extends AppCompatActivity {

    Button send, receive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        createUI();
    }

    private void createUI() {
        send = findViewById(R.id.btnSend);
        receive = findViewById(R.id.btnReceive);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // False means the permission request was raised; case 101 in
                // onRequestPermissionsResult opens the list after a grant.
                if (checkPermissionForSend()) {
                    Intent intent = new Intent(MainActivityShare.this, ContactListActivity.class);
                    startActivity(intent);
                }
            }
        });

        receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissionForReceive()) {
                    Intent intent = new Intent(MainActivityShare.this, WiFiDirectActivity.class);
                    // "receiver" selects the receiving mode, where ContactListActivity passes
                    // "send".
                    intent.putExtra("type", "receiver");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Turns Wi-Fi off and then on.
     */
    public void restartWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
        wifiManager.setWifiEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Killing the process after the normal back handling also stops any other activity or
        // background work in it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Raises the request under code 101 and returns false when contact-read permission isn't held.
     */
    public boolean checkPermissionForSend()
    {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    101);
            return false;
        }
        return true;
    }

    /**
     * Raises the request under code 102 and returns false when external-storage write permission
     * isn't held.
     */
    public boolean checkPermissionForReceive()
    {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    102);
            return false;
        }
        return true;
    }

    /**
     * These codes are local to this activity; the same numbers in ContactListActivity stand for
     * other actions. An empty result or a denial only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode) {
            case 101: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MainActivityShare.this, ContactListActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this,"Read Contacts permission is required to send contacts",Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 102: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MainActivityShare.this, WiFiDirectActivity.class);
                    intent.putExtra("type", "receiver");
                    startActivity(intent);
                } else {
                    Toast.makeText(this,"Write storage permission is required to receive contacts",Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
