/*
 * Edit procedure set up from the field, dest and destValue attributes of an XML element. When the
 * watched field holds exactly "Физическое лицо", invoke writes destValue into dest and locks it.
 * Any other value unlocks dest for editing.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import org.w3c.dom.Element;

public class ChangeAbonentType extends AbstractEditProc
{

  private String field;

  public String dest;

  public String destValue;

  public ChangeAbonentType() {
    super("Юридическое лицо/Физическое лицо");
  }

  public void init(Element xnode) {
    field = xnode.getAttribute("field");
    dest = xnode.getAttribute("dest");
    destValue = xnode.getAttribute("destValue");
  }

  @Override
  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
    
    String realValue = dc.getField(field).getValue();
    // Any other value, the empty string included, only re-enables dest and keeps whatever value it
    // already holds.
    if (!realValue.equals("Физическое лицо")) {
      acc.setEnabled(dest, true);
    }
    else {
      dc.getField(dest).setValue(destValue);
      acc.setEnabled(dest, false);
    }
  }

}
