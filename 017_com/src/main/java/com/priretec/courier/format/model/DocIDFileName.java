package com.priretec.courier.format.model;

import com.priretec.courier.doc.Doc;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * Имя файла - ID документа, при длинных именах + секунды и миллисекунды текущего времени
 */
public class DocIDFileName implements IDocFileName {
    /**
     * @see com.priretec.courier.format.model.IDocFileName#createFileName(java.io.File, com.priretec.courier.doc.Doc)
     */
    @Override
    public File createFileName(File dir, Doc doc) throws Exception {
        Calendar calendar = Calendar.getInstance();
        StringBuffer sbuff = new StringBuffer(Integer.toString(doc.getDBID()));
        boolean isLongNames = ConfigProp.getDefaultConfig().getProperty("UseLongFileNames", true);
        // Second and millisecond are appended zero-padded to two and three digits: DBID 42 at second 5,
        // millisecond 7 gives "4205007", at second 57, millisecond 30 gives "4257030".
        if (isLongNames) {
            sbuff.append(String.format(Locale.ROOT, "%02d%03d",
                    calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND)));
        }
        return new File(dir, sbuff.toString());
    }
}
