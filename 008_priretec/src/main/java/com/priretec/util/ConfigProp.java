package com.priretec.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.TreeSet;

/**
* Это расширенная версия класса Properties
*
* Предназначен для обработки общих настроек параметров в приложении. Унаследовав
* его или определив свой конкретный класс со своим префиксом идентификатора,
* можно получать нужные настроечные параметры, побочно обеспечив хранение и
* обработку аналогичных параметров в разных частях программы.
*
*/
public class ConfigProp extends Properties {

    /**
     * Serialization id for this Properties subclass; changing it breaks reading previously
     * serialized instances.
     */
    private static final long serialVersionUID = -1083609633913014123L;

    /**
     * Extra key-value pairs handed, together with this object, to the resolver that expands values
     * returned by getProperty.
     */
    private Map<?,?> variables;

    private KeywordSubst resolver;

    @Deprecated
    public static void setDefaultConfig(ConfigProp cfg) {
        ConfigFactory.setDefaultConfig(cfg);
    }
    @Deprecated
    public static ConfigProp getDefaultConfig() {
        return ConfigFactory.getDefaultConfig();
    }

	/**
	 * The default is used only when the key is absent. A value present but not a valid number
	 * throws NumberFormatException. When prop is a ConfigProp, the value read here has already
	 * been resolved.
	 */
	public static int getProperty(Properties prop, String var, int def) {
        String sval = prop.getProperty(var, Integer.toString(def));
        return Integer.parseInt(sval);
    }

	public static double getProperty(Properties prop, String var, double def) {
        String sval = prop.getProperty(var, Double.toString(def));
        return Double.parseDouble(sval);
    }

	/**
	 * Only "yes" or "true", in any case, give true. Any other present value gives false, including
	 * "1" or "on".
	 */
	public static boolean getProperty(Properties prop, String var, boolean def) {
        String sval = prop.getProperty(var, def ? "true":"false");
        sval = sval.toLowerCase();
        return sval.equals("yes") || sval.equals("true");
    }

	/**
	 * An empty but present value gives new File(""), not def.
	 */
	public static File getProperty(Properties prop, String var, File def) {
		String sval = prop.getProperty(var);
		return sval != null ? new File(sval) : def;
	}
	
    public ConfigProp() {
        
    }
    
    public ConfigProp(Properties defaults) {
        super(defaults);
    }

    /**
     * Every bundle value is cast to String, so a bundle holding non-string objects throws
     * ClassCastException.
     */
    public ConfigProp(ResourceBundle resourceBundle) {
        Enumeration<String> keys = resourceBundle.getKeys();
        while(keys.hasMoreElements()) {
            String key = keys.nextElement();
            String value = (String) resourceBundle.getObject(key);
            setProperty(key, value);
        }
    }
    
    /**
     * A missing or unreadable file fails with an exception, so the object is never returned
     * half-filled.
     */
    public ConfigProp(String fname) throws IOException {
        load(fname);        
    }

    public ConfigProp(File file) throws IOException {
        load(file.getAbsolutePath());        
    }

    /**
     * Загрузка из собственных настроек
     *
     * @param keyName Имя параметра, содержащий имя файла с настройками
     * @param defValue Значение по умолчанию, содержащий имя файла с
     *                 настройками, если keyName не определен.
     * @return настройки, загруженные из файла с именем из параметра keyName
     * (или из значения по умолчанию)
     * 
     * @throws IOException ошибка ввода-вывода
     */
    public ConfigProp getProperties(String keyName, String defValue) throws IOException {
        // The file name is read through getProperty, so it is resolved like any other value before
        // the file is opened.
        String stateFileName = getProperty(keyName, defValue);
        return new ConfigProp(stateFileName);
    }
    
    /**
     * When keyName is not set, the file name is null and opening the stream throws
     * NullPointerException.
     */
    public ConfigProp getProperties(String keyName) throws IOException {
        String stateFileName = getProperty(keyName);
        return new ConfigProp(stateFileName);
    } 

    /**
     * Получение целого значения свойства с умолчанием
     *
     * @param var наименование получаемого свойства
     * @param def значение по умолчанию, если свойства нет.
     * 
     * @return целое значение получаемого свойства или значение по умолчанию,
     *         если этого свойства нет
     */
    public int getProperty(String var, int def) {
        return getProperty(this, var, def); 
    }

