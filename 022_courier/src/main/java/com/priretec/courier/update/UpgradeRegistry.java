/*
 * Keeps the list of applied upgrades in a log file that holds one directory name per line. load
 * reads that file into a sorted set, and each addExecuted call appends names and updates the set
 * in the same step. As a FileFilter it picks candidate upgrade directories and skips hidden,
 * excluded and archive ones. Static helpers move archives and applied directories into the
 * Executed subfolder. The instance also builds directory and file names for new upgrades from
 * MessageFormat patterns, and it records the last applied upgrade in the database.
 */
package com.priretec.courier.update;

import com.priretec.courier.doc.attach.AttachData;
import com.priretec.util.CFile;
import com.priretec.util.DBMS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class UpgradeRegistry implements FileFilter {
	private File logFile;
	private File upgradeDir;
	/**
	 * Backed by Upgrade.compareTo, so membership depends only on the directory name.
	 */
	private Set<Upgrade> executed = new TreeSet<Upgrade>();
	private final List<String> excludeNames;
	public static final String DEFAULT_UPGRADE_PATH_DATE_FORMAT = "dd-MM-yyyy";
	public static final String ARCHIVE_PATTERN = "Executed";
	private MessageFormat dirFormat;
	private MessageFormat fnameFormat;

	public UpgradeRegistry(Properties prop) {
		// Tokens are split on commas without trimming, so "a, b" yields "a" and " b".
		excludeNames = getExcludeNames(prop);
		logFile = new File(prop.getProperty("Upgrade.LogFile", "upgrade.log"));
		upgradeDir = new File(prop.getProperty("Upgrade.dir", "Upgrade"));
		// Argument 6 is formatted as a date with the path pattern and argument 3 as three digits,
		// so 7 gives the suffix ".007"; UpgradeDir parses only the part before the first dot as
		// the date.
		dirFormat = new MessageFormat("{6,date,"+getPathDatePattern(prop)+"}.{3,number,000}");
	}
	
	public void setFileNameFormat(String pattern) {
		// fnameFormat stays null until this is called, and registerNewUpgrade and
		// getFileNameFormat depend on it.
		fnameFormat = new MessageFormat(pattern);
	}
	
	private List<String> getExcludeNames(Properties prop) {
		List<String> result = new ArrayList<String>(1);
		String excludeNamesString = prop.getProperty("Upgrade.excludeNames");
		if(excludeNamesString != null && excludeNamesString.length() !=0 ) {
			StringTokenizer tokenizer = new StringTokenizer(excludeNamesString, ",");
			while(tokenizer.hasMoreTokens()) {
				result.add(tokenizer.nextToken());
			}
		}
		return result;
	}

	boolean isExists() {
		return logFile.exists();
	}

	public Set<Upgrade> getExecutedUpgrades() throws Exception {
		return executed;
	}

	void load() throws IOException {
		if (isExists()) {
			BufferedReader reader = new BufferedReader(new FileReader(logFile));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Each line becomes an Upgrade with a default ConfigProp, which is enough
					// because only the name is compared; repeated lines collapse into one entry.
					executed.add(new Upgrade(line));
				}
			} finally {
				reader.close();
			}
		}
	}

	Upgrade[] filterExecuted(Upgrade[] newUpgrades) {
		// Input order is kept, and the entries already executed are dropped.
		List<Upgrade> notExecuted = new ArrayList<Upgrade>();
		for (int i = 0; i < newUpgrades.length; i++) {
			if (!executed.contains(newUpgrades[i])) {
				notExecuted.add(newUpgrades[i]);
			}
		}
		Upgrade[] ret = new Upgrade[notExecuted.size()];
		notExecuted.toArray(ret);
		return ret;
	}

	void addExecuted(Collection<Upgrade> upgrades) throws IOException {
		// Append mode keeps earlier records, and each name is written and added to the set
		// together.
		PrintWriter writer = new PrintWriter(new FileWriter(logFile, true));
		try {
			for (Upgrade upgrade : upgrades) {
				registerUpgrade(writer, upgrade);
			}
		} finally {
			writer.close();
		}
	}
	
	/**
	 * Включает в реестр переданный upgrade
	 * 
	 * @param upgrade
	 * @throws IOException
	 */
	void addExecuted(Upgrade upgrade) throws IOException {
		PrintWriter writer = new PrintWriter(new FileWriter(logFile, true));
		try {
			registerUpgrade(writer, upgrade);
		} finally {
			writer.close();
		}
	}
	
	/**
	 * Метод переноса заархивированных каталогов внутрь системного каталога 
	 * отработанных обновлений
	 * 
	 * @param rootUpgradeDir - корневой каталог для обновлений
	 * @param file
	 * @throws IOException
	 */
	public static void moveToExecuted(final File rootUpgradeDir, final File file) throws IOException {
		File archiveDir = getArchiveDir(rootUpgradeDir);
		// Перемещаем файл в каталог архивных обновлений
		CFile.moveFile(file, new File(archiveDir, file.getName()));
		// The original is deleted after the move in case moveFile leaves it in place.
		file.delete();
	}
	
	/**
	 * Метод переноса упешно примененных обновлений из основного каталога 
	 * в системный каталог хранения архивированных обновлений
	 * 
	 * @param upgrade- обновление
	 * @throws IOException
	 */
	public static void moveToExecuted(final File rootUpgradeDir, final Upgrade upgrade) throws IOException {
		// Проверяем существование каталога обновления
		if(upgrade.getUpgradeDir().exists()) {
			File archiveDir = getArchiveDir(rootUpgradeDir);
	
			// Проверяем наличие каталога обновления в архиве, если нет, то создаем его
			File targetUpgradeDir = new File(archiveDir, upgrade.getUpgradeDir().getName());
			if (!targetUpgradeDir.exists()) {
				targetUpgradeDir.mkdirs();
			}
	
			// Перемещаем все файлы из каталога обновления в каталог архивных обновлений
			CFile.moveFiles(targetUpgradeDir, upgrade.getUpgradeDir().listFiles());
	
			// A File delete removes only an empty directory, so this succeeds only if every file
			// was moved.
			upgrade.getUpgradeDir().delete();
		}
	}

	private static File getArchiveDir(File rootUpgradeDir) {
		return new File(rootUpgradeDir, ARCHIVE_PATTERN);
	}

	private void registerUpgrade(PrintWriter writer, Upgrade upgrade) {
		writer.println(upgrade.toString());
		executed.add(upgrade);
	}

	public boolean accept(File file) {
		// The archive name is compared ignoring case, so "executed" is rejected too.
		return file.isDirectory() // Только каталоги
				&& !file.isHidden() // Только открытые каталоги
				&& !file.getName().startsWith(".") // Только открытые каталоги
				&& !excludeNames.contains(file.getName()) // Только разрешенные
				&& ARCHIVE_PATTERN.compareToIgnoreCase(file.getName()) != 0; // Только не архивные
	}
	
	/**
	 * Метод формирует шаблон формата даты для разбора каталога обновления
	 * 
	 * @param config - текущие свойства
	 * @return
	 */
	public static String getPathDatePattern(Properties config) {
		String pattern;
		// A value under the key "Upgrate.pathDateFormat" takes precedence over
		// "Upgrade.pathDateFormat".
		if(config.containsKey("Upgrate.pathDateFormat")) {
			pattern = config.getProperty("Upgrate.pathDateFormat", DEFAULT_UPGRADE_PATH_DATE_FORMAT);
		} else {
			pattern = config.getProperty("Upgrade.pathDateFormat", DEFAULT_UPGRADE_PATH_DATE_FORMAT);
		}
		return pattern;
	}

	public void addExcludeName(String name) {
		excludeNames.add(name);
	}

	public boolean isExecuted(Upgrade upgrade) {
		// Names in the exclude list count as executed even if they are not in the log.
		return excludeNames.contains(upgrade.getUpgradeDir().getName()) || executed.contains(upgrade);
	}

	public void registerNewUpgrade(AttachData attachData, Object[] args) throws IOException, SQLException {
		File dir = createUpgradeDir(args);
		if(!dir.exists()) {
			// mkdir creates only the last level, so the root upgrade directory must already exist.
			dir.mkdir();
		}
		File outputFile = new File(dir, fnameFormat.format(args));
		attachData.exportToFile(outputFile);
	}

	/**
	 * Обновляем версию программы
	 * 
	 * @param upgradeName
	 * @throws SQLException
	 */
	public void updateVersion(DBMS dbms, String newVersion, String upgradeName) throws SQLException {
		DBUtils dbUtils = new DBUtils(dbms);
		// An empty version skips the update; otherwise the strings are compared character by
		// character, so "2.1" passes against "2.0".
		if(newVersion.length() != 0) {
			// Обновляемая версия не меньше текущей версии БД
			if(newVersion.compareTo(getVersionString(dbUtils)) >= 0) {
				dbUtils.setLastUpgrade(upgradeName, new Timestamp(System.currentTimeMillis()));
			}
		}
	}

	private String getVersionString(DBUtils dbUtils) throws SQLException {
		// The version is the text after the second dot, so "a.b.3.2" gives "3.2"; with fewer than
		// two dots the whole string comes back.
		String lastUpgrade = dbUtils.getLastUpgrade();
		// Текущая версия
		if(lastUpgrade != null && lastUpgrade.length() != 0) {
			// Находим вторую точку для извлечения версии
			int afterFirstDot = lastUpgrade.indexOf('.') + 1;
			// Возвращаем версию
			return lastUpgrade.substring(lastUpgrade.indexOf('.', afterFirstDot) + 1);
		} 
		// With nothing recorded yet, any non-empty version starting at or above "0.0" is accepted.
		return "0.0";
	}

	public String getFileNameFormat() {
		return fnameFormat.toPattern();
	}

	public File createUpgradeDir(Object[] args) {
		return new File(upgradeDir, dirFormat.format(args));
	}

	public String getDirFormat() {
		return dirFormat.toPattern();
	}

	public void setDirFormat(String pattern) {
		dirFormat = new MessageFormat(pattern);
	}

}
