/*
 * Reads an XML report file with SAX, collecting its header values into a flat map and its
 * start-of-period totals into a list of maps. runParse hands this handler to the parser.
 * startElement resets the text buffer and sets flags, characters fills the buffer only while an
 * element is open, and endElement files the text under the element name or a derived key. Reading
 * stops early once ВидФормы closes, by throwing CancelReadSAXException, which runParse treats as
 * success. Results are read afterwards through the two getters, which return the handler's own
 * collections.
 */
package ru.priretec.pens.parser;

import com.priretec.ui.MsgBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.priretec.util.xml.SAXTools;
import ru.priretec.pens.PensUtil;

public class PensXMLReader extends DefaultHandler {

    /**
     * Text of the current element. It is replaced at every start tag, so at a parent's end tag it
     * holds only what its last child held.
     */
    private StringBuffer text;
    /**
     * Collected values, keyed by element name or by the derived keys below. A later element of the
     * same name overwrites an earlier one unless a fill-if-empty rule applies.
     */
    private final Map<String, String> property = new HashMap<String, String>(1);
    private boolean isElement = false;
    private boolean cancelReader = false;
    /**
     * Set by a ПачкаВходящихДокументов whose Окружение is Единичный запрос, and cleared once a
     * later calculation element records ТипДокумента.
     */
    private boolean isOneQuery = false;
    private boolean isReportPeriod = false;
    public static final String ATTR_PERIOD = "ОтчетныйПериод";
    public static final String ATTR_REPORT_YEAR = "ОтчетныйГод";
    public static final String ATTR_KVARTAL = "Квартал";
    public static final String ATTR_YEAR = "Год";
    /**
     * Keys such as ОтчетныйПериод.Квартал keep the quarter and year read inside ОтчетныйПериод
     * apart from same-named elements elsewhere, which are not stored at all.
     */
    public static final String ATTR_PERIOD_KVARTAL = ATTR_PERIOD + "." + ATTR_KVARTAL;
    public static final String ATTR_PERIOD_YEAR = ATTR_PERIOD + "." + ATTR_YEAR;

    public static String RSV_START_PERIOD_ITOGO = "ПоследниеТриМесяцаИтого".toUpperCase();
    public static String RSV_ALL_START_PERIOD = "ВсегоСначалаРасчетногоПериода";
    public static String RSV_NACH_START_PERIOD_CODE = "114";
    public static String RSV_CODE_STR = "КодСтроки".toUpperCase();
    public static String RSV_UPL_START_PERIOD_CODE = "110";
    public static String RSV_OPS_STR_CH = "ОПСстраховаяЧасть".toUpperCase();
    public static String RSV_OPS_NAKOP_CH = "ОПСнакопительнаяЧасть".toUpperCase();
    public static String RSV_FFOMS_STR_VZN = "СтраховыеВзносыФФОМС".toUpperCase();
    public static String RSV_TFOMS_STR_VZN = "СтраховыеВзносыТФОМС".toUpperCase();
    private boolean isStartPeriodItog;
    /**
     * One map per closed start-period block, in document order; nachStartPeriodMap collects the
     * current block and is replaced after each one is added.
     */
    private List<HashMap> nachStartPeriodList = new ArrayList<HashMap>(1);
    private HashMap<String, String> nachStartPeriodMap = new HashMap<String, String>();

    public PensXMLReader() {
        super();
        isReportPeriod = false;
        isStartPeriodItog = false;
    }

    /**
     * Returns false after showing an error message when the file is malformed XML. Returns true
     * both on a full read and when reading was stopped by CancelReadSAXException; other exceptions
     * propagate, and the stream is closed in every case.
     */
    public boolean runParse(File file) throws Exception {
        boolean runCont = true;
        try {
            InputStream is = new FileInputStream(file);
            try {
                SAXTools.parse(false, this, is);
            } finally {
                is.close();
            }
        } catch (SAXParseException ex) {
            StringBuilder msg = new StringBuilder("Файл в каталоге ").
                    append(file.getParent()).append(" с именем ").append(file.getName()).
                    append(" \n\rот ").
                    append(PensUtil.JE_DATE_TIME.format(new Date(file.lastModified()))).
                    append(" сформирован некорректно.");
            MsgBox.showErrorMessage(msg.toString());
            runCont = false;
        } catch (CancelReadSAXException e) {
        }
        return runCont;
    }

