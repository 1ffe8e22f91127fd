package com.priretec.mns.xmlchecker;

import com.priretec.mns.formatchecker.MNSFormatCache;

/**
 * Класс - документ для файла в формате 5-00
 *
 */
public class MNSXMLFile50 extends MNSXMLFile401 {

    public MNSXMLFile50(String fn, String shortName, MNSFormatCache mnsFormatCache) {
        super(fn, shortName, mnsFormatCache);
        // Preset so 5.x handling applies from the start. The ВерсФорм value read at Файл replaces
        // it.
        version = "5.00";
    }

    /**
     * Используется при проверке по содержимому, без файла
     *
     * @param content
     * @param fn
     * @param mnsFormatCache
     */
    public MNSXMLFile50(byte[] content, String fn, MNSFormatCache mnsFormatCache) {
        super(content, fn, mnsFormatCache);
        version = "5.00";
    }
}
