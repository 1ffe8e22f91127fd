/*
 * Exception whose message is a fixed prefix followed by the given document type.
 */
package com.priretec.courier.format.legacy.exchange;

public class EStatDocumentPropertyUnknown extends Exception{
    private static final String MESSAGE = "В описании обработки документов не указана обработка типа документа ";
    public EStatDocumentPropertyUnknown(String docType){
        super(MESSAGE + docType);
    }
}
