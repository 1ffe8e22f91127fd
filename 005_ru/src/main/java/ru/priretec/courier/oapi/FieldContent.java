package ru.priretec.courier.oapi;

/**
 * Интерфейс элемента документа. Тип: поле.
 * 
 */
public interface FieldContent<T> extends Content<T> {
}
