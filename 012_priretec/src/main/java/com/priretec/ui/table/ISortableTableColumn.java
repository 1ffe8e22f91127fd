package com.priretec.ui.table;

/**
 * Интерфейс, через который можно спросить, может ли
 * колонка таблицы продуцировать сортировку
 * 
 */
public interface ISortableTableColumn {
    /**
     * Устанавливает состояние сортировки
     * 
     * @param sortable boolean
     */
    void setSorting(boolean sortable);

    /**
     * Возвращает информацию о состоянии сортировки
     * 
     * @return boolean
     */
    boolean isSorting();
}
