package com.priretec.courier.format;

import com.priretec.beans.editors.SelectEditor;

/**
 * Редактор для интерактивного выбора формата шифрования документов
 */
public class CryptoFormatEditor extends SelectEditor
{
    public CryptoFormatEditor() throws Exception
    {
        // Reads the format list from the database on every construction; query errors propagate.
        super(CryptoFormat.getCryptoFormatList());
    }
}
