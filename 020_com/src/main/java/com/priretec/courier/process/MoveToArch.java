/*
 * Moves a document into the current organization's Archive folder, without processing, after the
 * user confirms. For types whose properties mark a main file, except NEWCLIENT and CARDRECORD,
 * linked documents are moved too. Linked documents with missing properties or no document are
 * logged and skipped, and so are main-file documents of the current organization. Each move is
 * logged, and any failure is rethrown as ECheckFailed naming the folder.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.Msg;

import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class MoveToArch extends DocListProcess {
	

    public MoveToArch(){
        super();
    }

	//	Archive
	public boolean execute( Doc doc ) throws Exception {
		
		Folder folderOut = LocalOrg.getCurrentOrg()
        .getRootFolder().getSubFolder( FolderType.getFolderTypeBySystemName( "Archive" ) );

        // The link list is read before the document is moved.
        List linkContent = doc.getContent().getLinkList();
		
		// If the user cancels, true is returned and nothing is moved.
		if (javax.swing.JOptionPane.showConfirmDialog(null, "Документ будет перемещен в папку "+ folderOut.getName() + " без обработки !!!"+"\n Выполнить перенос???","Внимание", javax.swing.JOptionPane.OK_CANCEL_OPTION)!=javax.swing.JOptionPane.OK_OPTION) 
		return true;
		
		try {
			StringBuffer prinMessage = new StringBuffer();
			// The log message is built before the move because it names the folder the document
			// currently sits in.
			String message = getLogMessage(doc);
			doc.moveToFolder( folderOut);
			Msg.logMessage(message);
			//	для документа перемещаем связки в Архив
			PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());	
			// NEWCLIENT and CARDRECORD never take their links along, nor does a type without
			// properties.
			if ((prop != null && prop.isMainFile() ) && (!doc.getType().getSystemName().equals("NEWCLIENT") && (!doc.getType().getSystemName().equals("CARDRECORD")))) {

				Iterator it = linkContent.iterator();
				while( it.hasNext() ){
					Link link = (Link)it.next();

					if( link == null )
						continue;

					Doc linkDoc = link.getLinkDoc();

					if (linkDoc == null) {
						prinMessage.setLength(0);
						prinMessage.append("\nПо связи найден нустой документ. Не удалось перенести его в папку ").append(folderOut.getName());
						Msg.logMessage(prinMessage.toString());
						continue;
					}

					// prop is replaced for each linked document, so the main-file test below
					// concerns the linked document's type.
					prop = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());	
					if (prop == null) {
						prinMessage.setLength(0);
						prinMessage.append("\nНе удалось получить свойства документа. Невозможно осуществить перенос в папку ").append(folderOut.getName());
						Msg.logMessage(prinMessage.toString());
						continue;
					}


					// Linked main-file documents of the current organization stay where they are.
					// Main-file documents of other organizations are moved.
					if ((prop.isMainFile()) && (linkDoc.getOrg().getSystemName().equals(LocalOrg.getCurrentOrg().getSystemName()))) continue;

					message = getLogMessage(linkDoc);
					linkDoc.moveToFolder( folderOut);
					Msg.logMessage(message);
				}
			}
		return true;	
		}catch( Exception ex ) {
			throw new ECheckFailed( "Ошибка при переносе документов в папку " + folderOut.getName() + "!\n" + ex.getMessage(), ex );
		}
    }
    
    private String getLogMessage(Doc doc){
        // The message holds the type's system name, the organization's system name, the
        // registration date and the current folder name.
        StringBuffer message = new StringBuffer( "\nДокумент ")
		.append(doc.getType().getSystemName()).append(" от ").append(doc.getOrg().getSystemName()).append(", дата регистрации ")
		.append(doc.getRegisterDate()).append(" перемещен из папки ").append(doc.getFolder().getName()).append(" в Архив.");
		return message.toString();
    }
}
