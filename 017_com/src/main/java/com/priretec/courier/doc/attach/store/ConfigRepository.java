/*
 * Holds the attachment storage settings in a lazily created singleton: repository type, directory
 * pattern and directory. Each value is read once from the session configuration on first access,
 * falling back to a default, and setters can override it afterwards.
 */
package com.priretec.courier.doc.attach.store;

import com.priretec.courier.app.Session;

public class ConfigRepository {
	private static final String DEFAULT_PATTERN = "{CurrentDate,date,yyyyMM}"; 
	private static volatile ConfigRepository instance;
	private RepositoryTypes repositoryType;
	private String attachDirPattern;
	private String attachDir;
	
	/**
	 * Double-checked creation: the volatile field and the recheck inside the synchronized
	 * createInstance make sure only one instance is built.
	 */
	public static ConfigRepository getInstance() {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}

	private static synchronized void createInstance() {
		if (instance == null) {
			instance = new ConfigRepository();
		}
	}
	
	public RepositoryTypes getRepositoryType() {
		if (repositoryType == null) {
			// A missing property defaults to FileRepository. A value that names no RepositoryTypes
			// constant makes valueOf throw IllegalArgumentException.
			String value = getProperty("AttachType", RepositoryTypes.FileRepository.name());
			repositoryType = RepositoryTypes.valueOf(value);
		}
		return repositoryType;
	}

	public void setRepositoryType(RepositoryTypes repositoryType) {
		this.repositoryType = repositoryType;
	}

	public String getAttachDirPattern() {
		if (attachDirPattern == null) {
			attachDirPattern = getProperty("AttachDir.Pattern", DEFAULT_PATTERN);
		}
		return attachDirPattern;
	}

	public void setAttachDirPattern(String attachDirPattern) {
		this.attachDirPattern = attachDirPattern;
	}

	public String getAttachDir() {
		if (attachDir == null) {
			attachDir = getProperty("AttachDir", "Attach");
		}
		return attachDir;
	}

	public void setAttachDir(String attachDir) {
		this.attachDir = attachDir;
	}

	private String getProperty(String name, String defValue) {
		// Needs a current Session with a loaded config whenever a setting is first read.
		return Session.getSession().getConfig().getProperty(name, defValue);
	}
	
}
