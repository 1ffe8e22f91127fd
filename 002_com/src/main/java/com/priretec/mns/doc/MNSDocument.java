/*
 * Parses a document built from blocks that each end in a separator line. A file header ends in
 * @@@. Each payer then has two header blocks followed by form blocks, and each form block begins
 * at a line starting with ПризФОтч. An @@@ follows each payer, and an @@@ followed by === closes
 * the document. parseHeaders fills fileInfo from the file header and builds one MNSPayer per
 * payer, adding each form as its own map to that payer's form headers. The sign of the value from
 * findNextFormHeader tells the loop whether a form, another payer or the end comes next.
 */
package com.priretec.mns.doc;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;

public class MNSDocument extends MNSGenericDocument {
    private List<MNSPayer> payers;

    public MNSDocument(String filename, byte[] docbody) {
        super(filename, docbody);
    }

    public List<MNSPayer> getPayers() {
        return payers;
    }

    /**
     * Searches from startFrom+1. It returns the index of the next ПризФОтч line, or -1 when an @@@
     * is followed by === or the lines run out. For an @@@ at index k followed by anything else, it
     * returns -k: for example, @@@ at 40 followed by a payer line gives -40. When @@@ is the last
     * line, the lookup past the end is caught and logged, and -k is still returned.
     */
    private static int findNextFormHeader(List lines, int startFrom) {
        int n = lines.size();
        for (int k = startFrom + 1; k < n; k++) {
            String line = (String) lines.get(k);
            if (line.startsWith("ПризФОтч")) return k;
            if (line.length() == 3 && line.equals("@@@")) {
                try {
                    if (lines.get(k + 1).equals("===")) return -1;
                } catch (Exception e) {
                    Log.warn("Неожиданный конец документа!");
                }
                return -k;
            }
        }
        return -1;
    }

    /**
     * Разбор заголовка документа: в fileInfo
     * все поля заголовка файла, в payers - массив плательщиков с общими для
     * каждого (заголовочными) параметрами и параметрами отдельных фрагментов
     * отчета - формуляров отчета
     *
     * @return true в случае успеха, false в случае ошибки
     * @see com.priretec.mns.doc.MNSPayer
     * @see com.priretec.mns.doc.GenericFlatDocument#fileInfo
     */
    public boolean parseHeaders() {
        try {
            this.payers = new ArrayList<MNSPayer>(1);
            fileInfo = new HashMap<String, String>(1);

            // Uses a local list, so the inherited lines field is left untouched.
            List<String> lines = new ArrayList<String>(1);

            BufferedReader br = new BufferedReader(new StringReader(new String(body, "cp866")));
            try {
                while (br.ready()) {
                    String s = br.readLine();
                    if (s == null)
                        break;
                    lines.add(s);
                }
            } finally {
                br.close();
            }

            int k = 0;
            k = parseBlock(lines, k, fileInfo);
            if (k < 0) {
                errorMsg = "Ошибка парсинга заголовка файла " + filename;
                Log.warn(errorMsg);
                return false;
            }
            // A file header ended by ### or === is rejected.
            if (!lines.get(k).equals("@@@")) {
                errorMsg = "Не найден разделитель @@@ после заголовка файла " + filename;
                Log.warn(errorMsg);
                return false;
            }

            boolean moreDocs = true;

            while (moreDocs && !lines.get(k).equals("===")) {   // документ - payer
                MNSPayer payer = new MNSPayer();
                payers.add(payer);

                List<java.util.Map<String, String>> formHeaders = payer.getFormHeaders();
                // Both header blocks are merged into the payer, which is itself a map, so a key in
                // block 2 overwrites the same key from block 1.
                k = parseBlock(lines, k + 1, payer); // общий заголовок
                if (k < 0) {
                    errorMsg = "Ошибка парсинга заголовка документа (блок 1) " + filename;
                    Log.warn(errorMsg);
                    return false;
                }
                k = parseBlock(lines, k + 1, payer); // второй блок заголовка
                if (k < 0) {
                    errorMsg = "Ошибка парсинга заголовка документа (блок 2) " + filename;
                    Log.warn(errorMsg);
                    return false;
                }
                // Must come after both blocks, because it copies values out of the merged map.
                payer.setMainParams();

                k = findNextFormHeader(lines, k);
                while (k > 0) {
                    Map<String, String> header = new HashMap<String, String>(1);
                    // The ПризФОтч line itself is parsed into the form's map, and the next search
                    // starts from this block's separator.
                    k = parseBlock(lines, k, header);
                    formHeaders.add(header);
                    k = findNextFormHeader(lines, k); // следующий формуляр
                }
                // A value below -1 means another payer follows. Negating it puts k back on that
                // @@@, so the next payer's first block starts on the line after it.
                moreDocs = k < -1;
                if (moreDocs)
                    k = -k;
            }

            return true;
        } catch (Exception ex) {
            errorMsg = "Ошибка парсинга документа " + filename + " " + ex.getMessage();
            Log.error(errorMsg, ex);
            return false;
        }
    }
}
