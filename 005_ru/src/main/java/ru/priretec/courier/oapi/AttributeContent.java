package ru.priretec.courier.oapi;

/**
 * Интерфейс элемента документа. Тип: атрибут
 * 
 */
public interface AttributeContent<T> extends Content<T> {
}
