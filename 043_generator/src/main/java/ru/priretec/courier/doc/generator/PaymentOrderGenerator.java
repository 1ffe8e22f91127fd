/*
 * Creates a requested number of payment order documents in the destination folder. Their fields
 * are filled from the field list file read for the payment order system name, and each is assigned
 * the correspondent whose system name is typed into the linked-document field. Each document is
 * saved in its own transaction. When it gets a link, the first linked document is moved into the
 * same folder, and both go through the archive period check when the folder type is "Archive".
 */
package ru.priretec.courier.doc.generator;

import com.priretec.courier.app.Session;
import com.priretec.courier.basic.IFolderType;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.process.CheckArchPeriod;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.DBMS;

import java.util.List;

import ru.priretec.courier.doc.generator.xml.FieldHolder;

public class PaymentOrderGenerator extends AbstractGenerator {

	private static final long serialVersionUID = -7490155306174129375L;
	/** Системное название документа "ПЛАТЕЖНОЕ ПОРУЧЕНИЕ" */
	protected static final String PAYMENT_ORDER_SYSTEM_NAME = "0401060";
	private ExternalOrg externalOrg;

	public PaymentOrderGenerator() {
		super("Генератор Платежных поручений и Журналов обработки документов");
	}

	@Override
	protected String getMainDocumentPanelDescription() {
		return "Платежное поручение и Журнал обработки документов: ";
	}

	@Override
	protected String getLinkedDocumentPanelDescription() {
		return "Системное имя организации создателя: ";
	}

	public ExternalOrg getExternalOrg() {
		return externalOrg;
	}

	public void setExternalOrg(final ExternalOrg externalOrg) {
		this.externalOrg = externalOrg;
	}

	@Override
	public void execute(final IProgressIndicator pi) throws Exception {
		if (!isActive())
			return;
		pi.setProcessedInfo("Создание Платежных поручений и Журналов обработки документов");
		pi.setSize(getMainDocumentCount());
		DocType poDocType = Session.getCoreManager().getDocTypeManager().getDocTypeBySystemName(PAYMENT_ORDER_SYSTEM_NAME);
		List<FieldHolder> fieldList = readFieldListFile(PAYMENT_ORDER_SYSTEM_NAME);
		// The text of linkedDocumentCountField is used as a correspondent system name, as the
		// panel description for that field says.
		externalOrg = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(
				linkedDocumentCountField.getText());
		CheckArchPeriod checkArchPeriod = new CheckArchPeriod();
		IFolderType type = getDestinationFolder().getType();
		// Exact, case-sensitive comparison with the folder type's system name.
		boolean isArchive = ("Archive".compareTo(type.getSystemName()) == 0);
		DBMS systemDBMS = DBMS.getSystemDBMS();
		for (int i = 0; i < getMainDocumentCount(); i++) {
			systemDBMS.openTransaction();
			try {
				// Numbers passed to the field holders start at 1: with a count of 3 the documents
				// get 1, 2 and 3, and progress reaches 3.
				Doc paymentOrder = createPaymentOrder(poDocType, fieldList, i + 1);
				Session.getCommonManager().getDocLogManager().registerNewState(paymentOrder);
				List<Link> linkList = Session.getCoreManager().getLinkManager().getLinks(paymentOrder);
				if (!linkList.isEmpty()) {
					Link link = linkList.get(0);
					Doc linkDoc = link.getLinkDoc();
					linkDoc.setFolder(getDestinationFolder());
					if (isArchive)
						checkArchPeriod.execute(linkDoc);
				}
				if (isArchive)
					checkArchPeriod.execute(paymentOrder);
				pi.setProgress(i + 1);
				systemDBMS.commitTransaction();
				// Cancellation is checked after the commit, so documents already made stay saved
				// when the user stops. closeTransaction in finally runs on both success and
				// failure.
				pi.checkCancelled();
			} finally {
				systemDBMS.closeTransaction();
			}
		}
	}

	private Doc createPaymentOrder(final DocType docType, final List<FieldHolder> fieldList, int count)
			throws Exception {
		Doc doc = new Doc(docType);
		doc.setOrg(getExternalOrg());
		for (FieldHolder holder : fieldList) {
			holder.setValueForDoc(doc, count);
		}
		// сохранить в папке назначения
		doc.setFolder(getDestinationFolder());
		DocumentFactory.getInstance().saveDocument(doc, false);
		return doc;
	}

}
