package com.priretec.courier.action.docedit;

import com.priretec.ui.StateableJDlg;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

/**
 *
 * An extension of the StateableJDLg that has a reference to an
 * IDocEditCallback instance that is notified on a close event of
 * the window. An EditFrame needs this callback to know when the
 * window has been successfully closed.
 */
public class ExtStateableJDialog extends StateableJDlg {
  private IDocEditCallback docEditCallback;

  /**
   * Factory method to create an ExtStateableJDialog
   * @param windowTitle The title of the Dialog
   * @param docEditCallback The callback receiver
   * @return The created StateableJDlg
   */
  static StateableJDlg create(String windowTitle,
      IDocEditCallback docEditCallback) {
    Window windowOwner = docEditCallback.getWindowOwner();

    // The owner comes from the callback, not from the caller.
    ExtStateableJDialog result = createDialog(windowOwner, docEditCallback);
    result.setTitle(windowTitle);
    result.setModal(true);

    // The close button does nothing by itself; closing is handled through closeWindow.
    result.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

    return result;
  }

  private static ExtStateableJDialog createDialog(Window windowOwner,
      IDocEditCallback docEditCallback) {
    ExtStateableJDialog result;

    if (windowOwner instanceof Dialog) {
      Dialog dialog = (Dialog)windowOwner;
      result = new ExtStateableJDialog(dialog, docEditCallback);
    } else {
      // Any owner that is not a Dialog is cast to Frame. A non-Frame owner fails here when
      // assertions are on, or with ClassCastException on the next line.
      assert (windowOwner instanceof java.awt.Frame);
      Frame frame = (Frame)windowOwner;
      result = new ExtStateableJDialog(frame, docEditCallback);
    }

    return result;
  }

  private ExtStateableJDialog(Dialog parent,
      IDocEditCallback docEditCallback) {
    super(parent);
    assert (docEditCallback != null);
    this.docEditCallback = docEditCallback;
  }

  private ExtStateableJDialog(Frame parent,
      IDocEditCallback docEditCallback) {
    super(parent);
    assert (docEditCallback != null);
    this.docEditCallback = docEditCallback;
  }

  public void closeWindow() {
    // The dialog is not disposed here; that is left to the callback.
    docEditCallback.closeEditFrame();
  }
}
