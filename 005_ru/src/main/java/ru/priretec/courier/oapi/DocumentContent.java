package ru.priretec.courier.oapi;

/**
 * Интерфейс элемента документа. Тип: собственно документ.
 * 
 */
public interface DocumentContent<T> extends Content<T> {
}
