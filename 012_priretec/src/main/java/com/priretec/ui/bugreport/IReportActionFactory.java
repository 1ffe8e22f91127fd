/*
 * Builds the list of actions offered for one error report.
 */
package com.priretec.ui.bugreport;

import com.priretec.ui.action.ActionList;

public interface IReportActionFactory {

    public ActionList createActionList(IReportAccess acc);

}
