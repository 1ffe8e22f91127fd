/*
 * Russian resource bundle for the courier view, pairing each MessagesKeys constant with its
 * display text.
 */
package com.priretec.courier.view;

import java.util.ListResourceBundle;

public class Messages_ru extends ListResourceBundle {
	/**
	 * Every key in MessagesKeys needs a row here; a key without one makes getString on this bundle
	 * throw MissingResourceException. The trailing comma after the last row is allowed by Java
	 * array initializers.
	 */
	private Object[][] contents = { 
            {MessagesKeys.AddrPanel_ERR_MOVESTATE, "Статус документа запрещает изменение адресата"},
            {MessagesKeys.AddrPanel_DocPropertyDlg,"Выбор адресатов документа"},
            {MessagesKeys.AddrPanel_ERR_SET, "Ошибка установки адресатов!"},
	        
            {MessagesKeys.AddrPanel_EditAction_IANAME, "Выбрать"},
            {MessagesKeys.AddrPanel_EditAction_IATOOLTIP, "Выбрать адресатов документа"},
            {MessagesKeys.AddrPanel_EditAction_ERR, "Ошибки при выборе адресатов"},
            {MessagesKeys.AddrPanel_EditAction_TITLE, "Выбор адресатов"},

            {MessagesKeys.DocView_documentTab, "Документ"},
            {MessagesKeys.DocView_attachTab, "Вложения"},
            {MessagesKeys.DocView_linkTab, "Связи"},
            {MessagesKeys.DocView_signTab, "Подписи"},
            {MessagesKeys.DocView_attributesTab, "Атрибуты"},
            {MessagesKeys.DocView_correspondentsTab, "Адресаты"},
	        
	        
	};

	@Override
	protected Object[][] getContents() {
		// The array itself is returned; ListResourceBundle reads it when it builds its lookup
		// table.
		return contents;
	}
}
