package com.priretec.ui.xmlmenu.handlers;

import com.priretec.ui.action.IActionAccess;

import java.lang.reflect.Constructor;

import ru.priretec.clf.Log;

public abstract class Handler
{
	protected final static Log LOGGER = Log.getLogger(Handler.class.getName());

	protected final static String INFO_DESC = "Операция";
	
	protected IActionAccess acc;

	// По умолчанию обработчик инициализируем компонентом приложения.
	protected Handler(IActionAccess acc)
	{
		this.acc = acc;
	}

	/**
	 * For handlers that need no action access (menu settings and the like).
	 */
	protected Handler()
	{
	}

	public abstract void execute();
	
	/**
	 * Loads the class through the thread's context class loader and calls the constructor whose
	 * parameter types exactly match clss. Failures go to the caller.
	 */
	public static Handler getHandler(String path, Class<?>[] clss, Object[] args)
		throws Exception
	{
		ClassLoader classLoader =
		        Thread.currentThread().getContextClassLoader();
		
		Class<?> cls = Class.forName(path, true, classLoader);
		Constructor<?> ctr = cls.getDeclaredConstructor(clss);
		return (Handler)ctr.newInstance(args);
	}
}
