package com.priretec.ui.action;

/**
 * Интерфейс для скоростной клавиатуры.
 *
 */
public interface IHotKeyAction
{
	/**
	 * Код клавиши (KeyEvent) для скоростной клавиатуры.
	 * @return  java.awt.event.KeyEvent
	 */
	public int keyCode();

	/**
	 * Уникальное имя Action-объекта.
	 */
	public String actionName();
}
