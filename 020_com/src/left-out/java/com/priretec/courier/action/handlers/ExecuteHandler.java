package com.priretec.courier.action.handlers;

import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.io.IOException;

public class ExecuteHandler
    extends Handler {
  public ExecuteHandler() {
  }

  public ExecuteHandler(IActionAccess acc) {
    super(acc);
  }

  public void execute() {
    String path = System.getProperty("user.dir") ;
    // The backslash separators only form a valid path on Windows. An IOException from exec is
    // shown in an error message.
    path += "\\Exe\\msvc.exe" ;
    Runtime r = Runtime.getRuntime() ;
    try {
      r.exec(new String[] { path }) ;
    }
    catch(IOException ee){ MsgBox.showErrorMessage("Ошибка запуска", ee); }
  }
}
