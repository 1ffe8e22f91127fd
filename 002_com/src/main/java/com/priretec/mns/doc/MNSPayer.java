/*
 * Represents one payer. The map itself holds the payer's header fields, and formHeaders holds one
 * field map per form, both filled by MNSDocument.parseHeaders. setMainParams copies a few values
 * out of the map. The other getters read the map on each call and return an empty string for
 * missing keys. getFormInfo builds a record for the form at a 1-based position through
 * IMNSTaxDeclaration.fillRecord, working out version, variant, period type, period code and year
 * by format version. It falls back to the class-wide values set through setVers and setKND, and
 * passes along the value given to setKNO, or null if setKNO was never called.
 */
package com.priretec.mns.doc;

import com.priretec.mns.db.IMNSTaxDeclaration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;

public class MNSPayer extends HashMap {

    private String inn;
    private String kpp;
    private String bik;

    /**
     * Form maps in document order. getFormInfo reads them by 1-based position.
     */
    private List<Map<String, String>> formHeaders = new ArrayList<Map<String, String>>(1);

    /**
     * Static, so setVers and setKND affect every instance. Both stay null until set.
     */
    private static String vers;   // значения по умолчанию для версии и КНД
    private static String knd;

    private String _kno;

    /**
     * Uses НаимЮЛПол, and falls back to ФИО when НаимЮЛПол is missing or empty.
     */
    public String getPayerName() {
            String s = getStringSafe("НаимЮЛПол");
            if (s.equals(""))
              s = getStringSafe("ФИО");
            return s;

    }

    /**
     * Takes a copy of the current map values. Until this runs, getINN, getKPP and getBIK return
     * null, and later changes to the map reach them only if it is called again.
     */
    public void setMainParams() {
        inn = getStringSafe("ИННЮЛ");
        if (inn.equals(""))
            inn = getStringSafe("ИННФЛ");
        kpp = getStringSafe("КППЮЛ");
        bik = getStringSafe("БИК");
    }

    public String getINN() {
        return inn;
    }

    /**
     * Установить код НО
     * @param kno
     */
    public void setKNO(String kno) {
         this._kno = kno;
    }

    public String getKPP() {
        return kpp;
    }

    public String getBIK() {
        return bik;
    }

    public String getDocId() {
        return getStringSafe("ИдДок");
    }

    public String getDocDate() {
        return getStringSafe("ДатаДок");
    }

    public String getTaxName() {
        return getStringSafe("НаимНО");
    }

    public String getTaxCode() {
        return getStringSafe("КодНО");
    }

    public String getPayerCategory() {
        return getStringSafe("КатНП");
    }

    public String getManagerFIO() {
        return getStringSafe("ФИОУпПред");
    }

    public String getManagerINN() {
        return getStringSafe("ИННУпПред");
    }

    public String getDirectorFIO() {
        return getStringSafe("ФИОРук");
    }

    public String getDirectorINN() {
        return getStringSafe("ИННРук");
    }

    public String getAccountantFIO() {
        return getStringSafe("ФИОБух");
    }

    public String getAccountantINN() {
        return getStringSafe("ИННБух");
    }

    public List<Map<String, String>> getFormHeaders() {
        return formHeaders;
    }


    public String getKPPDep() {
        return getStringSafe("КППОтд");
    }

    public String getINNDep() {
        return getStringSafe("ИННОтд");
    }

    public String getNameDep() {
        return getStringSafe("НаимОтд");
    }

    public String getKNO2() {
        return getStringSafe("ИдПол");

    }

    public static void setVers(String value) {
        vers = value;
    }

    public static void setKND(String value) {
        knd = value;
    }

