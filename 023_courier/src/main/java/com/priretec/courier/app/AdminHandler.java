/*
 * Keeps the old package's AdminHandler name usable; the constructor only forwards the action
 * access to the newer superclass.
 */
package com.priretec.courier.app;

import com.priretec.ui.action.IActionAccess;

/**
 * @deprecated
 * Instead use com.priretec.courier.admin.action.AdminHandler.
 */
@Deprecated
public class AdminHandler extends com.priretec.courier.admin.action.AdminHandler {

  public AdminHandler(IActionAccess acc) {
    super(acc);
  }
}
