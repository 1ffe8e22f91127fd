/*
 * Russian resource bundle that maps the two MessagesKeys constants to the menu-loading stage title
 * and its error text.
 */
package com.priretec.courier.startup;

import java.util.ListResourceBundle;

public class Messages_ru extends ListResourceBundle {
	private Object[][] contents = {
		{MessagesKeys.MenuInit_Title, "Чтение файла с описанием меню"}, //$NON-NLS-1$
		{MessagesKeys.MenuInit_Error, "Ошибка чтения описания меню"}  //$NON-NLS-1$
	};
	
	/**
	 * Возвращает контесны (ключ-значение) ресурсов локализации
	 */
	@Override
	protected Object[][] getContents() {
		// Returns the field itself, not a copy.
		return contents;
	}
}