    /**
     * Получение вещественного значения свойства с умолчанием
     *
     * @param var наименование получаемого свойства
     * @param def значение по умолчанию, если свойства нет.
     * @return вещественное значение получаемого свойства или значение по
     *         умолчанию, если этого свойства нет
     */
    public double getProperty(String var, double def) {
        return getProperty(this, var, def); 
    }

    public boolean getProperty(String var, boolean def) {
        return getProperty(this, var, def);
    }
    
    /**
     * Получение папки из параметра настройки
     * @param var наименование получаемого свойства
     * @param def значение по умолчанию, если свойство получить нельзя
     * @return папка, указанная в параметре var или значение по умолчанию
     */
    public File getProperty(String var, File def) {
        return getProperty(this, var, def);
	}
    
    /**
     * Дополнительные настройки, используемые для обработки собственных настроек
     * 
     * Это специальные имена переменных, которые используются при настройке
     *
     * @return набор дополнительных настроек
     */
    public Map<?,?> getVariables() {
        return variables;
    }

    /**
     * Задание дополнительных настроек для обработки собственных настроек
     *
     * @param variables набор дополнительных настроек в виде пар: ключ-значение
     */
    public void setVariables(Map<?,?> variables) {
        this.variables = variables;
        // Drop the cached resolver so the next lookup rebuilds it over the new variables.
        this.resolver = null;
	}

    // ---------------------------------------------------------
    //		Загрузка (из обычного файла в кодировке по умочанию)
    // ---------------------------------------------------------
    
    /**
     * Загрузка настроечных параметров из указанного буфера
     *
     * @param f поток ввода для загрузки
     * @throws IOException Ошибка файла или формата
     */
     public void load(BufferedReader f) throws IOException {
        int index;
        String s;
        while((s = f.readLine()) != null) {
		    String key, val;
		    if (s.length() == 0) continue;
		    char c = s.charAt(0);
		    if ((c == '=') || (c == '#') || (c == ';')) continue;
			// The search starts at position 1, so charAt(index - 1) never reads before the string.
			// A leading '=' was already skipped above. Example "a\=b=c": the '=' at 2 follows '\',
			// so the search resumes at 3 and stops at 4, giving key "a\=b" and value "c" before
			// compile.
			index = 0;
		    do {
		        index++;
		        index = s.indexOf("=", index);
		    }
		    while ((index != -1) && (s.charAt(index - 1) == '\\'));
		    if (index != -1) {
		        // Trimming happens after StringTools.compile, so whitespace left at either end
		        // after compiling is dropped.
		        key = StringTools.compile(s.substring(0, index)).trim();
		        val = StringTools.compile(s.substring(index + 1)).trim();
		        put(key, val);
		    }
		}
     }
     
    /**
     * Загрузка настроечных параметров из указанного файла
     *
     * @param fname имя файла с настроечными параметрами
     * @throws IOException Ошибка ввода-вывода или файла
     */
    public void load(String fname) throws IOException {
        // Reads with the platform default charset; use load(fname, cp) when the file has a fixed
        // encoding.
        BufferedReader f = new BufferedReader(new InputStreamReader(
                new FileInputStream(fname)));
        try {
            load(f);
        }
        finally {
            f.close();
        }
    }

    // ---------------------------------------------------------
    //		Загрузка (из обычного файла в указанной кодировке)
    // ---------------------------------------------------------
    
    /**
     * Загрузка настроечных параметров из указанного файла в указанной кодировке
     *
     * @param fname имя файла с настроечными параметрами
     * @param cp имя кодировки файла
     * @throws IOException Ошибка ввода-вывода или файла
     */
    public void load(String fname, String cp) throws IOException, UnsupportedEncodingException {
        "".getBytes(cp);
        BufferedReader f = new BufferedReader(new InputStreamReader(
                new FileInputStream(fname), cp));
        try {
            load(f);
        }
        finally {
            f.close();
        }
    }

	// ---------------------------------------------------------
	//		Сохранение
	// ---------------------------------------------------------

    /**
     * сохранение настроек в поток
     * 
     * @param f поток для сохранения настроек
     * @param header заголовок для файла настроек
     */
    public void save(PrintWriter f, String header) {
		// The header and the timestamp are written as '#' lines, which load skips.
		if (header != null) f.println("#" + header);
		f.println("#" + new Date().toString());
		// Keys are written sorted so repeated saves give a stable order. Every key and value is
		// cast to String, so a non-string entry added with put throws ClassCastException.
		SortedSet<Object> s = new TreeSet<Object>(keySet());
		String escapeChars = " =#;";
		for (Object o : s) {
		    String key = (String)o;
		    // get returns the raw stored text, so substitutions are saved unexpanded and expand
		    // again after loading.
		    String val = (String)get(key);
		    f.print(StringTools.decompile(key, escapeChars));
		    f.print('=');
		    f.println(StringTools.decompile(val, escapeChars));
		}
    }

