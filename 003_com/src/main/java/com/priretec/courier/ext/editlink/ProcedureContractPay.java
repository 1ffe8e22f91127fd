/*
 * Spreads actual contract payments over a procedures plan by passing the XML configuration and
 * each invocation to a ContractPayToPlan instance.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.model.plan.ContractPayToPlan;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import org.w3c.dom.Element;

public class ProcedureContractPay  extends AbstractEditProc  {
		
		
		  public ProcedureContractPay() {
	    super("Расписать фактические платежи контрактов в плане процедур");
	  }

	  private ContractPayToPlan factory = new ContractPayToPlan();


	 public void init(Element xnode) {
		    super.init(xnode);
		    factory.init(xnode);
	  }
	  
	  public void invoke(IEditActionAccess acc, DocContent doc, String fieldName) {
		    // Any failure is logged with its stack trace and shown to the user; nothing the
		    // delegate already changed is undone here.
		    try {
		      factory.invoke(acc, doc);
		    }
		    catch (Exception e) {
		      Msg.logStackTrace(e);
		      MsgBox.showErrorMessage("Ошибка росписи фактических платежей контрактов в плане процедур", e);
		    }
		  }
		}
