/*
 * Builds a registration request document from the content being edited, after the user confirms in
 * a dialog. The content is written through a SAX driver into a temporary XML file, which is
 * attached to a new document under a generated file name. The new document is linked to the owning
 * document and saved. Its destination is then set to the external organization named by a
 * configuration attribute, so init must run before invoke.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.xml.CardRecordSAXDriver;
import com.priretec.util.Msg;
import com.priretec.util.xml.SAXTools;

import java.awt.Label;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

/**
 * Создание запроса на регистрацию организации
 */
public class CreateCardRecordSTAT extends AbstractEditProc {

	private static final String attachType = "BinaryFile";
	private static final String docType = "CARDRECORDSTAT";
	/**
	 * Shared by every instance. Prints fourteen date-time digits followed by milliseconds padded
	 * to at least two digits, so 5 ms gives "05" and 123 ms gives "123".
	 */
	public static SimpleDateFormat ATTR_DATE_TIME_XML = new SimpleDateFormat("yyyyMMddHHmmssSS");
	private String TOGS_SYSTEMNAME_FIELD;
	
	public void init(Element xnode) {
		super.init(xnode);
		// Holds the system name of the organization that later becomes the new document's
		// destination in createDoc.
		TOGS_SYSTEMNAME_FIELD = xnode.getAttribute("TOGS_SYSTEMNAME_FIELD");
	}

	public CreateCardRecordSTAT() {
		super("Формирование запроса на регистрацию");
	}


	@Override
	public void invoke(IEditActionAccess acc, DocContent docContent, String fieldName) {
		
		// показываем окно

		boolean bret = showMenuDateInput(acc);
		
		// The dialog yields false for the second option and for a closed window, so nothing is
		// created in either case.
		if (!bret)
			return; // отмена

		
		// создаем
		
		try {
			createDoc(docContent);			
		} catch (Exception ex) {
			// Any failure during creation ends here: the user sees a message and the stack trace
			// is logged, and nothing is rethrown to the caller.
			JOptionPane.showMessageDialog(acc.getParentComponent(), "Произошла ошибка при формировании запроса. Проверьте лог файл");
			Msg.logStackTrace(ex);
		}
	}

	

	/**
	 * Создание документа
	 * @param docContent
	 * @throws Exception
	 */
	private void createDoc(DocContent docContent) throws Exception {
	
		// создаем файл

		File file = generateAttach(docContent);
		DocType docTypeSTAT = DocType.getDocTypeBySystemName(docType);
		// The SYSTEMNAME field of the edited content selects the organization, and its system name
		// is used in the attachment file name.
		ExternalOrg extOrg = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(docContent.getField("SYSTEMNAME").getValue());
		Doc newDoc = DocumentFactory.getInstance().createDocument(docTypeSTAT);
		AttachType attType = AttachBuilder.getInstance().findAttachType(attachType);
		DocAttach docAttach = attType.createAttach(attType.createData());
		docAttach.setRemoveSource(true);
		docAttach.setDataFile(file);
		StringBuffer fileName = new StringBuffer();
		// For a system name ABC this gives "cardrecord_ABC_" followed by the timestamp and ".xml".
		fileName.append("cardrecord_").append(extOrg.getSystemName()).append("_").append(ATTR_DATE_TIME_XML.format(new Date())).append(".xml");
		docAttach.getData().setTextParam(AttachParams.FileName, fileName.toString());
		docAttach.getData().setTextParam(AttachParams.Comment, docAttach.getAttachType().getName());
		newDoc.getContent().getAttaches().addAttach(docAttach);

		/** Создание связи */
		createLink(newDoc, docContent.getOwnedDoc());
		// The link is added before save, so it is part of the saved content.
		newDoc.save();
		
		List<DocDestination> destination = new ArrayList<DocDestination>(1);
		// This lookup runs after save, by the name read in init.
		destination.add(new DocDestination(Session.getCoreManager().getOrgManager()
				.getExternalOrgBySystemName(TOGS_SYSTEMNAME_FIELD)));
		newDoc.setDestinations(destination);
	}

	
	/**
	 * Генерирация присоединения
	 * @param docContent
	 * @return
	 * @throws Exception
	 */
	private File generateAttach(DocContent docContent) throws Exception {
		
		// пишем в файл
		
		File file = File.createTempFile("регистрационная Информация", null);
		CardRecordSAXDriver statCardRecorsSAXDriver = new CardRecordSAXDriver(docContent); 
		
		// The driver serializes docContent into the temporary file using the Windows-1251
		// encoding.
		SAXTools.save(statCardRecorsSAXDriver, file, "Windows-1251");		
		
		return file;
	}	
	
	
	/**
	 * Подтверждение создания запроса
	 * @return
	 */
	public static boolean showMenuDateInput(IEditActionAccess acc) {
		
		Object[] options = {"\u041e\u041a","Отмена"};		
		
        // showOptionDialog returns the index of the chosen option, or -1 when the dialog is
        // closed, which falls to default.
        switch (JOptionPane.showOptionDialog(
        	acc.getParentComponent(),
    		new Label("Создать запрос на регистрацию?"), "Запрос на регистрацию",
            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
    		options, options[0])) 
        { 
        	case 0: 
        		return true;
			case 1: 
				return false;
			default:
				return false;
		}
	} 
	
	/**
	 * Создание связи между документами
	 */
	public static void createLink(Doc mainDoc, Doc linkDoc) throws Exception {
		LinkContent linkContent = mainDoc.getContent().getLinks();
		// The main document's type supplies both the link's system name and its display name.
		Link link = new Link(mainDoc, linkDoc, mainDoc.getType().getSystemName(), mainDoc.getType().getName());
		linkContent.addLink(link);
	}
}
