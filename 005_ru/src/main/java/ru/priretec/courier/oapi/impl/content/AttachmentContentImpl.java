/*
 * Attachment content of a Document: each element name maps to a File in the inherited hash map,
 * and reusing a name replaces the file.
 */
package ru.priretec.courier.oapi.impl.content;

import java.io.File;

import ru.priretec.courier.oapi.AttachmentContent;

/**
 * Содержимое Документа:<br>
 * Вложения
 */
public class AttachmentContentImpl extends AbstractContent<File> implements AttachmentContent<File> {

    /**
     * конструктор
     */
    public AttachmentContentImpl() {
     
        super("AttachmentContent");
    }

}
