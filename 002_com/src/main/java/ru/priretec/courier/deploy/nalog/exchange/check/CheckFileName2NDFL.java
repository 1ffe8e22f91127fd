/*
 * Checks the file name against a regex built from the current organisation's INN, the first KPP
 * found through a related dictionary and the system name of the destination read from the
 * database. The INN is looked up by the organisation's system name, while the KPP lookup is driven
 * by the dictName2, dictKeyField, dictGetField2 and exactSearch parameters. check returns null on
 * a match, a format message on a mismatch, and a generic message after showing and logging any
 * exception.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.exchange.util.FindByRelDict;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.MsgBox;

import java.text.MessageFormat;
import java.util.List;
import java.util.regex.Pattern;

import ru.priretec.core.Log;

public class CheckFileName2NDFL extends AbstractCheck {

    private static String DICT_NAME = "dictName";
    private static String DICT_NAME2 = "dictName2";
    private static String DICT_KEY_FIELD = "dictKeyField";
    private static String PATTERN = "file-pattern";
    private static String DICT_GET_FIELD = "dictGetField";
    private static String DICT_GET_FIELD2 = "dictGetField2";
    private static String EXTRACT_SEARCH = "exactSearch";
    public String dictName;
    public String dictName2;
    public String dictKeyField;
    public String dictGetField;
    public String dictGetField2;
    public boolean exactSearch;
    public String pattern;

    @Override
    public void initParam(String name, String value) {
        if (name.equals(DICT_NAME)) {
            dictName = value;
        } else if (name.equals(DICT_NAME2)) {
            dictName2 = value;
        } else if (name.equals(DICT_KEY_FIELD)) {
            dictKeyField = value;
        } else if (name.equals(DICT_GET_FIELD)) {
            dictGetField = value;
        } else if (name.equals(DICT_GET_FIELD2)) {
            dictGetField2 = value;
        } else if (name.equals(PATTERN)) {
            pattern = value;
        } else if (name.equals(EXTRACT_SEARCH)) {
            exactSearch = value.equalsIgnoreCase("true");
        }
    }

    @Override
    public String check() throws Exception {
        String msg = null;
        String fileName = file.getName();
        try {
            // All three lookups run before the emptiness checks, so a failure in any of them, or a
            // null INN reaching equals, ends in the catch block.
            String inn = getDictValue();
            List<Object> kpp = getDictValue2();
            String code = ExchangeUtil.getDestinationFromDB().getSystemName();
            if (inn.equals("")) {
                throw new Exception(
                        "Не найден ИНН для текущей организации в справочнике организаций");
            }
            if (kpp.isEmpty()) {
                throw new Exception(
                    "Не найден КПП для текущей организации в справочнике КПП");
            }
            // Only the first KPP is used and it must be a String; matches() requires the whole
            // file name to fit the pattern.
            Pattern checkFileNamePattarn = Pattern.compile(getCheckFileName(code, inn, (String)kpp.get(0)));
            boolean match = checkFileNamePattarn.matcher(fileName).matches();
            if (!match) {
                msg = "Ошибочный формат имени файла ( " + fileName
                        + " )";
            }

        } catch (Exception ex) {
            msg = "Ошибка при проверке имени файла";
            MsgBox.showErrorMessage(msg, ex);
            Log.error(msg, ex);
            return msg;
        }
        return msg;
    }

    /**
     * Определение ключевой строки из справочника.
     *
     * @return - найденое значение.
     */
    public String getDictValue() throws Exception {
        String orgSystemName = Session.getSession().getCurrentOrg()
                .getSystemName();
        Log.info("orgSystemName: " + orgSystemName);
        // These dictionary settings are only written to the log; the INN itself is looked up by
        // organisation system name alone.
        Log.info("dictName: " + dictName);
        Log.info("dictKeyField: " + dictKeyField);
        Log.info("dictGetField: " + dictGetField);
        Log.info("exactSearch: " + exactSearch);

        return MNSUtils.getInnBySystemName(orgSystemName);
    }

    public List<Object> getDictValue2() throws Exception {
        String orgSystemName = Session.getSession().getCurrentOrg()
                .getSystemName();
        Log.info("orgSystemName: " + orgSystemName);
        Log.info("dictName2: " + dictName2);
        Log.info("dictKeyField: " + dictKeyField);
        Log.info("dictGetField2: " + dictGetField2);
        Log.info("exactSearch: " + exactSearch);


        FindByRelDict find = new FindByRelDict();
        // The organisation system name goes in with the dictionary name, key field, result field
        // and exactSearch flag; the returned list is what check treats as KPP values.
        find.init(dictName2, dictKeyField, orgSystemName, dictGetField2,
                exactSearch);
        return find.search();
    }

    private String getCheckFileName(String code, String inn, String kpp) {
        // With an INN shorter than nine characters the pattern is returned unformatted. Otherwise
        // {0} becomes the destination code and {1} the INN joined directly to the KPP, so INN
        // "1234567890" and KPP "123456789" give "1234567890123456789". MessageFormat treats single
        // quotes in the pattern as quoting, so a literal quote must be doubled.
        if (inn.length() < 9) {
            return pattern;
        }
        return MessageFormat.format(pattern, code, inn + kpp);

    }
}
