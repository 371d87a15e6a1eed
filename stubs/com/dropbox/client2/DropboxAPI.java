/*
 * Every call maps a Dropbox path onto a file under the local root, and only while the session is
 * linked.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;
import com.zenvatix.siobase.data.gsConfigData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Dropbox SDK v1 API (its service is gone): the app folder is a local folder,
 * setting DROPBOX / CARPETA (else target/dropbox), read when the API is made. A file's revision is
 * the time it was last written, in hex. Every call needs a signed-in session.
 */
public class DropboxAPI<SESS_T extends Session> {

	public static class Entry {
		public String path;
		public boolean isDir;
		public String rev;
		public List<Entry> contents;

		public String fileName() {
			return new File(path).getName();
		}
	}

	public static class DropboxFileInfo {
		private final Entry metadata;

		DropboxFileInfo(Entry metadata) {
			this.metadata = metadata;
		}

		public Entry getMetadata() {
			return metadata;
		}
	}

	public static class DropboxInputStream extends FilterInputStream {
		DropboxInputStream(InputStream in) {
			super(in);
		}
	}

	private final SESS_T session;
	private final File root;

	public DropboxAPI(SESS_T session) {
		this.session = session;
		String DIR = gsConfigData.GetConfig("DROPBOX", "CARPETA");
		root = new File(DIR != null ? DIR : "target/dropbox");
	}

	public SESS_T getSession() {
		return session;
	}

	// the local file of path, once the session is signed in
	private File file(String path) throws DropboxException {
		if (!session.isLinked())
			throw new DropboxUnlinkedException();
		return new File(root, path);
	}

	private static Entry entry(String path, File f) {
		Entry E = new Entry();
		E.path = path;
		E.isDir = f.isDirectory();
		E.rev = Long.toHexString(f.lastModified());
		return E;
	}

	// a revision other than the current one is not kept
	private static File revision(File f, String path, String rev) throws DropboxException {
		if (!f.isFile() || (rev != null && !rev.equals(Long.toHexString(f.lastModified()))))
			throw new DropboxException("not found: " + path + (rev != null ? " rev " + rev : ""));
		return f;
	}

	public Entry createFolder(String path) throws DropboxException {
		File F = file(path);
		if (F.exists() || !F.mkdirs())
			throw new DropboxException("cannot create " + path);
		return entry(path, F);
	}

	/**
	 * parentRev and progressListener are ignored, and an existing file is overwritten. The real
	 * SDK uses parentRev to keep a conflicting upload under a new name, and reports progress to
	 * the listener.
	 */
	public Entry putFile(String path, InputStream inputStream, long length, String parentRev, Object progressListener) throws DropboxException {
		File F = file(path);
		F.getParentFile().mkdirs();
		try (OutputStream OUT = new FileOutputStream(F)) {
			byte[] BUF = new byte[4096];
			long LEFT = length;
			int N;
			while (LEFT > 0 && (N = inputStream.read(BUF, 0, (int) Math.min(BUF.length, LEFT))) > 0) {
				OUT.write(BUF, 0, N);
				LEFT -= N;
			}
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
		return entry(path, F);
	}

	/** The entry of path; with list, a folder's entries too. */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		File F = file(path);
		if (!F.exists())
			throw new DropboxException("not found: " + path);
		Entry E = entry(path, F);
		if (list && E.isDir) {
			E.contents = new ArrayList<Entry>();
			for (File C : F.listFiles())
				E.contents.add(entry(path.replaceAll("/$", "") + "/" + C.getName(), C));
		}
		return E;
	}

	public DropboxFileInfo getFile(String path, String rev, OutputStream outputStream, Object progressListener) throws DropboxException {
		File F = revision(file(path), path, rev);
		try (InputStream IN = new FileInputStream(F)) {
			byte[] BUF = new byte[4096];
			int N;
			while ((N = IN.read(BUF)) > 0)
				outputStream.write(BUF, 0, N);
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
		return new DropboxFileInfo(entry(path, F));
	}

	public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
		try {
			return new DropboxInputStream(new FileInputStream(revision(file(path), path, rev)));
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
	}
}
