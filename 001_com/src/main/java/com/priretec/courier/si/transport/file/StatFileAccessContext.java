/*
 * Holds the three directory settings for exchange with statistics bodies: a CSCP exchange root and
 * two mail directories. Each is seeded with fixed Windows paths at construction and again by
 * setDefaults. Each setter stores the new File first, then passes the old and new values to the
 * inherited firePropertyChange, so listeners already see the new value in the field.
 */
package com.priretec.courier.si.transport.file;

import java.io.File;

/**
 * Добавлены каталоги для обмена с ТО ГС
 */
public class StatFileAccessContext extends FileAccessContext {
	
	private static final long serialVersionUID = 746283620202232200L;

	// параметры
	File cscpExchangePoint = new File("C:\\COMMSRV\\Route");
	/**
	 * Both mail paths are relative, so java.io.File resolves them against the process working
	 * directory.
	 */
	File mailIn = new File("MAIL\\IN");
	File mailOut = new File("MAIL\\OUT");
	
	public String toString(){
		return this.cscpExchangePoint.getPath();
	}

	/**
	 * Uses the same paths as the field initializers; change both places together.
	 */
	public void setDefaults() {
		this.cscpExchangePoint = new File("C:\\COMMSRV\\Route");
		this.mailIn = new File("MAIL\\IN");
		this.mailOut = new File("MAIL\\OUT");
	}

	public File getCscpExchangePoint() {
		return this.cscpExchangePoint;
	}

	public void setCscpExchangePoint(File point) {
		File oldDir = this.cscpExchangePoint;
		this.cscpExchangePoint = point;
		this.firePropertyChange("cscpExchangePoint", oldDir, point);
	}

	public File getMailIn() {
		return this.mailIn;
	}

	public void setMailIn(File point) {
		File oldDir = this.mailIn;
		this.mailIn = point;
		this.firePropertyChange("mailIn", oldDir, point);
	}
	
	public File getMailOut() {
		return mailOut;
	}

	public void setMailOut(File point) {
		File oldDir = this.mailOut;
		this.mailOut = point;
		this.firePropertyChange("mailOut", oldDir, point);
	}
}
