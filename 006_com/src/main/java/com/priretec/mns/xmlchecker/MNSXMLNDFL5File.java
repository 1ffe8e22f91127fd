package com.priretec.mns.xmlchecker;

import com.priretec.mns.formatchecker.MNSFormatCache;

/**
 * Документ для файла сведений о доходах (NO_NDFL2_...) в формате 5.xx
 */
public class MNSXMLNDFL5File extends MNSXMLFile50 {

    public MNSXMLNDFL5File(String fn, String shortName, MNSFormatCache mnsFormatCache) {
        super(fn, shortName, mnsFormatCache);
    }

    public MNSXMLNDFL5File(byte[] content, String fn, MNSFormatCache mnsFormatCache) {
        super(content, fn, mnsFormatCache);
    }
}
