package com.priretec.ui.xmlmenu.handlers;

import com.priretec.ui.action.IActionAccess;

public class StubHandler extends Handler
{
	// По умолчанию обработчик инициализируем компонентом приложения.
	public StubHandler(IActionAccess acc)
	{
		super(acc);
	}

	/**
	 * Does nothing; HandledAction falls back to it when the real handler cannot be created.
	 */
	public void execute() {}
}
