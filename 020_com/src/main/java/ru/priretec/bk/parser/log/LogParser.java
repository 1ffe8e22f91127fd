/*
 * Parses a Cp866-encoded log into header, body, info and warning texts, splitting them at lines
 * that start with ten stars, equals signs or dashes, then takes the error and warning counts from
 * the warning text. parse drives one shared BufferedReader through the section readers in a fixed
 * order, each continuing where the previous one stopped. Separator lines are consumed and not
 * stored. The counts are derived only after the file is closed, and with debug on, each section
 * and both counts are printed to standard output.
 */
package ru.priretec.bk.parser.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogParser {
	
	/** Признак кодировки файла. */
	private static final String ATTR_CP_FILE 		= "Cp866";
	
	/**
	 * Markers that parseCountErrors and parseCountWarning look for in the warning text.
	 */
	private static final String ATTR_ERROR_STR   	= "Ошибок.";
	private static final String ATTR_WARNING_STR 	= "Предупреждений.";
	
	private StringBuffer 		header;
	private StringBuffer 		body;
	private StringBuffer 		info;
	private StringBuffer 		warning;
	
	private boolean 			isParse;
	
	/**
	 * Both counts stay 0 until parse runs, and stay 0 when their marker is absent.
	 */
	private int					countErrors;
	private int					countWarning;
	
	private File 				log;
	
	private boolean				debug;
	
	public LogParser (File _log, boolean _debug) {
		this.log = _log;
		this.header  	= new StringBuffer();
		this.body    	= new StringBuffer();
		this.info    	= new StringBuffer();
		this.warning 	= new StringBuffer();
		this.isParse 	= false;
		this.debug 		= _debug;
	}
	
	/** разбираем лог файл.
	 */
	public boolean parse()
		throws IOException {
		
		if (log == null) return false;
		
		if (!log.exists()) return false;

		BufferedReader bufferReader = new BufferedReader(new InputStreamReader(
									  new FileInputStream(log), ATTR_CP_FILE));
		
		// Order matters: header ends at the first star line, body ends at dashes, the lines up to
		// an equals line are discarded, and info and warning each end at the next dashes.
		readHeader(bufferReader);
        readBody(bufferReader);
        readNull(bufferReader);
        readInfo(bufferReader);
        readWarning(bufferReader);
        
        bufferReader.close();
        isParse = true;
        
        // Both counts are taken from the warning section, not from info.
        countErrors  = parseCountErrors();
        countWarning = parseCountWarning();
        
        if (debug) {
        	System.out.println("countErrors = " + countErrors);
        	System.out.println("countWarning = " + countWarning);
        }
		
		return true;
	}
	
	/** Парсим информацию о количестве предупреждений.
	 */
	private int parseCountWarning() {
		
		int retValue = 0;
		
		String buff = warning.toString();
		
		int i;
		if ((i = buff.indexOf(ATTR_WARNING_STR)) >= 0) {
			// The window ends at most 25 chars from the marker start: "Предупреждений." is 15
			// chars, leaving up to 10 after it.
			buff = buff.substring(i + ATTR_WARNING_STR.length(), Math.min(i + 25, buff.length())).trim();
			// Leading dots are dropped, so ".7" becomes "7".
			while (buff.substring(0, 1).equals("."))
				buff = buff.substring(1);
			// Here the window must hold only the number after trimming and dots, or
			// Integer.parseInt throws NumberFormatException, which propagates out of parse.
			retValue = Integer.parseInt(buff);
		}
		
		return retValue;
	}
	
	/** Парсим информацию о количестве ошибок.
	 */
	private int parseCountErrors() {
		
		int retValue = 0;
		
		String buff = warning.toString();
		
		int i;
		if ((i = buff.indexOf(ATTR_ERROR_STR)) >= 0) {
			// "Ошибок." is 7 chars, so the number is read from the next 23 chars at most, and
			// the text after the number is dropped.
			buff = buff.substring(i + ATTR_ERROR_STR.length(), Math.min(i + 30, buff.length())).trim();
			while (buff.substring(0, 1).equals("."))
				buff = buff.substring(1);
			// Keeps only the leading digits, so "12 text" becomes "12"; text with no leading digit
			// is left as it is.
			buff = buff.replaceFirst("(?s)^(\\d+).*", "$1");
			retValue = Integer.parseInt(buff);
		}
		
		return retValue;
	}
	
	/** читаем предупреждения.
	 */
	private void readWarning(BufferedReader bufferReader) 
		throws IOException {
		
		String buff;
        
        while (((buff = bufferReader.readLine()) != null)) {
        	// Lines shorter than ten characters can never match, so they are stored as ordinary
        	// text.
        	if ((buff.length() >= 10) && buff.substring(0, 10).equals("----------")) {
        		break;
            }
        	if (warning.length() > 0) {
            	warning.append("\n");
            }
        	warning.append(buff).append(" ");
        }
        
        if (debug)
        	System.out.println("WANNING:  " + warning.toString());

	}
	
	/** читаем информацию.
	 */
	private void readInfo(BufferedReader bufferReader) 
		throws IOException {
		
		String buff;
        
        while (((buff = bufferReader.readLine()) != null)) {
        	if ((buff.length() >= 10) && buff.substring(0, 10).equals("----------")) {
        		break;
            }
        	if (info.length() > 0) {
            	info.append("\n");
            }
        	info.append(buff).append(" ");
        }
        
        if (debug)
        	System.out.println("INFO:  " + info.toString());

	}
	
	/** читаем не информативные строки.
	 */
	private void readNull(BufferedReader bufferReader) 
		throws IOException {	
		
		String buff;
        
        // Every line up to and including the equals separator is skipped without being stored.
        while (((buff = bufferReader.readLine()) != null)) {
        	if ((buff.length() >= 10) && buff.substring(0, 10).equals("==========")) {
        		break;
            }
        }
		
	}
	
	/** читаем тело.
	 */
	private void readBody(BufferedReader bufferReader) 
		throws IOException {
		
		String buff;
        
        // The first star line was already consumed by readHeader, so this check skips any further
        // star lines inside the body.
        while (((buff = bufferReader.readLine()) != null)) {
        	if ((buff.length() >= 10) && buff.substring(0, 10).equals("**********")) {
        		continue;
            }
        	// Separator lines of equals signs followed by a space are skipped, while the dash line
        	// ends the body.
        	if ((buff.length() >= 15) && buff.substring(0, 15).equals("============== ")) {
        		continue;
            }
        	if ((buff.length() >= 10) && buff.substring(0, 10).equals("----------")) {
        		break;
            }
        	if (body.length() > 0) {
            	body.append("\n");
            }
        	body.append(buff).append(" ");
        }
        
        if (debug)
        	System.out.println("BODY:  " + body.toString());
        
	}
	
	/** читаем заголовок.
	 */
	private void readHeader(BufferedReader bufferReader) 
		throws IOException {
		
		String buff;
        
        // With no star line, the whole file goes into the header and the later sections stay
        // empty.
        while (((buff = bufferReader.readLine()) != null)) {
        	if ((buff.length() >= 10) && buff.substring(0, 10).equals("**********")) {
        		break;
            }
        	if (header.length() > 0) {
            	header.append("\n");
            }
        	header.append(buff).append(" ");
        }
        
        if (debug)
        	System.out.println("HEADER:  " + header.toString());
        
	}
	
	public String getWarning() {
		return warning.toString();
	}

	public String getInfo() {
		return info.toString();
	}

	public String getBody() {
		return body.toString();
	}

	public String getHeader() {
		return header.toString();
	}

	public boolean isParse() {
		return isParse;
	}

	public int getCountErrors() {
		return countErrors;
	}

	public int getCountWarnings() {
		return countWarning;
	}

}
