/*
 * Sets up the dependent-document table button for multiple rows and the PURCHPLANE document type,
 * labelled as a purchase plan.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.ui.MsgBox;

public class PurshPlanFromRequrementsList extends ButtonTableCreateDependentDoc {

  public PurshPlanFromRequrementsList() {
    super();
    isMultiRows = true;
    try{
    	setDocType(DocType.getType("PURCHPLANE"));
    }catch(EUnknownDocType exc){
    	MsgBox.showErrorMessage("Неправильный тип документа", exc);
    }
  }
  
  public String getLabel() {
    return "План закупок";
  }
  
}
