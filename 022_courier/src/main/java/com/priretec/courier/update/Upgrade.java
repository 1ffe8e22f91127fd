/*
 * Wraps one upgrade directory whose script is the file upgrade.xml, loading it with RUpdateJ on
 * the first init call and running it in execute. execute merges the caller's properties, this
 * upgrade's ConfigProp and the directory path into variables for the upgrade config, then
 * optionally opens a log stream. It passes everything to RUpdateJ, runs it, and always hands
 * BackupManager a rollback afterwards. Instances sort and compare by directory name alone, so
 * sorted sets treat upgrades with the same directory name as equal.
 */
package com.priretec.courier.update;

import com.priretec.courier.app.Session;
import com.priretec.openapi.rupdatej.RUpdateJ;
import com.priretec.rupdate.pd.project.BackupManager;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class Upgrade implements Comparable<Upgrade> {
	private File upgradeFile;
	protected File upgradeDir;
	private String description;
	private boolean init;
	private RUpdateJ rupdatej;
	protected ConfigProp prop;
	protected PropertyChangeListener propertyChangeListener;
	
	Upgrade(String upgradeDir) {
		this(new ConfigProp(), new File(upgradeDir));
	}

	Upgrade(ConfigProp prop, String upgradeDir) {
		this(prop, new File(upgradeDir));
	}
	
	Upgrade(ConfigProp prop, File upgradeDir) { 
		this.prop = prop;
		this.upgradeDir = upgradeDir;
		upgradeFile = new File(upgradeDir, "upgrade.xml");
	}
	
	void init() throws Exception {
		// The flag is set before loading, so a failing load is not retried, and rupdatej stays
		// null when upgrade.xml is absent.
		if(!init) {
			init = true;
			if(upgradeFile.exists()) {
				rupdatej = new RUpdateJ();
				rupdatej.setUpdateFile(upgradeFile);
				rupdatej.initProjectInfo();
				description = rupdatej.getDescription();
			}
		}
	}

	public String toString() {
		return upgradeDir.getName();
	}
	
	public void setPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		this.propertyChangeListener = propertyChangeListener;
	}
	
	/*
	 * Метод сравнения записей
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Upgrade upgrade) {
		// Ordering uses only the directory name from toString, which is also what TreeSet contains
		// checks in the registry rely on.
		return toString().compareTo(upgrade.toString());
	}
	
	void execute(ConfigProp upgradeConfig, Properties properties, Map<Object, Object> userBeans) 
		throws Exception {
		init();
		if(upgradeFile.exists()) {
			PrintStream printStream = null;
			// Later putAll calls override earlier keys, so prop wins over properties and both win
			// over upgrade.dir.
			Map<Object, Object> vars = new HashMap<Object, Object>();
			vars.put("upgrade.dir", upgradeDir.getCanonicalPath());				
			vars.putAll(properties);
			vars.putAll(prop);
			upgradeConfig.setVariables(vars);
			String loggerUrl = upgradeConfig.getProperty("Logger.URL");
			if (loggerUrl != null && loggerUrl.length() != 0) {
				File file;
				// A bare name such as "run.log" is placed inside the upgrade directory, while any
				// value with a slash or backslash is used as given; the file is opened in append
				// mode.
				if (loggerUrl.contains("/") || loggerUrl.contains("\\")) {
					file = new File(loggerUrl);
				} else {
					file = new File(upgradeDir, loggerUrl);
				}
				FileOutputStream outStream = new FileOutputStream(file, true);
				printStream = new PrintStream(outStream);
				rupdatej.setLoggerStream(printStream);
			}
			try {
				rupdatej.setLoggerDetail(upgradeConfig.getProperty("Logger.Detail", "MSG_INFO"));
				rupdatej.setLoggerType(upgradeConfig.getProperty("Logger.format", "DEFAULT"));
				rupdatej.setLoggerXSL(upgradeConfig.getProperty("Logger.xsl"));
				rupdatej.setAdditionalTasks(upgradeConfig.getProperty("Task.definition",
						"Config/updatetasks.properties"));
				rupdatej.setProperty("upgrade.dir", upgradeDir.getCanonicalPath());
				rupdatej.setProperty("CurrentUserDir", Session.getSession().getCurrentUser().getLoginName());
				rupdatej.setProperties(properties);
				rupdatej.setProperties(prop);
				rupdatej.setProperties(upgradeConfig);
				rupdatej.setUserBeans(userBeans);
				rupdatej.setPropertyChangeListener(propertyChangeListener);				
				// cleanup runs only when execute returns normally, but rollback runs in either
				// case before any exception propagates.
				try {
					rupdatej.execute();
					BackupManager.getInstance().cleanup();
				} finally {
					BackupManager.getInstance().rollback();
				}
				// The restart flag is read only after a successful run, because a failure has
				// already left the method.
				if(rupdatej.isShouldRestart()) {
					throw new PlannedRestartException("Запланированный перезапуск системы");
				}
			} finally {
				if(printStream != null) {
					printStream.close();
				}
			}
		} else {
			// Calling execute without upgrade.xml fails here instead of running anything.
			throw new UpdateException("Отсутствует описание обновления - "+upgradeFile);
		}
	}
	
	public void delete() {
		File[] list = upgradeDir.listFiles();
		CFile.deleteFiles(list);
		upgradeDir.delete();
	}

	public String getDescription() {
		// When no script description was loaded, for example before init or without upgrade.xml,
		// the directory name is shown instead.
		return description == null ? "Каталог обновления: "+toString() : description;
	}
	
	public File getUpgradeDir() {
		return upgradeDir;
	}
	
}
