package com.priretec.courier.ext.exchange.proc;

import com.priretec.courier.doc.ftype.FieldTypeDate;
import com.priretec.courier.ext.exchange.IImportDB;
import com.priretec.courier.ext.exchange.ImportField;

import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Вычисляем дату на которую действует договор или дату расторжения
 * параметры
 * fields=""
 * дата начала действия
 * ценовой период (месяцев)
 * дата расторжения
 * основание расторжения
 */
public class CloseDate implements IImportDB {

    public void init(Element xnode) {
    }

    /**
     * Reads values at indexes 1 to 3, and index 0 is never used. Index 3 must be a String or null.
     */
    public Object execute(ImportField field, List values) {
        /** дата окончания действия */
        Date dateEnd = null;

        /** округленная первая дата, начала действия */
        Date period = getDate(values, 1);
        /** дата расторжения договора */
        dateEnd = getDate(values, 2);
        /** основание расторжения, если оно есть, то берем первую расчетную дату */
        String basis = (String) values.get(3);
        /** если основание есть, то и дата окончания должна быть и равна первой расчетной */
        if (dateEnd == null && basis != null && basis.trim().length() > 0)
            dateEnd = period;

        // Returns an empty string, never null, when there is no end date.
        String val = "";
        if (dateEnd != null) {
            /** конвертируем дату в строку */
            FieldTypeDate timeType = new FieldTypeDate();
            val = timeType.object2String(dateEnd);
        }
        return val;
    }

    /** читаем значение по номеру num, если там дата, то и ее возвращаем */
    private Date getDate(List values, int num) {
        // Any non-Date entry, including null, counts as missing.
        Object o = values.get(num);
        return (o instanceof Date) ? (Date) o : null;
    }


}
