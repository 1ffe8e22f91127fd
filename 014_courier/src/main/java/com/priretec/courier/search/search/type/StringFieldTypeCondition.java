package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * Класс, содержащий условие для фильтрации по строковому полю на соответствие {@link SearchCondition SearchConditions}, содержащим
 * значение из поля {@link SearchCondition#fieldType}, содержащим значение "String"
 *
 */
public class StringFieldTypeCondition extends FieldTypeCondition {

    final FieldTypeQuery STRING_TYPE = new FieldTypeQuery(null, "StringEQ", null, "StringLike",
            "StringEQ_ignoreCase", "StringLike_ignoreCase", null);

    public StringFieldTypeCondition() {
        super("String");
    }

    @Override
    protected FieldTypeQuery getFieldTypeQuery() {
        return STRING_TYPE;
    }

    /**
     * Only the first comparator is described, so an empty list throws IndexOutOfBoundsException.
     * Unknown condition codes give an empty string. A null source shows as 'null'.
     */
    public String getDescription(List<IComparator> cList) {
        String s = "";
        IComparator c = cList.get(0);
        int oper = c.getCondition();
        Object src = "'" + c.getSource() + "'";
        switch (oper) {
            case IComparator.EQUALS:
                s = "равно " + src;
                break;
            case IComparator.INCLUDE:
                s = "содержит " + src;
                break;
            case IComparator.EQUALS_IGNORE_CASE:
                s = "равно без учета регистра " + src;
                break;
            case IComparator.INCLUDE_IGNORE_CASE:
                s = "содержит без учета регистра " + src;
                break;
            case IComparator.INCLUDE_ALL:
                s = "содержит все документы";
        }
        return s;
    }

    protected int prepareCondition(PreparedStatement stmt, int index, IComparator c) throws SQLException {
        Object src = c.getSource();
        if (src == null) {
            stmt.setNull(index, Types.VARCHAR);
        } else {
            // EQUALS_IGNORE_CASE and INCLUDE_IGNORE_CASE uppercase the value using the default
            // locale. INCLUDE and INCLUDE_IGNORE_CASE wrap it for LIKE: "abc" becomes "%abc%", and
            // an empty value becomes "%", which matches anything. Other codes pass the value
            // unchanged.
            int type = c.getCondition();
            String value = src.toString();
            if(type == IComparator.EQUALS_IGNORE_CASE) {
                value = value.toUpperCase();
            } else if (type == IComparator.INCLUDE) {
                value = value.length() > 0 ? "%" + value + "%" : "%";
            } else if (type == IComparator.INCLUDE_IGNORE_CASE) {
                value = value.length() > 0 ? "%" + value.toUpperCase() + "%" : "%";
            }
            stmt.setString(index, value);
        }
        return ++index;
    }

}
