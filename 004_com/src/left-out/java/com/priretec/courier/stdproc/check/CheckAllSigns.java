/*
 * Checks that the document and every document linked to it carry all their signatures. The type
 * names of any that fall short are gathered into one message, which is passed to fail. The whole
 * check is skipped when the document belongs to the current session organisation. A linked
 * document of that organisation is never reported.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.link.LinkFactory;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.CheckDocAllSigns;

import ru.priretec.core.Log;

public class CheckAllSigns extends AbstractCheckProc {
	public void checkDoc(DocContent dc) throws ECheckFailed {
		Doc doc = dc.getOwnedDoc();
		boolean isAllSigned = false;
		StringBuffer str = new StringBuffer();
		if( doc.getOrg().equals(Session.getSession().getCurrentOrg()) )
			return;
		try {
			// A document counts as signed only when both CheckDocAllSigns and the document's own
			// isAllSigned return true.
			isAllSigned = new CheckDocAllSigns().execute(doc) && doc.isAllSigned();
			if( !isAllSigned )
				str.append("Недостаточно подписи под документом: ").append(doc.getType().getName()).append("\n");
			for(Link link: LinkFactory.getInstance().getLinks(doc)) {
				if( link == null )
					continue;
				Doc linkDoc = link.getLinkDoc();
				if( linkDoc == null )
					continue;
				isAllSigned = new CheckDocAllSigns().execute(linkDoc) && linkDoc.isAllSigned();
				if( !linkDoc.getOrg().equals(Session.getSession().getCurrentOrg()) && !isAllSigned )
					str.append("Недостаточно подписи под документом: ").append(linkDoc.getType().getName()).append("\n");
			}
		} catch(Exception e) {
			// Any exception from the signature checks or the link lookup is logged and rethrown as
			// ECheckFailed, so messages gathered so far are not reported.
			String msg = "Ошика проверки подписи";
			Log.error(msg,e);
			throw new ECheckFailed(msg);
		}
		if( str.length()!= 0 )
			fail(dc,str.toString());
	}
	public CheckAllSigns() {
		super("Проверка подписей у связанных документов");
	}
}
