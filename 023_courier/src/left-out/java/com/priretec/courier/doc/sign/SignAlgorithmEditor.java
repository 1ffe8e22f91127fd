/*
 * Offers a choice among the sign algorithms that the session's sign manager lists at construction
 * time.
 */
package com.priretec.courier.doc.sign;

import com.priretec.beans.editors.SelectEditor;
import com.priretec.courier.app.Session;

public class SignAlgorithmEditor extends SelectEditor{
  
  public SignAlgorithmEditor() throws Exception {
    super(Session.getCoreManager().getSignManager().getSignAlgorithmList());
  }
}
