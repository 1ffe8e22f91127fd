package com.priretec.ui.table;

/**
 * Модель для заголовка строки в таблице {@link ExtendedTable},
 * всегда привязана к своей таблице
 */
public class TableRowModel { 
    /**
     * The table this model belongs to; set only in the constructor.
     */
    ExtendedTable table;
    
    TableRowModel(ExtendedTable table) {
        this.table = table;        
    }
}
