package com.priretec.rupdate.pd.project;

/**
 * Ключи для конфигурационного файла BuildProperties
 * 
 *
 */
public interface IUpdateProperties {
    /**
     *  Каталог, куда сохраняются резервные копии заменяемых файлов
     *  на случай неудачного обновления 
     */
    static final String KEY_PROJECT_BACKUP_DIR = "backup.dir";
    /**
     * Фактическая локация каталога обновления.
     */
    static final String KEY_PROJECT_UPGRADE_DIR = "upgrade.dir";
    /**
     * Имя файла, содержащего описание выполняемых задач
     */
    static final String KEY_TASK_DEFINITION = "Task.definition";
    /**
     * Имя файла, содержащего описание базовых задач
     */
    static final String KEY_BUILDIN_TASK_DEFINITION = "Task.BuildinTasks";
    /**
     * Разрешены ли методы вывода для `jsl-файла' - ключ в конфигурационном файле (true/false) 
     */
    static final String KEY_LOGGER_DETAIL = "Logger.Detail";
    /**
     * Ключ URL в конфигурационном файле
     */
    static final String KEY_LOGGER_URL = "Logger.URL";
    /**
     * Ключ format (html en) в конфигурационном файле
     */
    static final String KEY_LOGGER_FORMAT = "Logger.format";
    /**
     * Ключ xsl - имя константного XSL-файла для преобразования XML в HTML для протокола в конфигурационном файле.
     */
    static final String KEY_LOGGER_XSL = "Logger.xsl";
}
