package com.priretec.courier.format.model;

import com.priretec.courier.doc.Doc;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.util.Calendar;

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
        // Second and millisecond are appended without padding: DBID 42 at second 5, millisecond 7
        // gives "4257", at second 57, millisecond 30 gives "425730".
        if (isLongNames) {
            sbuff.append(calendar.get(Calendar.SECOND)).append(calendar.get(Calendar.MILLISECOND));
        }
        return new File(dir, sbuff.toString());
    }
}
