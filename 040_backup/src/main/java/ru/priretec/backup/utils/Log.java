/*
 * Appends messages to a log file whose path comes from a MessageFormat pattern applied to the
 * current date, so the target file can change with the date. Each entry is a header with the
 * session's current user and the time, then the message, then a separator line, written in the
 * configured codepage. setLogFile must be called first, because logMessage locks on the format
 * object.
 */
package ru.priretec.backup.utils;

import com.priretec.courier.app.Session;
import com.priretec.util.Msg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Date;

public class Log {
    private static String TITLE_PATTERN = "{0} {1,date,dd.MM.yyyy HH:mm:ss}\n\n";
    private static String SEPARATOR = "\n----------------------------------------------------------\n\n\n";
    private static String logCodepage = "Cp866";
    private static MessageFormat logFileNameFormat;

    /**
     * The date is passed as argument {0}. For example, "logs/{0,date,yyyyMM}.log" gives one file
     * per month.
     */
    public static void setLogFile(String pattern,String codepage) {
        logFileNameFormat = new MessageFormat(pattern);
        logCodepage = codepage;
    }

    public static void logMessage(String msg) {
        // Writers lock on the shared format object, so entries written through it do not
        // interleave.
        synchronized(logFileNameFormat) {
            PrintWriter f = null;
            try {
                f = new PrintWriter(new OutputStreamWriter(new FileOutputStream(getCurrentLogFile(),true),logCodepage));
                f.write(MessageFormat.format(TITLE_PATTERN,Session.getSession().getCurrentUser(),new Date()));
                f.write(msg);
                f.write(SEPARATOR);
            } catch(Exception ex) {
                Msg.logStackTrace(ex);
            } finally {
                if(f != null) f.close();
            }
        }
    }

    /**
     * Creates any missing parent directories, but not the file itself.
     */
    public static File getCurrentLogFile() {
        final String fname = logFileNameFormat.format(new Object[]{ new Date() });
        final File file = new File(fname);
        final File parent = file.getParentFile();
        if(parent != null && !parent.exists()) parent.mkdirs();
        return file;
    }
}
