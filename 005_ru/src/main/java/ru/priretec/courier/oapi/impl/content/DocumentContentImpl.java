/*
 * Source-document content of a Document: string values keyed by element name in the inherited hash
 * map, reported as DocumentContent.
 */
package ru.priretec.courier.oapi.impl.content;

import ru.priretec.courier.oapi.DocumentContent;

/**
 * Содержимое Документа:<br>
 * Исходный документ
 */
public class DocumentContentImpl extends AbstractContent<String> implements DocumentContent<String> {

    /**
     * конструктор
     */
    public DocumentContentImpl() {
     
        super("DocumentContent");
    }

}
