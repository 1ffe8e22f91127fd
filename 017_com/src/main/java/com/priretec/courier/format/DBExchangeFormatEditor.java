package com.priretec.courier.format;

import com.priretec.beans.editors.SelectEditor;

/**
 * Редактор для интерактивного выбора формата файлов обмена
 */
public class DBExchangeFormatEditor extends SelectEditor
{
    public DBExchangeFormatEditor() throws Exception
    {
        // Reads the format list from the database on every construction; query errors propagate.
        super(DBExchangeFormat.getDBExchangeFormatList());
    }
}
