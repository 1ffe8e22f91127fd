/*
 * Turns the PRICH text into a letter attachment. The text goes to a temporary file, the first
 * existing attachment is dropped, and a new attachment of type attachType takes its place. Nothing
 * happens when PRICH is absent or empty, and failures are only logged, with no dialog.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.util.StatUtils;
import com.priretec.util.Msg;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * Класс для процедуры формирования вложения "Письмо".
 * Создаёт внутри вложения файл txt.
 * Исходная строка, из которой формируется файл, берётся из поля "PRICH".
 */

public class StatCreateTextDoc extends AbstractEditProc
{	
	private final static String attachType = "Statписьмо";
	public final static String ATTR_SUBJECT_MAIL = "Тема письма: ";
	public final static String ATTR_CATEGORY_MAIL = "Категория письма: ";
	public final static String ATTR_SUBJECT_FIELD = "TEXTSUBJECT";
	public final static String ATTR_CATEGORY_FIELD = "TEXTCATEGORY";
	public final static String ATTR_PRICH_FIELD = "PRICH";
	//***********************************************************************************************
	
	public StatCreateTextDoc() 
	{
		super("Формирование вложения Письмо");
	}
	//-------------------------------------------------------------------------------------------
	public void invoke(IEditActionAccess acc,DocContent docContent,String fieldName)
	{
		try 
		{
			// A value of only spaces passes this check and is written as is, because it is not
			// trimmed.
			if(!docContent.getFields().have(ATTR_PRICH_FIELD) || (docContent.getField(ATTR_PRICH_FIELD).getValue() == null) ||
				(docContent.getField(ATTR_PRICH_FIELD).getValue().equals("")))
				return;
			// The file is written before any attachment is removed, so a write failure leaves the
			// current attachments as they were.
			File f = getFile(docContent);
			List list = docContent.getAttachList();
			// Only the attachment at index 0 is removed here, however many the list holds.
			if(!list.isEmpty())
			{
				DocAttach attach = (DocAttach)list.get(0);
				docContent.getAttaches().removeAttach(attach);
			}	
			DocAttach docAttach = StatUtils.getDocAttach(attachType);
			docAttach.getData().setTextParam(AttachParams.FileName, "письмо.txt");
			docAttach.setRemoveSource(true);
			docAttach.setDataFile(f);
			docContent.getAttaches().setAttach(docAttach);
			f.deleteOnExit();
		} 
		catch (Exception ex) 
		{
			Msg.logStackTrace(ex);
		}
	}
	//-------------------------------------------------------------------------------------------
	private File getFile(DocContent docContent) throws Exception
	{
		// With a null suffix createTempFile uses ".tmp", so the name on disk differs from the
		// attachment file name set in invoke.
		File file = File.createTempFile("письмо", null);
		BufferedWriter bw = null;
		try 
		{
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"Windows-1251"));
			bw.write(docContent.getField(ATTR_PRICH_FIELD).getValue());
		}
		finally
		{
			// Closing flushes the buffered Windows-1251 text, so the file is complete before
			// invoke attaches it.
			if (bw != null) bw.close();
		}

		return file;
	}
	//-------------------------------------------------------------------------------------------
}
