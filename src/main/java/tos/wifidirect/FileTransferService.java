/*
 * IntentService hands each intent to one worker thread in turn, so several send requests queue up
 * and each gets its own socket. writeUTF puts a two-byte length before the name. No byte count
 * follows the name, so the receiver learns where the file ends only when this side closes the
 * socket. copyFile is shared with the receiver.
 */
package tos.wifidirect;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends one file to the peer on its own worker thread: connects to "go_host":"go_port", writes the
 * file name ("extension") with DataOutputStream.writeUTF, then the bytes of "file_url" until the
 * end. WiFiDirectActivity's receiver reads the same form; the end of the stream ends the file.
 */
public class FileTransferService extends IntentService {

    /** Port the receiver listens on and the sender connects to. */
    public static int PORT = 8888;

    /** Milliseconds a connect or a read may wait. */
    static final int SOCKET_TIMEOUT = 10000;

    private static final String ACTION_SEND_FILE = "com.example.android.wifidirect.SEND_FILE";
    private static final String TAG = "FileTransferService";

    public FileTransferService() {
        super("FileTransferService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_SEND_FILE.equals(intent.getAction())) {
            return;
        }
        String fileUrl = intent.getStringExtra("file_url");
        String host = intent.getStringExtra("go_host");
        // Without go_port, the default PORT is used, which is the same port the receiver opens.
        int port = intent.getIntExtra("go_port", PORT);
        String fileName = intent.getStringExtra("extension");

        // The socket is closed when this block exits, after the flush, and that close is what
        // marks the end of the file for the receiver.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), SOCKET_TIMEOUT);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF(fileName);
            // file_url is parsed as a Uri and opened through the content resolver. The input
            // stream is closed before the socket.
            try (InputStream in = getContentResolver().openInputStream(Uri.parse(fileUrl))) {
                copyFile(in, out);
            }
            out.flush();
            CommonMethods.e(TAG, "Sent " + fileName + " to " + host + ":" + port);
        } catch (IOException e) {
            // A failure is only logged, and the caller gets no result back from the service.
            CommonMethods.e(TAG, "Sending " + fileName + " failed: " + e);
        }
    }

    /**
     * Copies in to out until in ends.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Reads 4096 bytes at a time and writes only the count that was read. For example, a
        // 10000-byte file goes out as 4096, 4096 and 1808 bytes. read returns -1 only at the end,
        // and neither stream is closed here.
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
