/*
 * Property editor that offers every SignLevel record as a choice, loaded once when it is
 * constructed.
 */
package com.priretec.courier.doc.sign;

import com.priretec.beans.editors.SelectEditor;

public class SignLevelEditor extends SelectEditor {

  public SignLevelEditor() throws Exception {
    super(SignLevel.getSignLevelList());
  }
}
