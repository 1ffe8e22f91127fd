package com.priretec.courier.ext.tools.script.function;

import com.priretec.courier.ext.model.ModelSetting;

/**
* Функция возвращает данные настройки по ключу
* 
*/
public class Modelsetting extends Function
{
	/**
	 * Инициализация
	 * 
	 * @param text ключ настройки
	 * 
	 */
	public void init(CharSequence text)
	{
		// The text is used verbatim as the setting key; the result goes into the inherited value.
		value = ModelSetting.getValue(text.toString());
	}
}
