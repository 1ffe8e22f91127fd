/*
 * Contract for printing a document's content with a given job factory, job name, print form
 * variant and visibility flag.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.view.docview.form.DocPrintForm;

public interface DocContentPrinting {

	public boolean printDocContent(PrintDoc.PJobFactory pJobFactory, String jobName, DocPrintForm.Variant variant, DocContent docContent, boolean visible) throws Exception;

}
