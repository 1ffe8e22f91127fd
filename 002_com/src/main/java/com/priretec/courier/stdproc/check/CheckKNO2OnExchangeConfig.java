/*
 * When ExchangeUtil.isMainOrg() is false, checks that the system name held in the configured
 * document field belongs to a known external organisation that is also in
 * ExchangeUtil.getMNSExtOrg(). A lookup error, an unknown name or an organisation outside that
 * list each fails the check against that field.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.ExchangeUtil;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

public class CheckKNO2OnExchangeConfig extends AbstractCheckProc {

	private String kno2 = "";
	public CheckKNO2OnExchangeConfig() {
		super("Проверка наличия инспекции в справочнике корреспондентов при выключенном режиме \"одно окно\"");
	}
	
	@Override
	public void init(Element xnode) {
		super.init(xnode);
		// The field attribute gives the name of the document field to read, not the system name
		// itself.
		kno2 = xnode.getAttribute("field");
	}
	
	@Override
	public void checkDoc(DocContent doc) throws ECheckFailed {
		if (!ExchangeUtil.isMainOrg()) {
			ExternalOrg mns = null;
			try {
				mns = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(doc.getField(kno2).getValue());
			} catch (SQLException e) {
				String msg = "Ошибка при выборке списка зарегистрированных инспекций\n Или номер инспекци не зарегистрирован как корреспондент.";
				Log.error(msg, e);
				fail(doc, kno2, msg);
			}
			if (mns == null) {
				String msg = "Инспекция не найдена в справочнике корреспондентов.";
				Log.error(msg);
				fail(doc, kno2, msg);
			}
			// Membership is decided by contains, so it depends on how ExternalOrg defines
			// equality.
			if (! ExchangeUtil.getMNSExtOrg().contains(mns)) {
				fail(doc, kno2, "Выбранная инспекция не зарегистрирована как корреспондент.");
			}
		}
	}

}
