package ru.priretec.courier.oapi;

/**
 * Интерфейс элемента документа. Тип: ссылка.
 * 
 */
public interface LinkContent<T> extends Content<T> {
}
