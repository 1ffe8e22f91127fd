/*
 * Holds the message keys used by the courier view, grouped by the panel or view that shows them.
 * Each key is a string made of a component name, a dot and a message name. Messages_ru maps every
 * key to its Russian text, and the comment above each constant repeats that text.
 */
package com.priretec.courier.view;

/**
 * Список всех ключей сообщений
 */
public interface MessagesKeys {

    /**
     * Статус документа запрещает изменение адресата
     */
    public final static String AddrPanel_ERR_MOVESTATE = "AddrPanel.ERR_MOVESTATE";
    /**
     * Выбор адресатов документа
     */
    public final static String AddrPanel_DocPropertyDlg = "AddrPanel.DocPropertyDlg";
    /**
     * Ошибка установки адресатов!
     */
    public final static String AddrPanel_ERR_SET = "AddrPanel.ERR_SET";

    /**
     * Выбрать
     */
    public final static String AddrPanel_EditAction_IANAME = "AddrPanel_EditAction.IANAME";
    /**
     * Выбрать адресатов документа
     */
    public final static String AddrPanel_EditAction_IATOOLTIP = "AddrPanel_EditAction.IATOOLTIP";
    /**
     * Ошибки при выборе адресатов
     */
    public final static String AddrPanel_EditAction_ERR = "AddrPanel_EditAction.ERR";
    /**
     * Key for the title of the addressee choice; Messages_ru maps it to the Russian for "Choose
     * addressees".
     */
    public final static String AddrPanel_EditAction_TITLE = "AddrPanel_EditAction.TITLE";

    /**
     * Документ
     */
    public final static String DocView_documentTab = "DocView.documentTab";
    /**
     * Вложения
     */
    public final static String DocView_attachTab = "DocView.attachTab";
    /**
     * Связи
     */
    public final static String DocView_linkTab = "DocView.linkTab";
    /**
     * Подписи
     */
    public final static String DocView_signTab = "DocView.signTab";
    /**
     * Атрибуты
     */
    public final static String DocView_attributesTab = "DocView.attributesTab";
    /**
     * Адресаты
     */
    public final static String DocView_correspondentsTab = "DocView.correspondentsTab";

}
