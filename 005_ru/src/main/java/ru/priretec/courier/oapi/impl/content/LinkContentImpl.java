/*
 * Link content of a Document: each element name maps to a Link object in the inherited hash map,
 * reported as LinkContent.
 */
package ru.priretec.courier.oapi.impl.content;

import com.priretec.courier.doc.link.Link;

import ru.priretec.courier.oapi.LinkContent;

/**
 * Содержимое Документа:<br>
 * Ссылки на документы
 */
public class LinkContentImpl extends AbstractContent<Link> implements LinkContent<Link> {

    /**
     * конструктор
     */
    public LinkContentImpl() {
     
        super("LinkContent");
    }

}
