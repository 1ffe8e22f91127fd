/*
 * Sets the document number to 1 when a configured field holds one particular value. The names of
 * both fields come from the XML node passed to init.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import org.w3c.dom.Element;

/**
 * Заполнение номера документа значением 1
 */

public class SetNumber extends AbstractEditProc {

  public String field;
  public String numberField;

  public SetNumber() {
    super("Установка номера документа");
  }

  @Override
  public void init(Element xnode) {
    super.init(xnode);
    // field names the field to test, and numberField names the field that receives the number.
    this.field = xnode.getAttribute("field");
    this.numberField = xnode.getAttribute("numberField");

  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
    // Only this exact value writes "1". Any other value leaves the number field as it was.
    if (dc.getField(this.field).getValue().equals("Обновление")) {
        dc.getField(this.numberField).setValue("1");
    }
  }

}
