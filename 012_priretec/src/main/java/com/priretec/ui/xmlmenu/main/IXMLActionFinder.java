package com.priretec.ui.xmlmenu.main;

/**
 * Looks up XML descriptions by name. ActionFactory returns null for names it does not know.
 */
public interface IXMLActionFinder {    

    /**
     * Находит описание действий в XML-файле
     * 
     * @param actionName имя действий
     * @return описание действий
     */
    XMLAction findXMLAction(String actionName);  
    
    /**
     * Находит описание групп действий в XML-файле
     * 
     * @param actionListName имя группы действий
     * @return описание группы действий
     */
    XMLActionList findXMLActionList(String actionListName);    
}
