/*
 * Gives an editor's owner window and a request to close its frame.
 */
package com.priretec.courier.action.docedit;

import java.awt.Window;

interface IDocEditCallback {

  Window getWindowOwner();

  boolean closeEditFrame();
}
