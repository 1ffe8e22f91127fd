/*
 * Builds and sends a follow-up document for a registration document. processDoc copies the
 * registration and certificate attachments and finds recipients in the abonent group named after
 * the source document's organisation. It then creates a document of the type PfrDocType maps from
 * the source type, and fills it with the copies, three fields and the certs table. Finally it
 * links, saves and sends that document through PensUtil. Nothing is created when the group yields
 * no recipients.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.format.legacy.exchange.UUIDString;
import com.priretec.courier.proc.process.AbstractProcessProc;

import java.util.ArrayList;
import java.util.List;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;

public class ProcessCerdRecordUDC extends AbstractProcessProc
{

	public ProcessCerdRecordUDC() {
		super("Обработка регистрационной информации");
	}

	public void processDoc(Doc doc) throws Exception {

		Org orgCreater = doc.getOrg();
		DocAttach docAttach = null;
		DocAttach docAttachCert = null;
		// Each registration attachment re-parameterised in the loop below gets this package id,
		// plus its own freshly generated id.
		String newPackegId = UUIDString.getID();
		// When several attachments have the same type, each later match overwrites the earlier
		// copy, so the last one found is the one attached.
		for (DocAttach docAttach_current : doc.getContent().getAttaches()) {
			if (docAttach_current.getAttachType().getSystemName().equals("PFRрегистрационнаяИнформация")) {
				docAttach = docAttach_current.copy();
				PensUtil.setPFRAttachParams(docAttach, docAttach_current.getData().getTextParam(
						AttachParams.FileName), docAttach_current.getData().getTextParam(AttachParams.Comment),
						UUIDString.getID(), newPackegId);
			}
			if (docAttach_current.getAttachType().getSystemName().equals("PFRNotSignСертификат")) {
				docAttachCert = docAttach_current.copy();
			}

		}
		AbonentGroup ag = Session.getCoreManager().getOrgManager().getAbonentGroup(orgCreater.getName());
		List destination = new ArrayList();
		for (ExternalOrg abonent : Session.getCoreManager().getOrgManager().getExternalOrgs(ag)) {
			destination.add(new DocDestination(abonent));
		}
		// This return comes before anything is created or saved, so an empty recipient list leaves
		// the source document untouched.
		if (destination.isEmpty())
			return ;
		

			DocType docTypeProtocolDT = PfrDocType.fromSystemName(doc.getType().getSystemName());
			Doc newDoc = DocumentFactory.getInstance().createDocument(docTypeProtocolDT);			
			if (docAttach != null) {
				newDoc.getContent().getAttaches().addAttach(docAttach);
			}
			if (docAttachCert != null) {
				newDoc.getContent().getAttaches().addAttach(docAttachCert);
			}
			newDoc.getField("TYPEREG").setValue(doc.getField("TYPEREG").getValue());
			newDoc.getField("NAME_U").setValue(doc.getField("NAME_U").getValue());
			newDoc.getField("DD").setValue(doc.getField("DD").getValue());
			IDocTable sourseTableCerts = doc.getContent().getTable("certs");
			IDocTable tableCerts = newDoc.getContent().getTable("certs");
			// Each source row is appended as an empty row and then filled through index
			// getRowCount() - 1. The rows therefore keep their source order after any rows the new
			// table already holds.
			for (int i = 0; i < sourseTableCerts.getRowCount(); i++) {
				ITableRow row = sourseTableCerts.getRow(i);
				tableCerts.addRow();
				tableCerts.copyRowValues(tableCerts.getRowCount() - 1, row);
			}

			PensUtil.linkDocs(newDoc, doc, true);
			newDoc.save();
			doc.getContent().save(false, false, false);
			newDoc.setDestinations(destination);
			PensUtil.sendProtokols(new ArrayList(), newDoc, "провайдер", "регистрационнаяИнформация");


	}

}
