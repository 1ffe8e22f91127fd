/*
 * Checks that every tax-authority code (КНО) a file names as its recipient is listed in the
 * dictionary set by the context parameters. It returns an error message for the first bad code, or
 * null when all pass. initParam fills the three public fields. check splits tag into field names,
 * pulls each code from the file and hands it to isValidKNO, which looks the code up in the
 * dictionary table. XML files are read from document-level parameters when the name starts with
 * NP_NO, otherwise once per payer; other files give only ИдПол, read in Cp866.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.exchange.parser.MNSXMLReader;
import com.priretec.courier.util.MNSUtils;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.mns.doc.MNSXMLPayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import ru.priretec.core.Log;

/**
 * <p>
 * Контекстно параметры - "dictName" - имя справочника;
 * "tag" - список полей разделенны запятой в которых искать КНО;
 * "dictGetField" - получаемое поле из справочника.
 */
public class CheckKnoFromFileBySONO extends AbstractCheck {

    /**
     * Parameter names that initParam matches by exact, case-sensitive equality.
     */
    private static final String DICT_NAME = "dictName";
    private static final String DICT_GET_FIELD = "dictGetField";
    private static final String TAG = "tag";

    /**
     * Each stays null until its parameter arrives; a null tag makes check pass without reading the
     * file.
     */
    public String dictName;
    public String dictGetField;
    public String tag;

    @Override
    protected void initParam(final String name, final String value) {
        // Unknown parameter names are ignored, and a repeated name overwrites the earlier value.
        if (name.equals(DICT_NAME)) {
            dictName = value;
        } else if (name.equals(DICT_GET_FIELD)) {
            dictGetField = value;
        } else if (name.equals(TAG)) {
            tag = value;
        }
    }

    @Override
    public String check() throws Exception {

        List<String> tagList = this.prepareTagList(tag);
        if (tagList == null) {
            return null;
        }

        if (MNSUtils.isXMLFile(file)) {
            MNSXMLParser xmlParser = new MNSXMLParser(file);
            xmlParser.parse();
            // The prefix test ignores case. These files carry the codes once for the whole
            // document, so each tag is looked up as a parameter first. If that is absent, it is
            // looked up among tag attributes, where the first name matching without regard to case
            // wins.
            if(file.getName().toUpperCase().startsWith("NP_NO")){
                String kno;
                MNSXMLReader.Pare xmlPare;
                for (String tagItem : tagList) {
                    kno = xmlParser.getParam(tagItem);
                    if (kno == null) {
                        for (Iterator i = xmlParser.getTagAttribList().iterator(); i.hasNext();) {
                            xmlPare = (MNSXMLReader.Pare) i.next();
                            if (xmlPare.getName().equalsIgnoreCase(tagItem)) {
                                kno = xmlPare.getValue();
                                break;
                            }
                        }
                    }
                    // A code still null after both lookups reaches isValidKNO, which logs it and
                    // accepts it.
                    if (!isValidKNO(kno)) {
                        return "В файле не верно указан получатель (поле: " + tagItem + "). "
                                + "\n Номер налогового органа " + kno + " в справочнике СОНО не значится.";
                    }
                }
                return null;
            }
            String kno;
            int counter = 0;
            // The iterator only counts payers; counter supplies the index for getPayer. With two
            // payers and tag "A,B" the order is payer 0 A, payer 0 B, payer 1 A, payer 1 B,
            // stopping at the first invalid code.
            for (Iterator i = xmlParser.getPayers().iterator(); i.hasNext();) {
                i.next();
                for (String tagItem : tagList) {
                    kno = MNSXMLPayer.getStringSafe(xmlParser.getPayer(counter), tagItem);
                    if (!isValidKNO(kno)) {
                        return "В файле " + attach
                                + " неверно указан получатель (поле: " + tagItem + "). "
                                + "\n Номер налогового органа " + kno + " в справочнике СОНО не значится.";
                    }
                }
                counter++;
            }
            return null;
        } else {
            // Non-XML files ignore the tag list and always check ИдПол.
            String kno = MNSUtils.getParameter(file, "ИдПол", "Cp866");
            if (!isValidKNO(kno)) {
                return "В файле " + attach + " неверно указан получатель (поле: ИдПол)."
                        + "\n Номер налогового органа " + kno + " в справочнике СОНО не значится.";
            }
        }
        return null;
    }

    /**
     * Returns false only when the dictionary lookup finds no row, or a row whose field text
     * differs from kno. Null or empty codes are logged and accepted, and an unknown dictionary or
     * column throws. Any exception during extraction is logged and the code accepted.
     */
    private boolean isValidKNO(final String kno) throws Exception {
        if (kno == null) {
            Log.error("Значение kno=NULL для файла " + file.getName());
            return true;
        }
        if (kno.equals("")) {
            Log.error("Значение kno=\"\" (не определено или не найдено) для файла "
                    + file.getName());
            return true;
        }
        Table qref = DictRegistry.getInstance()
            .getTableByName(dictName);
        if (qref == null) {
            throw new Exception("Неизвестный справочник:" + dictName);
        }
        TableColumn column = qref.getColumnByName(dictGetField);
        if (column == null) {
            throw new Exception("Неизвестное имя столбца: " + dictGetField
                    + " в справочнике: " + dictName.toString());
        }
        TableCell cell = new TableCell(column, kno);
        List cells = new ArrayList();
        cells.add(cell);
        ExtractCondition ec = new ExtractCondition(cells, true);
        try {
            Extraction ex = null;
            try {
                ex = new ExtractionFactory().extract(qref, ec);
                // The extraction is reloaded before its rows are counted or read.
                ex.reload();
                if (ex.getRowCount() == 0) {
                    return false;
                }
                for (int j = 0; j < ex.getRowCount(); j++) {
                    TableRecord tr = ex.getRowAt(j);
                    Log.info("Найденное значение из справочника"
                            + (tr.getCell(dictGetField).getValue() == null ? "NULL"
                                : tr.getCell(dictGetField).getValue().toString()));
                    // Comparison is exact string equality, so with kno "7701" only a row holding
                    // exactly "7701" passes.
                    if (!tr.getCell(dictGetField).getValue().toString().equals(kno)) {
                        return false;
                    }
                }
            } finally {
                // Closing in finally also releases the extraction on the early return false paths.
                if (ex != null) {
                    ex.close();
                }
            }
        } catch (Exception ex) {
            Log.error("Ошибка при проверке значения НО в имени файла на вхождение в справочник СОНО", ex);
        }
        return true;
    }

    private List<String> prepareTagList(final String tag) {
        if (tag == null) {
            return null;
        }
        // StringTokenizer skips empty tokens, so "ИдПол,,КодНО " gives ИдПол and КодНО. An empty
        // tag gives an empty list, which lets both XML branches pass without checking anything.
        List<String> result = new ArrayList<String>(1);
        StringTokenizer st = new StringTokenizer(tag, ",");
        while (st.hasMoreTokens()) {
            result.add(st.nextToken().trim());
        }
        return result;
    }

}
