package com.priretec.courier.action.handlers;

import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.io.IOException;

public class ExecuteHandler extends Handler {
    public ExecuteHandler(IActionAccess access) {
        super(access);
    }
    public void execute()  {
    	String path = System.getProperty("user.dir"); //корневой каталог, откуда все запускается 
    	path = path+"\\Exe\\msvc.exe";   	
		Runtime r  = Runtime.getRuntime();
		try {
			// exec starts the process and returns without waiting for it.
			r.exec(new String[] { path });
		} catch (IOException e) {
			MsgBox.showErrorMessage("Ошибка запуска", e);
		}
    }
}
