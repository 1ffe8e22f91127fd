package com.priretec.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;

import ru.priretec.clf.Log;

public class Msg {
	public static final int SILENT = 0;	// completely silent, even errors will be ignored
	public static final int ALERT = 1;	// an alert message is shown in console and log file (shown by default)
	public static final int WARNING = 2;	// a warning message is shown in console and log file (shown by default)
	public static final int DIAGNOSTIC = 3;	// all messages are shown, except debug messages
	public static final int DEBUG = 4;	// all messages are shown

	private static int msg_level = Msg.DIAGNOSTIC;

	protected final static String DEFAULT_FILENAME_PATTERN = "error{0,date,yyyyMMdd}.log";

	private static String logCodepage = Messages.getString("Msg.logCodepage"); //$NON-NLS-1$
	private static MessageFormat logFileNameFormat = new MessageFormat(DEFAULT_FILENAME_PATTERN);
	private static MessageFormat fileContentFormat = new MessageFormat("{0,date,full} {0,time,full}: {1}\n"); //$NON-NLS-1$
	private static MessageFormat consoleFormat = new MessageFormat("{0,date} {0,time}: {1}"); //$NON-NLS-1$
	private static Integer lock = new Integer(0);
	private static boolean beepEnabled = true;
	
	// Конфигурация по умолчанию для log4j
	private static final String PATTERN = "%d{dd.MM.yy HH:mm:ss} %-4r [%t] %-5p %c %x - %m%n";
	
	private static boolean isBeepEnabled() {
		return beepEnabled;
	}
	
	/**
	 * Вспомогательный метод для определения, что текущий уровень вывода сообщений включает в себя
	 * вывод отладочных сообщений.
	 * В данный момент - DIAGNOSTIC или DEBUG.
	 * @return true, если выведены должны быть все сообщения, включая отладочные
	 */
	public static boolean isDebugLevel() {
		return msg_level == Msg.DIAGNOSTIC || msg_level == Msg.DEBUG;
	}

	public static void message(int level, String msg) {
		Object[] args = new Object[] {new Date(), msg};
		
		synchronized (lock) {
			if (level <= msg_level) {
				show_message(consoleFormat.format(args));
			}
		}
		
		if (level <= Msg.WARNING && msg_level >= Msg.ALERT) {
			if (level == Msg.ALERT)
				beep();
			logMessage(fileContentFormat.format(args));
		}
	}
	
	// error or warning
	public static void printStackTrace(int level, Throwable e) {
		synchronized (lock) {
			if (level <= msg_level) {
				e.printStackTrace(System.out);
			}
		}
		
		if (level <= Msg.WARNING) {
			logStackTrace(e);
		}
	}

	public static void logStackTrace(SQLException ex) {
		if (msg_level < Msg.ALERT)
			return;
		String msg = fileContentFormat.format(new Object[] {new Date(), "SQLException"}); //$NON-NLS-1$
		for (SQLException localEx = ex; localEx != null; localEx = localEx.getNextException()) {
			logException(msg + " SQLState: " + localEx.getSQLState() + "\n Message:  " + localEx.getMessage() + "\n Vendor:   " + localEx.getErrorCode() + "\n", localEx); //$NON-NLS-1$
		}
	}
	
	public static void logStackTrace(Throwable e) {
		if (msg_level < Msg.ALERT)
			return;
		String msg = fileContentFormat.format(new Object[] {new Date(), ""}); //$NON-NLS-1$
		logException(msg, e);
	}

	public static void error(String pattern, Throwable thr, Object... args) {
		String msg = MessageFormat.format(pattern, args);
		message(Msg.ALERT, msg);
		logStackTrace(thr);
	}
	
	public static void error(String pattern, Object... args) {
		String msg = MessageFormat.format(pattern, args);
		message(Msg.ALERT, msg);
	}
	
	public static void beep() {
		if (isBeepEnabled()) {
			System.out.print('\u0007');
			System.out.flush();
		}
	}

	protected static void show_message(String msg) {
		System.out.println(msg);
	}
		
	public static void logMessage(String msg) {
		synchronized (lock) {
			PrintWriter f = null;
			try {
				f = new PrintWriter(new OutputStreamWriter(new FileOutputStream(getCurrentLogFile(), true), logCodepage));
				f.write(msg);
				f.write('\n');
			} catch (Exception e) {
				show_message(Messages.getString("Msg.errorWritingInLog") + e); //$NON-NLS-1$
				beep();
			} finally {
				if (f != null) {
					f.close();
				}
			}
		}
	}
	
