/*
 * Runs FLite format-logic validation on one file through a shared FliteFacade and returns the
 * error report as text. init must be called first, because check relies on what it sets up: the
 * log file, the descriptor directory, the charset and the facade settings. check validates the
 * file into the log file. When the log is non-empty, readErrorFile turns it into the report. The
 * log is deleted in both cases, so no log is left over for the next call.
 */
package com.priretec.courier.exchange.check;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import miniform.formalist.api.ver11.FliteFacade;

public class CheckFLite {
	
	private FliteFacade flite = new FliteFacade();

	public CheckFLite() {
	}
	
	public File log_file;
	public String coding_error_file;
	public File xDescDir;

	/**
	 * Проверка ФЛК 
	 * 
	 * @param logFile вывод сообщений об ошибках
	 * @param xDescDirPath  директория с дескрипторами XML
	 * @param codingErrorFile кодировка файла с ошибками
	 *
	 */
	public void init(File logFile, File xDescDirPath, String codingErrorFile) {
		log_file = logFile;
		xDescDir = xDescDirPath;
		coding_error_file = codingErrorFile;

        // Form lifespan and value lists are checked, but element order is not.
        flite.setXMLDescDir(xDescDir);
        flite.setUseFormLifespan(true);
        flite.setUseLOVs(true);
        flite.setUseOrder(false);
	}

	public String check(File check_file) throws Exception {
		String log = "";
		try {
	        File fullPathFile = new File(check_file.getAbsolutePath());
        	flite.validate(fullPathFile, log_file);
	        // An empty log means the file passed, and "" is returned.
	        if (log_file.length() > 0) {
				log = readErrorFile(log_file, check_file.getAbsolutePath());
				log_file.delete(); 
	        } else {
				log_file.delete();
			}
	        return log;
		} catch(Exception ex) {
			// Any failure in validation or in reading the log is rethrown wrapped, with the cause
			// kept.
			throw new Exception("Ошибка при выполнении проверки FLite:", ex);
		}
	}

	private String readErrorFile(File file_errors, String fullPathFile) throws Exception {
		
		StringBuffer sb = new StringBuffer();
		BufferedReader bufferReader;
		FileInputStream fileStream = null;
		String buff;

		try {
			fileStream = new FileInputStream(file_errors);
			bufferReader = new BufferedReader(new InputStreamReader(fileStream, coding_error_file));
			// The report starts with "Файл <absolute path>:", followed by every log line decoded
			// with coding_error_file.
			sb.append("Файл ").append(fullPathFile).append(":\n");
			
			while ((buff = bufferReader.readLine()) != null) {
					sb.append(buff);
					sb.append("\n");
			}
			// Drops the newline appended after the last line. The header means the buffer is never
			// empty at this point.
			sb.delete(sb.length() - 1, sb.length());
			
			bufferReader.close();
			
		} catch(Exception ex) {
			throw new Exception("Ошибка при чтении файла с ошибкой:", ex);
		} finally {
			if (fileStream != null) {
				fileStream.close();
			}
		}
		
		return sb.toString();
	}
}
