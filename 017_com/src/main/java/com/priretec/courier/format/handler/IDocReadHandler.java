package com.priretec.courier.format.handler;

import com.priretec.courier.doc.Doc;

import java.util.List;

/**
 * Обработчик очередного прочитанного документа.
 */
public interface IDocReadHandler {
    /**
     * Данный метод вызывается при чтении документов.<br>
     * Для каждого прочитанного doc вызывается docReaded
     *
     * @param doc прочитанный документ
     */
    void docReaded (Doc doc) throws Exception;

    /**
     * Данный метод вызывается при неудачном чтении.
     *
     * @param doc           документ
     * @param causeMessages ошибки
     */
    void badDocReaded (Doc doc, java.util.List causeMessages) throws Exception;
}
