/*
 * Marks an action read from a MultiAction element by reporting its own action type.
 */
package com.priretec.ui.xmlmenu.main;

/**
 * Описание действия типа MultiAction
 */
public class XMLMultiAction extends XMLAction {

    public XMLMultiAction(String id, String label) {
        super(id, label);
    }

    protected String getActionType() {
        return "MultiAction";
    }
}
