package com.priretec.courier.format;

import com.priretec.beans.editors.SelectEditor;

/**
 * Редактор для интерактивного выбора соглашений о форматах файлов
 */
public class ExchangeAgreementEditor extends SelectEditor
{
    public ExchangeAgreementEditor() throws Exception
    {
        // Reads the agreement list from the database on every construction; query errors
        // propagate.
        super(ExchangeAgreement.getExchangeAgreementList());
    }
}
