/*
 * Resolves the exchange property for protocol-advice answer documents. The lookup uses only the
 * main property's document type, ignoring the passed document's type and orgTo.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;

import java.sql.SQLException;

public class StatFileFormatProtocolAdviceDoc extends StatFileFormatAnswerDoc
{
    @Override
    public StatDocumentProperty getStatDocumentProperty(Doc doc, String orgTo) throws SQLException
    {
        String exchangeType = doc.getField("EXCHANGE_TYPE").getValue();
        StatDocumentProperty statDocumentProperty = StatDocumentProperty.getInstanceByJEDocType(
                mainDocumentProp.getJEDocType());
        // When no property exists, an SQLException names the document type and the document's
        // EXCHANGE_TYPE value.
        if (statDocumentProperty == null)
        {
            throw new SQLException("Отсутствует запись в таблице StatDocProperty " + "для типа документа: " +
                                   mainDocumentProp.getJEDocType() + " и документооборота " + exchangeType);
        }
        return statDocumentProperty;
    }
}
