/*
 * Reads the ОКПО value from the report file of a document's first attachment. It passes that value
 * to StatUtils.checkOKPO together with the owner organization's system name, and fails the
 * document when the check does not succeed.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.StatUtils;
import com.priretec.courier.util.xml.ReportsXMLProperty;
import com.priretec.ui.MsgBox;

import java.io.File;

public class CheckOKPOfromAttach extends AbstractCheckProc {

	public CheckOKPOfromAttach() {
		super("Проверка значения ОКПО в файле на соответствие значению из справочника");
	}

	@Override
	public void checkDoc(final DocContent dc) throws ECheckFailed {
		boolean isCheck = false;
		String okpo = "";
		// Only the first attachment is examined; any others are ignored.
		final DocAttach docAttach = dc.getAttachList().get(0);
		try {
			final File file = StatUtils.getAttachDataFile(docAttach);
			okpo =  ReportsXMLProperty.getInstance(file).getItemInfo(ReportsXMLProperty.TITLT_ATTR_OKPO);
			isCheck = StatUtils.checkOKPO(okpo, dc.getOwnedDoc().getOrg().getSystemName());
		} catch (final Exception e) {
			// Any error shows a dialog and leaves isCheck false, so the document then fails,
			// quoting an empty okpo if reading stopped before it was set.
			MsgBox.showErrorMessage("Ошибка проверки ОКПО", e);
		}
		if (!isCheck)
			fail(dc, "КОД ОКПО("+okpo+") в файле не соответствует ОКПО организации");
	}
}
