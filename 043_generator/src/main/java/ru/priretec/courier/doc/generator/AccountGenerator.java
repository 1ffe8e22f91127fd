package ru.priretec.courier.doc.generator;

import com.priretec.courier.app.Session;
import com.priretec.courier.basic.IFolderType;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.link.LinkType;
import com.priretec.courier.process.CheckArchPeriod;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.DBMS;

import java.util.Iterator;
import java.util.List;

import ru.priretec.courier.doc.generator.xml.FieldHolder;

/**
 * Creates the main count of statements, each linked to the linked count of payment orders.
 */
public class AccountGenerator extends AbstractGenerator 
{
	private static final long serialVersionUID = 8815239588479300310L;
	protected static final String ACCOUNT_SYSTEM_NAME = "ACCOUNT";
	protected static final String PAYMENT_ORDER_SYSTEM_NAME = "0401060B";
	/**
	 * Static, so payment-order numbering continues across instances and runs in the same JVM. The
	 * statement index restarts at 1 on every run.
	 */
	private static int count = 1;

	
	public AccountGenerator() {
		super("Генератор выписок и п/п по выписке");
	}

	protected String getMainDocumentPanelDescription() {
		return "Выписка по счету за период: ";
	}
	
	protected String getLinkedDocumentPanelDescription() {
		return "Платежное поручение по выписке: ";
	}
	

	public void execute(IProgressIndicator pi) throws Exception {
		if(!isActive()) return;
		pi.setProcessedInfo("Создание Выписок и Платежных поручений по выписке");
		// One progress step per payment order. For example, 5 statements × 20 orders gives 100
		// steps.
		pi.setSize(getMainDocumentCount() * getLinkedDocumentCount()); 
		List<FieldHolder> accountFieldList = readFieldListFile(ACCOUNT_SYSTEM_NAME);
		List<FieldHolder> poFieldList = readFieldListFile(PAYMENT_ORDER_SYSTEM_NAME);
		createDocuments(pi, accountFieldList, poFieldList);
	}

	/**
	 * Создает Выписки и ПП, по ним
	 * @param pi - шкала
	 * @param accountFieldList - структура полей выписки
	 * @param poFieldList - структура полей ПП
	 * @throws Exception
	 */
	private void createDocuments(IProgressIndicator pi, List<FieldHolder> accountFieldList, List<FieldHolder> poFieldList) throws Exception {
		DocType accountDocType = Session.getCoreManager().getDocTypeManager().getDocTypeBySystemName(ACCOUNT_SYSTEM_NAME);
		DocType poDocType = Session.getCoreManager().getDocTypeManager().getDocTypeBySystemName(PAYMENT_ORDER_SYSTEM_NAME);
		CheckArchPeriod checkArchPeriod = new CheckArchPeriod();
		IFolderType type = getDestinationFolder().getType();
		// For an "Archive" folder, CheckArchPeriod runs on the statement after it is created and
		// on each order after it is created.
		boolean isArchive = type.getSystemName().equals("Archive");
		// The link type is looked up by the statement type's system name.
		LinkType linkType = Session.getCoreManager().getLinkManager().getLinkType(accountDocType.getSystemName());
		DBMS systemDBMS = DBMS.getSystemDBMS();
		int progressCount = 0;
		for(int i=0; i<getMainDocumentCount(); i++){
			systemDBMS.openTransaction();
			try{
				Doc account = createDocument(accountDocType, accountFieldList, (i+1));
				if(isArchive) checkArchPeriod.execute(account);
				for(int j=0; j<getLinkedDocumentCount(); j++){
					Doc po = createDocument(poDocType, poFieldList, (count++));
					// устанавливаем значение для этих полей в ПП
					setTableValues(account, po, accountFieldList);
					if(isArchive) checkArchPeriod.execute(po);
					Session.getCoreManager().getDocumentManager().linkDocuments(account, po, linkType);
					progressCount++; pi.setProgress(progressCount);
					// Commits every 10 orders, counted across all statements. The commit after the
					// inner loop covers the rest. Cancellation is checked only after a whole
					// statement is committed.
					if(progressCount%10==0) systemDBMS.commitTransaction();
				}
				systemDBMS.commitTransaction(); pi.checkCancelled();
			}finally{systemDBMS.closeTransaction();}
		}
	}

	/**
	 * создает документ и применяет ко всем полям значения
	 * @param docType - тип документа
	 * @param fieldList - структура полей документа
	 * @param fieldCount - счетчик для уникальности полей документа
	 * @return Документ
	 * @throws Exception
	 */
	private Doc createDocument(DocType docType, List<FieldHolder> fieldList, int fieldCount) throws Exception {
		// Each field gets the same counter so that its values differ between documents. The
		// document is saved into the destination folder.
		Doc doc = new Doc(docType);
		Iterator<FieldHolder> it = fieldList.iterator();
		while (it.hasNext()) {
			it.next().setValueForDoc(doc, fieldCount);
		}
		doc.setFolder(getDestinationFolder());
		DocumentFactory.getInstance().saveDocument(doc, false);
		return doc;
	}

	/**
	 * устанавливает значение табличных полей для документ в дочерний документ
	 * @param doc
	 * @param linkedDoc
	 * @param fieldList
	 * @return
	 * @throws Exception
	 */
	private Doc setTableValues(Doc doc, Doc linkedDoc, List<FieldHolder> fieldList) throws Exception {
		// Only table fields are applied. Afterwards the statement (doc) is saved again and
		// returned; the order is not re-saved here.
		for (FieldHolder fieldHolder : fieldList) {
			if(!fieldHolder.isTableField()) continue;
			fieldHolder.setTableValueForDoc(doc, linkedDoc);
		}
		DocumentFactory.getInstance().saveDocument(doc, false);
		return doc;
	}

}
