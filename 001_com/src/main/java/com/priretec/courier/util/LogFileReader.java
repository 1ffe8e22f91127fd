/*
 * Reads a Windows-1251 text log file during construction and keeps everything from the first line
 * that holds the result marker onward. getState, getAttachType and getComment all test that kept
 * text for the acceptance phrase. When the phrase is present they return the accepted state, the
 * ticket attachment type and the phrase itself. Otherwise they return the rejected state, the
 * notice attachment type and the text starting at the result marker.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.StringTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogFileReader {
	protected static String PATTERN_TEXT_RESULT = "Решение органа статистики:";
	protected static String PATTERN_TEXT_STATUS = "Отчетность принята к обработке.";
	private final String ENCODING_FILE = "Windows-1251";

	public static int STATE_ACCEPTED_TOGS = 2001;
	public static int STATE_REJECTED_TOGS = 2002;
	
	public static String TYPE_ATTACH_TICKET = "StatFileКвитанция о приеме";
	public static String TYPE_ATTACH_UVEDOM = "StatFileУведомление";

    private File file;
	private String resultText;
	
	public LogFileReader(File file) throws ECheckFailed {
		this.file = file;
		execute();
	}

    private void execute() throws ECheckFailed {
    	resultText = getStaticTextFromFile(file, PATTERN_TEXT_RESULT);
    }

	/**
	 * Each line passes through StringTools.removeSpaces before matching; once a line contains the
	 * pattern, that line and every later one are appended, each followed by one space, so lines
	 * "x", "m pattern", "y" give "m pattern y " if removeSpaces leaves them unchanged.
	 */
	protected String getStaticTextFromFile(File file, String _pattern) throws ECheckFailed {
		BufferedReader bufferReader = null;
		boolean isMatch = false;
		String result_line = "";
		String result_text = "";
		
		try {
			bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ENCODING_FILE));
			
			String buff;
			String line;
			
			while ((buff = bufferReader.readLine()) != null) {

				line = buff;
	            
	            result_line = StringTools.removeSpaces(line);
				
	            if(result_line.contains(_pattern)) {
					isMatch = true;
	            }
	            
	        	if(isMatch) {
					result_text += result_line + " ";
	            }
			}
		} catch(Exception ex) {
			ex.getMessage();
		} finally {
			try {
				if(bufferReader != null) {
					bufferReader.close();
				}
			} catch (IOException ex1) {
				ex1.getMessage();
			}
		}
		
		return result_text;
	}
	
	/**
	 * Returns true when no line matched the marker, which leaves the kept text empty.
	 */
	public boolean isResultTextresultText() {
		if(resultText.length() == 0 || resultText == null ) {
			return true;
		} else {
			return false;
		}
	}
	
    public DocState getState() throws Exception {
    	
        if(resultText.contains(PATTERN_TEXT_STATUS)) {
        	return Session.getCoreManager().getStateManager().getDocStateByID(STATE_ACCEPTED_TOGS);
        } else {
        	return Session.getCoreManager().getStateManager().getDocStateByID(STATE_REJECTED_TOGS);
        }
    }
    
    public String getAttachType() throws Exception {
    	if(resultText.contains(PATTERN_TEXT_STATUS)) {
    		return TYPE_ATTACH_TICKET;
    	} else {
    		return TYPE_ATTACH_UVEDOM;
    	}
    }

    public String getComment() {
    	
    	if(resultText.contains(PATTERN_TEXT_STATUS)) {
    		return PATTERN_TEXT_STATUS;
    	}
		
		// The search ignores case, so the comment starts at the marker inside the first kept line;
		// an empty kept text gives "".
		int j = resultText.toUpperCase().indexOf(PATTERN_TEXT_RESULT.toUpperCase());
				
		if(j != -1) {
			return resultText.substring(j);
		}
		
			return "";
    }
	
}
