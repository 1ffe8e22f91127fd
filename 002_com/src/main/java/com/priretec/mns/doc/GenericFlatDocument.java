/*
 * Holds the raw bytes of a flat document, either passed in or read whole from a file, and turns
 * them into a map in which each line of the form name:value becomes one entry. parseFlatDoc must
 * run before any getter that reads fileInfo. It decodes the bytes as cp866, keeps the lines in
 * order in lines, and skips lines that are too short or have no usable colon. The getters look up
 * fixed keys and return an empty string for a missing key. getDateField reads a value with the
 * day.month.year pattern and gives null when it cannot be parsed.
 */
package com.priretec.mns.doc;

import com.priretec.util.StreamPump;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;

/**
 * Файл документации в формате <br>
 * <tt> ИмяПоля: значение_поля</tt>
 */
public class GenericFlatDocument implements GenericFlatDocIntf {

    protected String filename;
    protected byte[] body;
    /**
     * Stays null until a parse method fills it, so the getters throw NullPointerException if
     * called before parsing.
     */
    protected Map<String, String> fileInfo;

    /**
     * Starts empty and is set to a message when parsing fails.
     */
    protected String errorMsg;

    protected SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Cleared at the start of each parseFlatDoc call, so calling it again does not append a second
     * copy of the text.
     */
    protected List<String> lines;

    /**
     * @param docbody - тело файла
     */
    public GenericFlatDocument(String filename, byte[] docbody) {
        // The array is stored by reference, so later changes to it by the caller affect the next
        // parse.
        body = docbody;
        this.filename = filename;
        lines = new ArrayList<String>(1);
        errorMsg = "";
    }

    /**
     * Конструктор - полчечает тело файла из указанного имени
     *
     * @param filename
     * @throws IOException
     */
    public GenericFlatDocument(String filename) throws IOException {
        this.filename = filename;

        // The whole file is read into memory before any parsing. The stream is closed in finally,
        // so an IOException from opening or copying reaches the caller without leaking the stream.
        FileInputStream fis = new FileInputStream(filename);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            StreamPump.pumpStreams(fis, os);
        } finally {
            fis.close();
        }
        byte[] bytes = os.toByteArray();

        lines = new ArrayList<String>(1);
        fis.close();
        this.body = bytes;
        errorMsg = "";
    }

    public String getTaxpayerINN() {
        return getFileInfoValue("ИНННП");

    }

    public String getTaxpayerKPP() {
        return getFileInfoValue("КППНП");
    }


    public String getTaxpayerKIO() {
        return getFileInfoValue("КИО");
    }


    public String getUPFIO() {
        return getFileInfoValue("ФИОУпПред");
    }

    public String getTaxpayerOGRN() {
        return getFileInfoValue("ОГРН");
    }

    public String getTaxpayerTaxCode() {
        return getFileInfoValue("КодНОНП");
    }

    public String getIdFile() {
        String s = fileInfo.get("ИдФайл");
        if (s == null)
            return "";
        return s;
    }

    public String getIdDoc() {
        return getFileInfoValue("ИдДок");
    }

    public String getTypeInfo() {
        return getFileInfoValue("ТипИнф");
    }

    public String getFormatVersion() {
        return getFileInfoValue("ВерсФорм");
    }

    public String getRecipientId() {
        return getFileInfoValue("ИдПол");
    }

    /**
     * A missing key and a key with an empty value both give an empty string, so callers cannot
     * tell them apart.
     */
    public String getFileInfoValue(String key) {
        String s = fileInfo.get(key);
        if (s == null)
            return "";
        return s;
    }

    public Map<String, String> getFileInfo() {
        return fileInfo;
    }

    /**
     * Распарсить строку в виде Имя_Поля:Значение_Поля, вернуть имя поля, и добавить пару
     * в указанный объект-хранилище данных
     *
     * @param line строка для парсинга
     * @param map  хранилище данных
     * @return имя поля, или сам параметр в случае ошибки - то есть если не удалось найти
     *         разделитель Имя_Поля и Значение_Поля - символ ':'
     */
    protected static String addItem(String line, Map<String, String> map) {
        // Splits at the first colon only, so "A:b:c" stores key "A" with value "b:c". A line
        // without a colon comes back unchanged, which is how parseBlock recognises separator lines
        // such as ###.
        int colon = line.indexOf(':');
        if (colon < 0)
            return line;
        String key = line.substring(0, colon);
        // Neither part is trimmed: "Name: x" stores the value " x", and "Name:" stores an empty
        // value.
        String value = colon == line.length() - 1 ? "" : line.substring(colon + 1);
        // A repeated key overwrites the earlier value, so the last occurrence wins.
        map.put(key, value);
        return key;
    }

    /**
     * Парсинг целого документа
     * <p/>
     * Результаты парсинга раскладываются
     * в Map<String,String> хранилище. Здесь хранилище fileInfo
     *
     * @see #getFileInfo
     */
    public boolean parseFlatDoc() {
        try {
            fileInfo = new HashMap<String, String>(1);

            lines.clear();
            BufferedReader br = new BufferedReader(new StringReader(new String(body, "cp866")));
            try {
                // The loop ends when readLine returns null at the end of the text.
                while (br.ready()) {
                    String s = br.readLine();
                    if (s == null)
                        break;
                    lines.add(s);
                }
            } finally {
                br.close();
            }

            for (String s : lines) {
                // Lines of three characters or fewer, including the ###, @@@ and === separators,
                // are skipped without a warning.
                if (s.length() <= 3) continue;
                int k = s.indexOf(':');
                // k <= 0 also rejects a line that starts with a colon, which would give an empty
                // key. Such lines are logged and skipped instead of failing the whole parse.
                if (k <= 0) {
                    Log.warn("Потенциальная ошибка парсинга файла " + filename + " строка [" + s + "]");
                    continue;
                }
                addItem(s, fileInfo);
            }

            return true;
        } catch (Exception e) {
            errorMsg = "Ошибка парсинга документа " + filename + " " + e.getMessage();
            Log.warn("Внутренняя ошибка парсинга документа " + filename + " " + e.getMessage());
            return false;
        }
    }

    /**
     * A missing field becomes an empty string, which fails to parse, so the result is null as
     * well.
     */
    protected Date getDateField(String fld) {
        String ds = getFileInfoValue(fld);
        try {
            return sdf.parse(ds);
        } catch (Exception e) {
            Log.info("Ошибка парсинга даты " + ds);
            return null;
        }
    }

    protected static String getStringSafe(Map<String, String> map, String key) {
        String o = map.get(key);
        if (o == null)
            return "";
        else
            return o;
    }
}
