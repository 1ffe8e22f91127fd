package ru.priretec.backup.utils;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Класс, изменяющий имя файла при изменении дат архивируемого периода.
 * Предусмотрена работа конкретно с файлами, название которых
 * состоит из дат начала и окончания архивируемого периода и
 * "произвольных" символов, все это разделяется знаком "-".
 */
class FileNameChanger {
    /**
     * One static parser is shared by all instances, so they must not parse from several threads at
     * once.
     */
    private static SimpleDateFormat sdfd = new SimpleDateFormat("yyyyMMdd");

    public FileNameChanger() {
    }

    /**
     * Возвращает полное имя файла.
     * @param file - исходный файл
     * @param propName - наименование свойства объекта, в котором произошло изменение
     * @param newValue - новое значение свойства (должно быть объектом типа java.util.Date)
     * @return возвращает абсолютный путь файла с переданным именем
     */
    String getChangedName(File file, String propName, Object newValue) {
        String name = file.getName();
        // Begin date is the text before the first '-'. End date runs from there to the first '.'.
        // For "B-E (T).zip" the end string is "E (T)". DateFormat.parse ignores the trailing "
        // (T)".
        int index = name.indexOf("-");
        int dotIndex = name.indexOf(".");
        // A name without a dot takes the end date up to the end of the name.
        dotIndex = dotIndex != -1 ? dotIndex : name.length();
        try {
            if(index != -1) {
                String beginDateString = name.substring(0,index),
                        endDateString = name.substring(index + 1,dotIndex);
                final Object[] args = getArrayForFormat(propName,newValue,
                                                        beginDateString,endDateString);
                // The result always ends in ".zip" and carries a fresh timestamp, whatever the old
                // extension. A non-Date value throws here, and the original path is returned.
                name = MessageFormat.format("{0,date,yyyyMMdd}-{1,date,yyyyMMdd} ({2,date,yyyyMMddHHmmss}).zip",args);
            }
            return new File(file.getParentFile(),name).getAbsolutePath();
        } catch(Exception ex) {
            // при ошибке разбора имени возвращается исходный путь
        }
        return file.getAbsolutePath();
    }

    /**
     * Подготавливает массив используемый для форматированного вывода
     */
    private Object[] getArrayForFormat(String propertyName,Object newValue,
                                       String beginDateString,String endDateString)
            throws Exception {
        final Object[] args = new Object[3];
        args[2] = new Date();
    	// Any property other than "beginDate" is treated as a change of the end date.
    	if(propertyName.equals("beginDate")) {
            args[0] = newValue;
            args[1] = sdfd.parse(endDateString);
        } else {
            args[0] = sdfd.parse(beginDateString);
            args[1] = newValue;
        }
        return args;
    }
}
