package com.priretec.courier.format.model;

import com.priretec.courier.doc.Doc;

import java.io.File;

public interface IDocFileName
{
    /**
     * Configuration key read by DocIDFileName. When it is absent it counts as true, so the time is
     * added to the name.
     */
    public static final String USE_LONG_FILE_NAMES = "UseLongFileNames";
    
    /**
     * Сгенерить абсолютное имя файла, в который пишется документ или список документов при экспорте.
     * @param dir директория, куда будет записан файл
     * @param doc документ, для которого формируется файл(если в файле несколько документов, то первый из списка)
     * @return абсолютное имя файла (null, если файл не нужен)
     * @throws Exception
     */
    public File createFileName(File dir, Doc doc)
        throws Exception;
}
