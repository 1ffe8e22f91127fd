package ru.priretec.courier.oapi.impl.content;

import ru.priretec.courier.oapi.FieldContent;

/**
 * Содержимое Документа:<br>
 * Дополнительная информация о документе
 */
public class FieldContentImpl extends AbstractContent<String> implements FieldContent<String> {

    /**
     * конструктор
     */
    public FieldContentImpl() {
     
        // This fixed name is what getName returns for field content.
        super("FieldContent");
    }

}
