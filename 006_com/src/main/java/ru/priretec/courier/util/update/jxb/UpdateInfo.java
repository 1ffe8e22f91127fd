/*
 * One JAXB class serves both as the root element and as each nested entry under updateModule, so
 * in either role the other role's fields stay null or empty. The file and version attributes are
 * read and written with the XML, while sourceDir and deleteFile live only in memory and must be
 * set by code after unmarshalling.
 */
package ru.priretec.courier.util.update.jxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Файл updateinfo.xml: корень перечисляет модули (updateModule), у каждого модуля - обновления
 * (updateInfo) с файлом архива и версиями, с которой и на которую он обновляет.
 */
@XmlRootElement(name = "updateInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class UpdateInfo {

	@XmlElement(name = "updateModule")
	protected List<UpdateModule> updateModule;

	@XmlAttribute
	protected String file;
	@XmlAttribute
	protected String oldVersion;
	@XmlAttribute
	protected String newVersion;

	/**
	 * JAXB skips transient fields in both directions, so they are null or false after
	 * unmarshalling and are never written out.
	 */
	@XmlTransient
	protected String sourceDir;
	@XmlTransient
	protected boolean deleteFile;

	/**
	 * Returns the live list, created empty when absent, so callers can append modules.
	 */
	public List<UpdateModule> getUpdateModule() {
		if (updateModule == null) {
			updateModule = new ArrayList<UpdateModule>();
		}
		return updateModule;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getOldVersion() {
		return oldVersion;
	}

	public void setOldVersion(String oldVersion) {
		this.oldVersion = oldVersion;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getSourceDir() {
		return sourceDir;
	}

	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}

	public boolean isDeleteFile() {
		return deleteFile;
	}

	public void setDeleteFile(boolean deleteFile) {
		this.deleteFile = deleteFile;
	}
}
