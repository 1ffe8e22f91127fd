/*
 * For each selected document, EGRIP and EGRUL documents are exported to a temporary XML file,
 * shown as HTML and then deleted, while for any other document every attachment is opened in turn.
 * Attachment failures are collected as ProcessResult entries and reported together at the end.
 * Errors from the EGRIP/EGRUL path are shown at once in message boxes and are not part of that
 * report.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.attach.OpenAttachProcessor;
import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.courier.format.EUnknownDocFormat;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.view.ViewXMLToHTML;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.EDBException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class OpenAttachActionEGRUL
        extends OpenAttachActionBase
{

	@Override
	public void execute(IActionAccess acc, IProgressIndicator pi)
	{

		// Only attachment-open failures go here, so the final report lists nothing from openDoc.
		List<ProcessResult> docsProcessResult = new ArrayList<>(1);

		IMultiDocActionAccess dacc = (IMultiDocActionAccess) acc;
		List<Doc> docList = dacc.getSelectedDocs();

		if (docList.isEmpty())
		{
			return;
		}

		// The folder of the first selected document is used when reporting results for all of
		// them.
		Folder folder = (docList.get(0)).getFolder();

		for (Doc doc : docList)
		{
			if (!doc.getType().getSystemName().equals("EGRIP") && !doc.getType().getSystemName().equals("EGRUL"))
			{
				List<DocAttach> docAttaches = doc.getContent().getAttachList();
				for (DocAttach docAttach : docAttaches)
				{
					try
					{
						OpenAttachProcessor openAttachProcessor = new OpenAttachProcessor();
						openAttachProcessor.open(acc, docAttach.getData());
					}
					catch (Exception e)
					{
						// A failing attachment is recorded and the loop goes on with the next
						// attachment and document.
						docsProcessResult.add(new ProcessResult(doc, e, "Ошибка открытия вложения"));
					}
				}
			}
			else
			{
				openDoc(doc);
			}
		}

		HandlerUtils.showProcessResult(folder, acc, docsProcessResult);
	}

	/**
	 * Wraps the document in a one-element list, writes it with the exchange format found by name
	 * into a fixed relative file, and opens that file with ViewXMLToHTML using the document's type
	 * system name. Any failure is shown in a message box rather than thrown.
	 */
	public void openDoc(Doc doc)
	{
		List docs = new ArrayList();
		docs.add(doc);
		// The path is relative, so it resolves against the working directory, and getFullPath
		// removes any file left there by an earlier call.
		File fullPath = getFullPath("Nalog\\XSL\\EGRULRequest.xml");
		DBExchangeFormat dbef = null;
		List format;
		try
		{
			format = Session.getCoreManager().getExchangeManager().getDBExchangeFormatList();
		}
		catch (EDBException e)
		{
			MsgBox.showErrorMessage("", e);
			return;
		}
		// If several formats share the name, the last match is kept; with no match dbef stays
		// null.
		for (Object aFormat : format)
		{
			DBExchangeFormat dbe = (DBExchangeFormat) aFormat;
			if (dbe.getName().equals("Комита-Курьер XML (подокументно)"))
			{
				dbef = dbe;
			}
		}
		OutputStream os = null;
		try
		{
			try
			{
				os = new FileOutputStream(fullPath);
				IDocFileFormat writer = dbef.getExchangeFormat().getFileFormat();
				writer.write(os, docs, doc.getOrg());
			}
			catch (EUnknownDocFormat eUnknownDocFormat)
			{
				MsgBox.showErrorMessage("", eUnknownDocFormat);
			}
			catch (Exception e)
			{
				MsgBox.showErrorMessage("", e);
				e.printStackTrace();
			}
			finally
			{
				// The stream is closed even when writing fails; an IOException from close is
				// caught by the outer catch.
				if (null != os)
				{
					os.close();
				}
			}
		}
		catch (IOException e)
		{
			MsgBox.showErrorMessage("", e);
		}

		// The view is attempted even if the export above failed.
		try {
			ViewXMLToHTML viewXml = new ViewXMLToHTML(fullPath, doc.getType().getSystemName());
			viewXml.execute();
		} catch (Exception e) {
			MsgBox.showErrorMessage("", e);
		}
		// The temporary XML is removed once the view has returned or its error has been shown.
		fullPath.delete();
	}

	/**
	 * Deletes any existing file at the path and returns a fresh File for it; the file itself is
	 * not created here.
	 */
	private File getFullPath(String _path) {
		if (new File(_path).exists()) {
			new File(_path).delete();
		}
		return new File(_path);
	}
}
