/*
 * Exception raised when no PFRDocProperty row describes a document type; its message is a fixed
 * Russian text followed by that type.
 */
package com.priretec.courier.format.legacy.exchange;

public class EPFRDocumentPropertyUnknown extends Exception {
    private static final String MESSAGE = "В описании обработки документов не указана обработка типа документа ";

    public EPFRDocumentPropertyUnknown(String docType) {
        super(new StringBuffer().append(MESSAGE).append(docType).toString());
    }
}
