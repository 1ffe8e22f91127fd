package com.priretec.courier.startup;

/**
 * Константы ключей доступа к ресурсам.
 */
public interface MessagesKeys {
	
	// Описание процесса
	String MenuInit_Title = "MenuInit.Title"; //$NON-NLS-1$
	/**
	 * Each value must stay identical to the string keys used in Messages_ru and in MenuInit.
	 */
	String	MenuInit_Error = "MenuInit.Error"; //$NON-NLS-1$
}
