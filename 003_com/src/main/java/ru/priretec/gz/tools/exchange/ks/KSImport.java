/*
 * Imports exchange packages from RAR archives into the database. The constructor reads directory
 * and database settings from KSConfig, checks the source directory, creates the other directories
 * and builds five importers that share the source database, target DBMS, sync mode, table list and
 * field names. doImport processes the matching RAR archives from the source directory one by one
 * in FileNameComparator order. For each archive it unpacks the files, passes the ARJ, DBF, HTML,
 * PEN and KVT files to their importers, moves the handled files into a per-archive target folder
 * and then moves the archive itself. Once every archive is done it runs the import.exec command.
 * The extraction and database directories are scratch space that is emptied before and after each
 * use.
 */
package ru.priretec.gz.tools.exchange.ks;

import com.priretec.courier.app.Session;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.KeywordSubst;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.exchange.ks.database.Database;
import ru.priretec.gz.tools.exchange.ks.database.Table;
import ru.priretec.gz.tools.exchange.ks.imports.DatabaseImport;
import ru.priretec.gz.tools.exchange.ks.imports.EnterpriseImport;
import ru.priretec.gz.tools.exchange.ks.imports.KVTImport;
import ru.priretec.gz.tools.exchange.ks.imports.PENImport;
import ru.priretec.gz.tools.exchange.ks.imports.RNKImport;
import ru.priretec.gz.tools.util.Executor;
import ru.priretec.gz.tools.util.io.FileNameComparator;
import ru.priretec.gz.tools.util.io.FileUtil;
import ru.priretec.gz.tools.util.io.PatternFileNameFilter;

class KSImport {
	private static final Log LOG = Log.getLogger(KSImport.class.getName());
	/**
	 * The importers are created once in configure and reused for every archive. Each one receives
	 * the RAR file name as the package name.
	 */
	private DatabaseImport databaseImport;
	private EnterpriseImport enterpriseImport;
	private RNKImport rnkImport;
	private PENImport penImport;
	private KVTImport kvtImport;

	/**
	 * configure throws FileNotFoundException when the source directory is missing, so no instance
	 * is created without that directory.
	 */
	public KSImport(String sync, List<Table> tables) throws Exception {
		configure(sync, tables);
	}

	public void doImport() throws Exception {
		LOG.finest("import started");
		try {
			// подготовка каталогов
			File rarExtractionDirectory = new File(KSConfig.getConfig().getProperty("extraction.directory"));
			File databaseDirectory = new File(KSConfig.getConfig().getProperty("import.database.directory"));
			// Removes unpacked database files left by an earlier run before any archive is
			// handled.
			FileUtil.deleteSubFiles(databaseDirectory);
			// получение файлов по шаблонам из каталога обрабатываемых файлов
			File sourceDirectory = new File(KSConfig.getConfig().getProperty("source.directory"));
			// обработка RAR-файлов
			String rarPattern = KSConfig.getConfig().getProperty("import.rar.file.pattern");
			File[] rarFiles = sourceDirectory.listFiles(new PatternFileNameFilter(rarPattern, 2));
			// Sorting with FileNameComparator makes the processing order independent of the order
			// in which the file system lists the archives.
			Arrays.sort(rarFiles, FileNameComparator.getInstance());
			// Each archive is fully imported and moved before the next one starts. An exception
			// stops the loop, so the archives not yet processed stay in the source directory.
			for (File rarFile : rarFiles) {
				processRARFile(rarFile, rarExtractionDirectory, databaseDirectory);
			}
			// импорт данных
			String importExec = KSConfig.getConfig().getProperty("import.exec");
			LOG.finest("executing: '" + importExec + "'");
			int result = Executor.getDefault().exec(importExec);
			// A non-zero exit code becomes an exception so that the caller sees the failure.
			if (result != 0)
				throw new RuntimeException("error executing '" + importExec + "': " + result);
		} catch (Exception e) {
			// The error is logged here and still propagated to the caller.
			LOG.severe(e.getMessage(), e);
			throw e;
		}
		LOG.finest("import finished");
	}

