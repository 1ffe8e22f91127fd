package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Resolves configuration file names under a session's home directory. Overloads without a session
 * use the current one, and those without properties use that session's settings.
 */
public class ConfigHelper {

    private static ConfigHelper instance;

    /**
     * The instance is created on first use and shared, since the class keeps no state.
     */
    public static ConfigHelper getInstance() {
        if (instance == null) {
            instance = new ConfigHelper();
        }
        return instance;
    }

    /**
     * По имени свойства <CODE>parameterKey</CODE> из <CODE>prop</CODE> получает имя
     * файла настройки. Если свойство не задано, то имя
     * формируется из каталога GlobalConfigDir и <CODE>defaultFileName</CODE>. <BR>
     * Возвращает файл относительно домашнего каталога сессии (абсолютное имя - как есть).
     *
     * @param prop - свойства, из которых берется имя файла
     */
    public File getConfigFile(Session session, Properties prop, String parameterKey, String defaultFileName) {
        String fileName = prop.getProperty(parameterKey);
        // An empty value counts as unset. Example: with neither the key nor GlobalConfigDir set
        // and default "worktime.cfg", the name becomes "config" + separator + "worktime.cfg".
        if (fileName == null || fileName.length() == 0) {
            fileName = prop.getProperty("GlobalConfigDir", "config") + File.separatorChar + defaultFileName;
        }
        // A relative name, whether given or defaulted, is placed under the session home directory;
        // an absolute one stays as it is.
        File cfgFile = new File(fileName);
        return cfgFile.isAbsolute() ? cfgFile : new File(session.getHomeDir(), fileName);
    }

    /**
     * То же, что и предыдущий метод, но имя файла берется из
     * настроек переданной сессии.
     */
    public File getConfigFile(Session session, String parameterKey, String defaultFileName) {
        return getConfigFile(session, session.getConfig(), parameterKey, defaultFileName);
    }

    /**
     * То же, что и предыдущий метод, для текущей сессии.
     *
     * @param prop - свойства, из которых берется имя файла
     */
    public File getConfigFile(Properties prop, String parameterKey, String defaultFileName) {
        return getConfigFile(Session.getSession(), prop, parameterKey, defaultFileName);
    }

    /**
     * То же, что и предыдущий метод, для текущей сессии и
     * ее настроек.
     */
    public File getConfigFile(String parameterKey, String defaultFileName) {
        return getConfigFile(Session.getSession(), parameterKey, defaultFileName);
    }

    /**
     * Находит файл настройки (см. getConfigFile) и загружает из него свойства.
     *
     * @param prop - свойства, из которых берется имя файла
     * @throws IOException - если файл настройки нет возможности загрузить
     */
    public Properties getProperties(Session session, Properties prop, String parameterKey, String defaultFileName) throws IOException {
        File cfgFile = getConfigFile(session, prop, parameterKey, defaultFileName);
        // The file is read when ConfigProp is constructed, and any IOException from that read
        // reaches the caller.
        return new ConfigProp(cfgFile);
    }

    /**
     * Находит файл настройки для текущей сессии и загружает из него свойства.
     *
     * @param prop - свойства, из которых берется имя файла
     * @throws IOException - если файл настройки нет возможности загрузить
     */
    public Properties getProperties(Properties prop, String parameterKey, String defaultFileName) throws IOException {
        return getProperties(Session.getSession(), prop, parameterKey, defaultFileName);
    }

    /**
     * Находит файл настройки по настройкам текущей сессии и загружает из него свойства.
     *
     * @throws IOException - если файл настройки нет возможности загрузить
     */
    public Properties getProperties(String parameterKey, String defaultFileName) throws IOException {
        // Both the file name and the home directory come from the current session.
        return getProperties(Session.getSession().getConfig(), parameterKey, defaultFileName);
    }

    /**
     * Находит файл настройки по настройкам переданной сессии и загружает из него свойства.
     *
     * @throws IOException - если файл настройки нет возможности загрузить
     */
    public Properties getProperties(Session session, String parameterKey, String defaultFileName) throws IOException {
        return getProperties(session, session.getConfig(), parameterKey, defaultFileName);
    }

}
