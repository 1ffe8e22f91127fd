/*
 * Checks that every attachment whose Type parameter is Письмо has the configured file name. That
 * name is Письмо.txt unless the attachFileName attribute overrides it.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Iterator;

import org.w3c.dom.Element;

/*
 * Проверка имени файла у вложений типа «Письмо»
 */

public class CheckAttachFileName extends AbstractCheckProc {

	private String attachFileName ="Письмо.txt"; 

	public CheckAttachFileName() {
		super("Проверка имени файла вложения");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		String buff = xnode.getAttribute("attachFileName");
		// An empty or absent attribute keeps the default name.
		if( buff != null && buff.length() > 0 )
			attachFileName = buff;
	}

	public void checkDoc(DocContent dc) throws ECheckFailed {
		Iterator<DocAttach> iter = dc.getAttaches().iterator();
		while (iter.hasNext()) {
			DocAttach attach = iter.next();

			// Null attachments are skipped. The comparison is exact and case-sensitive, so
			// письмо.txt fails against the default, and fail is called once for each offending
			// attachment.
			if ((attach != null)
					&& attach.getData().getTextParam(AttachParams.Type).equals("Письмо")
					&& !attach.getData().getTextParam(AttachParams.FileName).equals(attachFileName))
				fail(dc, "Неверное имя файла во вложении!");
		}
	}

}