    /**
     * сохранение настроек в указанном файле
     *
     * @param fname имя файла настроек
     * @param header заголовок для файла настроек
     * @throws IOException ошибка ввода-вывода или файла с параметрами
     */
    public void save(String fname, String header) throws IOException {
		// Writes with the platform default charset, matching load(String).
		PrintWriter f = new PrintWriter(new OutputStreamWriter(
		        new FileOutputStream(fname)));
		try {
		    save(f, header);
		}
		finally {
		    f.close();
		}
    }

    /**
     * сохранение настроек в указанном файле в указанной кодировке
     *
     * @param fname имя файла настроек
     * @param header заголовок для файла настроек
     * @param cp имя кодировки символов
     * @throws IOException ошибка ввода-вывода или файла с параметрами
     */
    public void save(String fname, String header, String cp) throws IOException, UnsupportedEncodingException {
		"".getBytes(cp);
		PrintWriter f = new PrintWriter(new OutputStreamWriter(
		        new FileOutputStream(fname), cp));
		try {
		    save(f, header);
		}
		finally {
		    f.close();
		}
    }

    /**
     * Shared by all instances; changing it affects every later locale lookup.
     */
    private static String cfgExt = ".cfg";
    
    public static void setConfigExt(String ext) {
    	cfgExt = ext;
    }
    
    public static String getConfigExt() {
    	return cfgExt;
    }

    /**
     * Загрузка настроек для текущих региональных настроечных параметров
     *
     * @param fname имя файла настроек по умочанию для всех регионов, к которому
     *              внутри будет добавляться имя текущего региона и расширение
     * @return Возвращает настроечный параметр, соответствующий текущему региону
     * @throws IOException Ошибка в файле или ввода-вывода
     */
    public static ConfigProp loadLocaleConfig(String fname) throws IOException {
        return loadLocaleConfig(fname, Locale.getDefault());
    }

    /**
     * Загрузка настроек для определенного регионального параметра
     *
     * @param fname имя файла настроек по умочанию для всех регионов, к которому
     *              внутри будет добавляться имя текущего региона и расширение
     * @param loc текущее значение региона
     * @return Возвращает настроечный фаил, соответствующий указанному региональному
     *         параметру
     * @throws IOException Ошибка в файле или ввода-вывода
     */
    public static ConfigProp loadLocaleConfig(String fname, Locale loc) throws IOException {
        return new ConfigProp(findFileForLocale(fname, loc));
    }
    
    /**
     * Tries the most specific existing file first, and the base file is returned without checking
     * it exists. Example: fname "app", locale ru_RU, ".cfg": app_ru_RU.cfg, then app_ru.cfg, then
     * app.cfg. An empty locale name goes straight to app.cfg.
     */
    private static String findFileForLocale(String fname, Locale loc) {
        String localeName = loc.toString();
        if (localeName.length() == 0)
            return fname + cfgExt;
        localeName = '_' + localeName;
        for (int i = localeName.length(); ;) {
            String fileName = fname + localeName + cfgExt;
            if (localeName.length() == 0 || (new File(fileName)).exists()) {
                return fileName;
            }
            // For "_ru" the last '_' is at 0, so the name becomes empty and the next pass returns
            // the base file.
            i = localeName.lastIndexOf('_');
            if (i < 0) {
                localeName = "";
            }
            else {
                localeName = localeName.substring(0, i);
            }
        }
            
    }

    /**
     * Intentionally does nothing; kept so existing callers still compile.
     */
    @Deprecated
    public void updateProperties() throws IOException {
    	// Обеспечивается совместимость текущего клиентского модуля
    }
    
    /**
     * Every string lookup is expanded through the resolver, and defaultValue is expanded the same
     * way.
     */
    @Override
    public String getProperty(String key) {
    	String val = super.getProperty(key);
		return resolve(val);
    }
    
    @Override
    public String getProperty(String key, String defaultValue) {
    	String val = super.getProperty(key, defaultValue);
		return resolve(val);    	
    }
    
	private String resolve(String val) {
		if (val != null) {
			if(resolver == null) {
				resolver = new KeywordSubst(new InheritedMap(getVariables(), this));
			}
			return resolver.resolve(val, -1);
		}
		else {
			return val;
		}
	}

}
