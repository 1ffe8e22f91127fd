/*
 * Reads settings from RUpdateJ.cfg, configures an RUpdateJ to run upgrade.xml from the working
 * directory, and executes it. Console output is re-encoded first, and the log goes to stdout or to
 * the file named by Logger.URL. Each caught failure is reported through Msg and ends the process
 * with exit status 1.
 */
package com.priretec.rupdate.pd.app;

import com.priretec.openapi.rupdatej.RUpdateJ;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.CodepagePrintStream;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * Точка входа для запуска RUpdateJ
 */
public class Main {

    public static void main(String[] args) {
        try {
            // Encoding comes from the console.encoding system property, default Cp866; if it is
            // unsupported, the original stdout stays and startup continues.
            System.setOut(new CodepagePrintStream(System.out, System.getProperty("console.encoding", "Cp866")));
        } catch (UnsupportedEncodingException e) {
            Msg.error("Unable to setup console codepage", e);
        }
        PrintStream out = System.out; // поток вывода протокола

        try {
            ConfigProp upgradeConfig = new ConfigProp("RUpdateJ.cfg");
            RUpdateJ rupdatej = new RUpdateJ();
            File upgradeFile = new File("upgrade.xml");
            rupdatej.setUpdateFile(upgradeFile);
            String aditionalTask = upgradeConfig.getProperty("Task.definition");
            // A missing or empty Task.definition keeps RUpdateJ's own default of task.properties.
            if (aditionalTask != null && !aditionalTask.equals("")) {
                rupdatej.setAdditionalTasks(aditionalTask);
            }
            // MSG_INFO here replaces RUpdateJ's built-in default of MSG_WARN when the key is
            // absent.
            rupdatej.setLoggerDetail(upgradeConfig.getProperty("Logger.Detail", "MSG_INFO"));
            String printStreamName = upgradeConfig.getProperty("Logger.URL");
            if (printStreamName != null && !printStreamName.equals("")) {
                // FileOutputStream truncates an existing log file at this path.
                out = new PrintStream(new FileOutputStream(printStreamName));
            }

            rupdatej.setLoggerStream(out);
            rupdatej.setLoggerType(upgradeConfig.getProperty("Logger.format", "DEFAULT"));
            rupdatej.setLoggerXSL(upgradeConfig.getProperty("Logger.xsl"));
            // Gives the upgrade script the working directory as the current.dir property.
            rupdatej.setProperty("current.dir", System.getProperties().getProperty("user.dir"));
            rupdatej.execute();
            out.flush();
            out.close();
        } catch (IOException ioe) {
            Msg.error("Произошла ошибка доступа к файлу настроек", ioe);
            System.exit(1);
        } catch (UpdateException ex) {
            Msg.error("UpdateException", ex);
            System.exit(1);
        } catch (Throwable e) {
            Msg.error("Ошибка при загрузке приложения", e);
            System.exit(1);
        }
    }
}
