/*
 * Copies a file into a dated archive folder laid out per sender and receiver. Config keys, chosen
 * by the name passed to the constructor, decide whether archiving is on and where the root folder
 * is.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.doc.Org;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LegalFileArchiver
{
  public static final String ENCRYPTED = "";
  public static final String DECRYPTED = "Decrypted";
  public static final String ERROR = "Error";

  private boolean process;
  private File archiveDir;
  private MessageFormat dirStructure;
  private DateFormat dateFormat;

  public LegalFileArchiver(String cfgName)
  {
    ConfigProp cfg = ConfigProp.getDefaultConfig();

    // With the default pattern and root "Archive", a file goes to Archive/<from>/<to>/<month as
    // yyyyMM>, because slot 2 holds both system names and slot 1 holds the date.
    dirStructure = new MessageFormat(cfg.getProperty("ArchiveDirStructure", "{0}/{2}/{1}"));
    dateFormat = new SimpleDateFormat(cfg.getProperty("ArchiveDateFormat", "yyyyMM"));

    // A blank name reads the plain keys ProcessArchive, which defaults to on, and ArchiveDir,
    // which defaults to "Archive".
    if (cfgName.equals("")) {
      process = cfg.getProperty("ProcessArchive", true);
      archiveDir = new File(cfg.getProperty("ArchiveDir", "Archive"));
    }
    else {
      // A named archiver such as "Error" reads ErrorArchive.Process, which defaults to off, and
      // ErrorArchive.Dir, which defaults to "ErrorArchive".
      process = cfg.getProperty(new StringBuffer().append(cfgName).append("Archive.Process").toString(), false);
      archiveDir = new File(cfg.getProperty(new StringBuffer().append(cfgName).append("Archive.Dir").toString(), new StringBuffer().append(cfgName).append("Archive").toString()));
    }
  }


  public boolean logInOutFile(Org from, Org to, File fileToLog) throws Exception
  { return logInOutFile(from, to, fileToLog, fileToLog.getName()); }


  public boolean logInOutFile(Org from, Org to, File fileToLog, String fileName) throws Exception
  {
    // Returns false when archiving is off, so callers can tell that nothing was copied.
    if (!process)
      return false;

    Object[] params = new Object[] { archiveDir.getPath(), // 0
                                     dateFormat.format(new Date()), // 1
                                     new StringBuffer().append(from.getSystemName()).append(File.separator).append(to.getSystemName()).toString() // 2
    };

    File destDir = new File(dirStructure.format(params));

    destDir.mkdirs();

    // The copy takes fileName, which lets callers store a temp file under another name.
    File toFile = new File(destDir, fileName);

    CFile.copyFile(fileToLog, toFile);
    return true;
  }
}
