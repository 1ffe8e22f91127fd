package com.priretec.courier.ext.oapi.search;

import java.util.Collection;
import java.util.List;

/**
 * A search condition compared with one value, any of several values, or a range.
 */
public interface FilterValue extends Filter {

    void setType(int filterType);

    void setDocumentType(String type);

    void setValue(Object value);

    void setAnyValue(Object[] values);

    void setAnyValue(Collection<?> values);

    void setBetweenValue(Object firstValue, Object lastValue);

    List<?> getValues();
}
