package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.List;

/**
 * Базовый класс для реализации условий для поиска по полям, содержащим числа ({@link java.math.BigDecimal},
 * {@link java.math.BigInteger}).
 *
 */
abstract class NumberFieldTypeCondition extends FieldTypeCondition {

    /**
     * Query names handed to the shared query builder; getFieldTypeQuery returns this same instance
     * on every call.
     */
    final FieldTypeQuery NUMBER_TYPE = new FieldTypeQuery("NumberLT", "NumberEQ", "NumberGT", "NumberBETWEEN");

    NumberFieldTypeCondition(String fieldType) {
        super(fieldType);
    }

    @Override
    protected FieldTypeQuery getFieldTypeQuery() {
        return NUMBER_TYPE;
    }

    /**
     * Joins one fragment per comparator with a space. SMALLER is prefixed "меньше ", GREATER
     * "больше "; any other code shows the bare number, e.g. (-1, 5) and (1, 2.5) give "меньше 5
     * больше 2.5". A null source makes the format throw IllegalArgumentException.
     */
    public String getDescription(List<IComparator> comparatorsList) {
        StringBuffer description = new StringBuffer();
        for (IComparator comparator : comparatorsList) {
            int operation = comparator.getCondition();
            if (description.length() != 0) {
                description.append(' ');
            }
            switch (operation) {
                case IComparator.SMALLER:
                    description.append("меньше ");
                    break;
                case IComparator.GREATER:
                    description.append("больше ");
                    break;
            }
            description.append(getFormat().format(comparator.getSource()));
        }
        return description.toString();
    }

    /**
     * Binds exactly one parameter and returns the next free index.
     */
    protected int prepareCondition(PreparedStatement stmt, int index, IComparator c) throws SQLException {
        Object val = c.getSource();
        if (val != null) {
            stmt.setObject(index, val);
        } else {
            stmt.setNull(index, Types.NUMERIC);
        }
        return ++index;
    }

    public String getFormatPattern() {
        return "0.####";
    }

    /**
     * Created on first use and cached, so later getFormatPattern overrides have no effect. The
     * decimal separator follows the default locale.
     */
    public Format getFormat() {
        if (format == null) {
            format = new DecimalFormat(getFormatPattern());
        }
        return format;
    }
}