	private static void logException(String msg, Throwable e) {
		synchronized (lock) {
			PrintWriter f = null;
			try {
				f = new PrintWriter(new OutputStreamWriter(new FileOutputStream(getCurrentLogFile(), true), logCodepage));
				f.write(msg);
				
				e.printStackTrace(f);
			} catch (Exception ex) {
				show_message(Messages.getString("Msg.errorWritingInLog") + ex); //$NON-NLS-1$
				beep();
			} finally {
				if (f != null) {
					f.close();
				}
			}
		}
	}

	public static File getCurrentLogFile() {
		String fname = logFileNameFormat.format(new Object[] {new Date()});
		File logFile = new File(fname);
		File dir = logFile.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return logFile;
	}
	
	public static String getLogFileEncoding() {
		return logCodepage;
	}
	
	public static void setLogFileAndLevel(String log, String codepage, int level) {
		final ConfigProp msgProps = new ConfigProp();
		msgProps.put("Log.File", log); //$NON-NLS-1$
		msgProps.put("Log.FileEncoding", codepage); //$NON-NLS-1$
		msgProps.put("Msg.Level", String.valueOf(level)); //$NON-NLS-1$
		init(msgProps);
	}
	
	/**
	 * Sets the log file and its encoding, keeping the current message level.
	 */
	public static void setLogFile(String log, String codepage) {
		setLogFileAndLevel(log, codepage, getMsgLevel());
	}

	public static void setMsgLevel(int level) {
		msg_level = level;
		reset();
	}

	public static int getMsgLevel() {
		return msg_level;
	}
	
	private static Level getLevel() {
		switch (getMsgLevel()) {
		case Msg.SILENT:	return Level.OFF;
		case Msg.ALERT:		return Level.FATAL;
		case Msg.WARNING:	return Level.WARN;
		case Msg.DIAGNOSTIC:return Level.INFO;
		case Msg.DEBUG:		return Level.DEBUG;
		}
		return Level.DEBUG;
	}

	public static void reset() {
		String cfg = System.getProperty("log4j.configuration");
		if (cfg == null) {
			Log.reset();
			LogManager.resetConfiguration();
			Properties props = new Properties();
			Level level = getLevel();
			props.put("log4j.rootCategory", level.toString() + ",A1,A2");
			props.put("log4j.appender.A1", "ru.priretec.clf.misc.LocalizedConsoleAppender");
			props.put("log4j.appender.A1.Threshold", level.toString());
			props.put("log4j.appender.A1.layout", "org.apache.log4j.PatternLayout");
			props.put("log4j.appender.A1.layout.ConversionPattern", PATTERN);
			props.put("log4j.appender.A1.encoding", getLogFileEncoding());
			props.put("log4j.appender.A2", "ru.priretec.clf.misc.DateFileAppender");
			props.put("log4j.appender.A2.Threshold", level.toString());
			try {
				props.put("log4j.appender.A2.FileNamePattern", '\''+getCurrentLogFile().getCanonicalPath()+'\'');
			} catch (IOException e) {
				props.put("log4j.appender.A2.FileNamePattern", "'Log/'yyyyMMdd'.log'");	
			}
			props.put("log4j.appender.A2.layout", "org.apache.log4j.PatternLayout");
			props.put("log4j.appender.A2.layout.ConversionPattern", PATTERN);
			props.put("log4j.appender.A2.encoding", getLogFileEncoding());
			PropertyConfigurator.configure(props);
		}
	}

	public static void init(ConfigProp prop) {
		msg_level = prop.getProperty("Msg.Level", Msg.DIAGNOSTIC); //$NON-NLS-1$
		logFileNameFormat = new MessageFormat(prop.getProperty("Log.File", //$NON-NLS-1$
				DEFAULT_FILENAME_PATTERN));
		logCodepage = prop.getProperty("Log.FileEncoding", Messages.getString("Msg.defaultLogFileEncoding")); //$NON-NLS-1$
		String stderr = prop.getProperty("Log.Stderr"); //$NON-NLS-1$
		if (stderr != null && !stderr.isEmpty()) {
			try {
				System.setErr(new PrintStream(new FileOutputStream(stderr), true));
			} catch (Exception ex) {
				error(Messages.getString("Msg.errorReplacingErrorStream"), ex); //$NON-NLS-1$
			}
		}
		Boolean beep = prop.getProperty("Log.Beep", true); //$NON-NLS-1$
		beepEnabled = beep;

		reset();
	}
}
