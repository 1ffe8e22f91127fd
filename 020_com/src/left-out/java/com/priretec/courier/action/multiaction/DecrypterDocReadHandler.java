/*
 * Takes each document read from a received file, files it under the local organization's income
 * folder and records where it came from. The constructor resolves that folder and the state given
 * to received documents. `setCurrentFile` must be called before `docReaded` or `badDocReaded`,
 * because both use the current file's name. A good document is given a folder, state and owner,
 * then saved, cached, logged, added to the batch for its file and passed to the listener; a bad
 * one only goes to the listener and the default handler. `fireFolderContentChanged` announces
 * changes to the income folder.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserRoute;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.courier.format.handler.DefaultDocReadHandler;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.FolderContentChangedMessage;
import com.priretec.util.EDBObjectNotFound;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class DecrypterDocReadHandler extends DefaultDocReadHandler {
	private DocState received;
	private Folder incomeFolder;
	private File currentFile;
	private ExternalOrg from;
	private LocalOrg to;
	private IDecryptProcessListener listener;
	/**
	 * The income folder is the subfolder of the receiver's root folder whose type has the system
	 * name "Income". The received state is loaded by database id 12, and either lookup can throw
	 * `SQLException`.
	 */
	public DecrypterDocReadHandler( ExternalOrg from, LocalOrg to, IDecryptProcessListener listener ) throws SQLException{
		this.from = from;
		this.to = to;
		this.listener = listener;
		FolderType type;
		//папка полученных
		type = FolderType.getFolderTypeBySystemName( "Income" );
		incomeFolder = to.getRootFolder().getSubFolder( type );				
		received = DocState.getDocStateByID( 12 );
	}	
	/**
	 * Folder, state and owner are set before `save` so that they are stored with the document.
	 * Registration in the cache comes after saving.
	 */
	public void docReaded( Doc doc ) throws Exception{		
		//устанавливаем папку
		//Если папка не задана или это папка по умолчанию - документ попадает в папку полученных
		if( doc.getFolder()==null || doc.getFolder().equals( Session.getDefaultFolder() ) )
			doc.setFolder( incomeFolder );
		// Если статус документа не задан или не равен 13 или 4,
		// то статусу присваивается значение "Получено"
		DocState state = doc.getState();
		// States with database id 13 or 4 are kept. Any other state, or none, becomes the received
		// state; for example, a document read with state id 7 is saved with state id 12.
		if( state == null || (state.getDBID()!=13 && state.getDBID()!=4 ) )
			doc.setState(received);
		// Установка владельца документа по типу документа и организации
		setOwnerForDoc( doc );
		// Сохранение документа в БД
		doc.save();
		DocumentFactory.getInstance().registerDocumentInCache(doc);
		//добавляем информацию о получении документа в журнал	
		EventsHistory.addDocHistoryRecord( doc, 11, currentFile.getName(), "" );
		addDocumentToReceiveBatch( doc );		
		listener.newDocFromFile( from, to, currentFile.getName(), doc );		
	}
	/**
	 * Batches are keyed by sender, receiver and file name, so every document from one file joins
	 * the same batch. The first document from a file finds none (`EDBObjectNotFound`), so the
	 * batch is created and saved before that document is added.
	 */
	private void addDocumentToReceiveBatch( Doc doc ) throws SQLException{
		ReceiveBatch currentBatch;
		try{
			currentBatch = ReceiveBatch.getReceiveBatchByFile( from, to, currentFile.getName() );
		}catch( EDBObjectNotFound ex ){
			currentBatch = new ReceiveBatch(	from, to, currentFile.getName() );					
			currentBatch.save();
		}
		currentBatch.addDocument( doc );
	}
	public void setCurrentFile( File file ){
		currentFile = file;
	}	
	/**
	 * If the route lookup returns null or throws, the document keeps whatever owner it had. The
	 * exception is discarded so that `docReaded` still saves the document.
	 */
	private void setOwnerForDoc( Doc doc ){
		try{
			User owner = UserRoute.getUserByDocTypeAndClient( doc.getType(), doc.getOrg() );
			if( owner!=null )	
				doc.setOwner( owner );
		}catch( Exception ex ) {}
	}
	@Override
	public void badDocReaded(Doc doc, List causeErrors) throws Exception {
		// The listener is told about the bad document before the default handling runs.
		listener.badDocFromFile( from, to, currentFile.getName(), doc, causeErrors );
		super.badDocReaded(doc, causeErrors);
	}
	public void fireFolderContentChanged(){
		SMLManager manager = SMLManager.getInstance();
		// A message naming the income folder is published only when the SML manager reports that
		// it works with SML.
		if( manager.isWorkWithSML() )
			manager.publishMessage( new FolderContentChangedMessage( incomeFolder ) );
	}
}
