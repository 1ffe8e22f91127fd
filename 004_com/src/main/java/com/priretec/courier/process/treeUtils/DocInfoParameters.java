/*
 * Builds one document's branch of an info tree: a header node with state, date, signature and
 * attachment rows, hung under a shared root. The constructor only stores the root, document and
 * label. addDoc (or addDocInfo) must run first, because it sets the header node that addSign and
 * addSignLegasy append to. A failure or missing info found in any row is pushed up to both the
 * header and the root, so one bad row marks the whole tree. Certificate check results are kept in
 * x509CertsProperty for the life of the instance.
 */
package com.priretec.courier.process.treeUtils;

import com.priretec.courier.action.multiaction.DocSignCheckTask;
import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.process.ProcessDocInfoProperty;
import com.priretec.courier.process.SignKeyInfo;
import com.priretec.ui.MsgBox;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.pens.PensUtil;
import ru.priretec.services.vipnet.VipNetUtils;

public class DocInfoParameters {
	
	/**
	 * Header node of this document. It is null until addDoc or addDocInfo sets it, and every
	 * helper that flags or appends rows uses it.
	 */
	private DocInfoTreeNode treeNode;
	private RootTreeNode root;
	private String docName;
	private Doc doc;
	
	/**
	 * Cache of crypto-service certificate results, keyed both by certificate and by SignKeyInfo.
	 * An entry whose value is null is checked again.
	 */
	public Map<Object, Boolean> x509CertsProperty = new HashMap<Object, Boolean>();
	
	public DocInfoParameters(RootTreeNode root, Doc doc, String docName) throws Exception {
		this.root = root;
		this.docName = docName;
		this.doc = doc;
	}
	
	/**
	 * Makes the given node the current header and, when a document exists, adds its state and date
	 * rows to it.
	 */
	public void addDocInfo(DocInfoTreeNode treeNode) {
		this.treeNode = treeNode;
		
		if(doc != null) {
			addDocState(doc, treeNode);
			
			//Добавление даты
			addDateInfo(doc, treeNode);
		}
	}

	/**
	 * With no document, adds a header marked absent with a single error row, flags header and root
	 * as not-info, and stops. Otherwise it builds the header, optionally adds state and dates,
	 * runs the signature check and adds attachment rows before hanging the header on the root.
	 */
	public void addDoc(boolean isAddDocInfo) throws Exception {
		if(doc == null) {
			treeNode = new DocInfoTreeNode(docName + " - ОТСУТСТВУЕТ");
			DocNoTreeNode error = new DocNoTreeNode("Документ отсутствует");
			treeNode.add(error);
			root.add(treeNode);
			
			// Flags are set after adding; setNotInfo works on this.treeNode, which was just
			// assigned above.
			error.setNotInfo(true);
			setNotInfo(true);
			
			return;
		}

		treeNode = new DocInfoTreeNode(docName);
		
		if(isAddDocInfo) {
			addDocInfo(treeNode);
		}

		// The check task takes a list, so this document is wrapped in a one-element list.
		DocSignCheckTask signCheckTask = new DocSignCheckTask(null);
		List<Doc> docList = new ArrayList<Doc>(1);
		docList.add(doc);
		signCheckTask.checkDocList(new SessionKeyManager(), docList);
		
		//Добавление вложения
		addDocAttach(doc, treeNode);

		// The header is attached to the root last, after all its child rows are in place.
		root.add(treeNode);
	}
	
