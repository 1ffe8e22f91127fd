/*
 * Moves files between local route directories and a CSCP server. connect opens the CSCPConnect,
 * logs in, optionally runs the login script and then wraps the connection in a CSCPFileSystem.
 * sendFiles, receiveFiles and processFiles all use con, fsys and context, so connect must run
 * before them, and disconnect clears the two connection fields. Uploads and downloads copy in
 * packetSize chunks, resume from the length already present at the destination, and remove the
 * source only after a full copy. Subclasses supply the server directories and the register step
 * that records each transferred file.
 */
package com.priretec.courier.si.transport.cscp;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.DUNTransport;
import com.priretec.net.cscp.client.CSCPConnect;
import com.priretec.net.cscp.client.CSCPDirIterator;
import com.priretec.net.cscp.client.CSCPFile;
import com.priretec.net.cscp.client.CSCPFileSystem;
import com.priretec.net.cscp.client.CSCPProcess;
import com.priretec.util.CFile;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Абстрактный базовый класс обменника по CSCP.
 */
public abstract class AbstractCSCPTransport<C extends CSCPBaseAccessContext> extends DUNTransport {

	/**
	 * Set in connect and read by every transfer method for the separator, packet size and flags.
	 */
	protected C context;
	/**
	 * Null before connect and after disconnect; disconnect treats null as "not connected".
	 */
	protected CSCPConnect con;
	protected CSCPFileSystem fsys;

	protected AbstractCSCPTransport() {
	}

	public void connect(TransportNetwork _network, LocalOrg _org, Collection abonents, AccessContext _context, String password) throws Exception {
		super.connect(_network, _org, abonents, _context, password);
		// The cast requires a CSCPBaseAccessContext (C after erasure) and throws ClassCastException otherwise. It
		// runs after super.connect, so the base class has already handled the arguments.
		context = (C) _context;
		setProgressInfo("Подключение к серверу CSCP");
		con = new CSCPConnect(context.serverAddress, context.serverPort);
		setProgressInfo("Регистрация в сервере CSCP");
		String userName = getLocalOrg().getSystemName();
		// Only the login name gets the optional server prefix; the login script below receives the
		// plain system name.
		con.login(getLoginName(userName), password);
		if (context.loginScript != null && context.loginScript.length() != 0) {
			setProgressInfo("Выполнение конфигурационного скрипта");
			con.doLoginScript(context.loginScript, userName);
		}
		// Created only after login and the script succeed, so if either throws, fsys keeps its
		// previous value (null on a first connect).
		fsys = new CSCPFileSystem(con);
	}

	/**
	 * If loginServerName is "SRV" and the user is "ORG1", the result is SRV\ORG1. A null or empty
	 * loginServerName returns the user name unchanged.
	 */
	protected String getLoginName(String _userName) {
		String loginName = _userName;
		if (context.loginServerName != null && context.loginServerName.length() != 0)
			loginName = context.loginServerName + '\\' + _userName;

		return loginName;
	}

	/**
	 * Returns early when not connected, but the finally block still calls super.disconnect in
	 * every case.
	 */
	public void disconnect() throws Exception {
		try {
			if (con == null)
				return;
			setProgressInfo("Отключение от сервера CSCP");
			logout();
			// Errors from close are ignored so that both fields are still cleared when closing the
			// connection fails.
			try {
				con.close();
			} catch (Exception ex) {
			}
			con = null;
			fsys = null;
		} finally {
			super.disconnect();
		}
	}

	/**
	 * Logout failures are swallowed so that disconnect can still go on to close the connection.
	 */
	protected void logout() {
		try {
			con.logout("");
		} catch (Exception ignore) {
		}
	}

