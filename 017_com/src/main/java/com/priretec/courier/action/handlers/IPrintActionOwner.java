package com.priretec.courier.action.handlers;

import javax.swing.Action;

/**
 * Просмотрщики документов, реализующие данный интерфейс могут предоставлять
 * действие для печати документов  
 */
public interface IPrintActionOwner {
    /**
     * Возвращает обрабатываемое документом действие для печати документа 
     */
    Action getPrintAction();
}
