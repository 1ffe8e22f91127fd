package com.priretec.courier.search.search;

import com.priretec.courier.filter.IComparator;

/**
 * Интерфейс объектов - панелей редактрирования параметров условий, задаваемых для
 * конкретных полей
 *
 */
public interface IConditionPanel
{
    public void read();
    /**
     * Declared to throw Exception, so callers must handle any save failure.
     */
    public void save(IComparator comparator) throws Exception;
}
