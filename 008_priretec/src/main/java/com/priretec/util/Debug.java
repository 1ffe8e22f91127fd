package com.priretec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 *  Some tool methods for debuging
 */
public class Debug {
    /**
     *  Dump buffer to standard output
     *
     *@param  buf           buffer
     *@param  len           length (zero for length of buffer)
     */
    public static void dump (byte[] buf, int len) {
        // Zero means "whole buffer", so this overload can never dump an empty range.
        if (len == 0) {
            len = buf.length;
        }
        // Dumps from the start of the buffer, so with a non-zero len it needs len <= buf.length.
        dump (buf, 0, len);
    }

    /**
     *  Dump buffer to standard output
     *
     *@param  buf           buffer
     */
    public static void dump (byte[] buf) {
        // Throws NullPointerException for a null buffer, like the other overloads.
        dump (buf, 0, buf.length);
    }

    /**
     *  Dump buffer to standard output
     *
     *@param  buf           buffer
     *@param  offs          offset
     *@param  len           length
     */
    public static void dump (byte[] buf, int offs, int len) {
        dump (buf, offs, len, System.out);
    }

    /**
     *  Dump buffer to print stream
     *
     *@param  buf           buffer
     *@param  out           print stream
     */
    public static void dump (byte[] buf, PrintStream out) {
        dump (buf, 0, buf.length, out);
    }

    /**
     *  Dump buffer to print stream
     *
     *@param  buf           buffer
     *@param  offs          offset
     *@param  len           length
     *@param  out           print stream
     */
    public static void dump (byte[] buf, int offs, int len, PrintStream out) {
        // The header shows the requested length, not the number of rows printed.
        out.println (MessageFormat.format (Messages.getString("Debug.dump"), new String[]{String.valueOf (len)})); //$NON-NLS-1$
        // rows of 16 bytes from the aligned start address up to the end of data
        int row = ((offs & 0xF) + len + 15) >> 4;
        // Rows start at offs rounded down to a multiple of 16. With offs=5 and len=20,
        // (5+20+15)>>4 = 2 rows cover addresses 0x00-0x1F, and bytes 5..24 are printed.
        for (int r = 0; r < row; r++) {
            // Each row starts at a 16-aligned address, even when offs is not aligned.
            int addr = r * 16 + (offs & ~0xF);
            // The address is zero-padded to at least four hex digits and grows wider past 0xFFFF.
            out.print (StringTools.padLeft (Integer.toString (addr, 16), 4, '0') + "  "); //$NON-NLS-1$
            int i, c, n, d;
            for (c = 0; c < 16; c++) {
                i = addr + c;
                // Cells outside [offs, offs+len) are blanked so that the hex and text columns stay
                // aligned.
                if (i >= offs && i < offs + len) {
                    out.print (StringTools.padLeft (Integer.toString (buf[i] & 255, 16), 2, '0'));
                }
                else {
                    out.print ("  "); //$NON-NLS-1$
                }
                // A dash after the eighth byte splits the row into two halves of eight.
                out.print (c == 7 ? "-" : " "); //$NON-NLS-1$ //$NON-NLS-2$
            }
            for (c = 0; c < 16; c++) {
                i = addr + c;
                if (i >= offs && i < offs + len) {
                    n = buf[i] & 255;
                    // Only codes 32..127 are shown as characters; every other byte is shown as a
                    // dot.
                    d = (n >= 32 && n < 128) ? (char) n : '.';
                    out.print ((char) d);
                }
                else {
                    out.print (' ');
                }
            }
            // Uses a fixed '\n' rather than println, so the row ending does not follow the
            // platform separator.
            out.print ('\n');
        }
    }