	// конфигурирование модуля
	private void configure(String sync, List<Table> tables) throws Exception {
		Properties config = KSConfig.getConfig();
		String sourceDirectoryName = config.getProperty("source.directory");
		LOG.config("source.directory: '" + sourceDirectoryName + "'");
		File sourceDirectory = new File(sourceDirectoryName);
		if (!sourceDirectory.exists() || !sourceDirectory.isDirectory())
			throw new FileNotFoundException(sourceDirectoryName);
		String extractionDirectoryName = config.getProperty("extraction.directory");
		LOG.config("extraction.directory: '" + extractionDirectoryName + "'");
		File extractionDirectory = new File(extractionDirectoryName);
		if (!extractionDirectory.exists())
			extractionDirectory.mkdirs();
		String targetDirectoryName = config.getProperty("target.directory");
		LOG.config("target.directory: '" + targetDirectoryName + "'");
		File targetDirectory = new File(targetDirectoryName);
		if (!targetDirectory.exists())
			targetDirectory.mkdirs();
		String databaseDirectoryName = config.getProperty("import.database.directory");
		LOG.config("import.database.directory: '" + databaseDirectoryName + "'");
		File databaseDirectory = new File(databaseDirectoryName);
		if (!databaseDirectory.exists())
			databaseDirectory.mkdirs();

		String sourceDatabase = config.getProperty("import.database.properties");
		LOG.config("import.database.properties: '" + sourceDatabase + "'");
		String prefix = config.getProperty("import.database.tablename.prefix");
		LOG.config("import.database.tablename.prefix: '" + prefix + "'");

		String dateField = config.getProperty("import.database.date.field");
		LOG.config("import.database.date.field: '" + dateField + "'");

		String packageField = config.getProperty("import.database.package.field");
		LOG.config("import.database.package.field: '" + packageField + "'");

		String messageField = config.getProperty("import.database.message.field");
		LOG.config("import.database.message.field: '" + messageField + "'");

		// The source database is described by its own properties file, while the target is the
		// session's DBMS.
		Database sourceDB = new Database(new ConfigProp(sourceDatabase));

		DBMS targetDB = Session.getCoreManager().getDBMS();

		String htmlPropertiesName = config.getProperty("import.html.properties");
		LOG.config("import.html.properties: '" + htmlPropertiesName + "'");

		String importExec = config.getProperty("import.exec");
		LOG.config("import.exec: '" + importExec + "'");

		// The HTML properties are only handed to the RNK importer.
		Properties htmlProperties = new ConfigProp(htmlPropertiesName);

		// creating importers
		databaseImport = new DatabaseImport(sourceDB // db config
				, targetDB, sync, tables, prefix, dateField, packageField, messageField);
		enterpriseImport = new EnterpriseImport(sourceDB, targetDB, sync, tables, prefix, dateField, packageField,
				messageField);
		rnkImport = new RNKImport(targetDB, sync, tables, prefix, dateField, packageField, messageField, htmlProperties);
		penImport = new PENImport(targetDB, sync, tables, prefix, dateField, packageField, messageField);
		kvtImport = new KVTImport(targetDB, sync, tables, prefix, dateField, packageField, messageField);
	}

