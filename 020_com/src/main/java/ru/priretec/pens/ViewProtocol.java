/*
 * Opens the file named by the inherited parameter. It copies the file into a TMP folder under the
 * working directory, runs a batch script with the copy's absolute path, and throws if the script
 * returns a non-zero code.
 */
package ru.priretec.pens;

import com.priretec.courier.process.AttachProcess;
import com.priretec.util.CFile;
import com.priretec.util.Executor;

import java.io.File;

public class ViewProtocol extends AttachProcess {
  public void execute() throws Exception {

    String cmd=null;

    // Paths whose upper-cased text contains neither .DOC nor .XLS go to CSTART1.BAT, and all
    // others go to CSTART.BAT.
    if(parameter.toUpperCase().lastIndexOf(".DOC")<0 && parameter.toUpperCase().lastIndexOf(".XLS")<0)
      cmd = "CSTART1.BAT";
    else
      cmd = "CSTART.BAT";

    File fileFrom = new File(parameter);
    File fileTo = new File("TMP\\"+fileFrom.getName());
    CFile.copyFile(fileFrom, fileTo);
    String cm= cmd  + " \"" +fileTo.getAbsolutePath()+"\"";
    int err = runCmd(cm);
    // The copy is removed only when the JVM exits, so the launched program can still read it.
    fileTo.deleteOnExit();
    if (err != 0)
      throw new Exception("Не удалось открыть файл: " + cm + " (код " + err + ")");
  }


  private int runCmd(String cmdExec){
    Executor exe = new Executor(System.out,System.err);
    // The value -111111 is returned when exec throws, so a launch failure also reaches the
    // non-zero check in execute.
    int err=-111111;
    try {
      err = exe.exec(cmdExec);
    }
    catch( Exception ex) {
      ex.printStackTrace();
    }
    return err;
  }


}
