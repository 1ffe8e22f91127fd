/*
 * Turns client connection and file-transfer events into one-line text records appended to a
 * monthly log file. The constructor reads the settings: two lists of path prefixes to skip, a root
 * directory stripped from file names, the field delimiter, the log directory and the file
 * encoding. reflectOperation picks a fixed label from the service and operation codes and drops
 * paths that match the ignore list. It passes the record to write(CSClient, ...), which joins the
 * fields and hands the line to the synchronized write(String) for the timestamp and the append.
 * Completed sends and receipts are also echoed to the console unless their path is in the console
 * ignore list.
 */
package com.priretec.net.cscp.server.reflector;

import com.priretec.net.cscp.server.CSClient;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class CSCPReportReflector extends CSCPDefaultReflector {

	/**
	 * SimpleDateFormat is not thread-safe, and here it is used only inside the synchronized
	 * write(String).
	 */
	protected DateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

	protected String delim;
	protected String rootDir;
	/**
	 * Both lists hold upper-cased prefixes, which isIgnored compares against the root-stripped,
	 * upper-cased file name.
	 */
	protected Vector ignoreDirs = new Vector();
	protected Vector consoleIgnoreDirs = new Vector();
	
	private final String reportDir;
	private final String reportEncoding;
	/**
	 * The pattern is evaluated on each write, so records go to a new file, named from the year and
	 * month digits, when the month changes.
	 */
	private final MessageFormat logFormat = new MessageFormat("c{0,date,yyyyMM}.log");

	public CSCPReportReflector(ConfigProp prop) {
		super(prop);
		String ignoreDir = prop.getProperty("ReportReflector.IgnoreDir", "log");
		StringTokenizer st = new StringTokenizer(ignoreDir, ",");
		while(st.hasMoreElements()) {
			String s = st.nextToken().trim().toUpperCase();
			ignoreDirs.addElement(s);
		}
		ignoreDir = prop.getProperty("ReportReflector.ConsoleIgnoreDir", "log");
		st = new StringTokenizer(ignoreDir, ",");
		while(st.hasMoreElements()) {
			String s = st.nextToken().trim().toUpperCase();
			consoleIgnoreDirs.addElement(s);
		}		
		// Upper-cased here because removeRoot compares its argument upper-cased against this
		// value; the default is the process working directory.
		rootDir = prop.getProperty("ReportReflector.RootDir", System.getProperty("user.dir")).toUpperCase();
		delim = prop.getProperty("ReportReflector.Delimiter", " ");
		reportDir = prop.getProperty("ReportReflector.LogDir", "");
		reportEncoding = prop.getProperty("ReportReflector.LogEncoding", "Cp866");
	}

	/**
	 * Fields are name, label, file name, 1 or 0 for the result, and info, each followed by delim
	 * except the last; with delim " ", client USER1, file IN/A.TXT, success and empty info this
	 * gives "USER1 <label> IN/A.TXT 1 ".
	 */
	protected void write(CSClient c, String fop, boolean rezult, String fname, String info) {
		StringBuffer sb = new StringBuffer();
		sb.append(c.getName()).append(delim).append(fop).append(delim)
				.append(fname).append(delim).append(rezult ? "1" : "0")
				.append(delim).append(info);
		String str = sb.toString();
		write(str);
	}
	
    /**
     * Synchronized so that concurrent records do not interleave and the shared formatter is used
     * by one thread at a time. The file is opened in append mode and closed on every call. Any
     * failure, including an unsupported encoding, is reported through Msg and swallowed, so the
     * record is lost but the caller goes on.
     */
    protected synchronized void write(String str) {
        File logFile = new File(reportDir,logFormat.format(new Object[] { new Date() }));
        try {
        	 BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile.getAbsolutePath(), true), reportEncoding));
        	 try {
	            String dt = sdf.format(new Date()) + delim;
				writer.write(dt, 0, dt.length());
	            writer.write(str, 0, str.length());
	            writer.newLine();
	            writer.flush();
        	 } finally {
	            writer.close();
        	 }
        } catch (Exception e) {
            Msg.message(Msg.ALERT, "Error of CSCPReportReflector: " + e.toString());
            Msg.logStackTrace(e);
        }
    }

	public void reflectOperation(CSClient c, int serviceID, int operationID, boolean rezult, String fname) {
		reflectOperation(c, serviceID, operationID, rezult, fname, "");
	}
	
	/**
	 * The root must already be upper case, and the match ignores case. The remainder keeps its
	 * original case: with root C:\DATA, the name c:\data\in\a.txt becomes \in\a.txt.
	 */
	protected static String removeRoot(String fname, String root) {
		if (!fname.toUpperCase().startsWith(root)) {
			return fname;
		}
		return fname.substring(root.length());
	}
	
	/**
	 * Matching is against the remainder exactly as removeRoot leaves it, including any leading
	 * separator.
	 */
	protected static boolean isIgnored(String fname, Vector dlist) {
		Enumeration e = dlist.elements();
		while (e.hasMoreElements()) {
			if(fname.toUpperCase().startsWith((String)e.nextElement())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Codes that match no case write nothing.
	 */
	public synchronized void reflectOperation(CSClient c, int serviceID, int operationID, boolean rezult, String fname, String info) {
		String fileName;
		switch (serviceID) {
			// The ignore check runs before the connection events too; for them the file name is
			// tested even though the record writes an empty name.
			case ICSCPReflector.CLIENT_SERVICE:
				fileName = removeRoot(fname, rootDir);
				if (isIgnored(fileName, ignoreDirs)) {
					break;
				}
				switch (operationID) {
					case ICSCPReflector.TORN:
						write(c, "соединение закрыто", rezult, "", info);
						break;
					case ICSCPReflector.ERROR:
						write(c, "соединение закрыто из-за ошибки", rezult, "", info);
						break;
					case ICSCPReflector.TERMINATE:
						write(c, "соединение закрыто из-за остановки сервера", rezult, "", info);
						break;
					case ICSCPReflector.BURIED:
						write(c, "соединение закрыто по истечению тайм-аута", rezult, "", info);
						break;
					case ICSCPReflector.FILE_TRANSMITS:
						write(c, "открыт для отправки", rezult, fileName, info);
						break;
					case ICSCPReflector.FILE_TRANSMITED:
						write(c, "отправлен", rezult, fileName, info);
						// The console line shows only the last path component of the original
						// fname, not the root-stripped name.
						if (!isIgnored(fileName, consoleIgnoreDirs)) {
							Msg.message(Msg.DIAGNOSTIC, c.getName()+" File sended: " + (new File(fname)).getName());
						}
						break;
					case ICSCPReflector.FILE_RECEIVES:
						write(c, "открыт для приема", rezult, fileName, info);
						break;
					case ICSCPReflector.FILE_RECEIVED:
						write(c, "принят", rezult, fileName, info);
						if (!isIgnored(fileName, consoleIgnoreDirs)) {
							Msg.message(Msg.DIAGNOSTIC, c.getName()+" File received: " + (new File(fname).getName()));
						}
						break;
				}
				break;
			// User registration records write fname unchanged, with no root removal and no ignore
			// filtering.
			case ICSCPReflector.START:
				switch (operationID) {
					case ICSCPReflector.START:
						write(c, "регистрация пользователя", rezult, fname, info);
						break;
					case ICSCPReflector.TORN:
						write(c, "разрегистрация пользователя", rezult, fname, info);
						break;
				}
				break;
			case ICSCPReflector.TORN:
				fileName = removeRoot(fname, rootDir);
				if (isIgnored(fileName, ignoreDirs)) {
					break;
				}
				switch (operationID) {
					case ICSCPReflector.FILE_TRANSMITED:
						write(c, "удален файл", rezult, fileName, info);
						break;
				}
				break;
		}
	}
}
