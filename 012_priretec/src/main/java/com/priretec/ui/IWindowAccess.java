package com.priretec.ui;

import com.priretec.ui.action.IActionAccess;

/**
 * A window capable to close itself and provide the action collection.
 */
public interface IWindowAccess extends IActionAccess {

   /**
    * Close the owner window normally.
    */
   void closeWindow();
}