	// обработка RAR-файлов
	private void processRARFile(File rarFile, File rarExtractionDirectory, File databaseDirectory) throws Exception {
		// разархивирование rar-архива из каталога обрабатываемых файлов в каталог распаковки
		extractRARFile(rarFile, rarExtractionDirectory);
		// получение обрабатываемых файлов по шаблонам
		// получение ARJ-файлов
		String arjPattern = KSConfig.getConfig().getProperty("import.arj.file.pattern");
		// All five listings are taken right after extraction, before any file is moved out of the
		// extraction directory.
		File[] arjFiles = rarExtractionDirectory.listFiles(new PatternFileNameFilter(arjPattern, 2));
		Arrays.sort(arjFiles, FileNameComparator.getInstance());
		// получение HTML-файлов (РНК)
		String htmlPattern = KSConfig.getConfig().getProperty("import.html.file.pattern");
		File[] htmlFiles = rarExtractionDirectory.listFiles(new PatternFileNameFilter(htmlPattern, 2));
		Arrays.sort(htmlFiles, FileNameComparator.getInstance());
		// получение PEN-файлов
		String peNPattern = KSConfig.getConfig().getProperty("import.pen.file.pattern");
		File[] peNFiles = rarExtractionDirectory.listFiles(new PatternFileNameFilter(peNPattern, 2));
		Arrays.sort(peNFiles, FileNameComparator.getInstance());
		// получение DBF-файлов
		String dbfPattern = KSConfig.getConfig().getProperty("import.dbf.file.pattern");
		File[] dbfFiles = rarExtractionDirectory.listFiles(new PatternFileNameFilter(dbfPattern, 2));
		Arrays.sort(dbfFiles, FileNameComparator.getInstance());
		// получение KVT-файлов
		String kvtPattern = KSConfig.getConfig().getProperty("import.kvt.file.pattern");
		File[] kvtFiles = rarExtractionDirectory.listFiles(new PatternFileNameFilter(kvtPattern, 2));
		Arrays.sort(kvtFiles, FileNameComparator.getInstance());
		String targetDirectory = KSConfig.getConfig().getProperty("target.directory");
		// подготовка каталогов
		File rarTargetDirectory = new File(targetDirectory, CFile.getNameWithoutExt(rarFile.getName()));
		if (!rarTargetDirectory.exists())
			rarTargetDirectory.mkdirs();
		File peTargetDirectory = new File(rarTargetDirectory, "PE");
		if (!peTargetDirectory.exists())
			peTargetDirectory.mkdirs();
		File htmlTargetDirectory = new File(rarTargetDirectory, "HTML");
		if (!htmlTargetDirectory.exists())
			htmlTargetDirectory.mkdirs();
		File dbfTargetDirectory = new File(rarTargetDirectory, "OST");
		if (!dbfTargetDirectory.exists())
			dbfTargetDirectory.mkdirs();
		File kvtTargetDirectory = new File(rarTargetDirectory, "KVT");
		if (!kvtTargetDirectory.exists())
			kvtTargetDirectory.mkdirs();
		// The outer finally empties the extraction directory whether the imports succeed or fail.
		try {
			/*
			 * получение ORA-файлов
			 */
			try {
				// разархивирование arj-файлов
				for (File arjFile : arjFiles) {
					// extractArjFile empties the database directory first, so importDatabase sees
					// only this ARJ file's contents. The RAR name is passed as the package and the
					// ARJ name as the message.
					extractArjFile(arjFile, databaseDirectory);
					// импорт разархивированных ORA-файлов
					importDatabase(rarFile.getName(), arjFile.getName());
				}
			} finally {
				// Clears the database directory even when an ARJ import fails, before the DBF
				// stage reuses the same directory.
				FileUtil.deleteSubFiles(databaseDirectory);
			}
			/*
			 * получение DBF-файлов
			 */
			try {
				// copy dbf's to database directory
				for (File dbfFile : dbfFiles) {
					// Each DBF file is moved into the database directory and imported from there.
					// Its file name is passed as the message and its name without extension as the
					// source table name.
					File databalseDBFFile = new File(databaseDirectory, dbfFile.getName());
					CFile.moveFile(dbfFile, databalseDBFFile);
					// import dbf
					importEnterpriseTable(rarFile.getName(), databalseDBFFile.getName(),
							CFile.getNameWithoutExt(databalseDBFFile.getName()));
					// move imported dbf to OST directory
					LOG.finest("moving file '" + dbfFile + "' to directory '" + dbfTargetDirectory + "'");
					File toFile = new File(dbfTargetDirectory, dbfFile.getName());
					// After a successful import the file moves on to the OST folder. If the import
					// throws, the file stays in the database directory and the finally below
					// deletes it.
					CFile.moveFile(databalseDBFFile, toFile);
				}
			} finally {
				// Leaves the database directory empty for the next archive.
				FileUtil.deleteSubFiles(databaseDirectory);
			}
			/*
			 * получение HTML-файлов
			 */
			for (File htmlFile : htmlFiles) {
				// импорт разархивированных HTML-файлов
				importRNK(rarFile.getName(), htmlFile);
				// переносим обработанный файл в каталог
				LOG.finest("moving file '" + htmlFile + "' to directory '" + htmlTargetDirectory + "'");
				// HTML files are imported straight from the extraction directory and moved to the
				// HTML folder only after the importer returns.
				File toFile = new File(htmlTargetDirectory, htmlFile.getName());
				CFile.moveFile(htmlFile, toFile);
			}
			/*
			 * получение PEN-файлов
			 */
			for (File peNFile : peNFiles) {
				// импорт разархивированных PEN-файлов
				importPEN(rarFile.getName(), peNFile);
				// переносим обработанный файл в каталог
				LOG.finest("moving file '" + peNFile + "' to directory '" + peTargetDirectory + "'");
				// PEN files follow the same pattern and are moved into the PE folder.
				File toFile = new File(peTargetDirectory, peNFile.getName());
				CFile.moveFile(peNFile, toFile);
			}
			/*
			 * получение KVT-файлов
			 */
			for (File kvtFile : kvtFiles) {
				// импорт разархивированных KVT-файлов
				importKVT(rarFile.getName(), kvtFile);
				// переносим обработанный файл в каталог
				LOG.finest("moving file '" + kvtFile + "' to directory '" + kvtTargetDirectory + "'");
				// KVT files are moved into the KVT folder once their import returns.
				File toFile = new File(kvtTargetDirectory, kvtFile.getName());
				CFile.moveFile(kvtFile, toFile);
			}
		} finally {
			// очистка каталога
			FileUtil.deleteSubFiles(rarExtractionDirectory);
		}
		// обработанные файлы переносим в каталог
		// перемещение rar-архивов после обработки
		LOG.finest("moving file '" + rarFile + "' to directory '" + targetDirectory + "'");
		File toFile = new File(targetDirectory, rarFile.getName());
		// The archive goes into target.directory itself, next to its per-archive folder rather
		// than inside it.
		CFile.moveFile(rarFile, toFile);
	}