    /**
     * With two forms, formN 2 reads index 1 and formN 3 returns null. A formN of 0 or less throws
     * IndexOutOfBoundsException outside the try below, so the exception reaches the caller.
     */
    public Map<String, String> getFormInfo(IMNSTaxDeclaration decl, int formN) {
        if (formN > formHeaders.size())
            return null;
        Map<String, String> form = formHeaders.get(formN - 1);

        Integer declType = null;
        Integer pertype = null;
        Integer variant = null;
        String percode = null;
        String peryear = null;

        // When ВерФОтч is missing and no default was set, version stays null. version.startsWith
        // below then throws inside the try, and the method returns null.
        String version = form.get("ВерФОтч");
        if (version == null)
            version = vers;

        //--- Получаем шифр документа
        String _knd = getStringSafe(form, "КНД");

        // A missing or empty КНД takes the class-wide default, which may itself be null.
        if (_knd != null && _knd.equals(""))
            _knd = knd;

        String kno = _kno;


        // --- Получаем признак отчетной формы

        try {
            // A missing or non-numeric ПризФОтч leaves declType null, and nothing is logged.
            declType = new Integer(getStringSafe(form, "ПризФОтч"));
        }
        catch(Exception e)  {
            ;
        }

        try {
            // прочитываем значение признака периода
            Object obj = form.get("ПризПериодОтч");
            // Both key spellings are tried in turn. When neither is present, the period type
            // defaults to 1. A non-numeric value throws, and the method returns null.
            if (obj == null)
                obj = form.get("ПризПеридОтч");
            if (obj == null)
                obj = "1";
            pertype = new Integer((String)obj);

            // версия 3
            if (version.startsWith("3")) {
                // An empty period number defaults to 1. The year is passed as it stands, even if
                // empty.
                percode = getStringSafe(form, "НомерПериодОтч");
                if (percode.equals(""))
                    percode = "1";
                peryear = getStringSafe(form, "ГодПериодОтч");

                // A missing or non-numeric ПризВидДок makes the method return null. A value above
                // 1 becomes the correction number plus one, so НомерКорр 2 gives 3. If that
                // conversion fails, variant keeps the ПризВидДок value.
                variant = new Integer(form.get("ПризВидДок"));
                if (variant.intValue() > 1) {
                    // для документов первичных + коррект
                    try {
                        variant = 1 + Integer.parseInt(form.get("НомерКорр"));
                    } catch (Exception e) {
                        Log.warn("Не удалось преобразовать в число номер корректировки: " + form.get("НомерКорр"));
                    }
                }
            }
            // версия 2.??
            else if (version.startsWith("2")) {
                // код версии в int
                try {
                    String v = form.get("ВарФОтч");
                    // Leading zeros are stripped, so "03" becomes 3. An all-zero value ends up
                    // empty and fails to convert, which leaves variant null and logs a warning.
                    while (v.startsWith("0"))
                        v = v.substring(1);
                    variant = new Integer(v);
                }
                catch (Exception cnvErr) {
                    Log.warn("Значение ВарФОтч "+form.get("ВарФОтч")+" не удалось преобразовать в число");
                }

                // пытаемся вычислить год
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
                // A missing or unparseable start date throws, and the method returns null.
                Date date = sdf.parse(form.get("НачПериодОтч"));
                GregorianCalendar gc = new GregorianCalendar();

                gc.setTime(date);
                peryear = Integer.toString(gc.get(GregorianCalendar.YEAR));

                // Calendar months start at 0, hence the +1. For period type 2, a start month of 7
                // gives quarter 3, and a month other than 1, 4, 7 or 10 keeps the month number.
                // Type 3 gives 1, and any other type uses the month.
                int month = gc.get(GregorianCalendar.MONTH) + 1;
                int code = month;
                if (pertype.intValue() == 2) {
                    // квартал по месяцу начала периода
                    switch (month) {
                        case 1:
                            code = 1;
                            break;
                        case 4:
                            code = 2;
                            break;
                        case 7:
                            code = 3;
                            break;
                        case 10:
                            code = 4;
                            break;
                    }
                }
                else if (pertype.intValue() == 3)
                    code = 1;


                percode = Integer.toString(code);
            }

            // Only the branches for versions starting with 3 or 2 fill percode, peryear and
            // variant. For any other version these are passed as null.
            Map<String, String> map = decl.fillRecord(null
                    , getStringSafe(form, "НаимФОтч")
                    , _knd
                    , version
                    , variant
                    , declType      // Заполнено ли правильно??
                    , percode
                    , pertype
                    , peryear
                    , getStringSafe(form, "ОКЕИ")
                    , getStringSafe(form,"ВерсПрог")
                    , formN
                    ,kno)
                    ;
            return map;

        } catch (Exception e) {
            Log.error("Ошибка получения данных заголовка формы", e);
            return null;
        }
    }

    private String getStringSafe(String key) {
        String s = (String) get(key);
        if (s == null)
            s = "";
        return s;
    }

    private String getStringSafe(Map<String, String> map, String key) {
        String s = map.get(key);
        if (s == null)
            s = "";
        return s;
    }
}
