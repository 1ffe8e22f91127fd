/*
 * Builds an outgoing registration-request document from an open registration card. invoke first
 * asks the user to confirm through showMenuDateInput, then createDoc runs. createDoc derives a
 * correspondent system name from three padded card fields and tries to map the card's SOSName to
 * that organisation in qref_OrgPFR. It then writes the card to a temporary XML file via
 * generateAttach and attaches that file to a new CARDRECORD document, which is linked to the
 * card's owning document, saved, and given one destination. Any exception from createDoc is logged
 * and reported to the user in a dialog.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.xml.pfr.PFRCardRecordSAXDriver;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;
import com.priretec.util.StringTools;
import com.priretec.util.xml.SAXTools;

import java.awt.Label;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.pens.PensUtil;

//Класс CreateCardRecord, формирование запроса на регистрацию.
public class CreateCardRecord extends AbstractEditProc {

	/**
	 * Attachment type name passed to DocAttach.createDocAttach; the attachment's Comment parameter
	 * is later filled with this type's display name.
	 */
	private static final String attachType = "PFRрегистрационнаяИнформация";
	/**
	 * System name of the document type to create, resolved with DocType.getDocTypeBySystemName.
	 */
	private static final String docType = "CARDRECORD";
	
	public CreateCardRecord() {
		super("Формирование запроса на регистрацию");
	}

	@Override
	public void invoke(IEditActionAccess acc, DocContent dc, String attName) {
	    // If the user cancels or closes the confirmation dialog, nothing is created and no error
	    // is shown.
	    if (!showMenuDateInput(acc))  return;
		try {
			createDoc(dc);
		} catch(Exception e) {
			JOptionPane.showMessageDialog(acc.getParentComponent(), "Произошла ошибка при формировании запроса. Проверьте лог файл");
			Msg.logStackTrace(e);
		}
	}

	//Метод формирует документ с вложением типа "PFRрегистрационнаяИнформация".
	//Вложение создаётся из данных рег. карты. Дополнительно по полю 'SOSName'
	//обновляется таблица qref_OrgPFR
	private void createDoc(DocContent dc) throws Exception {
		// The system name has the form RRR-DDD-NNNNNN: region and district padded with '0' to
		// width 3 and registration number to width 6. For example, region 7, district 12 and
		// number 345 give 007-012-000345. The same string is the organisation lookup key and the
		// new document's REGNUM_S.
		StringBuffer systemNameCorrespondent = new StringBuffer();
		systemNameCorrespondent.append(StringTools.padLeft(dc.getField("REGION_S").getValue(), 3, '0') );
		systemNameCorrespondent.append("-");
		systemNameCorrespondent.append(StringTools.padLeft(dc.getField("RAYON_S").getValue(), 3, '0') );
		systemNameCorrespondent.append("-");
		systemNameCorrespondent.append(StringTools.padLeft(dc.getField("REGNUM_S").getValue(), 6, '0') );
		
		try {
			// Writes the DB ID of the organisation with the derived system name against the card's
			// SOSName in qref_OrgPFR. Any exception here, including a failed organisation lookup,
			// is swallowed, so document creation goes on regardless.
			PensUtil.updateDBTable(DBMS.getSystemDBMS(), "qref_OrgPFR", "ID", "SOS_ID", dc.getField("SOSName").getValue(), 
					"ORG_ID", String.valueOf( Org.getOrgBySystemName(systemNameCorrespondent.toString() ).getDBID() ), false, false);
		} catch (Exception e) {
		}

		// The XML file is written before any document object exists, so a failure while generating
		// it stops createDoc before anything is saved.
		File attachFile = generateAttach(dc);	
		DocType dt = DocType.getDocTypeBySystemName(docType);
		Doc doc = DocumentFactory.getInstance().createDocument(dt);
		DocAttach attach = DocAttach.createDocAttach(attachType);
		attach.setRemoveSource(false);
		attach.setDataFile(attachFile);
		attach.setParamFromText("FileName","регистрационнаяИнформация.xml");
		attach.setParamFromText("Comment", attach.getAttachType().getName());
		doc.getContent().getAttaches().addAttach(attach);
		doc.getContent().getField("NAME_S").setValue(dc.getField("NAME_S").getValue());
		doc.getContent().getField("REGNUM_S").setValue(systemNameCorrespondent.toString());
		// The link to the card's owning document is made before save, together with the attachment
		// and the two copied fields.
		PensUtil.createLink(doc, dc.getOwnedDoc());
		doc.save();

		// Destinations are set after save from the organisation named by the card's SYSTEMNAME_U,
		// as a list holding exactly one DocDestination.
		ExternalOrg destinationOrg = ExternalOrg.getExternalOrgBySystemName(dc.getField("SYSTEMNAME_U").getValue());
		
		List destinationList = new ArrayList(1);
		destinationList.add(new DocDestination(destinationOrg));
		
		doc.setDestinations(destinationList);
	}
	
	
	private File generateAttach(DocContent dc) throws Exception {
		// Because the suffix argument is null, File.createTempFile appends ".tmp", and the name
		// gets a generated part between prefix and suffix.
		File xml = File.createTempFile("регистрационная Информация", null);
		PFRCardRecordSAXDriver pfrSetupRequestSAXDriver = new PFRCardRecordSAXDriver(dc);
		// The SAX driver produces the card's XML events from the content, and SAXTools.save
		// serialises them to the file in Windows-1251 encoding.
		SAXTools.save(pfrSetupRequestSAXDriver, xml, "Windows-1251");		
		return xml;
	}
	
    //Метод показывает диалог подтверждения создания запроса
	public static boolean showMenuDateInput(IEditActionAccess acc) {
	 
	       final Object[] options = {"ОК", "Отмена"};
	       // showOptionDialog returns the index of the clicked button (0 for the first, 1 for the
	       // second), or JOptionPane.CLOSED_OPTION (-1) when the dialog is closed. Only index 0
	       // counts as confirmation.
	       switch (JOptionPane.showOptionDialog( acc.getParentComponent()                               , 
	    		                                 new Label("Создать запрос на регистрацию?")        , 
	                                             "Запрос на регистрацию"                            , 
	                                             JOptionPane.DEFAULT_OPTION                         , 
	                                             JOptionPane.WARNING_MESSAGE                        ,
	                                             null                                               , 
	                                             options                                            , 
	                                             options[0]                                         )
	               )  {
	           case 0:     return true;
	           case 1:     return false;
	           default: return false;
	       }
	}
}