	// разархивирование rar-файлов
	private File[] extractRARFile(File rarFile, File rarExtractionDirectory) throws Exception {
		LOG.finest("extracting rar file: '" + rarFile + "' to directory '" + rarExtractionDirectory + "'");
		// очистка каталога
		FileUtil.deleteSubFiles(rarExtractionDirectory);
		// получение команды архиватора
		String rarArchiver = KSConfig.getConfig().getProperty("unrar.archiver");
		// подстановка имени файла-архива и каталога распаковки
		rarArchiver = resolveArchiverParameters(rarArchiver, rarFile.getAbsolutePath(),
				rarExtractionDirectory.getAbsolutePath());
		// разархивирование файла
		LOG.finest("executing: '" + rarArchiver + "'");
		int result = Executor.getDefault().exec(rarArchiver);
		if (result != 0)
			throw new RuntimeException("error exctracting rar archive '" + rarFile + "': " + result);
		// получение разархивированных файлов
		return rarExtractionDirectory.listFiles();
	}

	// разархивирование arj-файлов
	private File[] extractArjFile(File arjFile, File databaseDirectory) throws Exception {
		LOG.finest("extracting arj file: '" + arjFile + "' to directory '" + databaseDirectory + "'");
		// очистка каталога
		FileUtil.deleteSubFiles(databaseDirectory);
		// получение команды архиватора
		String arjArchiver = KSConfig.getConfig().getProperty("unarj.archiver");
		// подстановка имени файла-архива и каталога распаковки
		arjArchiver = resolveArchiverParameters(arjArchiver, arjFile.getAbsolutePath(),
				databaseDirectory.getAbsolutePath());
		// разархивирование файла
		LOG.finest("executing: '" + arjArchiver + "'");
		int result = Executor.getDefault().exec(arjArchiver);
		if (result != 0)
			throw new RuntimeException("error exctracting arj archive '" + arjFile + "': " + result);
		// получение разархивированных файлов
		return databaseDirectory.listFiles();
	}

	// подстановка параметров для архиваторов
	private String resolveArchiverParameters(String rarArchiver, String rarFilename, String rarExtractionDirectory) {
		// параметры для подстановки
		Map<String, String> keywords = new HashMap<String, String>(2);
		keywords.put("archive.filename", rarFilename);
		keywords.put("archive.extraction.directory", rarExtractionDirectory);
		KeywordSubst subst = new KeywordSubst(keywords);
		rarArchiver = subst.resolve(rarArchiver);
		return rarArchiver;
	}

	// импорт разархивированных ORA-файлов
	private void importDatabase(String pakage, String message) throws Exception {
		databaseImport.doImport(pakage, message);
	}

	// импорт разархивированных DBF-файлов
	private void importEnterpriseTable(String pakage, String message, String sourceTablename) throws Exception {
		enterpriseImport.doImport(pakage, message, sourceTablename);
	}

	// импорт разархивированных PEN-файлов
	private void importPEN(String pakage, File peNFile) throws Exception {
		penImport.doImport(pakage, peNFile);
	}

	// импорт разархивированных KVT-файлов
	private void importKVT(String pakage, File kvtFile) throws Exception {
		kvtImport.doImport(pakage, kvtFile);
	}

	// импорт разархивированных HTML-файлов (РНК)
	private void importRNK(String pakage, File rnkFile) throws Exception {
		rnkImport.doImport(pakage, rnkFile);
	}
}
