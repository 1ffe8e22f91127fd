/*
 * Update transport that fetches zip archives from a CSCP server. connect opens the connection,
 * logs in and wraps it in a file system view. getUserUpdate then lists, for each local
 * organization of the current user, the .zip files in that organization's subdirectory of the
 * exchange point. download copies one listed file into a tmp folder under the target directory,
 * resuming any partial copy, then moves it into place and optionally deletes the source. con and
 * fsys stay null until connect succeeds, so listing and download need it first.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.net.cscp.client.CSCPConnect;
import com.priretec.net.cscp.client.CSCPDirIterator;
import com.priretec.net.cscp.client.CSCPFile;
import com.priretec.net.cscp.client.CSCPFileSystem;
import com.priretec.util.CFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import ru.priretec.courier.util.update.jxb.UpdateInfo;

public class UpdateCSCPTransport
    extends AbstractUpdateTransport<CSCPAccessContext> {

  /**
   * Open connection; null before connect and after disconnect.
   */
  protected CSCPConnect con;
  /**
   * File system view over con, used for the root access check and for deleting downloaded sources.
   */
  protected CSCPFileSystem fsys;

  public UpdateCSCPTransport() {
  }

  public UpdateCSCPTransport(AccessContext context) {
    super();
    // Throws ClassCastException if the context is not a CSCPAccessContext.
    this.context = (CSCPAccessContext)context;
  }

  @Override
  public void connect(String password) throws Exception {
    con = new CSCPConnect(this.context.getServerAddress(),
                          this.context.getServerPort());
    // Credentials come from getStandartLogin and getStandartPasword; getLoginName is a hook that
    // subclasses can override to adjust the name.
    con.login(getLoginName(getStandartLogin()),
              this.getStandartPasword());

    fsys = new CSCPFileSystem(con);
  }

  protected String getLoginName(String _userName) {
    return _userName;
  }

  @Override
  public void disconnect() throws Exception {
    try {
      // Returning here still runs super.disconnect() through the finally block.
      if (con == null) {
        return;
      }
      logout();
      // Close errors are swallowed so the handles are cleared and super.disconnect() still runs.
      try {
        con.close();
      }
      catch (Exception ex) {}
      con = null;
      fsys = null;
    }
    finally {
      super.disconnect();
    }
  }

  protected void logout() {
    try {
      this.con.logout("");
    }
    catch (Exception ignore) {}
  }

  @Override
  public String getSourceDir() {
    return this.context.getExchangePoint();
  }

  public CSCPAccessContext getDefaultContext() {
    CSCPAccessContext cntx = new CSCPAccessContext();
    cntx.setDefaults();
    return cntx;
  }

  @Override
  public void getUserUpdate(List<UpdateInfo> listUpdate) throws Exception {
    List<LocalOrg> localOrgs
        = Session.getCoreManager().getOrgManager().getLocalOrgsByUser(Session.
        getSession().getCurrentUser());

    for (LocalOrg localOrg : localOrgs) {
      String localOrgSystemName = localOrg.getSystemName();
      CSCPDirIterator iter;
      try {
        iter = new CSCPDirIterator(this.con,
                                   this.getSourceDir() + this.context.getSep() +
                                   localOrgSystemName + this.context.getSep() +
                                   "*.*");
      }
      catch (FileNotFoundException ex) {
        // A missing org directory is rethrown only when the root cannot be accessed. Otherwise that
        // org is skipped and the remaining orgs are still listed.
        if (!fsys.access(this.context.getSep(), 0)) {
          throw ex;
        }
        continue;
      }
      try {
        com.priretec.net.cscp.client.CSCPDirIterator.Entry entry;
        while ( (entry = iter.nextEntry()) != null) {
          // Only visible plain files ending in ".zip", in any letter case, become updates;
          // versions are left empty and each archive is marked for deletion after download.
          if (!entry.isDirectory() &&
              !entry.isHidden()) {

            String fileName = entry.getName();
            if (fileName.toLowerCase().endsWith(".zip")) {

              UpdateInfo updateInfo = new UpdateInfo();

              updateInfo.setSourceDir(getSourceDir() + this.context.getSep() + localOrgSystemName);
              updateInfo.setFile(fileName);

              updateInfo.setNewVersion("");
              updateInfo.setOldVersion("");

              updateInfo.setDeleteFile(true);
              listUpdate.add(updateInfo);
              this.checkIfCancelled();
            }
          }
        }
      }
      finally {
        // Releases the listing even when iteration or the cancel check throws.
        iter.close();
      }
    }
  }

  @Override
  public void download(String sourceDir, String fname, File targetDir,
                       boolean deleteFile) throws Exception {
    // The source path uses the server separator from the context, not the local one.
    String sourceFile = sourceDir + this.context.getSep() + fname;
    // Создаем новый объект на основе локального каталога и имени файла
    File tmpDir = new File(targetDir, "tmp");
    if(!tmpDir.exists())
      tmpDir.mkdirs();
    // Names such as "../x" that would resolve outside tmpDir are rejected before any file is
    // created.
    File tmpFile = resolveInside(tmpDir, fname);

    int mode = 512;
    CSCPFile in = new CSCPFile(this.con, sourceFile, mode);
    try {

      RandomAccessFile out = new RandomAccessFile(tmpFile, "rw");
      try {
        long size = in.length();
        setProgressSize((int) size);
        // Resumes a partial download by skipping bytes already in the tmp file on both sides; for
        // example, with a 1000-byte source and 400 bytes present, both files seek to 400 and 600
        // bytes are copied.
        long copied = out.length();
        long to_copy = size - copied;
        // Each read returns at most the context's packet size.
        byte buf[] = new byte[this.context.getPacketSize()];
        if (copied > 0) {
          in.seek(copied);
          out.seek(copied);
        }
        while (to_copy > 0) {
          int i = in.read(buf);
          out.write(buf, 0, i);
          to_copy -= i;
          copied += i;
          setProgress((int) copied);
        }
      }
      finally {
        out.close();
      }
    }
    finally {
      in.close();
    }

    // Переименуем файл
    File targetFile = resolveInside(targetDir, fname);
    // The file moves to its final name only after the copy loop has finished.
    CFile.moveFile(tmpFile, targetFile);
    // Удаляем файл
    if (deleteFile) {
      // The server copy is removed only after the local move has returned.
      fsys.delete(sourceFile);
    }
  }

  /**
   * Accepts a name only if its canonical path lies under baseDir's canonical path plus a
   * separator. For example, base "/d/tmp" with name "../x" resolves to "/d/x", which fails the
   * check and throws IOException. The appended separator also stops "/d/tmpx" from counting as
   * inside "/d/tmp".
   */
  private static File resolveInside(File baseDir, String name) throws IOException {
    File file = new File(baseDir, name);
    String base = baseDir.getCanonicalPath();
    if (!base.endsWith(File.separator)) {
      base = base + File.separator;
    }
    if (!file.getCanonicalPath().startsWith(base)) {
      throw new IOException("Invalid file name: " + name);
    }
    return file;
  }

}
