package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Процедура возвращает текущую дату.
 * Шаблон вывода даты задается через свойство dateFormat (маска SimpleDateFormat).
 */
public class CurrentDate extends AbstractVFieldProc {

    /** Маска форматирования вывода даты. */
    protected SimpleDateFormat dateFormat;

    /**
     * Конструктор по умолчанию.
     */
    public CurrentDate() {
        // The default mask gives a two-digit day and month and a four-digit year, separated by
        // dots.
        this("Текущая системная дата", "dd.MM.yyyy");
    }

    /**
     * Конструктор.
     *
     * @param desc описание процедуры
     * @param dateFormatPattern маска форматирования вывода (значение для dateFormat)
     */
    public CurrentDate(String desc, String dateFormatPattern) {
        super(desc);
        // The pattern is validated here, so an invalid mask fails construction.
        setDateFormat(dateFormatPattern);
    }

    /**
     * Вернуть значение поля.
     *
     * @param doc документ
     * @param dc содержимое документа
     * @return текущая дата, отформатированная по маске dateFormat
     */
    public String getFieldValue(Doc doc, DocContent dc) {
        // A new Date is taken on every call, so the value reflects the moment of rendering. The
        // document and its content are not used.
        return dateFormat.format(new Date());
    }

    /**
     * Вернуть значение свойства dateFormat.
     *
     * @return маска форматирования (даты в строку).
     */
    public String getDateFormat() {
        // Returns the pattern held by the formatter, so the property round-trips through
        // setDateFormat.
        return dateFormat.toPattern();
    }

    /**
     * Задать значение свойства dateFormat.
     *
     * @param pattern - маска форматирования (даты в строку).
     */
    public void setDateFormat(String pattern) {
        // SimpleDateFormat throws IllegalArgumentException for an invalid pattern and
        // NullPointerException for null. In both cases the previous formatter stays in place.
        dateFormat = new SimpleDateFormat(pattern);
    }
}
