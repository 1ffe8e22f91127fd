package ru.priretec.backup.utils;

/**
 * Вспомогательный интерфейс, содержащий используемые
 * по умолчанию шаблоны полного пути файла и иерархии каталогов,
 * в которые будут помещены файлы данных для резервного копирования.
 */
public interface IFileNameDefaults {
    /**
     * Шаблон имени файла архива.
     */
    static final String FILE_NAME_PATTERN =
        "{0,date,yyyyMMdd}-{1,date,yyyyMMdd} ({2,date,yyyyMMddHHmmss}).zip";
    /**
     * Шаблон имени каталога для файлов резервных копий.
     */
    static final String DIR_NAME_PATTERN =
        "{0,date,yyyyMMdd}-{1,date,yyyyMMdd} ({2,date,yyyyMMddHHmmss})";
}
