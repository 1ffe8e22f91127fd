package ru.priretec.pens.parser;

import com.priretec.util.StringTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads only the first four lines of a Cp866 text file. parse() opens it three times: twice for
 * line 4, then once for lines 1 to 3 in order, so header, registration and pack must be read in
 * that sequence. Fields keep their quotes; the plain getters strip them.
 */
public class PensFileParser
        implements IPensFileParser {

    /**
     * кодировка файла
     */
    private static final String ATTR_CP_FILE = "Cp866";

    /**
     * header pack
     */
    private static final String ATTR_HEADER_PACK = "\"ВУПЛ\"";

    /**
     * members
     */
    private File file;
    /**
     * Fields of whichever line was parsed last; every reader overwrites it.
     */
    private List parts;

    /**
     * parser
     */
    private boolean isParse = true;

    /**
     * header
     */
    private String version = "";
    private String regNumber = "";
    private String inn = "";
    private String kpp = "";
    private String name = "";
    private String typePack = "";
    private String typeOpis = "";
    private String dateOpis = "";

    /**
     * pack
     */
    private String period = "";
    private boolean isPack;
    private String typeSved = "";
    private String numberPack = "";
    private String typeSZV = "";
    private String type12 = "";


    public PensFileParser(File _file) {
        file = _file;
    }

    public PensFileParser() {
    }


    @Override
    public void setFile(File _file) {
        file = _file;
    }

    /**
     * @return boolean
     * @throws java.io.IOException exception
     */
    @Override
    public boolean parse()
            throws IOException, IndexOutOfBoundsException {
        isParse = true;
        version = regNumber = inn = kpp = name = typePack = typeOpis = dateOpis = "";
        period = numberPack = typeSZV = type12 = "";
        // проверка на пачку
        isPack = isPackFile(file);
        // тип сведений
        typeSved = getTypeSvedFile(file);
        // стрим на файл
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ATTR_CP_FILE));

        try {
            // запихнуть заголовок файла
            readPackHeader(bufferReader);
            // запихнуть инфо о бюджетном(коммерческом?) учреждении
            readPackBoss(bufferReader);
            // запихнуть тип оперативности и доп инфу
            readPack(bufferReader);
        } finally {
            // закрываем стрим файла
            bufferReader.close();
        }

        // A missing header line clears isParse, and the pack flag is then dropped too. isParse is
        // set back to true at the start of each parse.
        if (!isParse) {
            isPack = false;
        }

        return isParse;
    }

    /**
     * тип сведений (второе поле четвертой строки)
     *
     * @return String
     * @throws java.io.IOException
     */
    private String getTypeSvedFile(File file)
            throws IOException {
        // Stays empty for a file with no lines; with fewer than four lines the last line read is
        // used instead of line 4.
        String buff = "";
        // стрим на файл
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ATTR_CP_FILE));
        // читаем четвертую строку
        for (int i = 0; i < 4; i++) {
            if (bufferReader.ready()) {
                buff = bufferReader.readLine();
            } else {
                break;
            }
        }
        parts = StringParser.parse(buff);

        bufferReader.close();
        // Needs at least two fields. The value is unquoted here, so getTypeSved returns it as is.
        return (parts.size() > 1) ? delQuote((String) parts.get(1)) : "";
    }

    /**
     * проверка является ли файл пачкой
     *
     * @return true - файл является пачкой, false - обычный файл
     * @throws java.io.IOException exception
     */
    private boolean isPackFile(File file)
            throws IOException {
        // четвертая строка файла
        String buff = "";

        boolean retValue = false;

        // стрим на файл
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ATTR_CP_FILE));
        // читаем четвертую строку
        for (int i = 0; i < 4; i++) {
            // Same fallback as getTypeSvedFile: with fewer than four lines the last line read is
            // examined.
            if (bufferReader.ready()) {
                buff = bufferReader.readLine();
            } else {
                break;
            }
        }
        parts = StringParser.parse(buff);
        // если первый после сведений равен ВУПЛ, то файл является пачкой
        if (parts.size() > 1 && parts.get(1).equals(ATTR_HEADER_PACK)) {
            retValue = true;
        }

        // закрываем стрим файла
        bufferReader.close();

        return retValue;
    }

    /**
     * запихнуть тип оперативности и доп инфу
     *
     * @throws java.io.IOException exception
     */
    private void readPack(BufferedReader bufferReader)
            throws IOException {
        // Reads line 3. End of file clears isParse. A line with one field or none leaves the pack
        // fields empty and is not an error.
        String buff = bufferReader.readLine();
        if (buff == null) {
            isParse = false;
            return;
        }
        parts = StringParser.parse(buff);

        if (parts.size() <= 1) {
            return;
        }

        // A line with two to eleven fields throws IndexOutOfBoundsException part way, and the
        // fields assigned before it stay set. Fields 0, 5 and 7 to 9 are not kept.
        numberPack = (String) parts.get(1);
        typePack = (String) parts.get(2);
        typeOpis = (String) parts.get(3);
        dateOpis = (String) parts.get(4);
        period = (String) parts.get(6);
        typeSZV = (String) parts.get(10);
        type12 = (String) parts.get(11);
    }

    /**
     * запихнуть инфо о бюджетном(коммерческом?) учреждении
     *
     * @throws java.io.IOException exception
     */
    private void readPackBoss(BufferedReader bufferReader)
            throws IOException {
        // Reads line 2. Once it has more than one field, it needs at least six; field 1 is not
        // kept.
        String buff = bufferReader.readLine();
        if (buff == null) {
            isParse = false;
            return;
        }
        parts = StringParser.parse(buff);

        if (parts.size() <= 1) {
            return;
        }

        regNumber = (String) parts.get(2);
        inn = (String) parts.get(3);
        kpp = (String) parts.get(4);
        name = (String) parts.get(5);
    }

    /**
     * запихнуть заголовок файла
     *
     * @throws java.io.IOException exception
     */
    private void readPackHeader(BufferedReader bufferReader)
            throws IOException {
        // Reads line 1; only field 1 is kept.
        String buff = bufferReader.readLine();
        if (buff == null) {
            isParse = false;
            return;
        }
        parts = StringParser.parse(buff);
        if (parts.size() <= 1) {
            return;
        }

        version = (String) parts.get(1);
    }

    /**
     * Remove the leading quote and, if present, the trailing quote
     *
     * @param value value
     * @return value value
     */
    private String delQuote(String value) {
        String buff = value;

        // The trailing quote is removed only when a leading one was: "abc" becomes abc, "abc
        // becomes abc, abc" stays unchanged. Null and empty values pass through.
        if (buff != null && buff.length() > 0) {
            if (buff.substring(0, 1).equals("\"")) {
                buff = buff.substring(1);
                if (buff.substring(buff.length() - 1).equals("\"")) {
                    buff = buff.substring(0, buff.length() - 1);
                }
            }
        }

        return buff;
    }

    public boolean isParse() {
        return isParse;
    }

    public String getVersion() {
        return delQuote(version);
    }

    public String getVersion(boolean withQuote) {
        if (withQuote) {
            return version;
        } else {
            return getVersion();
        }
    }


    /**
     * @return String
     */
    public String getRegNumber6() {
        return getRegNumber6(true);
    }

    /**
     * Код субъекта РФ
     *
     * @return String
     */
    @Override
    public String getKodRegion2() {
        // The last two digits of the first group, without quotes: 087-001-000400 gives 87. Fewer
        // than three characters throws StringIndexOutOfBoundsException.
        String buff = getRegNumber(false);
        return StringTools.padLeft(buff.substring(1, 3), 2, '0');
    }

    /**
     * Код района
     *
     * @return String
     */
    @Override
    public String getKodRain2() {
        // The last two digits of the second group, without quotes: 087-001-000400 gives 01. Needs
        // at least seven characters.
        String buff = getRegNumber(false);
        return StringTools.padLeft(buff.substring(5, 7), 2, '0');
    }

    /**
     * Get file name tag
     *
     * @return String
     */
    @Override
    public String getFileNameTag() {
        return "";
    }

    /**
     * @return String
     */
    @Override
    public String getRegNumber6(boolean withZero, boolean force) {
        // force is ignored; the result equals getRegNumber6(withZero).
        return getRegNumber6(withZero);
    }

    /**
     * @return String
     */
    @Override
    public String getRegNumber6(boolean withZero) {
        // No hyphen gives null. Takes the part after the last hyphen: 087-001-012345 gives 012345,
        // or 12345 when withZero is false.
        if (delQuote(regNumber).lastIndexOf("-") < 0) {
            return null;
        }
        String regNum = delQuote(regNumber).substring(delQuote(regNumber).lastIndexOf("-") + 1);

        // если нужно удалить первые нули
        if (withZero) {
            return regNum;
        } else {
            for (int i = 0;
                 i < regNum.length();
                 i++) {
                String sym = regNum.substring(i, i + 1);
                if (!sym.equals("0")) {
                    return regNum.substring(i);
                }
            }
        }

        // Reached only when withZero is false and the part is empty or all zeros.
        return null;
    }

    /**
     * @return String
     */
    @Override
    public String getRegNumber() {
        return delQuote(regNumber);
    }

    public String getRegNumber(boolean withQuote) {
        if (withQuote) {
            return regNumber;
        } else {
            return getRegNumber();
        }
    }

    public String getInn() {
        return delQuote(inn);
    }

    public String getInn(boolean withQuote) {
        if (withQuote) {
            return inn;
        } else {
            return getInn();
        }
    }

    public String getKpp() {
        return delQuote(kpp);
    }

    public String getKpp(boolean withQuote) {
        if (withQuote) {
            return kpp;
        } else {
            return getKpp();
        }
    }

    /**
     * @return String
     */
    @Override
    public String getName() {
        return delQuote(name);
    }

    public String getName(boolean withQuote) {
        if (withQuote) {
            return name;
        } else {
            return getName();
        }
    }

    public String getTypePack() {
        return delQuote(typePack);
    }

    public String getTypePack(boolean withQuote) {
        if (withQuote) {
            return typePack;
        } else {
            return getTypePack();
        }
    }

    public String getTypeOpis() {
        return delQuote(typeOpis);
    }

    public String getTypeOpis(boolean withQuote) {
        if (withQuote) {
            return typeOpis;
        } else {
            return getTypeOpis();
        }
    }

    public String getDateOpis() {
        return delQuote(dateOpis);
    }

    public String getDateOpis(boolean withQuote) {
        if (withQuote) {
            return dateOpis;
        } else {
            return getDateOpis();
        }
    }

    /**
     * @return String
     */
    @Override
    public String getPeriod() {
        return delQuote(period);
    }

    /**
     * @return String
     */
    @Override
    public String getYear() {
        // Returns the period field; getYear and getPeriod give the same string.
        return getPeriod();
    }

    /**
     * @return String
     */
    @Override
    public String getPeriodRSV() {
        return "";
    }

    /**
     * @return String
     */
    @Override
    public String getPeriodPachIS() {
        return "";
    }

    public String getPeriod(boolean withQuote) {
        if (withQuote) {
            return period;
        } else {
            return getPeriod();
        }
    }

    @Override
    public boolean isPack() {
        return isPack;
    }

    @Override
    public String getTypeSved() {
        return typeSved;
    }

    @Override
    public String getNumberPack() {
        return delQuote(numberPack);
    }

    /**
     * Get тип СЗВ
     *
     * @return String
     */
    public String getTypeSZV(boolean withQuote) {
        if (withQuote) {
            return typeSZV;
        } else {
            return getTypeSZV();
        }
    }

    @Override
    public String getTypeSZV() {
        return delQuote(typeSZV);
    }

    /**
     * @return String
     */
    @Override
    public String getDocCount() {
        return "";
    }

    /**
     * @return String
     */
    public String getType12(boolean withQuote) {
        if (withQuote) {
            return type12;
        } else {
            return getType12();
        }
    }

    public String getType12() {
        return delQuote(type12);
    }

    /**
     * @return String
     */
    @Override
    public String getTypeForm() {
        return "";
    }

    /**
     * @return String
     */
    @Override
    public String getPeriodKvartal() {
        return "";
    }

    /**
     * @return String
     */
    @Override
    public String getPeriodYear() {
        return "";
    }

    /**
     * @return String
     */
    @Override
    public String getCorrectionsNumber() {
        return "";
    }

    /**
     * @return Map
     */
    @Override
    public Map<String, String> getProperties() {
        // A new empty map on each call, so changes to it are not kept.
        return new HashMap<String, String>();
    }

    /**
     * Get признак нулевых расчетов
     *
     * @return boolean
     */
    @Override
    public boolean isNullRaschetRSV() {
        return false;
    }

    /**
     * @return boolean
     */
    @Override
    public boolean isNullRaschetSZV() {
        return false;
    }
}
