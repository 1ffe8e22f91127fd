/*
 * Runs the check group for the document's type over its content and throws ECheckFailed with the
 * result summary on failure; otherwise it marks the document checked.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.proc.check.ECheckFailed;

import java.io.FileNotFoundException;

public class CheckDoc extends DocProcess {

	public boolean execute(Doc doc) throws Exception {
		try{
			// A FileNotFoundException from this lookup or check is caught and ignored, so the
			// document is still marked checked.
			ProcessResult result = CheckGroup.getCheckGroup(doc.getType()).checkDoc(doc.getContent());
			if (!result.isSuccess()) throw new ECheckFailed(result.getResume());
		}
		catch(FileNotFoundException e){}
		doc.setChecked(true);
		return true;
	}
}
