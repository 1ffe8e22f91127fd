package ru.priretec.backup.xml;

/**
 * XML-теги для сериализации заданий
 */

interface TaskXMLTags {
    /**
     * These names are the stored file format; files written earlier keep the old names.
     */
    String TAG_TASK_LIST = "tasklist";
    String TAG_TASK = "task";
    String TAG_DATA_LIST = "datalist";
    String TAG_DATA = "data";
    /**
     * Holds the task's simple class name, or the holder class name on a data list.
     */
    String ATTR_CLASS_NAME = "name";
    String ATTR_PARAMS = "params";
    /**
     * Классы значений, которые пишут задания и хранимые объекты в атрибут params; прочие не читаются.
     */
    String PARAMS_FILTER = "java.lang.*;java.util.*;java.math.*;java.sql.*;java.time.*;ru.priretec.**;com.priretec.**;!*";
    String ATTR_IS_BACKUP = "backup";
}
