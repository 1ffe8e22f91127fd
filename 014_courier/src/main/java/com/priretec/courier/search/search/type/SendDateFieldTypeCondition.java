package com.priretec.courier.search.search.type;

/**
 * Класс, содержащий условие для фильтрации по дате отправки документа на соответствие {@link SearchCondition SearchConditions}, содержащим
 * значение из поля {@link SearchCondition#fieldType}, содержащим значение "SentDate"
 *  
 */
public class SendDateFieldTypeCondition extends SentPacketDateFieldTypeCondition{
    /**
     * Only sets the field type; the date binding and the table lookup are inherited.
     */
    public SendDateFieldTypeCondition() {
        super("SentDate");
    }
}
