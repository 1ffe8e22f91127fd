/*
 * Builds a registration request for the current document and attaches it. The organisation is
 * found by the system name CardRecordUtils extracts, CardRecordUtils writes the card record file,
 * and the document type's StatDocumentProperty picks the attachment type and the stat document
 * type that describe the new attachment.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.exchange.StatDocumentProperty;
import com.priretec.courier.util.StatUtils;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import java.io.File;

import org.w3c.dom.Element;

import ru.priretec.core.GUID;

public class StatCreateCardRecord extends AbstractEditProc 
{
	public void init(Element xnode) 
	{
		super.init(xnode);
	}
	//******************************************************************************************
	public StatCreateCardRecord() 
	{
		super("Формирование запроса на регистрацию");
	}
	//-------------------------------------------------------------------------------------------
	public void invoke(IEditActionAccess acc,DocContent docContent,String fieldName)
	{
		// Any exception from building the attachment is shown in a dialog and logged, so invoke
		// itself does not throw it.
		try 
		{
			createAttach(docContent);
		} 
		catch (Exception ex) 
		{
			MsgBox.showErrorMessage("Произошла ошибка при формировании запроса. Проверьте лог файл", ex);
			Msg.logStackTrace(ex);
		}
	}
	//-------------------------------------------------------------------------------------------
	private void createAttach(DocContent docContent) throws Exception
	{
		CardRecordUtils cardRecordUtils = new CardRecordUtils();
		String orgSystemName = cardRecordUtils.getOrgSystemName(docContent);
		Org org = Session.getCoreManager().getOrgManager().getOrgBySystemName(orgSystemName);
		
		File file = cardRecordUtils.generateCardRecordFileWithoutKeyCheck(org, docContent);
		StatDocumentProperty statDocumentProperty = StatDocumentProperty.getInstanceByJEDocType(docContent.getType().getSystemName());
		DocAttach docAttach = StatUtils.getDocAttach(statDocumentProperty.getAttachType());
                docAttach.setRemoveSource(true);
		docAttach.setDataFile(file);
		// The attachment file name is the stat document type plus ".xml", so a type "R1" gives
		// "R1.xml". Each call generates two fresh lowercase GUID strings.
		StatUtils.setStatAttachParams(docAttach,statDocumentProperty.getStatDocType()+".xml",statDocumentProperty.getStatDocType(),GUID.createNew().plainLocase(),GUID.createNew().plainLocase());
		docContent.getAttaches().delete(docContent.getOwnedDoc());
		// If setAttach throws, the deletion on the previous line has already taken effect, since
		// nothing is rolled back.
		docContent.getAttaches().setAttach(docAttach);
	}
	//-------------------------------------------------------------------------------------------
}
