package com.priretec.courier.doc;

/**
 * Класс порождает исключения, связанные с попыткой изменить "запечатанный"
 * протокол.
 */
public class DocSealedException extends Exception {
    /**
     * Версия сериализации
     */
    private static final long serialVersionUID = 4179984038659799197L;

    /**
     * @param message сообщение
     * @param cause причина исключения
     */
    public DocSealedException(String message, Throwable cause) {
        // Keeps the cause so the underlying failure and its stack trace travel with this
        // exception.
        super(message, cause);
    }

    /**
     * @param message сообщение
     */
    public DocSealedException(String message) {
        super(message);
    }
}
