/*
 * Runs the check group for the document's type and, if the check fails, writes every error and
 * then every warning into the remark's Remark table, one row per non-empty line in column
 * T_R_Name, and attaches the check resume as a text file. The overloads form a chain: document,
 * check result, single message, single row. A non-negative row limit stops row output once it is
 * reached and adds one notice row, while the attachment is still added whenever the resume is
 * non-empty.
 */
package com.priretec.courier.ext.tools;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.ext.impl.DocumentImpl;
import com.priretec.courier.ext.oapi.Attach;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.process.DocCheckResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

public class FillRemarkByCheck 
{
	public FillRemarkByCheck()
	{
		
	}
	
	/**
	 * A limit of -1 turns off the row cap, because every limit test applies only to non-negative
	 * values.
	 */
	public void addCheckResult(Document checkDocument, Document remark) throws Exception {
		addCheckResult(checkDocument, remark, -1);
	}

	public void addCheckResult(Document checkDocument, Document remark, int limitRows) throws Exception
	{
		// The cast requires checkDocument to be a DocumentImpl; any other implementation fails
		// with ClassCastException.
		Doc doc = ((DocumentImpl) checkDocument).getWrappedDoc();
		try
		{
			// A FileNotFoundException thrown by the check or while adding rows ends the call with
			// no further output; rows already added remain, and other exceptions propagate.
			DocCheckResult result = CheckGroup.getCheckGroup(doc.getType()).checkDoc(doc.getContent());
			if (!result.isSuccess()) {
				addCheckResult(remark, result, limitRows);
				addCheckResultAttach(remark, result);
			}
		} catch (FileNotFoundException ex) {
		}	
	}

	private void addCheckResult(Document remark, DocCheckResult result, int limitRows) throws Exception
	{
		for (int i = 0; i < result.getErrorCount(); i++)
		{
			String text = result.getError(i).toString();
			// A false return means the row limit was hit; the warning loop still runs, but its
			// first line stops at once because the table is already past the limit.
			if (!addCheckResult(remark, text, limitRows)) {
				break;
			}
		}
		for (int i = 0; i < result.getWarningCount(); i++)
		{
			String text = result.getWarning(i).toString();
			if (!addCheckResult(remark, text, limitRows)) {
				break;
			}
		}
	}
	
	private boolean addCheckResult(Document remark, String text, int limitRows) throws Exception
	{
		StringTokenizer st = new StringTokenizer(text, "\n\r");
		Table table = remark.getTable("Remark");
		boolean result = true; 
		// New rows go after the existing ones, so the limit also counts rows already in the table.
		int rowIndex = table.getCountRows();
		while (result && st.hasMoreTokens())
		{
			String subString = st.nextToken();
			// Example with limitRows 2 and an empty table: lines go to rows 0, 1 and 2; at row 2
			// the index equals the limit, so the notice goes to row 3 and the method returns
			// false.
			if (limitRows >= 0 && limitRows < rowIndex)
			{
				result = false;
			}
			else
			{
				addCheckResult(table, rowIndex, subString);
				if (limitRows == rowIndex)
				{
					rowIndex++;
					addCheckResult(table, rowIndex, "Очень много ошибок. Смотрите вложение.");
					result = false;
				}
			}
			rowIndex++;
		}
		return result;
	}
	
	private void addCheckResult(Table table, int rowIndex, String subString) throws Exception
	{
		table.addRow(rowIndex);
		table.cell("T_R_Name", rowIndex).setStringValue(subString);
	}

	private void addCheckResultAttach(Document remark, DocCheckResult result) throws Exception
	{
		String text = result.getResume();
		if (text.length() > 0)
		{
			final String name = "Результат проверок";
			// The file is created in the working directory under a fixed name, so each call
			// overwrites the previous one.
			File file = new File(name + ".txt");
			try
			{
				BufferedWriter writer = new BufferedWriter(new FileWriter(file));
				try
				{
					// StringTokenizer drops empty tokens, so blank lines and CR/LF pairs collapse,
					// and each non-empty line is written with the platform line separator.
					StringTokenizer st = new StringTokenizer(text, "\n\r");
					while (st.hasMoreTokens())
					{
						writer.write(st.nextToken());
						writer.newLine();
					}
					writer.flush();
				}
				finally
				{
					writer.close();
				}
			}
			catch (IOException e)
			{
				// On a write error the partial file is removed, and the exists check below then
				// skips the attachment.
				file.delete();
			}
			if (file.exists())
			{
				Attach attach = remark.getContent().getAttaches().createAttach("BinaryFile", file, true);
				attach.setProperty(AttachParams.FileName.name(), file.getName());
				attach.setProperty(AttachParams.Comment.name(), name);
				remark.getContent().getAttaches().add(attach);
			}
		}
	}
}
