package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.model.DocumentSource;

import java.io.OutputStream;

/**
 * Интерфейс для средства, поддерживающего документы переменного формата (VarSize) в формате LegacyExchange
 */
public interface IVarSizeFormat {
    
    /**
     * Чтение документа из источника данных
     * @param source
     * @param parentDoc документ, созданный по первой строке, который следует заполнить
     * @throws Exception
     */
    public void readDoc( DocumentSource source, Doc parentDoc ) throws Exception;

    /**
     * Writes the body after the first line, which the caller has already written. Implementations
     * are created by class name with a public no-argument constructor.
     */
    public void writeDoc( OutputStream os, Doc doc ) throws Exception;

}
