/*
 * Attribute content of a Document: string values stored by element name in the inherited hash map,
 * with getName returning AttributeContent.
 */
package ru.priretec.courier.oapi.impl.content;

import ru.priretec.courier.oapi.AttributeContent;

/**
 * Содержимое Документа:<br>
 * Атрибуты документа
 */
public class AttributeContentImpl extends AbstractContent<String> implements AttributeContent<String> {

    /**
     * конструктор
     */
    public AttributeContentImpl() {
     
        super("AttributeContent");
    }
}
