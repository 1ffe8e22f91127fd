package ru.priretec.backup.task;

/**
 * Значения параметров для задач
 */
public interface TaskDefaults {

	/**
	 * Имя регистратора, поставившего задачу
	 */
	final static String REGISTRATOR = "registrator";

	/**
	 * Исходные данные (файл, каталог)
	 */
	final static String SOURCE = "source";

    /**
     * Результат (файл, каталог)
     */
    final static String DESTINATION = "destination";

    /**
     * Дата с которой производить выборку документов
     */
    public static final String BEGIN_DATE = "beginDate";

    /**
     * Дата по которую производить выборку документов
     */
    public static final String END_DATE = "endDate";

    /**
     * Удалять данные после архиваци
     */
    public static final String DELETE_DATA = "deleteData";

    /**
     * Архивировать данные после обновления {@link ru.priretec.backup.task.entry.task.TaskEntry#DELETE_DATA}
     */
    public static final String ARCHIVE_DATA = "archiveData";

    /**
     * Список зависимых задач
     */
    public static final String DEPENDS_ON = "dependsOn";

	/**
	 * Фильтровать файлы по дате создания
	 */
	public static final String USE_FILE_FILTER = "useFileFilter";

	 /**
     * Архивировать пустые каталоги
     */
    public static final String PROCESS_EMPTY_DIRECTORY = "processEmptyDirectory";

    /**
     * Перечень таблиц, для которых работает данная задача
     */
    public static final String TABLE = "tables";

    /**
     * Архивировать все указанные в {@link ArchivePeriodTaskEntry#TABLE} таблицы
     */
    public static final String ALL_TABLES = "allTables";

    /* Системные константы */

    public static final String CREATION_ONLY = "CreationOnly";

    /**
     * System key, kept apart from the task parameter names above. Like CREATION_ONLY it starts
     * with a capital letter, while the parameter keys such as "beginDate" and "tables" use lower
     * camel case. The string itself is the key, so a change of spelling or case gives a different
     * key.
     */
    public static final String PROPERTY_ORDER = "PropertyOrder";


    /**
     * Отображаемое имя для источника данных. Далее {@link ru.priretec.backup.nodes.ITaskPropertiesNode#DISPLAY_NAME}
     */
	public final static String SOURCE_DISPLAY_NAME = "Исходный каталог";

	/**
     * Краткое описание для источника данных. Используется для {@link ru.priretec.backup.nodes.ITaskPropertiesNode#SHORT_DESCRIPTION}
     */
    public final static String SOURCE_SHORT_DESC = "Каталог, из которого берутья данные".replace("берутья", "берутьcя").replace("берутьcя", "берутьс" + "я");

    /**
     * Отображаемое имя для источника данных. Далее {@link ru.priretec.backup.nodes.ITaskPropertiesNode#DISPLAY_NAME}
     */
	public final static String SOURCE_RESTORE_DISPLAY_NAME = "Файл архива";

	/**
     * Краткое описание для источника данных. Используется для {@link ru.priretec.backup.nodes.ITaskPropertiesNode#SHORT_DESCRIPTION}
     */
    public final static String SOURCE_RESTORE_SHORT_DESC = "Файл архива, из которого восстанавливаются данные";

    /**
     * Отображаемое имя для назначения данных. Далее {@link ru.priretec.backup.nodes.ITaskPropertiesNode#DISPLAY_NAME}
     */
	public final static String DESTINATION_RESTORE_DISPLAY_NAME = "Каталог назначения";

	/**
     * Краткое описание для назначения данных. Используется для {@link ru.priretec.backup.nodes.ITaskPropertiesNode#SHORT_DESCRIPTION}
     */
    public final static String DESTINATION_RESTORE_SHORT_DESC = "Каталог, в который переносятся данные";

    /**
     * Отображаемое имя для назначения данных. Далее {@link ru.priretec.backup.nodes.ITaskPropertiesNode#DISPLAY_NAME}
     */
	public final static String DESTINATION_DISPLAY_NAME = "Файл архива";