	private void addDateInfo(Doc doc, RootTreeNode treeNode) {
		// Documents from another organisation show the correspondent's send date and the
		// registration date. Documents of the current organisation show the creation date and,
		// unless the type is one of the two text types, the send date.
		if(!doc.getOrg().equals(Session.getSession().getCurrentOrg())) {
			CalendarTreeNode jTreeDateSend = new CalendarTreeNode("Дата отправки пакета корреспондентом: " + doc.getField("SendDateCorrespondent").getValue());
			treeNode.add(jTreeDateSend);
			
			CalendarTreeNode jTreeDateRec = new CalendarTreeNode("Дата получения пакета: " + doc.getField("RegisterDate").getValue());
			treeNode.add(jTreeDateRec);
		} else {
			CalendarTreeNode jTreeDateCreate = new CalendarTreeNode("Дата создания: " + doc.getField("CreateDate").getValue());
			treeNode.add(jTreeDateCreate);

			if(!"TEXTDESC".equalsIgnoreCase(doc.getType().getSystemName()) && !"TEXTTRANSPORTINFO".equalsIgnoreCase(doc.getType().getSystemName())) {
				String sendDate = doc.getField("SendDate").getValue();

				// A null or blank send date is replaced by a not-sent label; for example "  "
				// shows that label instead of an empty value.
				if(sendDate == null || sendDate.trim().length() == 0) {
					sendDate = "Документ не отправлялся";
				}
				
				CalendarTreeNode jTreeDateSend = new CalendarTreeNode("Дата отправки: " + sendDate);
				treeNode.add(jTreeDateSend);
			}
		}
	}

	/**
	 * Reads signatures from the document content; does nothing without a document.
	 */
	public void addSign(String signLevelName, boolean isCheckSygnToCryptoService) throws Exception {
		if(doc == null) return;
		addSign(treeNode, signLevelName, getSigns(), isCheckSygnToCryptoService);
	}
	
	/**
	 * Same as addSign, but reads signatures through the sign manager's sign block.
	 */
	public void addSignLegasy(String signLevelName, boolean isCheckSygnToCryptoService) throws Exception {
		if(doc == null) return;
		addSign(treeNode, signLevelName, getSignsBySignBlock(), isCheckSygnToCryptoService);
	}
	
	/**
	 * Adds one row per signature. When the list is empty and the node holds no signature row yet,
	 * it adds a single placeholder marking the signature as absent, so repeated calls for several
	 * levels leave at most one placeholder.
	 */
	private void addSign(DocInfoTreeNode treeNode, String signLevelName, List<SignKeyInfo> docSigns, boolean isCheckSygnToCryptoService) throws Exception {
		boolean isNotSign = true;
		
		//Добавление подписи
		if(docSigns.size() != 0) {
			// A non-empty signature list replaces any absent-signature placeholder left by an
			// earlier call.
			removeEmptySign(treeNode);
		}
		    
		for(SignKeyInfo signKeyInfo : docSigns) {
			boolean isValid = true;
			StringBuffer signInfo = new StringBuffer("Подпись: ");
			
			// A signature with no key still gets a row, labelled as an unknown key; it fails the
			// crypto-service check whenever that check is requested.
			if(signKeyInfo.getSignKey() == null) {
				signInfo.append("Неизвестный ключ");
			} else {
				String signName = signKeyInfo.getSignKey().getName();
				signInfo.append(signName);
				// The level is appended in brackets only when it is non-blank; for example, key
				// "K" with level "L" gives "... K ( L )".
				if(signKeyInfo.getSignLevel().trim().length() != 0) {
					signInfo.append(" ( ").append(signKeyInfo.getSignLevel()).append(" )");
				}
			}

			DocSignTreeNode jTreeDocSign = new DocSignTreeNode(signInfo.toString());
			jTreeDocSign.setValid(isValid);
			jTreeDocSign.setSignKeyInfo(signKeyInfo);
			
			// Signature failure and certificate failure are recorded separately so the renderer
			// can choose colour and icon independently.
			if(!signKeyInfo.isValid()) {
				isValid = false;
				jTreeDocSign.setSignValid(false);
			}
			
			if(isCheckSygnToCryptoService && !isCheckSignToCryptoService(signKeyInfo)) {
				isValid = false;
				jTreeDocSign.setCertValid(false);
			}
			
			// Final validity is set after both checks; setRootValid only passes on a failure.
			jTreeDocSign.setValid(isValid);
			
    		setRootValid(isValid);
    		
    		treeNode.add(jTreeDocSign);
    		
    		isNotSign = false;
    	}
		
		// EmptyDocSignTreeNode is itself a DocSignTreeNode, so an existing placeholder also blocks
		// adding another one.
		if(isNotSign && !containsAnySign(treeNode)) {
			StringBuffer signInfo = new StringBuffer("Подпись: ").append("ОТСУТСТВУЕТ ");

			if(signLevelName.trim().length() != 0) {
			    signInfo.append("( ")
				    .append(signLevelName).append(" )");
			}
			
			EmptyDocSignTreeNode jTreeDocSign = new EmptyDocSignTreeNode(signInfo.toString());
		    treeNode.add(jTreeDocSign);
		    
		    jTreeDocSign.setNotInfo(true);
		    setNotInfo(true);
		}
	}
	
