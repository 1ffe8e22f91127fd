/*
 * Adds registered insurers to the correspondents by running the AddInsurers work inside a progress
 * dialog whose title and message are both TITLE. The ProcessResultCollector, labelled with
 * ERROR_TITLE, is registered as a listener before runWork, so it receives events from the start of
 * the work. showResults runs only after runWork returns.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

public class AddInsurersHandler
    extends Handler {

  static final String TITLE = "Добавление зарегистрированных cтрахователей в корреспонденты";
  static final String ERROR_TITLE = "Ошибка";

  public AddInsurersHandler(IActionAccess _acc) {
    super(_acc);
  }

  public void execute() {
    Window owner = UITools.getComponentOwner(acc.getParentComponent());
    ProgressDialog dlg = owner instanceof Frame
        ? new ProgressDialog( (Frame) owner, TITLE, TITLE) :
        new ProgressDialog( (Dialog) owner, TITLE, TITLE);
    AddInsurers exportDB = new AddInsurers(acc, dlg);
    ProcessResultCollector resultCollector = new ProcessResultCollector(
        ERROR_TITLE);
    exportDB.addProcessListener(resultCollector);
    dlg.runWork(exportDB);
    resultCollector.showResults(acc);
  }
}
