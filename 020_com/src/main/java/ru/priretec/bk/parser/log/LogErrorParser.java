/*
 * Reads a Cp866-encoded log in one pass and splits it into three texts: up to four header lines,
 * then body lines up to a "=ДИАГНОЗ=" line, then error lines up to a line that is only the \032
 * character. The three readers share one BufferedReader and must run in that order, because each
 * continues where the previous one stopped. The stop lines are consumed but never stored. The
 * getters return the collected texts, which stay empty until parse has run.
 */
package ru.priretec.bk.parser.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/** Лог файл с ошибкой.
 */
public class LogErrorParser {
	
	/** Признак кодировки файла. */
	private static final String ATTR_CP_FILE 		= "Cp866";
	
	private StringBuffer 		header;
	private StringBuffer 		body;
	private StringBuffer 		error;
	
	private boolean 			isParse;
	
	private File 				log;
	
//	 Максимальное количество строк заголовка.
	private static final int	ATTR_ROW_COUNT_HEADER		= 4;
	
	public LogErrorParser (File _log) {
		this.log = _log;
		this.header = new StringBuffer();
		this.body   = new StringBuffer();
		this.error  = new StringBuffer();
		this.isParse = false;
	}
	
	/** разбираем лог файл.
	 */
	public boolean parse()
		throws IOException {
		
		// A null or missing file returns false without reading, and isParse stays false.
		if (log == null) return false;
		
		if (!log.exists()) return false;

		BufferedReader bufferReader = new BufferedReader(new InputStreamReader(
									  new FileInputStream(log), ATTR_CP_FILE));
		
		readHeader(bufferReader);
        readBody(bufferReader);
        readError(bufferReader);
        
        bufferReader.close();
        // Set only after all three sections were read; an IOException thrown earlier propagates
        // and leaves it false.
        isParse = true;
		
		return true;
	}
	
	/** читаем данные об ошибке.
	 */
	private void readError(BufferedReader bufferReader) 
		throws IOException {
		
		String buff;
        
        while (((buff = bufferReader.readLine()) != null)) {
        	// The marker has no letters, so equalsIgnoreCase acts as an exact match here.
        	if (buff.equalsIgnoreCase("\032")) {
        		break;
            }
        	// Every stored line gets a trailing space, and lines after the first are preceded by a
        	// newline, so "a" and "b" become "a \nb ".
        	if (error.length() > 0) {
        		error.append("\n");
            }
        	error.append(buff).append(" ");
        }
	}
	
	/** читаем тело.
	 */
	private void readBody(BufferedReader bufferReader) 
		throws IOException {
		
		String buff;
        
        while (((buff = bufferReader.readLine()) != null)) {
        	// Reading stops at this line, so readError starts on the line after it.
        	if (buff.equalsIgnoreCase("=ДИАГНОЗ=")) {
        		break;
            }
        	if (body.length() > 0) {
        		body.append("\n");
            }
        	body.append(buff).append(" ");
        }
	}
	
	/** читаем заголовок.
	 */
	private void readHeader(BufferedReader bufferReader) 
		throws IOException {
		String buff;
		
		int i = 0;
        
        while (i < ATTR_ROW_COUNT_HEADER && ((buff = bufferReader.readLine()) != null)) {
        	// The count is checked before each read, so the body starts at line five.
        	if (header.length() > 0) {
            	header.append("\n");
            }
        	header.append(buff).append(" ");
        	i++;
        }	
	}

	public String getHeader() {
		return header.toString();
	}

	public String getBody() {
		return body.toString();
	}

	public String getError() {
		return error.toString();
	}

	public boolean isParse() {
		return isParse;
	}
	
}
