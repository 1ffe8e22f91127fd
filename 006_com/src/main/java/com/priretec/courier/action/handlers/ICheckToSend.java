/*
 * Implementations return one boolean for the whole list, with an AWT component passed alongside.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.Doc;

import java.awt.Component;
import java.util.List;

/**
 * Интерфейс проверки документов перед отправкой
*/

public interface ICheckToSend {
    boolean check(List<Doc> docs, Component parent);
}
