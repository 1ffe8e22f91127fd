/*
 * Runs the external CheckIS program over a document's attachments, with paths read from XML
 * attributes in init. checkDoc first creates the data and log directories. It then confirms the
 * executable and the required directories exist. Next it copies each attachment except
 * PFRNotSignAttach ones into the data directory under its FileName, and runs the configured
 * command. A failing exit code, or a non-empty string from ProgramCheckIS.createDocLog on the log
 * directory, fails the document.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.CFile;
import com.priretec.util.Executor;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.w3c.dom.Element;

import ru.priretec.bk.ProgramCheckIS;

public class CheckIS extends AbstractCheckProc {

  /**
   * Executable name looked for inside pathCheckIS. Only its existence is checked, because the
   * command actually run comes from cmd.
   */
  private static final String cmdCheckIs = "chek_u.exe";
  private String pathCheckIS;
  private String cmd;
  private String pathSved;
  private String pathDB;
  private String pathCheckPSN;
  private String pathLog;

  public CheckIS() {
    super("Проверка с помощью программы CheckIS");
  }

  public void init(Element xnode) {
    super.init(xnode);
    pathCheckIS =  xnode.getAttribute("pathCheckIs");
    cmd =  xnode.getAttribute("cmd");
    pathSved = xnode.getAttribute("pathSved");
    pathDB = xnode.getAttribute("pathDB");
    pathCheckPSN = xnode.getAttribute("pathCheckPSN");
    pathLog = xnode.getAttribute("pathLog");
  }

  public void checkDoc(DocContent dc) throws ECheckFailed {
    String buff = "";

    // mkdirs runs before the existence checks below, so those checks fail only when a directory
    // could not be created.
    new File(pathLog).mkdirs();
    new File(pathSved).mkdirs();

    if (!(new File(pathCheckIS, cmdCheckIs)).exists()) {
      fail(dc,
           new StringBuffer()
             .append("Файл ")
             .append(new File(pathCheckIS, cmdCheckIs).getPath())
             .append(" не найден!")
             .toString());
    }

    // The database and CheckPSN paths are resolved against pathCheckIS. The data and log paths
    // stand on their own.
    if (!new File(pathCheckIS, pathDB).exists()) {
      fail(dc,
           new StringBuffer()
             .append("Путь к каталогу для БД CheckIS не найден ! ")
             .append(pathCheckIS)
             .append("\\")
             .append(pathDB)
             .toString());
    }

    if (!new File(pathCheckIS, pathCheckPSN).exists()) {
      fail(dc,
           new StringBuffer()
             .append("Путь к каталогу CheckPSN не найден ! ")
             .append(pathCheckIS)
             .append("\\")
             .append(pathCheckPSN)
             .toString());
    }

    if (!new File(pathSved).getAbsoluteFile().exists()) {
      fail(dc,
           new StringBuffer()
             .append("Путь к каталогу для файлов со сведениями не удалось создать ! ")
             .append(new File(pathSved).getAbsolutePath())
             .toString());
    }

    if (!new File(pathLog).getAbsoluteFile().getAbsoluteFile().exists()) {
      fail(dc,
           new StringBuffer()
             .append("Путь к каталогу с лог файлами не удалось создать ! ")
             .append(new File(pathLog).getAbsoluteFile().getAbsolutePath())
             .toString());
    }

    for (Iterator iter = dc.getAttaches().iterator(); iter.hasNext();) {
      DocAttach da = (DocAttach) iter.next();
      if (da instanceof PFRNotSignAttach)
        continue;

      File from = da.getDataFile();
      String attachFile = (String)da.getParams().get(AttachParam.getParam("FileName"));
      // The target name comes from the attachment's FileName parameter, which may hold path parts.
      File sved = new File(pathSved).getAbsoluteFile();
      File to = new File(sved, attachFile);
      try {
        // Rejects names that leave the data directory once made canonical, such as "..\x.txt".
        if (!isInsideDir(sved, to)) {
          fail(dc,
               new StringBuffer()
                 .append("Недопустимое имя файла вложения: ")
                 .append(attachFile)
                 .toString());
          continue;
        }
        CFile.copyFile(from, to);
      } catch (IOException ex) {
        fail(dc,
             new StringBuffer()
               .append("Ошибка при копировании файла ")
               .append(from.getPath())
               .append(" в ")
               .append(to.getPath())
               .append(" !")
               .append("\nОшибка:")
               .append(ex.getMessage())
               .toString());
      }
    }

    // Argument order: command, program directory, absolute data directory, database path, CheckPSN
    // path, absolute log directory.
    String[] paramCmd = new String[6];
    paramCmd[0] = cmd;
    paramCmd[1] = pathCheckIS;
    paramCmd[2] = new File(pathSved).getAbsoluteFile().getPath();
    paramCmd[3] = pathDB;
    paramCmd[4] = pathCheckPSN;
    paramCmd[5] = new File(pathLog).getAbsoluteFile().getPath();

    int err = runCmd(paramCmd);
    // Zero and negative codes other than the sentinel pass. Example: exit code 0 passes and 2
    // fails. A launch exception leaves -111111, which also fails.
    if (err > 0 || err == -111111) {
      fail(dc, new StringBuffer()
                 .append("Ошибка при запуске CheckIS. Номер ошибки = ")
                 .append(err)
                 .toString());
    }

    if ((buff = ProgramCheckIS.createDocLog(pathLog)).length() > 0) {
      fail(dc, buff);
    }
  }

  /**
   * Canonical paths resolve ".." and links. The added trailing separator stops a sibling such as
   * /data/sved2 from matching /data/sved.
   */
  private static boolean isInsideDir(File dir, File file) throws IOException {
    String dirPath = dir.getCanonicalPath();
    if (!dirPath.endsWith(File.separator)) {
      dirPath = dirPath + File.separator;
    }
    return file.getCanonicalPath().startsWith(dirPath);
  }

  /**
   * Returns what Executor.exec returns, with output sent to System.out and System.err. Any
   * exception is swallowed, so the caller sees the sentinel instead.
   */
  private int runCmd(String[] cmdExec) {
    Executor exe = new Executor(System.out, System.err);
    // stays at this value if the command could not be run
    int err = -111111;
    try {
      err =  exe.exec(cmdExec);
    } catch (Exception ex) {
    }
    return err;
  }
}
