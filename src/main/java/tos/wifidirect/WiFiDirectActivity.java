/*
 * Runs one Wi-Fi Direct session through to at most one transfer. onCreate fixes the role and
 * starts peer discovery once location access is granted. The broadcast receiver is registered only
 * between onResume and onPause. It turns peer changes into onPeersAvailable and a connected
 * network into onConnectionInfoAvailable, which is the single place where a transfer starts,
 * guarded by transferStarted. On the receiving side, receiveFile opens serverSocket and hands it
 * to FileServerAsyncTask, which closes it after one accept. onDestroy closes it as well, so
 * leaving the screen frees the port.
 */
package tos.wifidirect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melvolio.contact.R;
import com.melvolio.contactrestore.RestoreContactsActivity;
import com.utils.Constants;
import com.utils.Utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Direct share between two phones over Wi-Fi Direct. Extra "type" = "receiver" makes this phone
 * the receiver; any other start (ContactListActivity's "send" with "path", or Utils' start with
 * only "fileNameToUpload") is the sender, which connects to a tapped peer asking to be the client,
 * so that the receiver becomes the group owner. Once the group forms, the owner's address and
 * whether this phone owns the group are recorded for Utils.sendVcf; the receiver then listens for
 * one file and restores it, and the sender sends its "path" file.
 */