    /**
     * The document-type checks test whether the uppercased name contains the text, so prefixed or
     * longer names also match.
     */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException {
        isElement = true;
        //определяем единичный запрос ли
        if (name.equalsIgnoreCase("ПачкаВходящихДокументов") && (attrs.getValue("Окружение") != null) && (attrs.getValue("Окружение").equalsIgnoreCase("Единичный запрос"))) {
            isOneQuery = true;
        }
        //определяем является ли главным тэгом
        if (isOneQuery && (name.toUpperCase().lastIndexOf("РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ") != -1 ||
                name.toUpperCase().lastIndexOf("РАСЧЕТ_ПО_ВЗНОСАМ_ПО_ДОПОЛНИТЕЛЬНОМУ_ТАРИФУ_ЛЭВС") != -1 ||
                name.toUpperCase().lastIndexOf("РАСЧЕТ_ПО_ВЗНОСАМ_ПО_ДОПОЛНИТЕЛЬНОМУ_ТАРИФУ_ЛЭВС") != -1)) {
            property.put("ТипДокумента", name);
            isOneQuery = false;
        }

        //{"АНКЕТА_ЗЛ", "ЗАЯВЛЕНИЕ_ОБ_ОБМЕНЕ", "ЗАЯВЛЕНИЕ_О_ДУБЛИКАТЕ", "СВЕДЕНИЯ_О_СУММЕ_ВЫПЛАТ_И_ВОЗНАГРАЖДЕНИЙ", "ЗАЯВЛЕНИЕ_О_ВЫБОРЕ_УК"}
        if ((name.toUpperCase().lastIndexOf("АНКЕТА_ЗЛ") != -1) ||
                (name.toUpperCase().lastIndexOf("ЗАЯВЛЕНИЕ_ОБ_ОБМЕНЕ") != -1) ||
                (name.toUpperCase().lastIndexOf("ЗАЯВЛЕНИЕ_О_ДУБЛИКАТЕ") != -1) ||
                (name.toUpperCase().lastIndexOf("СВЕДЕНИЯ_О_СУММЕ_ВЫПЛАТ_И_ВОЗНАГРАЖДЕНИЙ") != -1) ||
                (name.toUpperCase().lastIndexOf("ЗАЯВЛЕНИЕ_О_ВЫБОРЕ_УК") != -1)) {
            property.put("ТипДокумента", name);
        }
        //признак берется только с ОтчетныйПериод
        if (name.equalsIgnoreCase(ATTR_PERIOD)) {
            isReportPeriod = true;
        }
        
        if(name.equalsIgnoreCase(RSV_START_PERIOD_ITOGO) || name.equalsIgnoreCase(RSV_ALL_START_PERIOD)){
            isStartPeriodItog =  true;
        }
        text = new StringBuffer();
    }

    /**
     * конечный тэг
     */
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        isElement = false;
        
        // The flag is cleared before the store below, so the block's own end tag is not put into
        // its map.
        if(name.equalsIgnoreCase(RSV_START_PERIOD_ITOGO) || name.equalsIgnoreCase(RSV_ALL_START_PERIOD)){
            isStartPeriodItog =  false;
            nachStartPeriodList.add(nachStartPeriodMap);
            nachStartPeriodMap = new HashMap<String, String>();
        }
        if(isStartPeriodItog){
            // Empty text becomes "0", and whitespace-only text is trimmed to an empty string; for
            // example, <КодСтроки>114</КодСтроки> stores КОДСТРОКИ -> 114.
            String val = (text.toString() == null || text.toString().length() ==0)? "0":text.toString().trim();
            nachStartPeriodMap.put(name.toUpperCase(), val);
        }
        

        //признак что все прочитано
        if (name.equalsIgnoreCase("ВХОДЯЩАЯ_ОПИСЬ")) {
            // Never reset, so every later element skips the generic store below, and only the
            // fill-if-empty rules still record values.
            cancelReader = true;
        }

        //собираем значения тэгов, кроме квартала и года
        if (!cancelReader && !(name.equalsIgnoreCase("Квартал") || name.equalsIgnoreCase("Год"))) {
            property.put(name, text.toString());

        }

        //расчетный период файла
        if (name.equalsIgnoreCase("РасчетныйПериод")) {
            // Before ВХОДЯЩАЯ_ОПИСЬ closes, the generic store has already put this value; after
            // that, this keeps the first non-empty one.
            if ((property.get(name) == null) || (property.get(name).length() == 0)) {
                property.put(name, text.toString());
            }
        }

        if (name.equalsIgnoreCase(ATTR_PERIOD)) {
            if ((property.get(name) == null) || (property.get(name).length() == 0)) {
                property.put(name, text.toString());
            }
            isReportPeriod = false;
        }

        //квартал и год
        if (isReportPeriod && name.equalsIgnoreCase("Квартал")) {
            if ((property.get(ATTR_PERIOD_KVARTAL) == null) || (property.get(ATTR_PERIOD_KVARTAL).length() == 0)) {
                property.put(ATTR_PERIOD_KVARTAL, text.toString());
            }
        }
        if (isReportPeriod && name.equalsIgnoreCase("Год")) {
            if ((property.get(ATTR_PERIOD_YEAR) == null) || (property.get(ATTR_PERIOD_YEAR).length() == 0)) {
                property.put(ATTR_PERIOD_YEAR, text.toString());
            }
        }

        //вид формы
        if (name.equalsIgnoreCase("ВидФормы")) {
            if ((property.get(name) == null) || (property.get(name).length() == 0)) {
                property.put(name, text.toString());
            }

            // Stops the parse here; runParse catches this and reports success.
            throw new CancelReadSAXException("");
        }
    }

    /**
     * текст тэга
     */
    @Override
    public void characters(char[] buf, int offset, int len) throws SAXException {
        // Text outside an open element, such as whitespace between an end tag and the next start
        // tag, is dropped.
        if (isElement) {
            text.append(buf, offset, len);
        }
    }

    public Map<String, String> getPropertyFile() {
        return property;
    }
    
    public List<HashMap> getNachStartPeriodList(){
        return this.nachStartPeriodList;
    }
}
