/*
 * Checked exception whose message is a fixed prefix about an unhandled document type followed by
 * the given text.
 */
package com.priretec.courier.format.legacy.exchange;

public class StatDocumentPropertyUnknown extends Exception {
    private static final String MESSAGE = "В описании обработки документов не указана обработка типа документа ";

    public StatDocumentPropertyUnknown(String messagePar) {
        super(MESSAGE + messagePar);
    }
}
