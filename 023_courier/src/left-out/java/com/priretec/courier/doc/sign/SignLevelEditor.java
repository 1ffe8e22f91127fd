package com.priretec.courier.doc.sign;

import com.priretec.beans.editors.SelectEditor;
import com.priretec.courier.app.Session;

/**
 * Offers a choice among the sign levels that the session's sign manager returns at construction
 * time.
 */
public class SignLevelEditor extends SelectEditor{
  
  public SignLevelEditor() throws Exception{
    super(Session.getCoreManager().getSignManager().getSignLevelList());
  }

}
