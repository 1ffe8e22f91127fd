/*
 * Runs the parent check on a document and then on each linked document whose type
 * PensUtil.isExistSubTypeDoc accepts. It joins every message and fails once at the end if any run
 * set the error flag.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.check.ECheckFailed;

import ru.priretec.pens.PensUtil;

/**
 * Проверка документа и связанных с ним документов с помощью CheckPSN.EXE
 * 
 */
public class CheckPSNLink extends CheckPSN {

	/**
	 * конструктор
	 */
	public CheckPSNLink() {
		super("Проверка документа и связанных с ним документов с помощью CheckPSN.EXE");
	}

	@Override
	public void checkDoc(DocContent dc) throws ECheckFailed {
		StringBuffer sb = new StringBuffer();
		boolean viewErr = false;

		try {
			super.checkDoc(dc);
		} finally {
			sb.append(getErrMessage());
		}
		// isViewErr reflects only the last attachment the parent checked.
		viewErr = super.isViewErr();

		// просмотр связанных
		for (Link link : dc.getLinkList()) {
			Doc doc = null;
			try {
				doc = link.getLinkDoc();
			} catch (Exception ex) {
				fail(dc, ex.getMessage());
			}
			if (doc == null || !PensUtil.isExistSubTypeDoc(doc.getType().getSystemName())) {
				continue;
			}
			try {
				super.checkDoc(doc.getContent());
			} finally {
				sb.append("\n\n").append(getErrMessage());

				// Once set, the flag stays true, so a later clean linked document cannot clear an
				// earlier error.
				if (!viewErr) {
					viewErr = super.isViewErr();
				}
			}
		}

		if (viewErr) {
			fail(dc, sb.toString());
		}

	}
}