public class WiFiDirectActivity extends AppCompatActivity
        implements WifiP2pManager.PeerListListener, WifiP2pManager.ConnectionInfoListener {

    private static final String TAG = "WiFiDirectActivity";
    private static final int REQUEST_LOCATION = 103;
    /** Milliseconds the receiver waits for the sender to connect. */
    private static final int ACCEPT_TIMEOUT = 60000;

    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    /**
     * Filled once in onCreate and reused for every registration in onResume.
     */
    private final IntentFilter intentFilter = new IntentFilter();
    /**
     * Written only by onPeersAvailable and read by the row click handler.
     */
    private final List<WifiP2pDevice> peers = new ArrayList<>();
    private ArrayAdapter<String> peerAdapter;
    private TextView txtStatus;
    /**
     * isReceiver and path are read once from the starting intent. path stays null for a receiver
     * and for a sender started with only fileNameToUpload.
     */
    private boolean isReceiver;
    private String path;
    /** Set once the file is being sent or awaited, so a repeated connection info starts no second transfer. */
    private boolean transferStarted;
    /**
     * Set only on the receiving side. Null means nothing has been opened for listening.
     */
    private ServerSocket serverSocket;

    /**
     * P2P broadcasts: new peers are fetched from the manager, and a connected network asks for the
     * connection info.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                // Asks the manager for the current peer list, which arrives in onPeersAvailable on
                // this activity.
                manager.requestPeers(channel, WiFiDirectActivity.this);
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // Only a connected network requests the info. A disconnect is ignored, so the
                // status text keeps its last value.
                if (networkInfo != null && networkInfo.isConnected()) {
                    manager.requestConnectionInfo(channel, WiFiDirectActivity.this);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_direct);

        // Any type other than exactly "receiver", including no type at all, makes this phone the
        // sender.
        isReceiver = "receiver".equals(getIntent().getStringExtra("type"));
        path = getIntent().getStringExtra("path");

        TextView txtRole = findViewById(R.id.txtRole);
        if (isReceiver) {
            txtRole.setText(R.string.wifi_role_receiver);
        } else {
            // A sender without path still names its file from fileNameToUpload. It can list peers
            // and connect, but onConnectionInfoAvailable sends nothing because path is null.
            String fileName = path != null ? new File(path).getName() : getIntent().getStringExtra("fileNameToUpload");
            txtRole.setText(getString(R.string.wifi_role_sender, fileName));
        }
        txtStatus = findViewById(R.id.txtStatus);

        peerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listPeers = findViewById(R.id.listPeers);
        listPeers.setAdapter(peerAdapter);
        // Only the sender connects; the receiver waits to be invited.
        if (!isReceiver) {
            listPeers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes peers correctly because onPeersAvailable refills peers
                    // and the adapter in the same order.
                    connect(peers.get(position));
                }
            });
        }

        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // Passing the main looper makes the manager's callbacks run on the UI thread, where they
        // can set txtStatus directly.
        channel = manager.initialize(this, getMainLooper(), null);

        // Peer discovery needs the location permission; without it the request is raised and the
        // search starts from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            discoverPeers();
        } else {
            txtStatus.setText(R.string.wifi_status_location_needed);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the screen is in the foreground. onPause removes it, so each
        // resume has to register it again.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the port; a waiting accept ends with an exception.
        closeServerSocket();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a denial the status keeps asking for location, and no search runs on this screen.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            discoverPeers();
        }
    }

    private void discoverPeers() {
        txtStatus.setText(R.string.wifi_status_searching);
        // onSuccess has nothing to do because found peers arrive through
        // WIFI_P2P_PEERS_CHANGED_ACTION. Only a failure is shown, with its reason code.
        manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
                txtStatus.setText(getString(R.string.wifi_status_search_failed, reason));
            }
        });
    }

    /**
     * Lists the peers by device name.
     */
    @Override
    public void onPeersAvailable(WifiP2pDeviceList peerList) {
        // Both lists are rebuilt from scratch on every update, so index i in peers and in
        // peerAdapter always refers to the same device.
        peers.clear();
        peers.addAll(peerList.getDeviceList());
        peerAdapter.clear();
        for (WifiP2pDevice device : peers) {
            peerAdapter.add(device.deviceName);
        }
        // After the transfer starts, peer updates still refresh the list but no longer overwrite
        // the transfer status.
        if (!transferStarted) {
            txtStatus.setText(getString(R.string.wifi_status_peers, peers.size()));
        }
    }

    /**
     * Connects to device as the client (groupOwnerIntent 0), so the receiver owns the group.
     */
    private void connect(final WifiP2pDevice device) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        // Push-button setup, so neither phone has to enter a PIN.
        config.wps.setup = WpsInfo.PBC;
        // 0 is the lowest value on the 0 to 15 scale and asks the framework to make the other
        // phone the owner. It is only a preference, which is why onConnectionInfoAvailable still
        // checks isGroupOwner.
        config.groupOwnerIntent = 0;
        txtStatus.setText(getString(R.string.wifi_status_connecting, device.deviceName));
        manager.connect(channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                // The connection info follows with WIFI_P2P_CONNECTION_CHANGED_ACTION.
            }

            @Override
            public void onFailure(int reason) {
                txtStatus.setText(getString(R.string.wifi_status_connect_failed, reason));
            }
        });
    }

    /**
     * Records the group owner's address and whether this phone is the owner ("ServerBoolean"),
     * then the owning receiver listens for the file and the sender sends its file.
     */
    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        // The info can arrive before the group exists or without an owner address. In that case
        // nothing is stored or started.
        if (!info.groupFormed || info.groupOwnerAddress == null) {
            return;
        }
        // These values are stored on every qualifying call, even after a transfer has started, so
        // they always describe the latest group.
        SharedPreferencesHandler.setStringValues(this, "GroupOwnerAddress", info.groupOwnerAddress.getHostAddress());
        SharedPreferencesHandler.setStringValues(this, "ServerBoolean", String.valueOf(info.isGroupOwner));
        txtStatus.setText(R.string.wifi_status_connected);
        if (transferStarted) {
            return;
        }
        // A receiver that did not become the owner starts nothing and leaves transferStarted
        // false. A later info for a group it does own can therefore still start the wait.
        if (isReceiver && info.isGroupOwner) {
            transferStarted = true;
            receiveFile();
        } else if (!isReceiver && path != null) {
            transferStarted = true;
            File file = new File(path);
            txtStatus.setText(getString(R.string.wifi_status_sending, file.getName()));
            Utils.sendVcf(this, file);
        }
    }

    /**
     * Opens FileTransferService.PORT here, so a sender may connect as soon as this returns, and
     * accepts the one file in the background.
     */
    private void receiveFile() {
        try {
            // A bind failure, such as the port still being held, is handled right here on the UI
            // thread, and then no task is started.
            serverSocket = new ServerSocket(FileTransferService.PORT);
            // accept gives up after 60 seconds with a SocketTimeoutException. That is an
            // IOException, so the task returns null and the screen shows not received.
            serverSocket.setSoTimeout(ACCEPT_TIMEOUT);
        } catch (IOException e) {
            CommonMethods.e(TAG, "Cannot listen on " + FileTransferService.PORT + ": " + e);
            txtStatus.setText(R.string.wifi_status_not_received);
            return;
        }
        txtStatus.setText(R.string.wifi_status_waiting);
        // Off the serial executor: the wait must not hold up the app's other AsyncTasks.
        new FileServerAsyncTask(serverSocket).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void closeServerSocket() {
        // Closing a ServerSocket that the task has already closed has no effect, so this close is
        // harmless after the task's own.
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                CommonMethods.e(TAG, "Closing the server socket failed: " + e);
            }
        }
    }

    /**
     * Accepts one connection, reads the file name (writeUTF) and then the bytes up to the end of
     * the stream into <external storage>/<STORAGE_FOLDER_NAME>/VCF files/, and hands the saved
     * file to RestoreContactsActivity.
     */
    @SuppressLint("StaticFieldLeak")
    private class FileServerAsyncTask extends AsyncTask<Void, Void, String> {

        private final ServerSocket server;

        FileServerAsyncTask(ServerSocket server) {
            this.server = server;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Both the server and the accepted socket are resources of this try, so the port is
            // freed after the single connection, however it ends. A second sender is never
            // accepted.
            try (ServerSocket ignored = server; Socket client = server.accept()) {
                // Each read may block for at most SOCKET_TIMEOUT (10 seconds). A stalled sender
                // ends the copy with an exception, and the transfer counts as failed.
                client.setSoTimeout(FileTransferService.SOCKET_TIMEOUT);
                DataInputStream in = new DataInputStream(client.getInputStream());
                // Only the name is taken, so the sender cannot choose another folder.
                String fileName = new File(in.readUTF()).getName();
                File folder = new File(Environment.getExternalStorageDirectory(),
                        Constants.STORAGE_FOLDER_NAME + File.separator + "VCF files");
                // If the folder still does not exist afterwards, the FileOutputStream below throws
                // and the task returns null.
                folder.mkdirs();
                // An existing file with the same name is overwritten, because FileOutputStream
                // truncates it.
                File file = new File(folder, fileName);
                try (OutputStream out = new FileOutputStream(file)) {
                    // Copies until the sender closes its socket, since no length was sent.
                    FileTransferService.copyFile(in, out);
                }
                // This absolute path becomes the "path" extra of the restore screen.
                return file.getAbsolutePath();
            } catch (IOException e) {
                CommonMethods.e(TAG, "Receiving failed: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String savedPath) {
            // Null covers an accept timeout, the server being closed by onDestroy, and any read or
            // write failure.
            if (savedPath == null) {
                txtStatus.setText(R.string.wifi_status_not_received);
                return;
            }
            txtStatus.setText(R.string.wifi_status_received);
            // Runs on the UI thread. This activity is not finished, so it stays behind the restore
            // screen.
            Intent intent = new Intent(WiFiDirectActivity.this, RestoreContactsActivity.class);
            intent.putExtra("path", savedPath);
            startActivity(intent);
        }
    }
}
