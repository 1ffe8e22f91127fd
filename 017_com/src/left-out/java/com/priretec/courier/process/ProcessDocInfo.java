/*
 * Builds and shows a modal Swing dialog that reports the state of a document package: its creator,
 * packet ID, dates, status and signatures, its linked information documents and its protocols.
 * execute is the entry point. It refuses old-format documents, resets per-call state, creates the
 * dialog and calls greatePanels. greatePanels stacks bordered sections, each filled by helpers
 * that append caption/value label rows to a GridBagLayout panel using two shared constraint
 * objects. Linked documents are found through LinkFactory links and refreshed before they are
 * read. Attachment buttons are registered in attachButtonMap and opened by ButtonAction, and
 * closing the window goes through close.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.PFRAttach;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;

import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

/**
 * Each execute call recreates the dialog, the button maps and the flags, so one instance can show
 * several documents in turn.
 */
public class ProcessDocInfo extends DocListProcess
{
	/**
	 * Modal dialog created by each execute call; close hides and disposes it.
	 */
	public javax.swing.JDialog dlg;
	/**
	 * Cleared by execute before the dialog opens and again by close; execute checks it after the
	 * modal dialog returns.
	 */
	public boolean cycle;
	public boolean isDSV;			//Признак наличия писем с дсв
	public boolean isReestrDSV;		//Признак наличия реестра с дсв
	/**
	 * Maps each attachment "..." button to the java.io.File of that attachment, so ButtonAction
	 * can find the clicked attachment; recreated on each execute call.
	 */
	public java.util.Map attachButtonMap; 
	/**
	 * Caption constraints: RELATIVE width places a component in the next-to-last cell of its row,
	 * so a caption followed by a constraintsRemainder value forms one two-column row.
	 */
	public java.awt.GridBagConstraints constraintsRelative;
	/**
	 * Value constraints: REMAINDER ends the row and weightx 1.0 gives this column the spare width.
	 * greatePanels changes and restores its fill; GridBagLayout copies constraints when a
	 * component is added, so each change only affects later additions.
	 */
	public java.awt.GridBagConstraints constraintsRemainder;
	/**
	 * Document passed to the latest execute call.
	 */
	public com.priretec.courier.doc.Doc currentDoc; 
	/**
	 * Maps a button to a java.security.PublicKey whose certificate ButtonAction shows; recreated
	 * on each execute call.
	 */
	private java.util.Map showCertButtonMap;

	
	/**
	 * Returns true on both paths. Old-format documents, detected by checkOnOldDoc, get only a
	 * message box and no dialog. Otherwise per-call state is reset before greatePanels runs,
	 * because greatePanels sets isDSV and fills attachButtonMap.
	 */
	public boolean execute(com.priretec.courier.doc.Doc doc)throws java.lang.Exception {
		currentDoc = doc; 
		if(checkOnOldDoc(doc)){			
			javax.swing.JOptionPane.showMessageDialog(super.getMultiDocActionAccess().getParentComponent(), "Для старых документов просмотр состояния не поддерживается");
			return true;
		}
		isDSV = false;
		isReestrDSV = false;
		attachButtonMap = new java.util.HashMap();
		showCertButtonMap = new java.util.HashMap();
		cycle = false;
		java.awt.Window owner = null;
		// Without a parent component the currently active window owns the dialog; otherwise the
		// window that contains the parent owns it.
		if (super.getMultiDocActionAccess().getParentComponent() == null)
		{
			owner = com.priretec.ui.UITools.getActiveWindow();
		}
		else
		{
			owner = com.priretec.ui.UITools.getComponentOwner(super.getMultiDocActionAccess().getParentComponent());
		}
		// A Frame owner uses the Frame constructor; any other owner is cast to Dialog.
		if (owner instanceof java.awt.Frame) 
		{
			dlg = new javax.swing.JDialog((java.awt.Frame)owner, this.getTitle(), true);
		}
		else
		{
			dlg = new javax.swing.JDialog((java.awt.Dialog)owner, getTitle(), true);
		}

		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		// Both constraint objects anchor to the top-left and do not stretch; only the value column
		// gets horizontal weight.
		constraintsRelative = new java.awt.GridBagConstraints();
		constraintsRelative.anchor = java.awt.GridBagConstraints.NORTHWEST;
		constraintsRelative.fill = java.awt.GridBagConstraints.NONE;
		constraintsRelative.weightx = 0.0;
		constraintsRelative.gridwidth = java.awt.GridBagConstraints.RELATIVE;
		constraintsRemainder = new java.awt.GridBagConstraints();
		constraintsRemainder.anchor = java.awt.GridBagConstraints.NORTHWEST;
		constraintsRemainder.fill = java.awt.GridBagConstraints.NONE;
		constraintsRemainder.weightx = 1.0;
		constraintsRemainder.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.GridBagLayout());
		// The panels are filled before the dialog is sized and shown. The scroll pane lets long
		// content go beyond the fixed 700 by 400 size.
		greatePanels(panel, doc);
		int v = javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
		int h = javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
		javax.swing.JScrollPane scrollPanel = new javax.swing.JScrollPane(panel, v, h);
		dlg.getContentPane().add(scrollPanel);
		int width = 700;
		int heigh = 400;
		dlg.setSize(width, heigh);
		// Centres the dialog: on a 1920 by 1080 screen it is placed at 610, 340.
		dlg.setLocation (screenSize.width/2-width/2, screenSize.height/2-heigh/2);
		dlg.repaint();
		dlg.addWindowListener(new WindowsListener());
		// The dialog is modal, so this call blocks until close hides it from the window-closing
		// handler.
		dlg.setVisible(true);
		while (cycle)
		{
		}
		return true;
	}
	
	/**
	 * Builds four stacked sections in this order: info (creator, packet ID, dates), package,
	 * linked information documents and protocols. Each section is added to panel with
	 * constraintsRemainder so it takes a full row. Fill is set to HORIZONTAL so the bordered
	 * sections stretch to the panel width.
	 */
	public void greatePanels(javax.swing.JPanel panel, com.priretec.courier.doc.Doc doc)throws java.lang.Exception{
		javax.swing.JPanel infoPanel = new javax.swing.JPanel(new java.awt.GridBagLayout());
		createInfoDocPanel(doc, infoPanel);
		addInternalDatePanel(doc, infoPanel);
		// Fill stays HORIZONTAL until it is reset after the package panel, so the head document's
		// own rows are also added with horizontal fill.
		constraintsRemainder.fill = java.awt.GridBagConstraints.HORIZONTAL;
		panel.add(infoPanel, constraintsRemainder);
		javax.swing.JPanel docPanel = new javax.swing.JPanel(new java.awt.GridBagLayout());
		DocState headDocState = doc.getState();
		docPanel.setBorder(new javax.swing.border.TitledBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED), "Описание пакета:"));
		createHeadDocPanel(doc, docPanel);

		// Content signatures are listed with an empty level name, so no missing-signature row is
		// added for them.
		setDocSign(doc, docPanel, ""); //Подписи пакета
		// For head states with a DBID other than 4 and 6, SignBlock signatures are also listed. A
		// row marks the "представительПФР" level as absent when no listed signature carries it.
		if( (headDocState.getDBID() != 4) && (6 != headDocState.getDBID()) ){
			setDocSignBySignBlock(doc, docPanel, "представительПФР");
		}

		constraintsRemainder.fill = java.awt.GridBagConstraints.HORIZONTAL;
		panel.add(docPanel, constraintsRemainder);
		constraintsRemainder.fill = java.awt.GridBagConstraints.NONE;

		// Returns only linked documents whose type system name is in the configured head-link
		// list, each already refreshed.
		java.util.List lincDocs = getLinkDoc(doc, ProcessDocInfoProperty.getLinkHeadDocList());
		if (lincDocs != null && !lincDocs.isEmpty()){
		docPanel = new javax.swing.JPanel(new java.awt.GridBagLayout());
		docPanel.setBorder(new javax.swing.border.TitledBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED), "Сведения:"));

		// The first pass shows PACHADV documents and removes them from the list. They therefore
		// appear first in the section, and the second pass shows only the remaining types.
		for (java.util.Iterator iterator = lincDocs.iterator(); iterator.hasNext();){
			Doc linkDoc = (Doc) iterator.next();
			if( !linkDoc.getType().getSystemName().equals( ProcessDocInfoProperty.PACHADV ) ){
				continue;
			}
			createLincDocPanel(linkDoc, docPanel, false);
			setDocSign(linkDoc, docPanel, "");										//Подписи сведений
			if( (headDocState.getDBID() != 4) && (6 != headDocState.getDBID()) ){
				setDocSignBySignBlock(linkDoc, docPanel, "представительПФР");
			}

			constraintsRemainder.fill = java.awt.GridBagConstraints.HORIZONTAL;
			// The same section panel is added on every pass. Swing removes a component from its
			// parent before adding it again, so panel holds it once, placed after the package
			// section.
			panel.add(docPanel, constraintsRemainder);
			constraintsRemainder.fill = java.awt.GridBagConstraints.NONE;
			// Removal only touches the fresh list built by getLinkDoc, not the stored links.
			iterator.remove();
		}

		for (java.util.Iterator iterator = lincDocs.iterator(); iterator.hasNext();){
			Doc linkDoc = (Doc) iterator.next();
			// A ZUPLDSV or REESTRDSV document sets isDSV, which later decides whether the
			// accounting protocol slot is shown.
			if (linkDoc.getType().getSystemName().equals(ProcessDocInfoProperty.ZUPLDSV) || linkDoc.getType().getSystemName().equals(ProcessDocInfoProperty.REESTRDSV)){
				isDSV = true;
			}

			createLincDocPanel(linkDoc, docPanel, false);

			setDocSign(linkDoc, docPanel, "");											//Подписи сведений
			if( (headDocState.getDBID() != 4) && (6 != headDocState.getDBID()) ){
				setDocSignBySignBlock(linkDoc, docPanel, "представительПФР");
			}

			constraintsRemainder.fill = java.awt.GridBagConstraints.HORIZONTAL;
			panel.add(docPanel, constraintsRemainder);
			constraintsRemainder.fill = java.awt.GridBagConstraints.NONE;
		}

		}

		docPanel = new javax.swing.JPanel(new java.awt.GridBagLayout());
		docPanel.setBorder(new javax.swing.border.TitledBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED), "Протоколы:"));
		// Maps each protocol document to its type system name; see getProtokolsList.
		java.util.Map protocols = getProtokolsList(doc);

		createProtokolDocPanel(protocols, ProcessDocInfoProperty.ANSWERDOC, docPanel);

		doc.getState();

		// When any error document is linked, only the answer and error slots are shown. Otherwise
		// the main protocol follows, then the accounting protocol (skipped for DSV packages unless
		// the head DBID is 6), then the protocol answer. A slot with no matching document shows a
		// placeholder instead.
		if( protocols.containsValue(ProcessDocInfoProperty.ERRORDOC) ){
			createProtokolDocPanel(protocols, ProcessDocInfoProperty.ERRORDOC, docPanel);
		}else{
			createProtokolDocPanel(protocols, ProcessDocInfoProperty.PROTOCOL, docPanel);//Главный протокол
			if( !isDSV || ( headDocState.getDBID() == 6 )){
				createProtokolDocPanel(protocols, ProcessDocInfoProperty.VEDUPLPROTOCOL, docPanel);//Протокол ведения учета
			}
			createProtokolDocPanel(protocols, ProcessDocInfoProperty.PROTOCOLANSWER, docPanel);
		}
		constraintsRemainder.fill = java.awt.GridBagConstraints.HORIZONTAL;
		panel.add(docPanel, constraintsRemainder);
		return;
	}

	/**
	 * Adds rows for the creator organisation and the packet ID. The packet ID comes from the
	 * PACKET_ID parameter of the first attachment, so the attach list must not be empty: get(0) on
	 * an empty list throws IndexOutOfBoundsException.
	 */
	public void createInfoDocPanel(com.priretec.courier.doc.Doc doc, javax.swing.JPanel infoPanel){
		Doc headDoc = doc;
		DocState headDocState = headDoc.getState();
		java.awt.Label org = new java.awt.Label( headDoc.getOrg().getName());
		org.setFont(new java.awt.Font("Dialog", 1, 12));
		infoPanel.add(new java.awt.Label("Создатель: "), constraintsRelative);
		infoPanel.add(org, constraintsRemainder);

		java.awt.Label packetID = new java.awt.Label( (String)(((DocAttach)(headDoc.getContent().getAttachList()).get(0))).getParam( AttachParam.getParam( PFRAttach.PACKET_ID )) );
		packetID.setFont(new java.awt.Font("Dialog", 1, 12));
		infoPanel.add(new java.awt.Label("ИД Документооборота: "), constraintsRelative);
		infoPanel.add(packetID, constraintsRemainder);
	}

	/**
	 * Adds creation and sending date rows from the CreateDate and SendDate fields. Used for the
	 * head document and, through createLincDocPanel, for protocol-answer documents.
	 */
	public void addInternalDatePanel(com.priretec.courier.doc.Doc doc, javax.swing.JPanel panel){
		Doc headDoc = doc;
		java.awt.Label headDocCreate = new java.awt.Label( headDoc.getField("CreateDate").getValue() ); //получаем дату создания пакета
		headDocCreate.setFont(new java.awt.Font("Dialog", 1, 12));
		panel.add(new java.awt.Label("Дата создания: "), constraintsRelative);
		panel.add(headDocCreate, constraintsRemainder);

		java.awt.Label dateDocSend = new java.awt.Label();//получаем дату отправки пакета
		dateDocSend.setFont(new java.awt.Font("Dialog", 1, 12));
		String sendDate = headDoc.getField("SendDate").getValue();
		// A null or blank send date is replaced by a not-sent note in the red warning colour (193,
		// 4, 53).
		if (sendDate == null || sendDate.trim().length() == 0){
			sendDate = "Документ не отправлялся";
			dateDocSend.setForeground(new java.awt.Color(193, 4 , 53) );
		}
		dateDocSend.setText(sendDate);
		panel.add(new java.awt.Label("Дата отправки: "), constraintsRelative);
		panel.add(dateDocSend, constraintsRemainder);
	}

	/**
	 * Adds rows for the correspondent's send date and the register date; createLincDocPanel calls
	 * it only for documents from another organisation.
	 */
	public void addExternalDatePanel(Doc doc, JPanel panel){

		java.awt.Label sendDateCorresponden = new java.awt.Label( doc.getField("SendDateCorrespondent").getValue() ); //получаем дату отправки пакета от корреспондента
		sendDateCorresponden.setFont(new java.awt.Font("Dialog", 1, 12));
		panel.add(new java.awt.Label("Дата отправки пакета корреспондентом: "), constraintsRelative);
		panel.add(sendDateCorresponden, constraintsRemainder);

		java.awt.Label registerDate = new java.awt.Label( doc.getField("RegisterDate").getValue()  ); //получаем дату регистрации пакета
		registerDate.setFont(new java.awt.Font("Dialog", 1, 12));
		panel.add(new java.awt.Label("Дата получения пакета: "), constraintsRelative);
		panel.add(registerDate, constraintsRemainder);

		return ;
	}

	/**
	 * True when any attachment's type system name is in the configured old-document list; execute
	 * then shows no dialog.
	 */
	public boolean checkOnOldDoc(Doc headDoc){
		java.util.List attachesDocName = ProcessDocInfoProperty.getOldDocAttachesName();
		DocAttach docAttach = getAttachByAttachType(headDoc, attachesDocName);
		return (docAttach != null);
	}


	/**
	 * Collects protocol documents reachable from the head into a map from Doc to type system name.
	 * Answer and error documents linked directly to the head are taken as they are. For each
	 * linked main protocol, its own links are scanned for protocol-answer and accounting-protocol
	 * documents, one level deeper, and the protocol itself is added after them. Names are compared
	 * ignoring case but stored as the document reports them, and equal Doc keys overwrite each
	 * other.
	 */
	public java.util.Map getProtokolsList(com.priretec.courier.doc.Doc headDoc) throws java.lang.Exception{
		java.util.Map protocols = new java.util.HashMap();
		Link link = null;
		Doc linkDoc = null;

		java.util.List linkDocsList = com.priretec.courier.doc.link.LinkFactory.getInstance().getLinks(headDoc);
		for (java.util.Iterator iterator = linkDocsList.iterator(); iterator.hasNext();) {
			link = (com.priretec.courier.doc.link.Link) iterator.next();
			if(link == null) continue;
			linkDoc = link.getLinkDoc();
			if (linkDoc == null) continue;
			// Each document is refreshed before its type is read.
			refreshDoc(linkDoc);
			if( ProcessDocInfoProperty.ANSWERDOC.equalsIgnoreCase(linkDoc.getType().getSystemName()) || ProcessDocInfoProperty.ERRORDOC.equalsIgnoreCase(linkDoc.getType().getSystemName()) ){
					protocols.put(linkDoc, linkDoc.getType().getSystemName());
			}

			if( ProcessDocInfoProperty.PROTOCOL.equalsIgnoreCase(linkDoc.getType().getSystemName()) ){
				java.util.List linkDocsProtocolList = com.priretec.courier.doc.link.LinkFactory.getInstance().getLinks(linkDoc);
				for ( java.util.Iterator iteratorProtocol = linkDocsProtocolList.iterator(); iteratorProtocol.hasNext();) {
					Link linkProtocol = (com.priretec.courier.doc.link.Link) iteratorProtocol.next();
					if(linkProtocol == null) continue;
					// The link's document type is checked before the link document is loaded, so
					// only matching documents are fetched.
					if( !ProcessDocInfoProperty.PROTOCOLANSWER.equalsIgnoreCase(linkProtocol.getLinkDocType().getSystemName()) &&
						!( ProcessDocInfoProperty.VEDUPLPROTOCOL.equalsIgnoreCase(linkProtocol.getLinkDocType().getSystemName())) ) continue;
						Doc linkDocProtocol = linkProtocol.getLinkDoc();
						if (linkDocProtocol == null) continue;
					refreshDoc(linkDocProtocol);
					protocols.put(linkDocProtocol, linkDocProtocol.getType().getSystemName());
				}
				protocols.put(linkDoc, linkDoc.getType().getSystemName());
			}
		}
		return protocols;
	}

	/**
	 * Fires content-changed and state-changed notifications on the document; every linked document
	 * passes through here before it is read.
	 */
	public void refreshDoc(Doc linkDoc){
		linkDoc.fireDocContentChanged();
		linkDoc.fireDocStateChanged();
	}

	/**
	 * Shows one protocol slot. If no map value equals linkSystemName exactly, the slot shows a
	 * heading with the type's display name and a red "document missing" row. Otherwise each
	 * matching document gets a status block with dates, then signatures by type: SignBlock
	 * signatures for answer documents, SignBlock plus content signatures for main and accounting
	 * protocols, content signatures only for protocol answers. HashMap iteration lists several
	 * matches in no fixed order.
	 */
	public void createProtokolDocPanel(java.util.Map protocols, String linkSystemName, javax.swing.JPanel docPanel)throws java.lang.Exception{
		if(!protocols.containsValue(linkSystemName)){
			java.awt.Label label = new  java.awt.Label( DocType.getDocTypeBySystemName(linkSystemName).getName().trim() );
			label.setFont(new java.awt.Font("Dialog", 1, 14));
			docPanel.add(label, constraintsRemainder);
			label = new java.awt.Label("Документ отсутствует!");
			label.setFont(new java.awt.Font("Dialog", 1, 14));
			label.setForeground(new java.awt.Color(193, 4 , 53) );
			docPanel.add(label, constraintsRemainder);
			return;
        }

		java.util.Set keySet = protocols.keySet();
		for (java.util.Iterator iterator = keySet.iterator(); iterator.hasNext();){
			Doc doc = (Doc) iterator.next();
			if (!protocols.get(doc).equals(linkSystemName)){
				continue;
            }
			createLincDocPanel(doc, docPanel, true);
			if (linkSystemName.equalsIgnoreCase( ProcessDocInfoProperty.ANSWERDOC ) ){
				setDocSignBySignBlock(doc, docPanel, "");
			}
			if (linkSystemName.equalsIgnoreCase(ProcessDocInfoProperty.PROTOCOL) || (linkSystemName.equalsIgnoreCase(ProcessDocInfoProperty.VEDUPLPROTOCOL)) ){
				setDocSignBySignBlock(doc, docPanel, "");
				// Only here is a level required: a row marks the level from getSignLevel as absent
				// when no content signature carries it.
				setDocSign(doc, docPanel, getSignLevel());
			}
			if (linkSystemName.equalsIgnoreCase(ProcessDocInfoProperty.PROTOCOLANSWER)){ //Протокол-Ответ
				setDocSign(doc, docPanel, "");
			}
		}
	}
	/**
	 * Reads Sign.DefaultSignLevel from the default configuration and falls back to "бухгалтер"
	 * when the property is unset.
	 */
	public String getSignLevel(){
		com.priretec.util.ConfigProp cf = com.priretec.util.ConfigProp.getDefaultConfig();
		return cf.getProperty("Sign.DefaultSignLevel", getDefaultSignLevel());
	}
	protected static String getDefaultSignLevel(){
		return "бухгалтер";
	}

	/**
	 * Adds the document type name, its attachment rows and its status. For DBID 4 or 6 the status
	 * turns the red warning colour and the state reason follows.
	 */
	public void createHeadDocPanel(com.priretec.courier.doc.Doc doc, javax.swing.JPanel docPanel)throws java.lang.Exception{
		DocState headDocState = doc.getState();
		setDocName(doc, docPanel);
		setDocAttach(doc, docPanel);
		java.awt.Label headDocStateName = new  java.awt.Label( headDocState.getName());
		headDocStateName.setFont(new java.awt.Font("Dialog", 1, 12));
		docPanel.add(new java.awt.Label("Статус: "), constraintsRelative);
		docPanel.add(headDocStateName, constraintsRemainder);
		if (headDocState.getDBID() == 4 || (headDocState.getDBID() == 6)){
			headDocStateName.setForeground(new java.awt.Color(193, 4 , 53) );
			addStateReason(docPanel, doc);
		}
	}

	/**
	 * Splits the reason into label rows of at most 86 characters each, because a java.awt.Label
	 * does not wrap. A 200-character reason gives rows for 0–86, 86–172 and 172–200, and an empty
	 * reason adds only the caption. The reason must not be null, since length() is called on it.
	 */
	public void addStateReason(javax.swing.JPanel docPanel, com.priretec.courier.doc.Doc headDoc){
		docPanel.add(new  java.awt.Label("Причина: "), constraintsRemainder);
		java.awt.Label labelStateReason;
		String stateReason = headDoc.getStateReason();
		int len = stateReason.length();
		final int MAX_LINE_LENGTH = 86;
		for(int curent = 0; curent < len; curent += MAX_LINE_LENGTH){
			// The last chunk takes whatever remains, so substring never runs past the end.
			if(curent+MAX_LINE_LENGTH < len){
				labelStateReason = new  java.awt.Label(stateReason.substring(curent, curent+MAX_LINE_LENGTH));
			}else{
				labelStateReason = new java.awt.Label(stateReason.substring(curent));
			}
			docPanel.add(labelStateReason, constraintsRemainder);
		}
	}

	/**
	 * Formats the document's register date with the shared DATE_FORMAT.
	 */
	public String getRegisterDate(com.priretec.courier.doc.Doc linkDoc)throws java.sql.SQLException{
		return ProcessDocInfoProperty.DATE_FORMAT.format(linkDoc.getRegisterDate());
	}

	/**
	 * Builds the same status block as createHeadDocPanel for a linked document. When addDatePanel
	 * is true (protocol slots), a document from an organisation other than the current LocalOrg
	 * gets external date rows. A protocol-answer document also gets creation and sending date
	 * rows, and one document can receive both.
	 */
	public void createLincDocPanel(Doc linkDoc, JPanel docPanel, boolean addDatePanel)throws java.lang.Exception{
		DocState docState = linkDoc.getState();
		setDocName(linkDoc, docPanel);
		setDocAttach(linkDoc, docPanel);
		java.awt.Label docStateName = new  java.awt.Label(docState.getName());
		docStateName.setFont(new java.awt.Font("Dialog", 1, 12));
		docPanel.add(new  java.awt.Label("Статус: "), constraintsRelative);
		docPanel.add(docStateName, constraintsRemainder);
		if (docState.getDBID() == 4 || (docState.getDBID() == 6)){
			docStateName.setForeground(new  java.awt.Color(193, 4, 53));
			addStateReason(docPanel, linkDoc);
		}

		if ( addDatePanel && (!linkDoc.getOrg().equals(LocalOrg.getCurrentOrg()) ) ) {
			addExternalDatePanel(linkDoc, docPanel);
		}

		if( (addDatePanel) && linkDoc.getType().getSystemName().equals(ProcessDocInfoProperty.PROTOCOLANSWER)){
			addInternalDatePanel(linkDoc, docPanel);
		}
	}

	/**
	 * Lists the signatures stored in the document content.
	 */
	public void setDocSign(Doc doc, JPanel docPanel, String signLevelName) throws Exception{
		Map docSigns = getSigns(doc);
    addSegnByPanel(docPanel, signLevelName, docSigns);
	}

	/**
	 * Lists the signatures found through the document's SignBlock.
	 */
	public void setDocSignBySignBlock(Doc doc, JPanel docPanel, String signLevelName) throws Exception{
		Map docSigns = getSignsBySignBlock(doc);
		addSegnByPanel(docPanel, signLevelName, docSigns);
	}

	/**
	 * Adds a "level: signer" row for each entry, with the signer in green; a key with no
	 * configured level shows an empty level. isNotSign becomes true when an entry's level equals
	 * signLevelName. If none does and signLevelName is not blank, a red absent row follows.
	 * Example: entries {A: "бухгалтер"} with signLevelName "представительПФР" give A's row plus
	 * one absent row.
	 */
	public void addSegnByPanel(javax.swing.JPanel docPanel, String signLevelName, Map docSigns)throws java.lang.Exception{
		boolean isNotSign = false;
		Set docSignsSet =  docSigns.keySet();
		for (java.util.Iterator iterator = docSignsSet.iterator(); iterator.hasNext();) {
			SignKey signKey = (SignKey) iterator.next(); 
			String signName = signKey.getName();
			String signLevel = (String)docSigns.get(signKey);

			java.awt.Label signLabel = new java.awt.Label(signName);
			signLabel.setFont(new java.awt.Font("Dialog", 1, 12));
			signLabel.setForeground(new java.awt.Color(13, 134, 50) );
			javax.swing.JPanel buttonPanel = new javax.swing.JPanel(new java.awt.GridBagLayout());
			buttonPanel.add(signLabel, constraintsRemainder);
			docPanel.add(new java.awt.Label(signLevel+": "), constraintsRelative);
			docPanel.add(buttonPanel, constraintsRemainder);

			if (signLevel.equals(signLevelName)){
				isNotSign = true;
			}
		}

		if( !isNotSign && signLevelName.trim().length() != 0){
			java.awt.Label headSignPFRNo  = new java.awt.Label("ОТСУТСТВУЕТ");
			headSignPFRNo.setFont(new java.awt.Font("Dialog", 1, 12));
			headSignPFRNo.setForeground(new java.awt.Color(193, 4, 53));
			docPanel.add(new java.awt.Label("Подпись " + signLevelName +": "), constraintsRelative);
			docPanel.add(headSignPFRNo, constraintsRemainder);
		}
	}

	/**
	 * For each attachment, adds a "..." button on the left and its FileName parameter on the
	 * right. Records button → data file in attachButtonMap so one shared ButtonAction can tell
	 * which attachment was clicked. The map is created by execute, which must run first.
	 */
	public void setDocAttach(com.priretec.courier.doc.Doc doc, javax.swing.JPanel docPanel){
		java.util.List docAttachs = getAttach(doc);
		for (java.util.Iterator iterator = docAttachs.iterator(); iterator.hasNext();) {
			DocAttach docAttach = (DocAttach) iterator.next();
			java.awt.Label docAttachName = new  java.awt.Label((String)docAttach.getParams().get(AttachParam.getParam("FileName")));
			docAttachName.setFont(new java.awt.Font("Dialog", 1, 12));
			javax.swing.JPanel buttonPanel = new javax.swing.JPanel(new java.awt.GridBagLayout());
			javax.swing.JButton buttonDocAttach = new javax.swing.JButton("...");
			buttonDocAttach.addActionListener(new ButtonAction());
			buttonPanel.add(new java.awt.Label("Файл: "), constraintsRelative);
			buttonPanel.add(buttonDocAttach, constraintsRemainder);
			docPanel.add(buttonPanel, constraintsRelative);
			docPanel.add(docAttachName, constraintsRemainder);
			attachButtonMap.put(buttonDocAttach, docAttach.getDataFile());
		}
	}

	public void setDocName(com.priretec.courier.doc.Doc headDoc, javax.swing.JPanel docPanel){
		java.awt.Label docName = new java.awt.Label(headDoc.getType().getName().trim());
		docName.setFont(new java.awt.Font("Dialog", 1, 14));
		docPanel.add(docName, constraintsRemainder);
	}

	/**
	 * Returns a new list, in link order, of linked documents whose type system name is in
	 * docLinkSystemName. Null links and links without a document are skipped, and each returned
	 * document is refreshed.
	 */
	public java.util.List getLinkDoc(com.priretec.courier.doc.Doc headDoc, java.util.List docLinkSystemName) throws java.lang.Exception{
		java.util.List lincDocs = new java.util.ArrayList();
		com.priretec.courier.doc.link.Link link = null;
		java.util.List linkDocsList = com.priretec.courier.doc.link.LinkFactory.getInstance().getLinks(headDoc);
		for (java.util.Iterator iterator = linkDocsList.iterator(); iterator.hasNext();) {
			link = (com.priretec.courier.doc.link.Link) iterator.next();
			if(link == null){
				continue;
			}
			Doc linkDoc = link.getLinkDoc();
			if (linkDoc == null){
				continue;
			}
    		if(!docLinkSystemName.contains( linkDoc.getType().getSystemName())){
	     		continue;
			}
			refreshDoc(linkDoc);
			lincDocs.add(linkDoc);
		}
		return lincDocs;
	}

	/**
	 * Maps each signer key from the document's SignBlock to its configured level, or to an empty
	 * string when the key has no level. A missing SignBlock or an empty key-to-level configuration
	 * yields an empty map. Because keys are SignKey objects, repeated signatures by one key
	 * collapse into a single entry.
	 */
	public java.util.Map getSignsBySignBlock(com.priretec.courier.doc.Doc doc)throws java.lang.Exception{
		java.util.Map docSignsMap = new java.util.HashMap();
		SignBlock sb = SignBlock.getSignBlock(doc);
		if(sb == null)
		{
			return docSignsMap;
		}
		java.util.List signInfos = sb.getSignInfo(doc);
		java.util.Map signKeysOrgs = ProcessDocInfoProperty.getSignKeysOrgs();
		if( signKeysOrgs.isEmpty() ){
			return docSignsMap;
		}
		java.util.Iterator it = signInfos.iterator();
		while(it.hasNext())
		{
			SignInfo si = (SignInfo)it.next();
			SignKey signKey = si.getSignKey();
			String signLevel =(String)signKeysOrgs.get(signKey);
			if(signLevel == null)
			{
				docSignsMap.put(signKey, "");
				continue;
			}
			docSignsMap.put(signKey, signLevel);
		}
		return docSignsMap;
	}

	public java.util.Map getSigns(com.priretec.courier.doc.Doc doc) throws java.lang.Exception{
		java.util.Map docSignsMap = new java.util.HashMap();
		// Sign info is refreshed before the signature list is read, so the list reflects the
		// current content.
		doc.getContent().getSigns().refreshSignInfo();
		java.util.List signs = doc.getContent().getSigns().getSigns();
		if(signs == null){
			return docSignsMap;
		}
		java.util.Map signKeysOrgs = ProcessDocInfoProperty.getSignKeysOrgs();
		// With no configured key levels, no signatures are listed at all rather than listed with
		// empty levels.
		if( signKeysOrgs.isEmpty()){
			return docSignsMap;
		}

		for(java.util.Iterator iterator = signs.iterator(); iterator.hasNext();)
		{
			com.priretec.courier.doc.sign.SignKey signKey = ((Sign)iterator.next()).getSignKey();
			String signLevel =(String)signKeysOrgs.get(signKey);
			if(signLevel == null)
			{
				docSignsMap.put(signKey, "");
				continue;
			}
			docSignsMap.put(signKey, signLevel);
		}
		return docSignsMap;
	}

	/**
	 * Returns the first attachment whose type system name is in attachName, or null when none
	 * matches.
	 */
	public com.priretec.courier.doc.DocAttach getAttachByAttachType(com.priretec.courier.doc.Doc doc, java.util.List attachName){
		java.util.List attaches = doc.getContent().getAttachList();
		for (java.util.Iterator iterator = attaches.iterator(); iterator.hasNext();){
			DocAttach docAttach = (DocAttach) iterator.next();
			if(attachName.contains(docAttach.getAttachType().getSystemName())){
				return docAttach;
			}
		}
		return null;
	}

	/**
	 * Copies the content's attachment list into a new ArrayList in the same order.
	 */
	public java.util.List getAttach(com.priretec.courier.doc.Doc doc){
		java.util.List attaches = doc.getContent().getAttachList();
		java.util.List attachesList = new java.util.ArrayList();
		for (java.util.Iterator iterator = attaches.iterator(); iterator.hasNext();){
			DocAttach docAttach = (DocAttach) iterator.next();
			attachesList.add(docAttach);
		}
		return attachesList;
	}

	/**
	 * Used as the dialog title.
	 */
	public java.lang.String getTitle(){
			return "Состояние пакета";
	}

	/**
	 * Handles both attachment buttons and certificate buttons by looking up the event source in
	 * each map; a button found in neither map does nothing.
	 */
	public class ButtonAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event){

			if (attachButtonMap.containsKey(event.getSource())) {
				java.io.File file = (java.io.File) attachButtonMap.get(event.getSource());

				java.io.File new_file = null;

				try{
					// The attachment is opened from a temporary copy named "tmp", a generated
					// number and the original file name, which is deleted when the JVM exits. A
					// copy failure is logged and ends the action.
					new_file = java.io.File.createTempFile("tmp", file.getName());
					new_file.deleteOnExit();
				}
				catch(java.io.IOException ex){
					com.priretec.util.Msg.logStackTrace(ex);
				}
				try {
					com.priretec.util.CFile.copyFile(file, new_file);
				}
				catch (java.io.IOException ex){
					com.priretec.util.Msg.logStackTrace(ex);
					return;
				}
				try{
					com.priretec.util.Executor ex = new com.priretec.util.Executor( System.out, System.err );
					// Files are opened through a batch file in the working directory, with the
					// copy's quoted path in place of {0}. Names containing .DOC, .XLS, .RTF or
					// .PDF in any case use cstart.bat, and all others use cstart1.bat. Example:
					// report.pdf is copied to, say, tmp123report.pdf, where ".PDF" is found at a
					// positive index, so cstart.bat is used.
					String cmd = "\"" + System.getProperty("user.dir") + "\\" + "cstart1.bat\" \"{0}\"";
					if ( (new_file.getName().toUpperCase().indexOf(".DOC") > 0) ||
						 (new_file.getName().toUpperCase().indexOf(".XLS") > 0) ||
						 (new_file.getName().toUpperCase().indexOf(".RTF") > 0) ||
						 (new_file.getName().toUpperCase().indexOf(".PDF") > 0)
					   )
						cmd = "\"" + System.getProperty("user.dir") + "\\" + "cstart.bat\" \"{0}\"";

					ex.exec( java.text.MessageFormat.format( cmd, new String[]{new_file.getAbsolutePath()}) );
				}
				catch(java.lang.Exception ex){
					com.priretec.util.Msg.logStackTrace(ex);
				}
			}
			// The stored value must be an MSCertPublicKey; its certificate's view dialog is shown,
			// and any exception is ignored.
			if(showCertButtonMap.containsKey(event.getSource())){
				java.security.PublicKey pc = null;
				com.priretec.crypto.jca.provider.mscapi.MSCertificate cert = null;
				try{
					pc = (java.security.PublicKey)showCertButtonMap.get(event.getSource());
					cert = ((com.priretec.crypto.jca.provider.mscapi.MSCertPublicKey)pc).getCertificate();
					cert.showViewDialog();
				}
				catch(java.lang.Exception ex){
				}
			}
		}
	}

	/**
	 * Only windowClosing acts, sending the window's close box through close().
	 */
	public class WindowsListener implements java.awt.event.WindowListener{
		public void windowIconified(java.awt.event.WindowEvent e){
		}
		public void windowDeiconified(java.awt.event.WindowEvent e){
		}
		public void windowActivated(java.awt.event.WindowEvent e){
		}
		public void windowDeactivated(java.awt.event.WindowEvent e){
		}
		public void windowOpened(java.awt.event.WindowEvent e){
		}
		public void windowClosed(java.awt.event.WindowEvent e){
		}
		public void windowClosing(java.awt.event.WindowEvent e){
			close();
		}
	}

	/**
	 * Hides and disposes the dialog and clears cycle; hiding it lets the modal setVisible call in
	 * execute return.
	 */
	public void close(){
		dlg.setVisible(false);
		dlg.dispose();
		cycle = false;
	}
}
