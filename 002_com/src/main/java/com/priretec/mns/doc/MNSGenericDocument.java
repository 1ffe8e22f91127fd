package com.priretec.mns.doc;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;

public class MNSGenericDocument extends GenericFlatDocument {

    public MNSGenericDocument(String filename, byte[] docbody) {
        super(filename, docbody);
    }

    public MNSGenericDocument(String filename) throws IOException {
        super(filename);
    }

    /**
     * Same lookup as the instance getIdDoc, but for any map, e.g. a single payer.
     */
    public static String getIdDoc(Map<String, String> payer) {
        String s = payer.get("ИдДок");
        if (s == null)
            return "";
        return s;
    }

    public String getDocsTotal() {
        return getFileInfoValue("КолДок");
    }

    /**
     * Missing fields become "", which fails to parse and gives null, as getDateField(String) does.
     */
    protected Date getDateField(Map<String, String> map, String fld) {
        String ds = getStringSafe(map, fld);
        try {
            return sdf.parse(ds);
        } catch (Exception e) {
            Log.info("Ошибка парсинга даты " + ds);
            return null;
        }
    }

    /**
     * Распарсить запись во flat-файле, кончающуюся строкой - разделителем
     * одного из типов (###) или (@@@) или (===), расположенную начиная с
     * позиции startFrom, сложить найденные поля данных
     * в указанный хранитель - map
     *
     * @param lines     все строки файла
     * @param startFrom стартовая позиция в файле
     * @param map       хранилище данных
     * @return индекс строки-разделителя или -1, если разделитель не найден
     */
    protected int parseBlock(List<String> lines, int startFrom, Map<String, String> map) {
        // Every line, separators included, goes through addItem. A separator has no colon, so
        // addItem returns it unchanged and the check below sees it. Only exact three-character
        // lines match, so "@@@ " with a trailing space is not a separator.
        int k = startFrom;
        int n = lines.size();

        while (k < n) {
            String line = lines.get(k);
            String t = addItem(line, map);
            if (t.length() == 3) {
                if (t.equals("###") || t.equals("@@@") || t.equals("==="))
                    return k;
            }
            k++;
        }
        return -1;
    }

    public java.lang.String getErrorMsg() {
        return errorMsg;
    }
}