	/**
	 * Uploads every regular file in the local route directory, in listing order, to the server
	 * directory for the recipient.
	 */
	public void sendFiles(Org to) throws Exception {
		File senddir = getLocalRouteDir(getLocalOrg(), to);
		File[] flist = senddir.listFiles(new OnlyFileFilter());

		// For files of 1000 and 500 bytes, totalSize is 1500. Progress is set up only when there
		// is something to send.
		int totalSize = 0;
		for (int i = 0; i < flist.length; i++) {
			totalSize += flist[i].length();
		}
		if (totalSize > 0) {
			setSendProgressInfo(to);
			setProgressSize(totalSize);
		}

		String targetDir = getTargetDir(getLocalOrg(), to);

		int uploadedSize = 0;
		for (int i = 0; i < flist.length; i++) {
			setProgressInfo("Передача файлов (" + (i + 1) + " из " + flist.length + ") для " + to);
			// The "sended" event fires before the upload and the "delivered" event after it. The
			// delivered File holds the server path joined with context.sep, not a local file.
			fireFileSended(flist[i], getLocalOrg(), to);
			upload(flist[i], targetDir, uploadedSize);
			uploadedSize += (int) flist[i].length();
			File targetFile = new File(targetDir + context.sep + flist[i].getName());
			fireFileDelivered(targetFile, getLocalOrg(), to);

			register("Передан файл", flist[i].getName());
		}
	}

	/**
	 * Called once after each file is sent or received, with a status text and the bare file name.
	 */
	protected abstract void register(String status, String fileName);

	protected abstract String getTargetDir(LocalOrg localOrg, Org to);

	protected abstract String getSourceDir(Org from, LocalOrg localOrg);

	/**
	 * By default this deletes the local file and ignores the result of delete. Overrides also
	 * receive the target directory, the name and the server path.
	 */
	protected void deleteSourceFile(String targetDir, String fname, String tmpFile, File sourceFile) throws Exception {
		sourceFile.delete();
	}

	/**
	 * Example: "O:" + "\" + "a.txt" gives O:\a.txt.
	 */
	protected String getTargetFile(String targetDir, String fname) {
		return targetDir + context.sep + fname;
	}

