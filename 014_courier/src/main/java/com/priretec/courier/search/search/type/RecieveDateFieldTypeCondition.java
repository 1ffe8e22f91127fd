package com.priretec.courier.search.search.type;

/**
 * Класс, содержащий условие для фильтрации по дате приема документа на соответствие {@link SearchCondition SearchConditions}, содержащим
 * значение из поля {@link SearchCondition#fieldType}, содержащим значение "RecieveDate"
 *  
 */
public class RecieveDateFieldTypeCondition extends SentPacketDateFieldTypeCondition{
    /**
     * Only sets the field type; the date binding and the table lookup are inherited.
     */
    public RecieveDateFieldTypeCondition() {
        super("RecieveDate");
    }
}
