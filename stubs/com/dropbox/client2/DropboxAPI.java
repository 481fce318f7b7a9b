package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Dropbox SDK's API (not the real SDK). The account is a local folder,
 * "dropbox" under java.io.tmpdir (the app's cache folder on a device): putFile writes the file
 * there under its path.
 */
public class DropboxAPI<SESS_T extends AndroidAuthSession> {

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	/**
	 * Writes length bytes of in to path in the account folder.
	 *
	 * @throws DropboxException when the session is not linked or the file cannot be written
	 */
	public Entry putFile(String path, InputStream in, long length, String parentRev,
			ProgressListener listener) throws DropboxException {
		// The real SDK throws DropboxUnlinkedException, a DropboxException subclass, here; this
		// throws the base class.
		if (!session.isLinked()) {
			throw new DropboxException("Session is not linked");
		}
		// parentRev is ignored and an existing file is overwritten; the real SDK keeps a
		// conflicted copy when parentRev is null or stale.
		File target = new File(new File(System.getProperty("java.io.tmpdir"), "dropbox"), path);
		target.getParentFile().mkdirs();
		long written = 0;
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while (written < length && (read = in.read(buffer, 0, (int) Math.min(buffer.length, length - written))) != -1) {
					out.write(buffer, 0, read);
					written += read;
					if (listener != null) {
						listener.onProgress(written, length);
					}
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new DropboxException(e);
		}
		Entry entry = new Entry();
		entry.path = path;
		entry.bytes = written;
		return entry;
	}

	/** What the account holds at a path after an upload. */
	public static class Entry {
		public String path;
		public long bytes;
	}

	/** Told how many bytes of an upload are sent. */
	public abstract static class ProgressListener {
		public abstract void onProgress(long bytes, long total);
	}
}
