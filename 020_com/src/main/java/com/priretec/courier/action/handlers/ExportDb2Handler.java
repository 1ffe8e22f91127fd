/*
 * Exports the database to DB2 by running an ExportDbToDb2 work inside a progress dialog owned by
 * the window of the action's parent component. A ProcessResultCollector labelled with ERROR_TITLE
 * is attached before runWork starts, and its results are shown after runWork returns.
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

public class ExportDb2Handler
    extends Handler {

  final static String TITLE = "Экспорт базы в DB2";
  final static String ERROR_TITLE = "Ошибка экспорта";

  public ExportDb2Handler(IActionAccess _acc) {
    super(_acc);
  }

  @Override
	public void execute() {
    Window owner = UITools.getComponentOwner(acc.getParentComponent());
    // An owner that is not a Frame is cast to Dialog, so the owner must be one of the two.
    final ProgressDialog dlg = owner instanceof Frame
        ? new ProgressDialog( (Frame) owner, TITLE, TITLE) :
        new ProgressDialog( (Dialog) owner, TITLE, TITLE);

    ExportDbToDb2 exportDB = new ExportDbToDb2(acc, dlg);
    ProcessResultCollector resultCollector = new ProcessResultCollector(
        ERROR_TITLE);
    exportDB.addProcessListener(resultCollector);
    dlg.runWork(exportDB);
    resultCollector.showResults(acc);
  }

}
