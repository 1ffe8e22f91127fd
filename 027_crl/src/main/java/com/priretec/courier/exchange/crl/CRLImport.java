package com.priretec.courier.exchange.crl;

import com.priretec.beans.BeanEditDlg;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.exchange.IImport;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.StreamPump;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DEREnumerated;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.extension.X509ExtensionUtil;
import org.w3c.dom.Element;

/**
 * Класс описывающий логику импортов файла списка отзыва сертификатов. 
 */
public class CRLImport implements IImport {
	
	/** Тип сертификатов, для которых обрабатываются СЮС **/
	private final static String X509TYPE = "X.509";

	/** Тип документа для создания документа с обновлением. 
	 *  Значение по-умолчанию **/
	private final static String DEFAULT_DOC_TYPE_UPGRADE = "UPGRADE";

	/** Тип для создания приложения. 
	 *  Значение по-умолчанию **/
	private final static String DEFAULT_DOC_ATTACH_TYPE = "BinaryFileДвоичный файл";

	/** Базовая папка для чтения СЮС. Читается из конфигурации **/
	private String defaultCRLDir;

	/** Создать документы с обновлением в случае изменения ключей **/
	private boolean createUpgrade;

	/** Алгоритм проеки подписи из настроенных для подписи ключей **/
	private SignAlgorithm defaultSignAlgorithm;

	/** Алгоритм шифорвания из настроенных для шифрования ключей **/
	private CryptoAlgorithm defaultCryptoAlgorithm;

	/** Тип документа для создания документа с обновлением **/
	private String docTypeUpgrade;

	/** Тип для создания приложения **/
	private String attachTypeName;

	/**
	 * Осуществляет поиск и импорт изменений по ключам из файла CRL.
	 */
	@Override
	public int importDoc(IProgressIndicator pi) throws Exception {
		int result = 0;
		ImportParameters parameters = getParameters(pi);
		if (parameters != null) {
			result = processParameters(pi, parameters);
		}
		return result;
	}

	/**
	 * Получить параметры импорта из диалога редактирования параметров.
	 * @param pi Индикатор прогресса
	 * @return Параметры импорта или null, если диалог не подтверждён
	 * @throws Exception
	 */
	private ImportParameters getParameters(IProgressIndicator pi) throws Exception {
		ImportParameters parameters = new ImportParameters(new File(defaultCRLDir), defaultSignAlgorithm, defaultCryptoAlgorithm, createUpgrade);
		Window parent = UITools.getComponentOwner(pi.getParentComponent());
		BeanEditDlg dlg = parent instanceof Frame ? new BeanEditDlg((Frame)parent, parameters, true)
				: new BeanEditDlg((Dialog)parent, parameters, true);
		dlg.setVisible(true);
		ImportParameters result = null;
		if (OKCancelDlg.RET_OK == dlg.getReturnStatus()) {
			result = parameters;
		}
		return result;
	}
	
	/**
	 * Осуществить поиск файлов СЮС и обработать их.
	 * @param pi Индикатор прогресса
	 * @param parameters Параметры импорта
	 * @return Количество найденных отозванных ключей
	 * @throws Exception
	 */
	private int processParameters(IProgressIndicator pi, ImportParameters parameters) throws Exception {
		int result = 0;
		pi.setProcessedInfo("Читаем список отозванных сертификатов...");
		File file = parameters.getFile();
		if (file.isDirectory()) {
			File []crlFiles = file.listFiles(new CRLFileFilter());
			if (crlFiles != null) {
				for (int i = 0; i < crlFiles.length; i++) {
					result += processCRLFile(crlFiles[i], pi, parameters);
				}
			}
		} else {
			result = processCRLFile(file, pi, parameters);
		}
		return result;
	}
	
