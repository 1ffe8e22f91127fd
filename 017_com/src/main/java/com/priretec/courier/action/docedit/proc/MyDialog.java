package com.priretec.courier.action.docedit.proc;

import com.priretec.ui.OKCancelDlg;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Класс : MyDialog
 */
class MyDialog extends OKCancelDlg{

  /**
   * Создает диалоговое окно, владельцем которого является <b>dlgParent</b>.
   *
   * @param dlgParent владелец - диалоговое окно Dialog.
   * @param cmdSignature строка, передаваемая в OKCancelDlg.
   */
  public MyDialog(Dialog dlgParent, String cmdSignature){
    // Both constructors only pass their arguments to OKCancelDlg. The class adds no behaviour of
    // its own.
    super(dlgParent, cmdSignature);
  }

  /**
   * Создает диалоговое окно, владельцем которого является <b>dlgParent</b>.
   *
   * @param dlgParent владелец - окно Frame.
   * @param cmdSignature строка, передаваемая в OKCancelDlg.
   */
  public MyDialog(Frame dlgParent, String cmdSignature){
    super(dlgParent, cmdSignature);
  }

}