	/**
     * Краткое описание для назначения данных. Используется для {@link ru.priretec.backup.nodes.ITaskPropertiesNode#SHORT_DESCRIPTION}
     */
    public final static String DESTINATION_BACKUP_SHORT_DESC = "Файл архива, в котором сохраняются данные";

    /**
     * Отображаемое имя для параметра {@link ArchivePeriodTaskEntry#BEGIN_DATE}
     */
    public static final String BEGIN_DATE_DISPLAY_NAME = "Начало периода";

    /**
     * Краткое описание для параметра {@link ArchivePeriodTaskEntry#BEGIN_DATE}
     */
    public static final String BEGIN_DATE_SHORT_DESC = "Начало периода отбора данных";

    /**
     * Отображаемое имя для параметра {@link ArchivePeriodTaskEntry#END_DATE}
     */
    public static final String END_DATE_DISPLAY_NAME = "Конец периода";

    /**
     * Краткое описание для параметра {@link ArchivePeriodTaskEntry#END_DATE}
     */
    public static final String END_DATE_SHORT_DESC = "Конец периода отбора данных";

    /**
     * Отображаемое имя для параметра {@link ArchivePeriodTaskEntry#DELETE_DATA}
     */
    public static final String DELETE_DATA_DISPLAY_NAME = "Удалять исходные данные";

    /**
     * Краткое описание для параметра {@link ArchivePeriodTaskEntry#DELETE_DATA}
     */
    public static final String DELETE_DATA_SHORT_DESC = "Удалять исходные данные после архивации";

    /**
     * Отображаемое имя для параметра {@link ArchivePeriodTaskEntry#ARCHIVE_DATA}
     */
    public static final String ARCHIVE_DATA_DISPLAY_NAME = "Архивировать исходные данные";

    /**
     * Краткое описание для параметра {@link ArchivePeriodTaskEntry#ARCHIVE_DATA}
     */
    public static final String ARCHIVE_DATA_SHORT_DESC = "Создавать один файл архива";

    /**
     * Отображаемое имя для параметра {@link ArchivePeriodTaskEntry#ALL_TABLES}
     */
    public static final String ALL_TABLES_DISPLAY_NAME = "Архивировать все справочники";

    /**
     * Краткое описание для параметра {@link ArchivePeriodTaskEntry#ALL_TABLES}
     */
    public static final String ALL_TABLES_SHORT_DESC = "Архивировать все справочники";

    /**
     * Отображаемое имя для параметра {@link ArchivePeriodTaskEntry#TABLE}
     */
    public static final String TABLE_DISPLAY_NAME = "Справочники";

    /**
     * Краткое описание для параметра {@link ArchivePeriodTaskEntry#TABLE}
     */
    public static final String TABLE_SHORT_DESC = "Справочники для архивирования";

    /**
     * Отображаемое имя для параметра {@link ArchivePeriodTaskEntry#DESTINATION}
     */
    public static final String ARCHIVE_PERIOD_DESTINATION_NAME = "Хранилище";

    /**
     * Краткое описание для параметра {@link ArchivePeriodTaskEntry#DESTINATION}
     */
    public static final String ARCHIVE_PERIOD_DESTINATION_SHORT_DESC = "Хранилище обновляемых данных";

    /**
     * Отображаемое имя для параметра {@link ArchiveTaskEntry#USE_FILE_FILTER}
     */
    public static final String USE_FILE_FILTER_DISPLAY_NAME = "Использовать фильтр";

    /**
     * Краткое описание для параметра {@link ArchiveTaskEntry#USE_FILE_FILTER}
     */
    public static final String USE_FILE_FILTER_SHORT_DESC = "Использовать фильтрацию файлов по дате";

    /**
     * Отображаемое имя для параметра {@link ArchiveTaskEntry#PROCESS_EMPTY_DIRECTORY}
     */
    public static final String PROCESS_EMPTY_DIRECTORY_DISPLAY_NAME = "Пустые каталоги";

    /**
     * Краткое описание для параметра {@link ArchiveTaskEntry#PROCESS_EMPTY_DIRECTORY}
     */
    public static final String PROCESS_EMPTY_DIRECTORY_SHORT_DESC = "Архивировать пустые каталоги";

	/* Задачи архивации */

