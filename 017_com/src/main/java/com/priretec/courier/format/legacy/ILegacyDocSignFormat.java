package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;

/**
 * Интерфейс для средства, поддерживающего форматы документов и их сигнатур для формата LegacyExchange
 */
public interface ILegacyDocSignFormat {
    
    /**
     * Формирование первой строки документа
     * @param doc
     * @return
     * @throws Exception
     */
    public String getFirstLine( Doc doc ) throws Exception;

    /**
     * Формирование содержимого документа
     * @param doc
     * @param originalFirstLine оригинальная первая стрка, если таковая имеется
     * @return
     * @throws Exception
     */
    public byte[] getDocContent( Doc doc, String originalFirstLine ) throws Exception;
    
}
