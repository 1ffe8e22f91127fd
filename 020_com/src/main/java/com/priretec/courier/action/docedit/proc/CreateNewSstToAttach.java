/*
 * Replaces a document's attachments with a single certificate-store file built from the Windows
 * default certificate store. invoke reads all certificates of that store once. It fills a new
 * Certificate.sst with those matching the key references in the content's signs and cryptoClient
 * tables, plus the sign and crypto keys of the correspondent named by SYSTEMNAME_U.
 * getMSCertificate matches a certificate by the ID that GetIDFromMSCertificate derives from it,
 * and getCertificatesByCorrespondent collects the correspondent's certificates in key order. After
 * the store is committed, the owning document's stored attachments are deleted and the new file
 * becomes the content's attachment list.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.crypto.jca.provider.mscapi.GetIDFromMSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.priretec.pens.PensUtil;

public class CreateNewSstToAttach extends AbstractEditProc {

	public CreateNewSstToAttach() {
		super("Создает новое хранилище");
	}


	public void invoke(IEditActionAccess acc, DocContent dc, String attName) {

		// The store file is always TMP/Certificate.sst, resolved relative to the working
		// directory. A file left from an earlier run is deleted before the new store is created at
		// that path.
		String fileNameStore = "Certificate.sst"; //для сохранения сертификатов
		File certFile = new File("TMP", fileNameStore);
		
		if(certFile.exists()) {
			certFile.delete();
		}
		
		// The full certificate list is read once and the default store is closed right after;
		// every later lookup scans this in-memory list.
		MSCertificateStore courierStore = MSCertificateStore.openDefaultStore();
		MSCertificateStore certStore = PensUtil.createNewCertificatesStore(certFile);
		
		try {
			List courierCertList = courierStore.getCertificateList();
		
			courierStore.close();
		
			IDocTable docTabSign = dc.getTable("signs");
			ITableRow docTabSignRow = null;
			int countTabSign = docTabSign.getRowCount();
			//Цикл по строкам таблицы дополнения (подписи)
			for(int indRowSign = 0; indRowSign < countTabSign; indRowSign++) {
				docTabSignRow = docTabSign.getRow(indRowSign);
				// SignKey holds the key reference that is compared with each certificate's derived
				// ID.
				String signKeyRef = (String)docTabSignRow.getValue("SignKey");
				MSCertificate msCert = getMSCertificate(courierCertList, signKeyRef);
				// A sign key with no certificate in the default store is reported to the user and
				// skipped, so the store is still built from the remaining rows.
				if(msCert == null) {
					MsgBox.showErrorMessage("Ошибка", new NullPointerException("Отсутствует сертификат ("+docTabSignRow.getValue("SignName")+") в системном хранилище"));
					continue;
				}
				certStore.addOrReplaceCertificate(msCert);
			}
		
			IDocTable docTabCrypto = dc.getTable("cryptoClient");
			ITableRow docTabCryptoRow = null;
			int countTabCrypto = docTabCrypto.getRowCount();
			for(int indRowCrypto = 0; indRowCrypto < countTabCrypto; indRowCrypto++) {
				docTabCryptoRow = docTabCrypto.getRow(indRowCrypto);
				// CryptoKey references are matched against the same in-memory list as the sign
				// keys.
				String cryptoKeyRef = (String)docTabCryptoRow.getValue("CryptoKey");
				MSCertificate msCert = getMSCertificate(courierCertList, cryptoKeyRef);
				certStore.addOrReplaceCertificate(msCert);
			}
		
			// If the correspondent's keys cannot be loaded, a WARNING message is logged. The store is
			// still committed with the certificates from the signs and cryptoClient tables.
			try {
				// The correspondent's certificates are added on top of those already taken from
				// the two tables.
				MSCertificate[] certList = getCertificatesByCorrespondent(courierCertList, dc.getField("SYSTEMNAME_U").getValue());
				for(int i = 0; i < certList.length; i++) {
					certStore.addOrReplaceCertificate(certList[i]);
				}
			} catch(Exception e) {
				Msg.message(Msg.WARNING, new StringBuffer().append("Ошибка получения ключей ПФР !").append(e).toString());
			}
		
			// Only commit writes the collected certificates. The finally closes the store even
			// when a table lookup throws, in which case nothing is committed and the exception
			// propagates out of invoke.
			certStore.commit();
		} finally {
			certStore.close();
		}
		
		List attachList = new ArrayList();
		
		try{
			// If the type name is unknown, EUnknownAttachType ends invoke with a warning, and the
			// document's existing attachments stay untouched.
			DocAttach attach = DocAttach.createDocAttach("BinaryFileСертификаты");
			attach.setDataFile(certFile);
			attach.setRemoveSource(true);
			// The FileName parameter is the bare store name, without the TMP directory.
			attach.setParamFromText("FileName", fileNameStore);
			
			attachList.add(attach);
		} catch (EUnknownAttachType e) {
			Msg.message(Msg.WARNING, new StringBuffer().append("Ошибка добавлениии вложения! Неизвестный тип вложения!").append(e).toString());
			return;
		} catch (Exception e) {
			Msg.message(Msg.WARNING, new StringBuffer().append("Ошибка добавлениии вложения! Ошибка при добавлении параметров вложения!").append(e).toString());
			return;
		}
		
		//Удаляем все вложения рабочего документа
		try {
			// Stored attachments of the owning document are deleted. If that fails, the failure is
			// logged and the new attachment list is still set.
			dc.getOwnedDoc().getContent().getAttaches().delete(dc.getOwnedDoc());
		} catch(Exception e) {
			Msg.message(Msg.WARNING, new StringBuffer().append("Ошибка при удалении вложений!").append(e).toString());
		}
		
		// Both in-memory lists are cleared before the new list is set. This point is reached only
		// when the new attachment was created.
		dc.clearAttaches();
		dc.getOwnedDoc().getContent().clearAttaches();
		
		// The new list holds exactly one element, the store attachment built above.
		dc.setAttachList(attachList);		
	}

	/**
	 * Returns the first certificate whose derived ID equals keyRef, or null when none matches.
	 * Because equals is called on the derived ID, a null keyRef never matches.
	 */
	private MSCertificate getMSCertificate(List courierCertList, String keyRef) {
		Iterator iterator = courierCertList.iterator();
		MSCertificate message = null;
		
		while(iterator.hasNext()) {
			message = (MSCertificate)iterator.next();
			if(GetIDFromMSCertificate.get(message).equals(keyRef)) {
				return message;
			}				
		}
		return null;		
	}
	
	/**
	 * Any exception from the lookups here reaches the caller's catch, which logs a warning and
	 * keeps the table certificates.
	 */
	private MSCertificate[] getCertificatesByCorrespondent(List courierCertList, String systemname) throws Exception {
		ExternalOrg dstOrg = ExternalOrg.getExternalOrgBySystemName(systemname);
		List dstOrgSignList = SignKey.getSignKeyListByExternalOrg(dstOrg);
		List dstOrgCryptoList = dstOrg.getCryptoKeyList();
		
		// The array has one slot per key: sign keys first, then crypto keys, filled in list order
		// by the shared index i.
		MSCertificate[] certList = new MSCertificate[dstOrgSignList.size() + dstOrgCryptoList.size()];
		int i = 0;
		
		Iterator iteratorSignList = dstOrgSignList.iterator();
		while(iteratorSignList.hasNext()) {
			SignKey signKey = (SignKey)iteratorSignList.next();
			certList[i++] = getMSCertificate(courierCertList, signKey.getPublicKeyRef());
		}
		Iterator iteratorCryptoList = dstOrgCryptoList.iterator();
		while(iteratorCryptoList.hasNext()) {
			CryptoKey crytoKey = (CryptoKey)iteratorCryptoList.next();
			certList[i++] = getMSCertificate(courierCertList, crytoKey.getPublicKeyRef());
		}
		return certList;
	}

}