	/**
	 * Прочитать один файл СЮС и заблокировать соответствующие 
	 * ключи подписи и шифрования. При необходимости создаются 
	 * документы с обновлением
	 * @param crlfile Прочитанный файл СЮС
	 * @param pi Индикатор прогресса
	 * @param parameters Параметры импорта
	 * @return Количество найденных отозванных ключей
	 * @throws Exception
	 */
	private int processCRLFile(File crlfile, IProgressIndicator pi, ImportParameters parameters) throws Exception {
		InputStream inStream = new FileInputStream(crlfile);
		X509CRL crl = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance(X509TYPE);
			crl = (X509CRL)cf.generateCRL(inStream);
		} finally {
			inStream.close();
		}
		int result = 0;
		if (crl != null) {
			pi.setProcessedInfo("Обработка ключей подписи...");
			result += processSignKeys(pi, parameters.getSignAlgorithm(), crl, parameters.isCreateUpgrade(), crlfile);
			pi.setProcessedInfo("Обработка ключей шифрования...");
			result += processCryptoKeys(pi, parameters.getCryptoAlgorithm(), crl, parameters.isCreateUpgrade(), crlfile);
			pi.setProcessedInfo("Обработка закончена!");
		}
		return result;
	}
	
	/**
	 * Обработать все ключи подписи, получить из хранилища ключей сертификаты и проверить их по списку отзыва. 
	 * @param pi Индикатор прогресса
	 * @param signAlgorithm Алгоритм подписи, из хранилища которого берутся сертификаты
	 * @param crl Список отзыва сертификатов
	 * @param createUpgradeDoc Признак создания документа с обновлением, в случае изменений по ключу 
	 * @param crlfile файл СЮС 
	 * @return Количество найденных отозванных ключей подписи
	 * @throws Exception
	 */
	private int processSignKeys(IProgressIndicator pi, SignAlgorithm signAlgorithm, X509CRL crl, boolean createUpgradeDoc, File crlfile) throws Exception {
		int result = 0;
		KeyStore keyStore = signAlgorithm.getKeyStore();
		List signKeys = SignKey.getSignKeyList();
		pi.setSize(signKeys.size());
		int count = 0;
		for (Iterator it = signKeys.iterator(); it.hasNext();) {
			SignKey signKey = (SignKey)it.next();
			pi.setProgress(count++);
			Certificate cert = keyStore.getCertificate(signKey.getPublicKeyRef());
			if (cert != null) {
				result += processKey(cert, crl, signKey, createUpgradeDoc, crlfile);
			} 
		}
		return result;
	}
	
	/**
	 * Обработать все ключи шифрования, получить из хранилища ключей сертификаты и проверить их по списку отзыва. 
	 * @param pi Индикатор прогресса
	 * @param cryptoAlgorithm Алгоритм шифрования, из хранилища которого берутся сертификаты
	 * @param crl Список отзыва сертификатов
	 * @param createUpgradeDoc Признак создания документа с обновлением, в случае изменений по ключу
	 * @param crlfile Файл СЮС
	 * @return Количество найденных отозванных ключей шифрования
	 * @throws Exception
	 */
	private int processCryptoKeys(IProgressIndicator pi, CryptoAlgorithm cryptoAlgorithm, X509CRL crl, boolean createUpgradeDoc, File crlfile) throws Exception {
		int result = 0;
		KeyStore keyStore = cryptoAlgorithm.getKeyStore();
		List cryptoKeys = CryptoKey.getCryptoKeyList();
		pi.setSize(cryptoKeys.size());
		int count = 0;
		for (Iterator it = cryptoKeys.iterator(); it.hasNext();) {
			CryptoKey cryptoKey = (CryptoKey)it.next();
			pi.setProgress(count++);
			Certificate cert = keyStore.getCertificate(cryptoKey.getPublicKeyRef());
			if (cert != null) {
				result += processKey(cert, crl, cryptoKey, createUpgradeDoc, crlfile);
			} 
		}
		return result;
	}

	/**
	 * Обработать отдельный ключ по его сертификату. 
	 * @param cert Сертификат ключа из хранилища
	 * @param crl Список отзыва сертификатов
	 * @param abstractKey Ключ, проверка совпадения выполняется по издателю и серийному номеру сертификата
	 * @param createUpgradeDoc Признак создания документа с обновлением, в случае изменения ключа
	 * @param crlfile Файл СЮС
	 * @return Количество найденных в списке отзыва ключей 
	 * @throws Exception
	 */
	private int processKey(Certificate cert, X509CRL crl, AbstractKey abstractKey, boolean createUpgradeDoc, File crlfile) throws Exception {
		int result = 0;
		if (X509TYPE.equals(cert.getType())) {
			X509CRLEntry crlEntry = getCRLEntry(crl, (X509Certificate)cert); 
			if (crlEntry != null) {
				byte []reason = crlEntry.getExtensionValue(X509Extensions.ReasonCode.getId());
				int code = CryptoKeyInfo.UNKNOW;
				if (reason != null) {
		        	DEREnumerated reasonCode = (DEREnumerated)X509ExtensionUtil.fromExtensionValue(reason);
		        	code = reasonCode.getValue().intValue();
				}
		    		CryptoKeyInfo keyInfo = abstractKey.getInfo();
		    		keyInfo.setLockedDate(crlEntry.getRevocationDate());
		    		keyInfo.setLockedCode(code);
		    		keyInfo.setLockedComment(CryptoKeyInfo.getLockedDescription(code));
		    		abstractKey.save();
		    		if (createUpgradeDoc) {
		    			createUpgradeDoc(abstractKey, crlfile);
		    		}
				result++;
			}
		}
		return result;
	}
	
	/**
	 * Получить из списка отзыва запись, соответствующую сертификату, 
	 * если список выпущен тем же издателем.
	 * @param crl Список отзыва сертификатов
	 * @param certificate Проверяемый сертификат 
	 * @return Запись списка отзыва или null
	 */
	private X509CRLEntry getCRLEntry(X509CRL crl, X509Certificate certificate) {
		X500Principal certIssuer = certificate.getIssuerX500Principal();
		X500Principal crlIssuer = crl.getIssuerX500Principal();
		X509CRLEntry result = null;
		if (certIssuer.equals(crlIssuer)) {
			result = crl.getRevokedCertificate(certificate.getSerialNumber());
		} 
		return result;
	}
	
	/**
	 * Подготовить документы с обновлением для внешних организаций-владельцев ключа. Основой документа является xml-файл.
	 * @param key Ключ, для которого отозван сертификат
	 * @param crlFile Файл CRL для добавления в документ обновления в виде приложения
	 * @throws Exception
	 */
	private void createUpgradeDoc(AbstractKey key, File crlFile) throws Exception {
		List orgList = key.getOrgsOwned();
		for (Iterator it = orgList.iterator(); it.hasNext();) {
			Org org = (Org)it.next();
			if (org instanceof ExternalOrg) {
				Doc doc = DocumentFactory.getInstance().createDocument(DocType.getDocTypeBySystemName(docTypeUpgrade), true);
				InputStream is = getClass().getResourceAsStream("/com/priretec/courier/exchange/crl/upgradePattern.xml");
				File tempFile = File.createTempFile("tmp", "attach");
				OutputStream os = new FileOutputStream(tempFile);
				try {
					StreamPump.pumpStreams(is, os);
				} finally {
					os.close();
					is.close();
				}
				DocAttach attach = createAttach(tempFile, "upgrade.xml", "Сценарий обновления", true);
				doc.getContent().getAttaches().addAttach(attach);
				attach = createAttach(crlFile, crlFile.getName(), "Список отозванных сертификатов", false);
				doc.getContent().getAttaches().addAttach(attach);
				doc.save();
				List result = new ArrayList(1);
				result.add(new DocDestination((ExternalOrg)org));
				doc.setDestinations(result);
			} 
		}
	}
	
	/**
	 * Создать приложение для документа
	 * @param file Исходный двоичный файл  
	 * @param fileName Имя файла приложения 
	 * @param comment Комментарий к файлу приложения
	 * @param deleteFile Удалять файл после использования в приложении
	 * @return Сформированное приложение
	 * @throws Exception
	 */
	private DocAttach createAttach(File file, String fileName, String comment, boolean deleteFile) throws Exception {
		DocAttach result = DocAttach.createDocAttach(attachTypeName);
		result.setParamFromText("FileName", fileName); //$NON-NLS-1$
		result.setParamFromText("Comment", comment); //$NON-NLS-1$
		result.setDataFile(file);
		result.setDelete(deleteFile);
		return result;
	}
	
	@Override
	public void init(Element xnode) throws Exception {
		defaultCRLDir = xnode.getAttribute("defaultCRLDir"); //$NON-NLS-1$
		docTypeUpgrade = xnode.getAttribute("docTypeUpgrade"); //$NON-NLS-1$
		if (docTypeUpgrade == null || docTypeUpgrade.length() == 0) {
			docTypeUpgrade = DEFAULT_DOC_TYPE_UPGRADE;
		}
		attachTypeName = xnode.getAttribute("attachTypeName"); //$NON-NLS-1$
		if (attachTypeName == null || attachTypeName.length() == 0) {
			attachTypeName = DEFAULT_DOC_ATTACH_TYPE;
		}
		createUpgrade = Boolean.valueOf(xnode.getAttribute("createUpgrade")).booleanValue(); //$NON-NLS-1$
		defaultSignAlgorithm = SignAlgorithm.getSignAlgorithm(Integer.valueOf(xnode.getAttribute("signAlgorithm"))); //$NON-NLS-1$
		defaultCryptoAlgorithm = CryptoAlgorithm.getCryptoAlgorithm(Integer.valueOf(xnode.getAttribute("cryptoAlgorithm"))); //$NON-NLS-1$
	}

	/**
	 * Класс для фильтрации и получения списка файлов СЮС 
	 */
	private final static class CRLFileFilter implements FileFilter {

		@Override
		public boolean accept(File pathname) {
			return pathname.getName().toLowerCase().endsWith(".crl");
		}
		
	}
	
}
