/*
 * Carries the attributes of one file: its path, the outcome of a check, and its modification date
 * and size as text. It also holds flags for the original-name, INN and code-NO checks, for setting
 * the UP flag and for forbidding transit. The check outcome, the original-name, INN and code-NO
 * flags and the transit flag can change after construction. The path, date, size and UP flag are
 * fixed once built.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import java.io.File;

class FileAttributeHolder {

	private boolean originalFileName;
	private boolean isInnCheck;
	private boolean isCodeNOCheck;
	private File fullPath;
	private boolean checkPassed;
	private String lastModDate;
	private String fileSize;
	private boolean isNeedToSetUPFlag;
	private boolean isTransitForbiden;
	
	
	/**
	 * Takes every field from its arguments without validation, so a null path or text values are
	 * stored as given.
	 */
	FileAttributeHolder(File fullPath, boolean checkPassed, String lastModDate, String fileSize, boolean originalFileName, boolean isInnCheck, 
						boolean isCodeNOCheck, boolean isNeedToSetUPFlag, boolean isTransitForbiden) {
		
		this.originalFileName = originalFileName;
		this.isInnCheck = isInnCheck;
		this.isCodeNOCheck = isCodeNOCheck;
		this.fullPath = fullPath;
		this.checkPassed = checkPassed;
		this.lastModDate = lastModDate;
		this.fileSize = fileSize;
		this.isNeedToSetUPFlag = isNeedToSetUPFlag;
		this.isTransitForbiden = isTransitForbiden;
	}
	
	FileAttributeHolder(File fullPath, boolean checkPassed, String lastModDate, String fileSize, boolean originalFileName, 
				boolean isInnCheck, boolean isCodeNOCheck) {
		
		this.fullPath = fullPath;
		this.checkPassed = checkPassed;
		this.lastModDate = lastModDate;
		this.fileSize = fileSize;
		this.originalFileName = originalFileName;
		this.isInnCheck = isInnCheck;
		this.isCodeNOCheck = isCodeNOCheck;
		// In this short form both flags default to true. A caller needing a false UP flag must use
		// a longer constructor. A false transit flag needs either the full constructor or
		// setTransitForbiden afterwards.
		this.isNeedToSetUPFlag = true;
		this.isTransitForbiden = true;
		
	}

	/**
	 * As the short form, with the set-UP flag given; transit stays forbidden.
	 */
	FileAttributeHolder(File fullPath, boolean checkPassed, String lastModDate, String fileSize, boolean originalFileName,
				boolean isInnCheck, boolean isCodeNOCheck, boolean isNeedToSetUPFlag) {
		this(fullPath, checkPassed, lastModDate, fileSize, originalFileName, isInnCheck, isCodeNOCheck, isNeedToSetUPFlag, true);
	}

	public File getFullPath() {
		return fullPath;
	}

	public boolean isCheckPassed() {
		return checkPassed;
	}

	public String getLastModDate() {
		return lastModDate;
	}

	public String getFileSize() {
		return fileSize;
	}
	
	/**
	 * Lets a later step overwrite the stored check outcome after the holder is built.
	 */
	public void setCheckPassed(boolean checkPassed) {
		this.checkPassed = checkPassed;
	}

	public void setOriginalFileName(boolean originalFileName) {
		this.originalFileName = originalFileName;
	}
	
	public boolean isOriginalFileName() {
		return originalFileName;
	}
	
	public boolean isInnCheck() {
		return isInnCheck;
	}
	
	public boolean isCodeNOCheck() {
		return isCodeNOCheck;
	}
	
	public void setInnCheck(boolean isInnCheck) {
		this.isInnCheck = isInnCheck;
	}
	
	public void setCodeNOCheck(boolean isCodeNOCheck) {
		this.isCodeNOCheck = isCodeNOCheck;
	}

	/**
	 * There is no setter for this flag, so its value is fixed by whichever constructor was used.
	 */
	public boolean isNeedToSetUPFlag() {
		return isNeedToSetUPFlag;
	}

	public boolean isTransitForbiden() {
		return isTransitForbiden;
	}
	
	public void setTransitForbiden(boolean isTransitForbiden) {
		this.isTransitForbiden = isTransitForbiden;
	}
}
