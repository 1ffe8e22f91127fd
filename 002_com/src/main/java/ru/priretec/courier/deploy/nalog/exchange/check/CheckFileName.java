package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.MsgBox;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;

/**
 * Класс проверки имени файла. <br/>
 *
 * Проверка выполняется в два этапа. <br/> 1) Определение ЫНН организации из
 * справочника и определение акутального значения ИФНС. <br/> 2) Проверка имени
 * файла на соотвествие шапблону. <br/> Для работы класса можно пользоваться
 * следующими параметрами:
 * <ul>
 * <li><b>dictName</b> - имя справочника с инн и кппа организации</li>
 * <li><b>dictKeyField</b> - ключевое поле для справочника <b>dictName</b></li>
 * <li><b>dictGetField</b> - искомое поле в справочнике <b>dictName</b></li>
 * <li><b>exactSearch</b> - должен быть найден однозначно в справочнике, иначе
 * выходит исключение</li>
 * <li><b>pattern</b> - регулярное выражение для проверки имени файла</li>
 * </ul>
 */
public class CheckFileName extends AbstractCheck {

    /**
     * Содержит все необходимые данные для подстановки в шаблон.
     */
    public Map<String, String> docField;
    /**
     * Parameter keys read by initParam. The template key is "file-pattern", not "pattern".
     */
    private static String DICT_NAME = "dictName";
    private static String DICT_KEY_FIELD = "dictKeyField";
    private static String PATTERN = "file-pattern";
    private static String OLD_PATTERN = "old-file-pattern";
    private static String DICT_GET_FIELD = "dictGetField";
    private static String EXTRACT_SEARCH = "exactSearch";
    public String dictName;
    public String dictKeyField;
    public String dictGetField;
    public boolean exactSearch;
    /**
     * Шаблон.
     */
    public String pattern;
    public String oldPattern;

    @Override
    protected void initParam(String name, String value) {
        if (name.equals(DICT_NAME)) {
            dictName = value;
        } else if (name.equals(DICT_KEY_FIELD)) {
            dictKeyField = value;
        } else if (name.equals(DICT_GET_FIELD)) {
            dictGetField = value;
        } else if (name.equals(PATTERN)) {
            pattern = value;
        } else if (name.equals(OLD_PATTERN)) {
            oldPattern = value;
        } else if (name.equals(EXTRACT_SEARCH)) {
            // Any value other than "true", ignoring case, gives false.
            exactSearch = value.equalsIgnoreCase("true");
        }
    }

    /**
     * Returns null when the name fits the template, otherwise a message for the user.
     */
    @Override
    public String check() throws Exception {
        String msg = null;
        String fileName = file.getName();
        try {
            String inn = getDictValue();
            // A missing or empty INN aborts through the catch below.
            if (inn == null || inn.equals("")) {
                throw new Exception(
                        "Не найден ИНН для текущей организации в справочнике организаций");
            }

            // A name that matches the old template is rejected outright, before the current
            // template is tried. This step is skipped when old-file-pattern is not set.
            if (oldPattern != null 
                    && CommonUtils.isPattern(fileName, getCheckFileName(inn, oldPattern))) {
                msg = "Недействительный формат имени файла. Документ <"
                        + fileName + "> не импортирован";
                return msg;
            }
            if (!CommonUtils.isPattern(fileName, getCheckFileName(inn, pattern))) {
                msg = "Ошибочный формат имени файла ( " + fileName
                        + " ).\n" + "Правильный формат файла "
                        + getCheckFileName(inn, pattern);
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
        // The dictionary parameters are only logged. The INN comes from MNSUtils by the current
        // organisation's system name.
        String orgSystemName = Session.getSession().getCurrentOrg()
                .getSystemName();
        Log.info("orgSystemName: " + orgSystemName);
        Log.info("dictName: " + dictName);
        Log.info("dictKeyField: " + dictKeyField);
        Log.info("dictGetField: " + dictGetField);
        Log.info("exactSearch: " + exactSearch);

        return MNSUtils.getInnBySystemName(orgSystemName);
    }

    /**
     * Fills %N% placeholders. 0 is getSubInn(inn), 1 is the INN, 2 is the KPP alternation and 3 is
     * the destination system name.
     */
    private String getCheckFileName(String inn, String pattern) throws SQLException {
        String no_code = ExchangeUtil.getDestinationFromDB().getSystemName();
        List<String> kpps = MNSUtils.getKPPBySystemName(Session.getSession().getCurrentOrg()
                .getSystemName());
        StringBuffer kpp = new StringBuffer("");
        int sizeKPP = kpps.size();
        // Several KPPs become a regex group: 111 and 222 give "(111|222)". A single KPP is
        // inserted bare, and no KPPs give an empty string.
        if(sizeKPP > 1){
            kpp.append("(");
        }
        for (int i = 0; i < sizeKPP; i++) {
            kpp.append(kpps.get(i));
            if (sizeKPP > 0 && i < sizeKPP - 1) {
                kpp.append("|");
            }
        }
        if(sizeKPP > 1){
            kpp.append(")");
        }
        Object[] params = new String[]{MNSUtils.getSubInn(inn), inn, kpp.toString(), no_code};
        String findChar = "%";
        StringBuffer buff = new StringBuffer(pattern);
        int i;
        // %N% в шаблоне заменяется на N-й элемент params
        while ((i = buff.indexOf(findChar)) >= 0) {
            // Every % must have a closing %. If one is missing, indexOf returns -1 and substring
            // throws. Replacement text containing % would be scanned again.
            int end = buff.indexOf(findChar, i + 1);
            String patt = new StringBuffer().append("{").
                    append(buff.substring(i + 1, end)).append("}").toString();
            // Because params are strings, "%1%_%2%" becomes the INN, an underscore, then the KPP
            // text.
            patt = MessageFormat.format(patt, params);
            buff.replace(i, end + 1, patt);
        }
        return buff.toString();
    }
}
