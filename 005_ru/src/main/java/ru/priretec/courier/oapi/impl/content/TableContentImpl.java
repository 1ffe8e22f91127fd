/*
 * Table content of a Document, storing string values under element names; getName reports
 * TableContent.
 */
package ru.priretec.courier.oapi.impl.content;

import ru.priretec.courier.oapi.TableContent;

/**
 * Содержимое Документа:<br>
 * Таблицы
 */
public class TableContentImpl extends AbstractContent<String> implements TableContent<String> {

    /**
     * конструктор
     */
    public TableContentImpl() {
     
        super("TableContent");
    }

}
