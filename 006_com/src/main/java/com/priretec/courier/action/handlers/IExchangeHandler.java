/*
 * The handler receives its IActionAccess through a setter and runs through a no-argument execute.
 */
package com.priretec.courier.action.handlers;

import com.priretec.ui.action.IActionAccess;

public interface IExchangeHandler {
    public void setActionAccess(IActionAccess acc);
    public void execute();
}
