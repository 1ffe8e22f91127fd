package ru.priretec.courier.oapi;

/**
 * Интерфейс элемента документа. Тип: таблица.
 * 
 */
public interface TableContent<T> extends Content<T> {
}