    /**
     *  Dump system information
     *
     *@param  out           output
     */
    public static void dumpSystemInfo (PrintWriter out) {
        // Writes only selected system properties plus free and total memory. A property that is
        // not set prints as "null".
        out.println (Messages.getString("Debug.systemInformation")); //$NON-NLS-1$
        Properties p = System.getProperties ();
        out.println ("java.version=" + p.getProperty ("java.version")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("java.vendor=" + p.getProperty ("java.vendor")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("java.vendor.url=" + p.getProperty ("java.vendor.url")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("java.vm.name=" + p.getProperty ("java.vm.name")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("java.vm.version=" + p.getProperty ("java.vm.version")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("java.vm.info=" + p.getProperty ("java.vm.info")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("java.vm.vendor=" + p.getProperty ("java.vm.vendor")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("java.compiler=" + p.getProperty ("java.compiler")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("java.runtime.name=" + p.getProperty ("java.runtime.name")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("java.runtime.version=" +p.getProperty("java.runtime.version")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("java.vm.vendor=" +p.getProperty ("java.vm.vendor")); //$NON-NLS-1$ //$NON-NLS-2$
        Runtime rtm = Runtime.getRuntime ();
        out.println ("Runtime.freeMemory()=" + rtm.freeMemory()); //$NON-NLS-1$
        out.println ("Runtime.totalMemory()=" + rtm.totalMemory()); //$NON-NLS-1$
        out.println ("os.name=" + p.getProperty ("os.name")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("os.arch=" + p.getProperty ("os.arch")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("os.version=" + p.getProperty ("os.version")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("file.encoding=" + p.getProperty ("file.encoding")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("file.encoding.pkg=" + p.getProperty ("file.encoding.pkg")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("user.name=" + p.getProperty ("user.name")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("user.language=" + p.getProperty ("user.language")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("user.region=" + p.getProperty ("user.region")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println ("user.timezone=" + p.getProperty ("user.timezone")); //$NON-NLS-1$ //$NON-NLS-2$

        out.println ("user.dir=" + p.getProperty ("user.dir")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     *  Get isolation level name
     *
     *@param  level         level
     *@return               name
     */
    public static String getTransactionName (int level) {
        // Maps a JDBC isolation constant to a display name. An unknown value comes back as its
        // decimal text.
        switch (level) {
        case Connection.TRANSACTION_NONE:
            return "None"; //$NON-NLS-1$
        case Connection.TRANSACTION_READ_UNCOMMITTED:
            return "Read Uncommited"; //$NON-NLS-1$
        case Connection.TRANSACTION_READ_COMMITTED:
            return "Read Commited"; //$NON-NLS-1$
        case Connection.TRANSACTION_REPEATABLE_READ:
            return "Repeatable Read"; //$NON-NLS-1$
        case Connection.TRANSACTION_SERIALIZABLE:
            return "Serializable"; //$NON-NLS-1$
        }
        return "" + level; //$NON-NLS-1$
    }

    /**
     *  Dump database information
     *
     *@param  out           output
     *@param  dbInfo        database information
     */
    public static void dumpDBInfo (PrintWriter out, DatabaseMetaData dbInfo) {
        out.println (Messages.getString("Debug.databaseInformation")); //$NON-NLS-1$
        // A failing getter stops the listing at that point. Lines already written remain, followed
        // by the error text.
        try {
            out.println ("URL=" + dbInfo.getURL ()); //$NON-NLS-1$
            out.println ("DatabaseProductName=" + dbInfo.getDatabaseProductName ()); //$NON-NLS-1$
            out.println ("DatabaseProductVersion=" + dbInfo.getDatabaseProductVersion ()); //$NON-NLS-1$
            out.println ("UserName=" + dbInfo.getUserName ()); //$NON-NLS-1$
            out.println ("DefaultTransactionIsolation=" + getTransactionName (dbInfo.getDefaultTransactionIsolation ())); //$NON-NLS-1$
            out.println ("DriverName=" + dbInfo.getDriverName ()); //$NON-NLS-1$
            out.println ("DriverVersion=" + dbInfo.getDriverVersion ()); //$NON-NLS-1$
        }
        catch (SQLException e) {
            Msg.logStackTrace (e);
            out.println (Messages.getString("Debug.unableToGetDatabaseInfo") + e); //$NON-NLS-1$
        }
    }

    /**
     *  Make error information file
     *
     *@param  msg           error text
     *@return               file name
     */
    public static String makeFailureFile (String msg) {
        return makeFailureFile (msg, null);
    }

    /**
     *  Make error information file
     *
     *@param  msg           error text
     *@param  modelInfo     model information
     *@return               file name
     */
    public static String makeFailureFile (String msg, String modelInfo) {
        return makeFailureFile (msg, modelInfo, null);
    }

    /**
     *  Make error information file
     *
     *@param  msg           error text
     *@param  modelInfo     model information
     *@param  db            database management system
     *@return               file name
     */
    public static String makeFailureFile (String msg, String modelInfo, DBMS db) {
        String fname;
        PrintWriter out;
        String sqlLogFileName;
        // The file name carries the time to the second, and the file is created in the working
        // directory. Because the file is opened for append, failures within the same second share
        // one file.
        DateFormat df = new SimpleDateFormat ("yyyyMMddHHmmss"); //$NON-NLS-1$
        fname = "error" + df.format (new Date ()) + ".txt"; //$NON-NLS-1$ //$NON-NLS-2$
        // The same variable is reused for the full, locale-dependent time stamp written inside the
        // file.
        df = DateFormat.getDateTimeInstance (DateFormat.FULL, DateFormat.FULL);
        String msgEncoding = Msg.getLogFileEncoding ();
        try {
            // Written in the message log's encoding, so the copied log keeps its characters.
            out = new PrintWriter (new OutputStreamWriter (new FileOutputStream (fname, true), msgEncoding));
            try {
                out.println (Messages.getString("Debug.failureAt") + df.format (new Date ())); //$NON-NLS-1$
                out.println (Messages.getString("Debug.description")); //$NON-NLS-1$
                out.println (msg);
                out.println ();
                if (modelInfo != null) {
                    out.println (Messages.getString("Debug.modelInformation")); //$NON-NLS-1$
                    out.println (modelInfo);
                }
                Debug.dumpSystemInfo (out);
                if (db != null) {
                    Debug.dumpDBInfo (out, db.getInfo ());
                    // The JDBC log is closed and detached before it is copied, so its buffered
                    // output reaches the file first. Afterwards it is reopened in append mode with
                    // auto-flush.
                    PrintStream sqllog = DriverManager.getLogStream ();
                    if (sqllog != null) {
                        DriverManager.setLogStream (null);
                        sqllog.close ();
                        sqlLogFileName = db.getLogFileName ();
                        out.println ("---" + sqlLogFileName + "---"); //$NON-NLS-1$ //$NON-NLS-2$
                        // Read with FileReader, which uses the platform default encoding.
                        appendFile (out, sqlLogFileName);
                        DriverManager.setLogStream (new PrintStream (new FileOutputStream (sqlLogFileName, true), true));
                    }
                }
                File msgLog = Msg.getCurrentLogFile ();
                // The message log is copied only if it exists on disk.
                if (msgLog.exists ()) {
                    out.println ("---" + msgLog + "---"); //$NON-NLS-1$ //$NON-NLS-2$
                    appendFile (out, msgLog.getPath (), msgEncoding);
                }
            }
            finally {
                // The writer is closed even when one of the dumps throws.
                out.close ();
            }
        }
        catch (Exception e) {
            // Any failure is logged and swallowed. The name is still returned, even if the file is
            // partial or was never created.
            Msg.logStackTrace (e);
        }
        return fname;
    }

    /**
     *  Append file to writer
     *
     *@param  to            writer to
     *@param  fname         file name
     */
    private static void appendFile (Writer to, String fname) throws IOException {
        // The platform default encoding is used here.
        Reader from = new FileReader (fname);
        try {
            appendFile (from, to);
        }
        finally {
            from.close ();
        }
    }

    /**
     *  Append file to writer
     *
     *@param  to            writer to
     *@param  fname         file name
     *@param  encoding      file encoding
     */
    private static void appendFile (Writer to, String fname, String encoding) throws IOException {
        // The reader is closed even if copying fails; write errors propagate to the caller.
        Reader from = new InputStreamReader (new FileInputStream (fname), encoding);
        try {
            appendFile (from, to);
        }
        finally {
            from.close ();
        }
    }

    /**
     *  Append file to writer
     *
     *@param  from          reader from
     *@param  to            writer to
     */
    private static void appendFile (Reader from, Writer to) throws IOException {
        int len;
        char[] buf = new char[4096];
        // Copies in 4096-char chunks until read reports end of stream.
        while ((len = from.read (buf)) > 0) {
            to.write (buf, 0, len);
        }
    }
}
