package com.priretec.ui.xmlmenu.main;

import com.priretec.ui.action.ActionList;

import javax.swing.Action;

/**
 * Интерфейс для поиска активных действий и одиночных и множественных
 * 
 * 
 */
public interface IActionFinder {   

    /**
     * Метод для поиска активных действий
     * 
     * @param actionName имя активного действия, которое надо отыскать
     * @return найденное активное действие
     */
    Action findAction(String actionName);

    /**
     * Метод для поиска множественных активных действий
     * 
     * @param actionListName имя множественных активных действий, которое надо
     *            отыскать
     * @return найденное множественное активное действие
     */
    ActionList findActionList(String actionListName);
}
