/*
 * For trustor types "2" and "3", checks that the trustor organisation's name, INN, KPP, region
 * code and head's first and last names are all non-empty. Each empty field adds one line to a
 * single combined failure message, and any other DOV_TYPE passes without checks.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckDovProperty extends AbstractCheckProc {

	private int countMinAttach;
	private int countMaxAttach;
	
	public CheckDovProperty() {
		super("Проверка доверителя");
	}

	public void init(Element xnode) {		
		super.init(xnode);
	}
	
	public void checkDoc(DocContent dc) throws ECheckFailed {


		    StringBuffer mess = new StringBuffer();

			// Any DOV_TYPE value other than "2" or "3" leaves mess empty, so no failure is raised.
			if(dc.getField("DOV_TYPE").getValue().equals("2") || dc.getField("DOV_TYPE").getValue().equals("3")) {
		    	if(dc.getField("DOVID.NAME").getValue().length()==0)
		    		mess.append("   - Наименование организации / Наименование обособленного подразделения организации доверителя\n");
		    	if(dc.getField("DOVID.INN").getValue().length()==0)
		    		mess.append("   - ИНН организации доверителя\n");
		    	if(dc.getField("DOVID.KPP").getValue().length()==0)
		    		mess.append("   - КПП организации доверителя\n");
				if(dc.getField("DOVID.AD_REGCOD").getValue().length()==0)
		    		mess.append("   - Код региона организации доверителя\n");
				if(dc.getField("DOVID.FL_FIRSTNAME").getValue().length()==0)
					mess.append("   - Имя руководителя организации доверителя\n");
				if(dc.getField("DOVID.FL_LASTNAME").getValue().length()==0)
					mess.append("   - Фамилия руководителя организации доверителя\n");
		    }

			// If, for example, both INN and KPP are empty, the message carries both lines, so the
			// user sees every missing field at once.
			if(mess.length()>0)
				fail(dc, "Для выбранного типа доверителя д.б. заполнены поля:\n"+mess.toString());

	}
}
