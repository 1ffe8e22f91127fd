/*
 * Generates file names from a counter shared by all instances, written in radix 36 with the
 * configured extension appended.
 */
package com.priretec.courier.format.model;

import com.priretec.courier.doc.Doc;
import com.priretec.util.StringTools;

import java.io.File;

/**
 * Имя файла - значение счетчика в 36-ричной записи (не длиннее 8 знаков) + расширение
 */
public class UniqueFileName implements IDocFileName {
    /**
     * Guarded by the class lock in getNameForCounter.
     */
    private static int counter = 0;
    private String ext;

    /**
     * Конструктор
     * @param ext Расширение файла
     */
    public UniqueFileName(String ext) {
        this.ext = ext;
    }

    /**
     * @see com.priretec.courier.format.model.IDocFileName#createFileName(java.io.File, com.priretec.courier.doc.Doc)
     */
    public File createFileName(File dir, Doc doc) throws Exception {
        File file = null;
        // Keeps drawing counter values until the name does not exist in dir.
        do {
            file = new File(dir, new StringBuffer().append(getNameForCounter()).append(ext).toString());
        } while (file.exists());
        return file;
    }

    private String getNameForCounter() throws Exception {
        synchronized (UniqueFileName.class) {
            counter++;
            String result = StringTools.formatNumber(counter, 36, 8);
            // When the base-36 text grows past 8 characters, the counter wraps to 0 and the
            // recursive call yields the name for 1.
            if (result.length() > 8) {
                counter = 0;
                return getNameForCounter();
            }
            return result;
        }
    }
}
