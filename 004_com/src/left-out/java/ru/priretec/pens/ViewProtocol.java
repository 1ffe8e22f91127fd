/*
 * Opens the file whose path is held in parameter by copying it into TMP under a
 * command-line-friendly name and running a batch script on the copy. Paths containing .DOC or .XLS
 * anywhere, in any case, use CSTART.BAT, and all others use CSTART1.BAT.
 */
package ru.priretec.pens;

import com.priretec.courier.process.AttachProcess;
import com.priretec.util.CFile;
import com.priretec.util.Executor;

import java.io.File;

public class ViewProtocol extends AttachProcess {
    public void execute() throws Exception {
        String cmd;
        if ( (parameter.toUpperCase().lastIndexOf(".DOC")) < 0 &&
            (parameter.toUpperCase().lastIndexOf(".XLS")) < 0){
           cmd = "CSTART1.BAT";// текстовый файл
        }
        else { cmd = "CSTART.BAT";}

        File fileFrom = new File(parameter);
        File fileTo = new File("TMP\\" + toCommandLineName(fileFrom.getName()));

        CFile.copyFile(fileFrom, fileTo);
        cmd = cmd + " \"" + fileTo.getAbsolutePath() + "\"";

        int rc = runCmd(cmd);
        // The copy is deleted only when the JVM exits, so the started program can still read it.
        fileTo.deleteOnExit();
        if (rc != 0) {
            throw new Exception("Не удалось открыть файл: " + cmd + " (код " + rc + ")");
        }
    }

    private static String toCommandLineName(String name)
    {
        // Replaces each character other than letters, digits, dot, underscore, space and hyphen,
        // so "a(1).txt" becomes "a_1_.txt".
        return name.replaceAll("[^\\p{L}\\p{N}._ -]", "_");
    }

    private int runCmd(String cmdExec)
    {
    Executor exe = new Executor(System.out, System.err); //просто для определенности
    // Remains -111111 when exec throws, so execute reports failure with that code.
    int err = -111111;
    try { err = exe.exec(cmdExec); } catch(Exception ex) {ex.printStackTrace(); }
    return err;
    }

}