    /**
	 * Отображаемое имя для задачи архивации данных каталога конфигурации системы
	 */
	public final static String CONFIG_DIR_DISPLAY_NAME = "Сохранение файлов конфигурации системы";

	/**
	 * Отображаемое имя для задачи архивации фискального журнала
	 */
	public final static String EVENTS_HISTORY_DISPLAY_NAME = "Сохранение Фискального журнала";

	/**
	 * Отображаемое имя для задачи архивации хранилища документов
	 */
	public final static String DOCUMENTS_DISPLAY_NAME = "Сохранение документов по дате создания из папки 'Архив'";

	/**
	 * Отображаемое имя для задачи архивации данных каталога форм системы
	 */
	public final static String FORM_DIR_DISPLAY_NAME = "Сохранение файлов каталога форм";

	/**
	 * Отображаемое имя для задачи архивации всей информации системы
	 */
	public final static String FULL_SYSTEM_DISPLAY_NAME = "Сохранение всех файлов системы";

	/**
	 * Отображаемое имя для задачи архивации данных каталога юридического архива
	 */
	public final static String LEGAL_ARCHIVE_DISPLAY_NAME = "Сохранение файлов юридического архива";

	/**
	 * Отображаемое имя для задачи архивации данных корневого каталога системы
	 */
	public final static String ROOT_DIR_DISPLAY_NAME = "Сохранение файлов корневого каталога системы";

	/**
	 * Отображаемое имя для задачи архивации журнала аудита
	 */
	public final static String SYSTEM_EVENTS_DISPLAY_NAME = "Сохранение Журнала аудита";

	/**
	 * Отображаемое имя для задачи архивации файлов
	 */
	public final static String USER_DISPLAY_NAME = "Сохранение файлов";

    /**
     * Отображаемое имя для задачи архивации справочников
     */
    public static final String DICTIONARY_DISPLAY_NAME = "Сохранение справочников";

    /**
     * Отображаемое имя для задачи архивации архивных периодов
     */
    public static final String ARCHIVE_PERIOD_DISPLAY_NAME = "Обновление архивных периодов";

	/* Задачи восстановления из архива */

	/**
	 * Отображаемое имя для задачи восстановления данных каталога конфигурации системы
	 */
	public final static String CONFIG_DIR_RESTORE_DISPLAY_NAME = "Восстановление файлов конфигурации системы";

	/**
	 * Отображаемое имя для задачи восстановления фискального журнала
	 */
	public final static String EVENTS_HISTORY_RESTORE_DISPLAY_NAME = "Восстановление Фискального журнала";

	/**
	 * Отображаемое имя для задачи восстановления хранилища документов
	 */
	public final static String DOCUMENTS_RESTORE_DISPLAY_NAME = "Восстановление документов в папку 'Архив'";

	/**
	 * Отображаемое имя для задачи восстановления данных каталога форм системы
	 */
	public final static String FORM_DIR_RESTORE_DISPLAY_NAME = "Восстановление файлов каталога форм";

	/**
	 * Отображаемое имя для задачи восстановления всей информации системы
	 */
	public final static String FULL_SYSTEM_RESTORE_DISPLAY_NAME = "Восстановление всех файлов системы";

	/**
	 * Отображаемое имя для задачи восстановления данных каталога юридического архива
	 */
	public final static String LEGAL_ARCHIVE_RESTORE_DISPLAY_NAME = "Восстановление файлов юридического архива";

	/**
	 * Отображаемое имя для задачи восстановления данных корневого каталога системы
	 */
	public final static String ROOT_DIR_RESTORE_DISPLAY_NAME = "Восстановление файлов корневого каталога системы";

	/**
	 * Отображаемое имя для задачи восстановления журнала аудита
	 */
	public final static String SYSTEM_EVENTS_RESTORE_DISPLAY_NAME = "Восстановление Журнала аудита";

	/**
	 * Отображаемое имя для задачи восстановления файлов
	 */
	public final static String USER_RESTORE_DISPLAY_NAME = "Восстановление файлов";

    /**
     * Отображаемое имя для задачи восстановления справочников
     */
    public static final String DICTIONARY_RESTORE_DISPLAY_NAME = "Восстановление справочника";

}
