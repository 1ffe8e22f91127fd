/*
 * Sends an error description to an insurer and archives the processed documents. For each
 * document, UDC-sender documents go straight to the archive. Otherwise the user confirms, and the
 * error text is read from the non-"PFRNotSign" attachment. Its wording is matched against the
 * configured error types, and a copy addressed to the insurer is created with its description
 * rewritten if a type matched. The source document then gets status 9 and moves to the Archive
 * folder along with its linked documents. The progress indicator stored by the list-level execute
 * is needed by the per-document execute's dialogs, so documents must go through the list-level
 * call.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.format.legacy.xml.jaxb.AnswerError;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.udc.UDCUtil;
import com.priretec.courier.xml.jaxb.errorproperty.ErrorProperty;
import com.priretec.courier.xml.jaxb.errorproperty.ErrorPropertys;
import com.priretec.courier.xml.jaxb.errorproperty.SearchStrings;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.Msg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.core.xml.Jaxb;
import ru.priretec.pens.PensUtil;

public class SendToCorr extends DocListProcess {
    /**
     * Set only by the list-level execute; the dialogs in the per-document execute and in
     * createErrorForAbonent read its parent component.
     */
    private IProgressIndicator pi;

    /**
     * Configuration key whose value is the path of the XML file listing the error types to
     * recognise.
     */
    private final static String PARAM_NAME_CONFFILE = "ErrorProperty.config.file";
    private final static String DESC_ATTACH_TYPEE = "PFRNotSign" + "Описание транспортного контейнера";
    
    @Override
    public List<ProcessResult> execute(IProgressIndicator iProgressIndicator, DocIterator docIterator)
            throws Exception {
        // Stored before delegating because the inherited loop calls the per-document execute,
        // which needs the indicator for its dialogs.
        this.pi = iProgressIndicator;
        return super.execute(iProgressIndicator, docIterator);
    }
     
	public boolean execute(Doc doc) throws Exception {
		// если документ УДЦ, то перенесем его в архив
		if (doc.getContent().getFields().have("SENDERSYSTEMNAME") &&
				UDCUtil.isUDC(doc.getContent().getField("SENDERSYSTEMNAME").getValue())) {
            MoveToArch mover = new MoveToArch();
            mover.execute(doc);
			return true;
		}

		// спросим подтверждение сотрудника
		if (javax.swing.JOptionPane
				.showConfirmDialog(pi.getParentComponent(), "Вы действительно хотите отправить " + "документ «описаниеОшибки» "
						+ "Страхователю?", "Внимание", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			// Cancelling still returns true, so the document counts as processed even though it
			// stays where it was.
			return true;
		}
		String mess = null;
		// получим текст ошибки из вложений
		for (DocAttach docAttach : doc.getContent().getAttachList()){
			// If several attachments pass this check, the last one read supplies the message.
			if (!docAttach.getAttachType().getBaseSystemName().equals("PFRNotSign"))
				mess = getMessageFromFile(CommonUtils.getAttachDataFile(docAttach));
		}

		// The insurer comes from the description, between ": " and the first "_". Without one the
		// error copy has no addressee, so the document fails and keeps its state and folder.
		if (mess == null || mess.indexOf(":") == -1 || mess.indexOf("_") < mess.indexOf(":") + 2)
			throw new ECheckFailed("В описании ошибки не указан Страхователь, документ не отправлен!");

		// The error copy is created here, before the source document's state changes or it moves.
		fillErrorType(mess, doc);
		
		// перевод документа в новый статус
		int statusID = 9;

        doc.setState(Session.getCoreManager().getStateManager().getDocStateByID(statusID));

        Folder folderOut = Session.getSession().getCurrentOrg().getRootFolder()
                .getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive"));
        MoveDoc mv = new MoveDoc(folderOut, false);
        
        try {
			// The log text is built before the move because getLogMessage reads the current folder
			// name, which the move changes.
			String message = getLogMessage(doc);
			mv.execute(doc);
			Msg.logMessage(message);
			
			// распределение связанных документов
			List<Link> linkContent = doc.getContent().getLinkList();
			for (Link link: linkContent) {
				if (link == null)
					continue;
				
				Doc linkDoc = link.getLinkDoc();
				if (linkDoc == null) {
					Msg.logMessage("\nПо связи найден нустой документ. Не удалось перенести его в папку " + folderOut.getName());
					continue;
				}
				
				// Error copies created for insurers stay where they are (normally ToSend), and are
				// not archived with the source.
				if (linkDoc.getType().getSystemName().equals("ERRORDOC"))
					continue;
				
				PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
				if (prop == null) {
					Msg.logMessage("\nНе удалось получить свойства документа. Невозможно осуществить перенос в папку " + folderOut.getName());
					continue;
				}
				// Main-file documents of the current organisation are left in place; only the
				// other linked documents are archived.
				if (prop.isMainFile() && linkDoc.getOrg().getSystemName().equals(Session.getSession().getCurrentOrg().getSystemName()))
					continue;

				message = getLogMessage(linkDoc);
				mv.execute(linkDoc);
				Msg.logMessage(message);
			}
			return true;
		} catch (Exception e) {
			// Any failure while moving the source or a linked document, including a missing
			// Archive folder, is reported as ECheckFailed naming the target folder. Documents
			// moved before the failure stay moved.
			throw new ECheckFailed("Ошибка при переносе документов в папку " 
											+ folderOut.getName() + "!\n" + e.getMessage(), e);
		}
	
	}
 
    // получение тектса ошибки  с поля описачния об ошибке
    public static String getMessageFromFile(File dataFile) throws Exception {
		
		AnswerError error = Jaxb.read(AnswerError.class, dataFile);
		return error.getDescription();
		
	}

	/**
	 * Walks the configured error types in file order and stops at the first one whose search
	 * strings all occur in the message. The insurer is the text between ": " and the first "_".
	 * For "Ошибка: 123_abc", ':' is at 6 and '_' is at 11, so substring(8, 11) gives "123". With
	 * no match, the copy keeps its original description.
	 */
	private void fillErrorType(String mess, Doc doc) throws Exception {
		
		ErrorPropertys errorProps = Jaxb.read(ErrorPropertys.class, 
				new File(Session.getSession().getConfig().getProperty(PARAM_NAME_CONFFILE, "")));

		// если хоть одно определенное слово не было найдено, ошибка замениться на isFound = false
		boolean isFound;
		// получаем последовательно каждый блок свойств ошибок
		for (ErrorProperty errorprop : errorProps.getErrorProperty()){
			// найден ли нужный тип ошибки
			isFound = true;
			// получаем список слов, по которам нужно определить ошибку
			SearchStrings searchStrings = errorprop.getSearchStrings();
			// An empty search-string list leaves isFound true, so such a type matches any message.
			for (String searchString : searchStrings.getSearchString()) {
				if (mess.indexOf(searchString) != -1) { 
				} else {
					isFound = false;
					break;
				}
			}
			if (isFound) {
				// сразу создадим документ ошибки по кому-то
				createErrorForAbonent(doc, mess.substring(mess.indexOf(":")+2, mess.indexOf("_")), errorprop.getChangeErrorMessage());
				return;
			}
		}
		
		//создадим все таки дефотный документ
		createErrorForAbonent(doc, mess.substring(mess.indexOf(":")+2, mess.indexOf("_")), null);

	}

	// создание документа ошибки для страхователя
	private void createErrorForAbonent(Doc doc, String insurerSystemName, String newErrorMessage) throws Exception {

        // создадим копию документа ошибки с присоединенным описанием
    	// перед копированием убедимся, что данного документа нет среди связей
		List<Link> originalDocLinks = doc.getContent().getLinkList();
		// Each existing ERRORDOC link raises its own dialog. Cancelling any of them skips creating
		// the copy, but execute still goes on to change the source's state and archive it.
		for (Link link : originalDocLinks) {
			if (link.getLinkDoc() != null && link.getLinkDoc().getType().getSystemName().equals("ERRORDOC"))
			if (javax.swing.JOptionPane
					.showConfirmDialog(pi.getParentComponent(), "Копия документа уже создавалась для Страхователя\n\r"
							+ "Страхователь: " + Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(insurerSystemName).getName() + " " 
							+ insurerSystemName + "\n\r"
							+ "Дата создания: " + link.getLinkDoc().getCreateDate() + "\n\r"
							+ "Статус: " + link.getLinkDoc().getState().getName() + "\n\r"
							+ "Папка: " + link.getLinkDoc().getFolder().getName(), "Внимание!", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
				return;
			}
		}
		
		// The copy starts without attachments and gets them rebuilt one by one. Only "error.xml"
		// becomes an error attachment; every other source attachment is re-added as a transport
		// container description.
		Doc copyDoc = DocumentFactory.getInstance().copyDocument(doc);

		// получить контент, который только что создан
		DocContent dc = copyDoc.getContent();

    	// очистить все вложения
    	dc.clearAttaches();

    	// перебрать все вложения документа-источника.
    	List<DocAttach> l = doc.getContent().getAttachList();
    	for (DocAttach docAttach : l){
    		if (docAttach.getData().getParam(AttachParam.getParam("FileName")).toString().equals("error.xml")){
        		// создать новое вложение, копирующее свойства исходного
        		DocAttach docAttachCopy = docAttach.copy();
    			// создать копию файла с вложением
				File newAttachFile = CFile.createTempFileName("new_", CommonUtils.getAttachDataFile(docAttach)
						.getName());
				// The description is rewritten in a temporary copy, so the source document's error
				// file stays unchanged.
				CFile.copyFile(CommonUtils.getAttachDataFile(docAttach), newAttachFile);

				//если новое сообщение об ошибке отличается
				if (newErrorMessage != null && newErrorMessage.length() != 0) {
					AnswerError answerError = Jaxb.read(AnswerError.class, newAttachFile);
					answerError.setDescription(newErrorMessage);
					Jaxb.write(answerError, newAttachFile);
					if (dc.getFields().have("ERRORDESC"))
						dc.getField("ERRORDESC").setValue(newErrorMessage);
				}
				
    			// присоединить его к новому документу   				
    			docAttachCopy.setDataFile(newAttachFile);   			
    			// The FileName is reset because the attached data file is the temporary copy,
    			// whose name has the "new_" prefix.
    			docAttachCopy.getData().setTextParam("FileName", "error.xml");
    			dc.addAttach(docAttachCopy);
    			
    		} else {
    			// присоединить файл описания транспортного конетйнера
    			File attachFile = CommonUtils.getAttachDataFile(docAttach);
    			addDescriptionAttach(copyDoc, attachFile, docAttach.getData().getTextParam("PACKET_ID"));
    		}
    	}
    	
		// The copy is saved before its destination is added and saved again after. The link is
		// created only after that. The copy moves to ToSend last, once it is saved with its link.
		DocumentFactory.getInstance().saveDocument(copyDoc);
    	Session.getCoreManager().getDocDestinationManager().addDestination(copyDoc,
    			new DocDestination(Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(insurerSystemName)));
		DocumentFactory.getInstance().saveDocument(copyDoc);

    	// создание связи с исходным документом
		CommonUtils.createLink(doc, copyDoc);

    	// сохранение связей
		doc.getContent().getLinks().save();
		DocumentFactory.getInstance().saveDocument(copyDoc);
		PensUtil.move2Folder(copyDoc, "ToSend");
	}

	/**
	 * The attachment takes the source attachment's data file itself, not a copy, with its
	 * remove-source flag set to false. It is named packageDescription.xml and carries the source's
	 * PACKET_ID.
	 */
	protected void addDescriptionAttach(Doc doc, File descFile, String packetID) throws Exception {
		DocAttach docAttach =  PensUtil.createDocAttach(DESC_ATTACH_TYPEE);
		docAttach.setRemoveSource(false);
		docAttach.setDataFile(descFile);
		PensUtil.setPFRAttachParams(docAttach, 
						"packageDescription.xml", 
						docAttach.getAttachType().getName(), 
						null, 
						packetID);

        List<DocAttach> list = doc.getContent().getAttachList();
        // Documents whose attachment list is null get a new list, so the new attachment is never
        // lost.
        if (list == null)
        {
            list = new ArrayList<DocAttach>();
        }
        list.add(docAttach);
        doc.getContent().setAttachList(list);
		
	}

	// шаблон записи к логе
    private String getLogMessage(Doc doc) {
		// Records the document's type, organisation, registration date and current folder, so it
		// has to be built before the move.
		StringBuffer message = new StringBuffer("\nДокумент ").append(doc.getType().getSystemName()).append(" от ").
		append(doc.getOrg().getSystemName()).append(", дата регистрации ").append(doc.getRegisterDate()).
		append(" перемещен из папки ").append(doc.getFolder().getName()).append(" в Архив.");
    	return message.toString();
    }


}