	/**
	 * Resumes a partial upload. If the server file already holds 300 of 1000 bytes, both sides
	 * seek to 300 and 700 bytes remain to copy. Both files are closed in finally blocks.
	 */
	private void upload(File sourceFile, String targetDir, int uploadedSize) throws Exception {
		String targetFile = getTargetFile(targetDir, sourceFile.getName());
		RandomAccessFile in = new RandomAccessFile(sourceFile, "r");
		try {
			int mode = 545;
			CSCPFile out = new CSCPFile(con, targetFile, mode);
			try {
				long size = in.length();
				long copied = out.length();
				long to_copy = size - copied;
				byte[] buf = new byte[context.packetSize];

				if (copied > 0) {
					//skip
					in.seek(copied);
					out.seek(copied);
				}

				while (to_copy > 0) {
					int i = in.read(buf);
					out.write(buf, 0, i);
					to_copy -= i;
					copied += i;
					// Progress is the bytes of earlier files plus the bytes of this file,
					// including any part that was resumed.
					setProgress((int) (uploadedSize + copied));

					checkIfCancelled();
				}

			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// Runs only after a complete copy and both closes, so a cancelled or failed upload keeps
		// the local file for a later resume.
		deleteSourceFile(targetDir, sourceFile.getName(), targetFile, sourceFile);
	}

	/**
	 * Lists the server source directory, sums the sizes, then downloads each listed file in
	 * listing order, firing an event and calling register for each one.
	 */
	public void receiveFiles(Org from) throws Exception {
		File receiveDir = getLocalRouteDir(from, getLocalOrg());

		String sourceDir = getSourceDir(from, getLocalOrg());

		setReceiveProgressInfo(from);
		int totalSize = 0;
		List flist = new ArrayList();
		CSCPDirIterator iter;

		try {
			iter = new CSCPDirIterator(con, sourceDir + context.sep + "*.*");
		} catch (FileNotFoundException ex) {
			// If the listing throws FileNotFoundException but fsys.access accepts the directory
			// with mode 0, the directory counts as empty. Otherwise the exception is rethrown.
			if (fsys.access(sourceDir, 0)) {
				return; //no files
			}
			throw ex;
		}

		CSCPDirIterator.Entry entry;
		try {
			while ((entry = iter.nextEntry()) != null) {
				// Subdirectories and hidden entries are neither downloaded nor counted in the
				// total.
				if (!entry.isDirectory() && !entry.isHidden()) {
					flist.add(entry.getName());
					totalSize += entry.length();
					checkIfCancelled();
				}
			}
		} finally {
			// The listing is finished and the iterator closed before the first download starts.
			iter.close();
		}

		setProgressSize(totalSize);
		int downloadedSize = 0;

		int i = 0;
		for (Iterator it = flist.iterator(); it.hasNext();) {
			setProgressInfo("Прием файлов (" + ++i + " из " + flist.size() + ") от " + from);
			String fileName = (String) it.next();
			download(sourceDir, fileName, receiveDir, downloadedSize);
			File f = new File(receiveDir, fileName);
			// Advances by the length of the final local file after it has been moved.
			downloadedSize += f.length();
			fireFileReceived(f, from, getLocalOrg());
			register("Принят файл", fileName);
		}
	}

	/**
	 * Copies into targetDir/tmp/fname, resuming from the length already in that temporary file,
	 * then moves it into targetDir and deletes the server file. An interrupted transfer leaves its
	 * partial data in tmp for the next attempt.
	 */
	protected void download(String sourceDir, String fname, File targetDir, int downloadedSize) throws Exception {
		String sourceFile = sourceDir + context.sep + fname;
		File tmpDir = new File(targetDir, "tmp");
		if (!tmpDir.exists())
			tmpDir.mkdirs();
		// A name such as "..\x" that points outside these directories is rejected before anything
		// is written.
		File tmpFile = resolveInside(tmpDir, fname);
		File targetFile = resolveInside(targetDir, fname);
		int mode = 512;
		CSCPFile in = new CSCPFile(con, sourceFile, mode);
		try {
			RandomAccessFile out = new RandomAccessFile(tmpFile, "rw");
			try {
				long size = in.length();
				long copied = out.length();
				long to_copy = size - copied;
				byte[] buf = new byte[context.packetSize];
				if (copied > 0) {
					//skip
					in.seek(copied);
					out.seek(copied);
				}
				while (to_copy > 0) {
					int i = in.read(buf);
					out.write(buf, 0, i);
					to_copy -= i;
					copied += i;
					setProgress((int) (downloadedSize + copied));
					checkIfCancelled();
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}

		// Runs after both streams are closed. If moveFile throws, the exception propagates before
		// the server copy is deleted.
		CFile.moveFile(tmpFile, targetFile);

		fsys.delete(sourceFile);
	}

	/**
	 * Compares canonical paths. With dir /r/tmp, the name "../a" resolves to /r/a, which does not
	 * start with /r/tmp/, so it is rejected. Appending the separator stops /r/tmpx from passing,
	 * and "." is rejected because its canonical path lacks the trailing separator.
	 */
	private static File resolveInside(File dir, String name) throws IOException {
		File file = new File(dir, name);
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		if (!file.getCanonicalPath().startsWith(base))
			throw new IOException("Недопустимое имя файла: " + name);
		return file;
	}

	/**
	 * Runs server-side processing on the current connection only when context.processFiles is set;
	 * otherwise it does nothing.
	 */
	public void processFiles(ExternalOrg extOrg) throws Exception {
		if (context.processFiles) {
			setProgressInfo("Обработка переданных документов");
			new CSCPProcess(con).processAll();
		}
	}

	/**
	 * Accepts regular files only, so directories in the send directory are skipped.
	 */
	class OnlyFileFilter implements FileFilter {

		public boolean accept(File file) {
			return file.isFile();
		}

	}

}
