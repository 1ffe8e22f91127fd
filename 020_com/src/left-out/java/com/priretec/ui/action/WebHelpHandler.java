/*
 * Opens the help page "help\index.html" under the working directory in whatever program Windows
 * associates with the file. It does this by running rundll32 with url.dll,FileProtocolHandler. The
 * URL is fixed when the handler is built, and launch errors are only printed.
 */
package com.priretec.ui.action;

import com.priretec.ui.xmlmenu.handlers.Handler;

import java.io.File;
import java.io.IOException;

/**
 *  Обработчик открытия справки.
 */
public class WebHelpHandler extends Handler
{
	final private static String WIN_PATH = "rundll32";
	final private static String WIN_FLAG = "url.dll,FileProtocolHandler";
	
	private final File wrkDir = new File(System.getProperty("user.dir"));
	final private String url = "file://"+wrkDir.toString()+"\\help\\index.html";
	/**
	 * Конструктор
	 * @param acc 
	 */
	public WebHelpHandler(IActionAccess acc) { super(acc); }
	

	/**
	 * Открытие справки в программе, связанной с html
	 * 
	 */
	public void execute() {
		String cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
