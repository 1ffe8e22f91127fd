package com.priretec.ui.xmlmenu.main;

/**
 * Описание меню: "быстрая" клавиша, набор действий, стиль, подсказка;
 * дочерние элементы - вложенные меню, группы и разделители.
 */
public class XMLMenu extends XMLMenuElement {
    /** "Быстрая" клавиша (первый символ) */
    private String mnemonic;
    /** Наименование набора действий меню */
    private String actionListName;
    /** Имя стиля меню */
    private String styleName;
    /** Подсказка */
    private String tooltip;

    public XMLMenu(String id, String label) {
        super(id, label);
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    public String getActionListName() {
        return actionListName;
    }

    public void setActionListName(String actionListName) {
        this.actionListName = actionListName;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public XMLMenu getClone() {
        return (XMLMenu) super.getClone();
    }
}
