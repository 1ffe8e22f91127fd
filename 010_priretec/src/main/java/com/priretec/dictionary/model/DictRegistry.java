/*
 * Holds one process-wide registry of databases and their tables, which is read from and written to
 * an XML file through XMLPersistence using the JAXB annotations. load resolves the file from
 * properties, unmarshals a new instance into the static REGISTRY and then calls init on every
 * database. When loading fails, it may install an empty registry holding a single "System"
 * database, and it still throws a wrapped exception. save writes the current REGISTRY through a
 * temp file and keeps the previous file with a .save suffix. Generator types are not stored on the
 * instance; they pass through to GeneratorType's static collection.
 */
package com.priretec.dictionary.model;

import com.priretec.dictionary.Messages;
import com.priretec.guid.GeneratorType;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="registry")
public class DictRegistry {
	/**
	 * Shared instance that stays null until load runs, so getInstance returns null before then and
	 * save does nothing.
	 */
	private static DictRegistry REGISTRY = null;

	public static DictRegistry getInstance() {
		return REGISTRY;
	}

	private static File getConfigFile(Properties prop) {
		// An explicit DictRegistry.ConfigFileName wins; otherwise the file is dictreg.xml inside
		// GlobalConfigDir, which defaults to "config", giving config/dictreg.xml.
		String fname = prop.getProperty("DictRegistry.ConfigFileName");
		return (fname != null) ? new File(fname)
				: new File(prop.getProperty("GlobalConfigDir", "config"),
						"dictreg.xml");
	}

	public static void load(Properties prop) throws Exception {
		File cfgfile = getConfigFile(prop);
		String property = prop
				.getProperty("DictRegistry.createEmptyRegistryOnError");
		// An absent property means true; otherwise only "yes" or "true" (any case) give true, so
		// "no", "1" or "on" all give false.
		boolean createEmptyRegistry = property == null ? true : (property
				.equalsIgnoreCase("yes") || property.equalsIgnoreCase("true")) ? true
				: false;
		load(cfgfile, createEmptyRegistry);
	}

	/**
	 * 
	 * @param cfgfile
	 *            - файл с описанием справочников и таблиц
	 * @param createEmptyRegistry
	 *            - если true, то в случае ошибок создается пустой реестр
	 *            справочников. Иначе - исключение.
	 */
	public static void load(File cfgfile, boolean createEmptyRegistry)
			throws Exception {
		try {
			REGISTRY = XMLPersistence.load(DictRegistry.class, cfgfile
					.getPath());
			// init runs only after unmarshalling succeeds; an exception from init also goes to
			// handleError, and REGISTRY keeps the loaded instance when no empty registry replaces
			// it.
			REGISTRY.init();
		} catch (Exception ex) {
			handleError(createEmptyRegistry, ex, cfgfile);
		}
	}

	private static void handleError(boolean createEmptyRegistry, Exception ex,
			File cfgfile) throws Exception {
		// The method throws in both branches, so callers always see the failure, even when a
		// usable empty registry with the "System" database has been installed.
		if (createEmptyRegistry) {
			REGISTRY = new DictRegistry(new ArrayList<DataBase>());
			REGISTRY.addDataBase(new DataBase("System", true, null));
		}
		StringBuffer msg = new StringBuffer(10);
		// FileNotFoundException gives a "file not found" message; any other exception, including a
		// parse error, gives a "wrong structure" message, and the original is kept as the cause.
		if (ex instanceof FileNotFoundException) {
			msg.append("Не найден файл ").append(cfgfile.getPath()).append('!');
		} else {
			msg.append("Файл ").append(cfgfile.getPath()).append(
					" имеет неправильную структуру!");
		}
		throw (Exception) new Exception(msg.toString()).initCause(ex);
	}
	
