package ru.priretec.courier.oapi;

/**
 * Интерфейс элемента документа. Тип: приложение
 * 
 */
public interface AttachmentContent<T> extends Content<T> {
}