	/**
	 * Drops absent-signature placeholder children from the header node.
	 */
	private void removeEmptySign(DocInfoTreeNode treeNode) {
		Enumeration<?> childs = treeNode.children();
		
		while(childs.hasMoreElements()) {
			Object child = childs.nextElement();
			
			if(child instanceof EmptyDocSignTreeNode) {
				treeNode.remove((EmptyDocSignTreeNode) child);
			}
		}
	}
	
	/**
	 * Returns true when any child is a signature row, placeholders included.
	 */
	private boolean containsAnySign(DocInfoTreeNode treeNode) {
		Enumeration<?> childs = treeNode.children();
		
		while(childs.hasMoreElements()) {
			Object child = childs.nextElement();
			
			if(child instanceof DocSignTreeNode) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns false for a missing key, a missing certificate or an uninitialised VipNet, and true
	 * when CRL checking is off. Otherwise it returns the crypto service's verdict on the key's
	 * certificate.
	 */
	private boolean isCheckSignToCryptoService(SignKeyInfo signKeyInfo) throws Exception {
		if(signKeyInfo.getSignKey() == null) {
			return false;
		}
		
		if(!PensUtil.isCheckCRL()) {
			return true;
		} else if(!VipNetUtils.isInitVipNet()) {
			return false;
		}

		X509Certificate x509Cert = (X509Certificate) new KeyManager().getCertificate(signKeyInfo.getSignKey());
		
		if(x509Cert == null) {
			return false;
		}
		
		Boolean isVerifyCertFromVipNet;
		
		// Результат проверки кэшируется по сертификату и по подписи
		if(x509CertsProperty.containsKey(signKeyInfo)) {
			isVerifyCertFromVipNet = x509CertsProperty.get(signKeyInfo);
			
			if(isVerifyCertFromVipNet == null) {
				isVerifyCertFromVipNet = VipNetUtils.verifyCertFromVipNet(x509Cert);
			}
		} else {
			isVerifyCertFromVipNet = VipNetUtils.verifyCertFromVipNet(x509Cert);
			// On the first check for a signature, the result is stored under the certificate; the
			// line below also stores it under the signature.
			x509CertsProperty.put(x509Cert, isVerifyCertFromVipNet);
		}
		
		x509CertsProperty.put(signKeyInfo, isVerifyCertFromVipNet);
		
		return isVerifyCertFromVipNet;
	}
	
	/**
	 * Collects signatures from the sign block. It returns an empty list when there is no block or
	 * the key-to-level map is empty, so addSign then shows the placeholder.
	 */
	private List<SignKeyInfo> getSignsBySignBlock() throws Exception {
		List<SignKeyInfo> docSignsList = new ArrayList<SignKeyInfo>();
		
		//Добавление подписи
		SignBlock sb = Session.getCoreManager().getSignManager().getSignBlock(doc);
		
		if(sb == null) {
			return docSignsList;
		}
		
		List<ISignInfo> signInfos = Session.getCoreManager().getSignManager().getSignInfo(sb);
		Map<SignKey, String> signKeysOrgs = ProcessDocInfoProperty.getSignKeysOrgs();
		
		if(signKeysOrgs.isEmpty()) {
    		return docSignsList;
    	}
    	
		for(Object obj : signInfos) {
			// Each entry is cast to SignInfo. The level is looked up by key and is null when the
			// key is absent from the map.
			SignInfo signInfo = (SignInfo) obj;
			SignKey signKey = signInfo.getSignKey();
			String signLevel = signKeysOrgs.get(signKey);
			docSignsList.add(new SignKeyInfo(signKey, signLevel, signInfo.isValid(), signInfo.getCheckResult()));
		}
		
		return docSignsList;
	}
	
	private List<SignKeyInfo> getSigns() throws Exception {
		List<SignKeyInfo> docSignsList = new ArrayList<SignKeyInfo>();
		
    	// Refreshed before reading, so the validity and check results read below are current.
    	doc.getContent().getSigns().refreshSignInfo(); //обновление данных о подписях
    	
    	List<Sign> signs = doc.getContent().getSigns().getSigns();

		//Добавление подписи
    	if(signs == null) {
    		return docSignsList;
    	}
		
		Map<SignKey, String> signKeysOrgs = ProcessDocInfoProperty.getSignKeysOrgs();
    	
    	if(signKeysOrgs.isEmpty()) {
    		return docSignsList;
    	}
    	
        for(Sign sign : signs) {
        	SignKey signKey = sign.getSignKey();
        	String signLevel = signKeysOrgs.get(signKey);
        	docSignsList.add(new SignKeyInfo(signKey, signLevel, sign.isValid(), sign.getCheckResult()));
        }
        
        return docSignsList;
	}
	
	/**
	 * Adds a status row holding the state and its reason, and marks that row and the tree invalid
	 * for the error statuses.
	 */
	private void addDocState(Doc doc, DocInfoTreeNode treeNode) {
		//Добавление статуса документа
		DocState docState = doc.getState();
		
		DocStateTreeNode jTreeDocState = new DocStateTreeNode("Статус: " + docState.getName());
		jTreeDocState.setState(docState);
		jTreeDocState.setStateReason(doc.getStateReason());
		treeNode.add(jTreeDocState);
		
		// Статусы 4 и 3000 считаются ошибочными
		boolean isValid = docState.getDBID() != 4 && docState.getDBID() != 3000;
		
		jTreeDocState.setValid(isValid);
		setRootValid(isValid);
	}

    /**
     * Only a failure is passed on, so one invalid row keeps the header and root invalid whatever
     * later rows report.
     */
    private void setRootValid(boolean isValid) {
    	if(!isValid) {
    		treeNode.setValid(isValid);
    		root.setValid(isValid);
    	}
    }
    
    /**
     * Sets the flag on both the current header and the root, so treeNode must already be set.
     */
    private void setNotInfo(boolean isNotInfo) {
    	treeNode.setNotInfo(isNotInfo);
    	root.setNotInfo(isNotInfo);
    }

    /**
     * Any failure while reading attachments is shown in an error dialog and not rethrown, so rows
     * added before the failure stay and addDoc carries on.
     */
    private void addDocAttach(Doc doc, DocInfoTreeNode defaultTreeNode) throws IOException, SQLException {
    	try {
			for(DocAttach docAttach : getAttach(doc)) {
				DocAttachTreeNode jTreeAttach = new DocAttachTreeNode("Файл: " + docAttach.getData().getTextParam(AttachParams.FileName));
				jTreeAttach.setAttachData(docAttach.getData());
				defaultTreeNode.add(jTreeAttach);
			}
		} catch (Exception e) {
			MsgBox.showErrorMessage("Ошибка открытия вложения: Не найдено вложение. ", e);
		}
    }
    
    /**
     * Copies the document's attachment list into a new list.
     */
    private static List<DocAttach> getAttach(Doc doc) {
    	List<DocAttach> attachesList = new ArrayList<DocAttach>();
    	
    	for(DocAttach docAttach : doc.getContent().getAttachList()) {
    		attachesList.add(docAttach);
    	}
    	
    	return attachesList;
    }
}