	public static void save(File configFile) throws Exception {
		if (REGISTRY != null) {
			// Sibling names replace the text after the last dot, so dictreg.xml gives dictreg.temp
			// and dictreg.save.
			String fname = configFile.getAbsolutePath();
			// Файл , куда мы собираемся сохранить описатель
			File temp = new File(fname.substring(0, fname.lastIndexOf(".")+1)+"temp");
			
			// Serializing to the temp file first leaves the current file untouched if writing
			// fails.
			XMLPersistence.save(REGISTRY, temp.getPath(), Messages
					.getString("DictRegistry.xmlSaveEncoding"));
			// Теперь надо прописать temp файл вместо того что в
			// configFile сейчас....
			File prevfile = new File(fname.substring(0, fname.lastIndexOf(".")+1)+"save");
			// И если старый файл save уже существует, то удаляем его...
			if (prevfile.exists()) {
				prevfile.delete();
			}
			// ... и пытаемся переименовать предыдущий файл,
			configFile.renameTo(prevfile);
			// temp файл переименовываем как основной
			if (!temp.renameTo(configFile)) {
				// If the temp file cannot take the main name, the previous file is moved back from
				// .save before the exception is thrown.
				prevfile.renameTo(configFile);
				throw new Exception("Не удалось переименовать файл " + temp.getPath()
						+ " в " + configFile.getPath() + "!");
			}
		}
	}
	/**
	 * Uses the same path resolution as load(Properties), so this writes the file that load would
	 * read.
	 */
	public static void save(Properties prop) throws Exception {
		File cfgfile = getConfigFile(prop);
		save(cfgfile);
	}

 
	/**
	 * The no-argument constructor is needed for JAXB unmarshalling; dataBases stays null until
	 * setDataBases is called.
	 */
	public DictRegistry() {
		
	}

	/**
	 * The list is stored as given, so addDataBase and removeDataBase change the caller's list.
	 */
	public DictRegistry(List<DataBase> dataBases) {
		this.dataBases = dataBases;
	}

	private List<DataBase> dataBases;

	@XmlElement(name="dataBase")
	public List<DataBase> getDataBases() {
		return dataBases;
	}

	public void setDataBases(List<DataBase> dataBases) {
		this.dataBases = dataBases;
	}
	
	/**
	 * Marshalling reads GeneratorType's static collection and unmarshalling replaces it, so
	 * loading a registry also resets the global generator types.
	 */
	@XmlElement(name="generator")
	public Collection<GeneratorType> getGeneratorTypes() {
		return GeneratorType.getTypes();
	}

	public void setGeneratorTypes(Collection<GeneratorType> types) {
		GeneratorType.setTypes(types);
	}

	/**
	 * Called only from load, after unmarshalling; databases added later through addDataBase are
	 * not passed through init here.
	 */
	private void init() {
		for (DataBase dataBase : dataBases) {
			dataBase.init();
		}
	}

	public void addDataBase(DataBase db) {
		dataBases.add(db);
	}

	public void removeDataBase(DataBase db) {
		dataBases.remove(db);
	}

	/**
	 * Concatenates the tables of each database whose hasTables is true, in database order, into a
	 * new list that callers may change freely.
	 */
	public List<Table> getTableList() {
		List<Table> tables = new ArrayList<Table>();
		for (Iterator<DataBase> i=dataBases.iterator();i.hasNext();) {
			DataBase db = i.next();
			if (db.hasTables()) {
				tables.addAll(db.getTables());
			}
		}
		return tables;
	}

	/**
	 * Выбрать все таблицы, которые можно отобразить в меню.
	 * 
	 * @return List
	 */
	public List<Table> getTableListForMenu() {
		// Filters the new list from getTableList, so removing entries leaves the databases
		// untouched; the sort uses Table's natural ordering.
		List<Table> result = getTableList();
		for (Iterator<Table> i = result.iterator(); i.hasNext();) {
			Table table = i.next();
			if (!table.isShowInMenu()) {
				i.remove();
			}
		}
		Collections.sort(result);
		return result;
	}

	/**
	 * Выбрать таблицу по ее системному имени
	 * 
	 * @param systemName
	 *            Системное имя таблицы в реестре
	 */
	public Table getTableByName(String systemName) throws EUnknownTableName{
		// The first database returning a non-null table wins, so the same name in a later database
		// is never reached; a miss everywhere throws the unchecked EUnknownTableName instead of
		// returning null.
		Table table = null;
		for (Iterator<DataBase> i = dataBases.iterator(); i.hasNext();) {
			table = i.next().getTableByName(systemName);
			if (table != null) {
				break;
			}
		}
		if (table == null) {
			throw new EUnknownTableName(systemName);
		}
		return table;
	}
}
