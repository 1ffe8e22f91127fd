/*
 * Supplies report actions with an error's description text and the throwable behind it.
 */
package com.priretec.ui.bugreport;

import com.priretec.ui.action.IActionAccess;

public interface IReportAccess
                            extends IActionAccess  {


    public String getDescription();

    public Throwable getCause();

}
