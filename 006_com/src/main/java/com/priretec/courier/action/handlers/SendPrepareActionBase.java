/*
 * Prepares selected outgoing documents for sending: it signs them, checks that their linked
 * documents have the same recipients, moves the passing documents and their linked documents from
 * Outgone/Draft into Outgone/ToSend, and then calls sendDoc. execute drives the whole path and
 * must run first, because it sets the shared acc, progress indicator and docsProcessResult list
 * that signDocs, moveDoc and the result dialog use. isMainDoc decides which documents count as
 * main, and it rejects every document here. So preparation does anything only when that method
 * answers true. Signing asks the user, through the nested ChooseKeyDialogThis, to pick one
 * currently valid key per signature level, and cancelling stops the run. Failures are gathered per
 * document as ProcessResult entries and shown together after the moves.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.handlers.dialogs.ChooseKeyDialogTableModel;
import com.priretec.courier.action.multiaction.DocSignAddTask;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.CommonCheckSignedAndDestinations;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.process.ProcessResult;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.MoveDocUtils;
import com.priretec.util.exception.NoKeyException;
import com.priretec.util.exception.RevRuleException;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.priretec.core.Log;

/**
 * Each execute call overwrites the instance fields, so results from a previous run are replaced
 * when a new one starts.
 */
public class SendPrepareActionBase implements ICommonActionSend {

	/**
	 * Collects per-document failures from one execute call: SQL errors or recipient mismatches,
	 * failed checkDoc results and failed moves of a document or its linked documents.
	 */
	public List<ProcessResult> docsProcessResult;
	/**
	 * Kept for sendDoc, which builds ExchangeHandler from it, and for the PasswordRecovery given
	 * to each DocSignAddTask.
	 */
	public IActionAccess acc;
	/**
	 * Set only by execute, and signDocs and getSignDocList call it, so they need execute to have
	 * run first.
	 */
	private IProgressIndicator pi;

	public void execute(IActionAccess acc, IProgressIndicator indicator) {
		docsProcessResult = new ArrayList<ProcessResult>(1);
		pi = indicator;
		Component parentComponent = acc.getParentComponent();
		this.acc = acc;
		IMultiDocActionAccess dacc = (IMultiDocActionAccess) acc;
		List<Doc> docList = dacc.getSelectedDocs();
		try {
			// Resolves Outgone, then Draft, under the current org's root folder; only documents
			// from that folder are prepared.
			Folder workFolder = Session.getSession().getCurrentOrg().getRootFolder().
					getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Outgone")).
					getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Draft"));
			// Only the first selected document's folder is checked. If it lies elsewhere, the
			// whole selection is dropped and replaced by the Draft listing below.
			if (!docList.isEmpty() && !docList.get(0).getFolder().equals(workFolder))
				docList.clear();
			if (docList.isEmpty()) {
				docList = getDocListByFolder(workFolder);
				// Any answer other than OK empties the list. checkMainDoc then fails and execute
				// returns, so the ToSend prompt is skipped as well.
				if (docList.size() > 0 && checkMainDoc(docList)) 
					if (JOptionPane.showConfirmDialog(UITools.getComponentOwner(parentComponent), 
							"Выполнить подготовку к отправке документов из папки \"В Редакции\"?",
							"Подготовка документов к отправке", 
							JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
						docList = new ArrayList<Doc>(0);
			}
		}
		catch (Exception e) {
			// A failure while resolving or listing the folder is shown, and the run continues with
			// whatever docList holds at that point.
			MsgBox.showErrorMessage(UITools.getComponentOwner(acc.getParentComponent()), "Ошибка получения списка документов", e);
		} 
		// An empty list, or one with no document accepted by isMainDoc, ends the run here without
		// signing, moving or sending.
		if (!checkMainDoc(docList))
			return;
		if (!docList.isEmpty()) {
			// The first document's folder, passed later to the result dialog.
			Folder folder = docList.get(0).getFolder();
			try {
				// Signing happens before any check; false means the user cancelled key selection.
				if (!signDocs(docList))
					return;
			} 
			catch (Exception e) {
				// A NoKeyException shows only its text, and any other error gets the full error
				// dialog. Either way nothing is moved or sent.
				if (e instanceof NoKeyException)
					MsgBox.showErrorMessage(e.toString());
				else
					MsgBox.showErrorMessage(UITools.getComponentOwner(acc.getParentComponent()), "Ошибка подписи документов.", e);
				return;
			}
			pi.setProcessedInfo("Проверка адресатов");
			// A destination mismatch or a SQLException is recorded, and the document is not
			// moved below.
			List<Doc> errorDocs = new ArrayList<Doc>();
			for (Doc doc : docList) {
				if (isMainDoc(doc)) {
					String errorDestinationDocTypes = null;
					try {
						errorDestinationDocTypes = checkSameDestinationsLinkDocs(doc);
					}
					catch (SQLException e) {
						Log.error("Ошибка проверки адресатов", e);
						docsProcessResult.add(new ProcessResult(doc, e));
						errorDocs.add(doc);
						continue;
					}
					if (errorDestinationDocTypes != null && errorDestinationDocTypes.length() != 0) {
						String message = new StringBuffer("Невозможно перемещение документов в папку \"на Отправку\". У документов ").
							append(errorDestinationDocTypes).append(" и ").append(doc.getType().getName()).append(" не совпадают адресаты")
							.toString();
						Log.error(message);
						docsProcessResult.add(new ProcessResult(doc, new ECheckFailed(message)));
						errorDocs.add(doc);
					}
				}
			}
			// Each main document not in errorDocs is moved only when checkDoc returns null;
			// otherwise the check result is recorded. Example: for [M1, L1, M2] with M2 in
			// errorDocs, only M1 can move, and progress goes 0, 1, 2.
			int i = 0;
			pi.setProcessedInfo("Перемещение документов на отправку");
			pi.setSize(docList.size());
			for (Doc doc : docList) {
				// Exceptions here are swallowed; moveDoc records its own failures in
				// docsProcessResult.
				try {
					ProcessResult checkDocProcessResult = checkDoc(doc);
					if (isMainDoc(doc) && !errorDocs.contains(doc)) {
						if (checkDocProcessResult == null) 
							moveDoc(doc);
						else
							docsProcessResult.add(checkDocProcessResult);
					}
				}
				catch (Exception e) { }
				pi.setProgress(i++);
			}
			// All results of the run are shown together, relative to the first document's folder.
			if (docsProcessResult != null) 
				HandlerUtils.showProcessResult(folder, acc, docsProcessResult);
		}
		// ToSend is listed again after the moves, and sendDoc is called when that listing is
		// non-empty, so earlier prepared documents are included.
		try {
			Folder workFolder = Session.getSession().getCurrentOrg().getRootFolder().
					getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Outgone")).
					getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("ToSend"));
			if (getDocListByFolder(workFolder).size() > 0 && (docList.size() > 0 || 
					JOptionPane.showConfirmDialog(UITools.getComponentOwner(parentComponent),
							"Выполнить отправку ранее подготовленных документов?",
							"Отправка документов", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION))
				sendDoc();
		} 
		catch (Exception e) {
			MsgBox.showErrorMessage(UITools.getComponentOwner(acc.getParentComponent()), "Ошибка получения списка документов", e);
		}
	}

	/**
	 * Returns null when CommonCheckSignedAndDestinations passes, otherwise a ProcessResult
	 * carrying the exception; it never throws.
	 */
	public ProcessResult checkDoc(Doc doc) {
		try {
			new CommonCheckSignedAndDestinations().execute(doc);
			return null;
		} 
		catch (Exception e) {
			return new ProcessResult(doc, e);
		}
	}

	/**
	 * Returns true at the first accepted document and false for an empty list.
	 */
	private boolean checkMainDoc(List<Doc> docList) {
		for (Doc doc : docList) {
			if (isMainDoc(doc))
				return true;
		}
		return false;
	}

	/**
	 * Lists the folder's documents as selected for the current user; errors propagate to execute's
	 * handlers.
	 */
	private List<Doc> getDocListByFolder(Folder folder) throws Exception {
		FolderSelectCriteria folderSelectCriteria = new FolderSelectCriteria(folder, Session.getSession().getCurrentUser());
		return folderSelectCriteria.getDocList();
	}

	/**
	 * Uses the acc stored by execute; that field is null until execute runs.
	 */
	public void sendDoc() {
		new ExchangeHandler(acc).execute();
	}

	public void moveDoc(Doc doc) {
		// Maps each document moved so far to the system name of its previous folder type; the
		// rollback below walks this map.
		Map<Doc,String> oldDocFolder = new HashMap<Doc,String>(1);
		try { 
			try {
				// Sealed documents and documents of another org are skipped silently, with no
				// result entry.
				if (doc.isStateSealed())
					return;
				if (!doc.getOrg().equals(Session.getSession().getCurrentOrg()))
					return;
				String docFolderType = doc.getFolder().getType().getSystemName();
				MoveDocUtils.move2Folder(doc, "ToSend");
				// Recorded only after a successful move, so a document whose own move failed is
				// not moved back.
				oldDocFolder.put(doc, docFolderType);
			}
			catch (Exception e) {
				docsProcessResult.add(new ProcessResult(doc, e));
				Log.error("Ошибка перемещения документа", e);
				// A plain exception only jumps to the rollback; the cause is already recorded and
				// logged.
				throw new Exception();
			}
			// An exception from getContent or getLinkList itself also reaches the rollback, but it
			// adds no result entry.
			for (Link link : doc.getContent().getLinkList())
			{
				if (link == null)
					continue;
				Doc linkDoc = link.getLinkDoc();
				if (linkDoc != null && linkDoc.getType().canBeSended()) {
					try {
						// A linked document moves only if its type can be sent, it is unsealed,
						// and its org matches the current one both by system name (ignoring case)
						// and by equals.
						if (Session.getSession().getCurrentOrg().getSystemName().equalsIgnoreCase(linkDoc.getOrg().getSystemName()) && !linkDoc.isStateSealed())
							if (linkDoc.getOrg().equals(Session.getSession().getCurrentOrg())) {
								String docFolderType = linkDoc.getFolder().getType().getSystemName();
								MoveDocUtils.move2Folder(linkDoc, "ToSend");
								oldDocFolder.put(linkDoc, docFolderType);
							}
					}
					catch (Exception e) {
						docsProcessResult.add(new ProcessResult(linkDoc, e));
						Log.error("Ошибка перемещения документа", e);
						throw new Exception();
					}
				}
			}
		}
		catch (Exception e) {
			// roll back the documents already moved to their previous folders
			Set<Doc> keySet = oldDocFolder.keySet();
			// Each recorded document goes to the root subfolder whose type has the recorded name.
			// Example: the main document and linked A moved, then linked B failed, so the main
			// document and A go back. A failure here is only logged, so the rest are still tried.
			for (Doc oldDocFolderDoc : keySet) {
				try {
					FolderType archFolderType = Session.getCoreManager().getFolderManager().
									getFolderTypeBySystemName(oldDocFolder.get(oldDocFolderDoc));
					Folder folder = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(archFolderType);
					MoveDoc mover = new MoveDoc(folder, false);
					mover.execute(oldDocFolderDoc);
				}
				catch (Exception ex) {
					Log.error("Ошибка перемещения документа", ex);
				}
			}
		}
	}

	public boolean signDocs(List<Doc> docList) throws Exception {
		List<SignKeyLevel> signKeysLevel = getSignKeyType();
		// Empty when none of the org's key levels has a key that the current user holds with a
		// currently valid certificate.
		if (signKeysLevel == null || signKeysLevel.size() == 0)
			throw new NoKeyException("У организации отсутствует действующий сертификат ключа подписи!");
		// The list to sign also includes the linked documents of main documents.
		List<Doc> signDocList = getSignDocList(docList);
		// One pass per signature level, in the order getSignKeyType found them; every document in
		// signDocList is signed with each chosen key.
		for (SignKeyLevel checkSignKeyLevel : signKeysLevel) {
			pi.setProcessedInfo("Подпись документов ключом: "+checkSignKeyLevel.getLevel().getName());
			SignKey signKey;
			try {
				signKey = getSignKey(checkSignKeyLevel.getLevel());
			}
			catch (RevRuleException ex) {
				// Cancelling the dialog stops signing; passes already made for earlier levels are
				// not undone here.
				return false;
			}
			if (signKey == null)
				continue;
			DocSignAddTask docSignAddTask = new DocSignAddTask(signKey, new PasswordRecovery(acc));
			docSignAddTask.setIndicator(pi);
			docSignAddTask.addSignToDocList(signDocList);
		}
		return true;	
	}

	/**
	 * Example: for [M with links L1, null, L2] followed by a non-main N, the result is [M, L1, L2,
	 * N]. A linked document also present in the input appears twice. Progress counts input
	 * documents only.
	 */
	private List<Doc> getSignDocList(List<Doc> docList) throws Exception{
		pi.setProcessedInfo("Отбор документов");
		pi.setSize(docList.size());
		int i = 0;
		List<Doc> signDocs = new ArrayList<Doc>(1);
		for (Doc doc : docList) {
			signDocs.add(doc);
			if (isMainDoc(doc)) {
				for (Link link : doc.getContent().getLinkList())
				{
					if (link == null)
						continue;
					Doc linkDoc = link.getLinkDoc();
					if (linkDoc == null)
						continue;
					signDocs.add(linkDoc);
				}
			}
			pi.setProgress(i++);
		}
		return signDocs;
	}

	/**
	 * Answers false for every document here. execute therefore stops at its checkMainDoc test
	 * unless an override answers true.
	 */
	public boolean isMainDoc(Doc doc) {
		return false;	
	}
	
	public SignKey getSignKey(SignLevel signLevel) throws SQLException, RevRuleException, NoKeyException {
		List<SignKeyLevel> signKeyLevelList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(Session.getSession().getCurrentOrg());
		List signKeyUserList = Session.getCoreManager().getSignManager().getSignKeysByUser(Session.getSession().getCurrentUser());
		if (signKeyLevelList == null || signKeyLevelList.size() == 0)
			throw new NoKeyException("У локальной организации не настроен ни один ключ подписи!");
		List<SignKey> keys = new ArrayList<SignKey>(1);
		for (SignKeyLevel keyLevel : signKeyLevelList) {
			// A key qualifies when its level equals the requested one and the current user holds
			// it.
			if (keyLevel.getLevel().equals(signLevel) && signKeyUserList.contains(keyLevel.getKey())) {
				try {
					SignKey signKey = keyLevel.getKey();
					// The certificate is validated against the current time, and a
					// CertificateException drops that key silently.
					signKey.getInfo().validate(new Date());
					keys.add(signKey);
				} 
				catch (CertificateException ex) {
				}
			}
		}
		if (keys.size() == 0)
			throw new NoKeyException("У организации не установлено ни одной подписи типа "+signLevel);
		// A Frame owner uses the Frame constructor; any other active window is cast to Dialog.
		Window owner = UITools.getActiveWindow();
		ChooseKeyDialogThis dialog = (owner instanceof Frame 
				? new ChooseKeyDialogThis((Frame)owner, keys, signLevel.getName()) 
				: new ChooseKeyDialogThis((Dialog)owner, keys, signLevel.getName()));
		// getChoosedKey is read as soon as showWindow returns.
		dialog.showWindow();
		SignKey result = dialog.getChoosedKey();
		// Null means Cancel or the window being closed; signDocs turns the RevRuleException into a
		// false return.
		if (result == null)
			throw new RevRuleException("Операция отменена пользователем");
		return result;		
	}

	private List<SignKeyLevel> getSignKeyType() throws Exception {
		List<SignKeyLevel> keysLevel = new ArrayList<SignKeyLevel>(1);
		try {
			List<SignKeyLevel> signKeyLevelList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(Session.getSession().getCurrentOrg());
			List signKeyUserList = Session.getCoreManager().getSignManager().getSignKeysByUser(Session.getSession().getCurrentUser());
			if (signKeyLevelList == null || signKeyLevelList.size() == 0)
				throw new Exception("У локальной организации не настроен ни один ключ подписи!");
			for (SignKeyLevel keyLevel : signKeyLevelList) {
				// One entry is added per level that has at least one valid user key.
				if (signKeyUserList.contains(keyLevel.getKey())) {
					try {
						SignKey signKey = keyLevel.getKey();
						signKey.getInfo().validate(new Date());
						// Only the level matters, because getSignKey later offers every valid key
						// of that level. Example: [A/k1 valid, A/k2 valid, B/k3 expired] gives
						// [A/k1].
						if (!containsLevel(keysLevel, keyLevel.getLevel()))
							keysLevel.add(keyLevel);
					} 
					catch (CertificateException ex) {
					}
				}
			}
		} catch (Exception e) {
			throw new Exception("Ошибка получения типов ключей подписи", e);
		}
		return keysLevel;
	}

	/**
	 * Linear search comparing levels with equals.
	 */
	private boolean containsLevel(List<SignKeyLevel> keysLevel, SignLevel level) {
		for (SignKeyLevel keyLevel : keysLevel) {
			if (keyLevel.getLevel().equals(level))
				return true;
		}
		return false;
	}

	/**
	 * Returns the type names of mismatching linked documents, joined with ", ", or an empty string
	 * when all match.
	 */
	private String checkSameDestinationsLinkDocs(Doc doc) throws SQLException {
		StringBuffer result = new StringBuffer();
		List<DocDestination> mainDestinations = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
		List<ExternalOrg> mainDestExtOrgs = getExtrenalOrgsList(mainDestinations);
		for (Link link : doc.getContent().getLinkList()) {
			if (link == null)
				continue;
			Doc linkDoc;
			try {
				linkDoc = link.getLinkDoc();
			}
			catch (Exception e) {
				continue;
			}
			// Skips linked documents that are main documents, belong to another org by system
			// name, or have type TEXTTRANSPORTINFO or TEXTDESC; a getLinkDoc failure is skipped
			// too.
			if (linkDoc != null && Session.getSession().getCurrentOrg().getSystemName().equalsIgnoreCase(linkDoc.getOrg().getSystemName()) && 
					!isMainDoc(linkDoc) && !linkDoc.getType().getSystemName().equalsIgnoreCase("TEXTTRANSPORTINFO") && 
					!linkDoc.getType().getSystemName().equalsIgnoreCase("TEXTDESC")) {
				List<DocDestination> linkDocDectinations = Session.getCoreManager().getDocDestinationManager().getDestinations(linkDoc);
				// A different destination count flags the document at once. Example: main to {X,
				// Y} and linked to {X} gives a mismatch.
				if (linkDocDectinations.size() != mainDestinations.size()) {
					if (result.length() != 0) {
						result.append(", ");
					}
					result.append(linkDoc.getType().getName());
					continue;	
				}
				List<ExternalOrg> linkDestExtOrgs = getExtrenalOrgsList(linkDocDectinations);
				// The check goes one way only: main {X, Y} against linked {X, Z} is flagged, but
				// main {X, X} against linked {X, Y} passes.
				for (ExternalOrg mainDest : mainDestExtOrgs) {
					if (!linkDestExtOrgs.contains(mainDest)) {
						if (result.length() != 0) {
							result.append(", ");
						}	
						result.append(linkDoc.getType().getName());
						// The break makes each linked document contribute its type name once.
						break;	
					}
				}
			}	
		}	
		return result.toString();	
	}	

	/**
	 * One target org per destination, keeping order and duplicates.
	 */
	private List<ExternalOrg> getExtrenalOrgsList(List<DocDestination> destinations) {
		List<ExternalOrg> externalOrgs = new ArrayList<ExternalOrg>();
		for (DocDestination docDestination : destinations) {
			externalOrgs.add(docDestination.getTargetOrg());
		}
		return externalOrgs;
	}

	/**
	 * Shows the key names of one level and records the chosen SignKey; getSignKey reads it through
	 * getChoosedKey.
	 */
	public class ChooseKeyDialogThis extends StateableJDlg implements ActionListener, ListSelectionListener {
		protected JButton 			buttonOk;
		protected JButton 			buttonCancel;
		protected JButton 			buttonViewSertificate;
		private ChooseKeyDialogTableModel tableModel;
		public  JTable            	jTable;
		/**
		 * Used for the initial size and screen centring.
		 */
		public  static final int WIDTH  = 500;
		public  static final int HEIGHT = 250;
		/**
		 * Table row i shows element i of this list, which holds SignKey objects.
		 */
		protected final List           signList;
		/**
		 * Set by a single-row selection or by OK, and cleared by Cancel or by closing the window.
		 */
		protected SignKey               choosedKey;
		protected final String         keyLevel;

		/**
		 * Both constructors differ only in owner type, and both call init after storing the list
		 * and level name.
		 */
		public ChooseKeyDialogThis(Dialog parent, List signList, String keyLevel) throws HeadlessException {
			super(parent, "Выбор ключа", true);
			this.signList = signList;
			this.keyLevel = keyLevel;
			init();
		}

		public ChooseKeyDialogThis(Frame parent, List signList, String keyLevel) throws HeadlessException {
			super(parent, "Выбор ключа", true);
			this.signList = signList;
			this.keyLevel = keyLevel;
			init();
		}

		public void init() {
			addWindowListener(new WindowsListener());
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			GridBagConstraints constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.WEST;
			constr.weightx = 1.0f;
			constr.gridwidth = GridBagConstraints.REMAINDER;
			JPanel jPanel = new JPanel(new GridBagLayout());
			JPanel button_panel = new JPanel();
			jPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
			buttonOk = new JButton("ОК");
			buttonCancel = new JButton("Отмена");
			buttonViewSertificate = new JButton("Просмотреть сертификат");
			buttonOk.addActionListener(this);
			buttonCancel.addActionListener(this);
			buttonViewSertificate.addActionListener(this);
			tableModel = new ChooseKeyDialogTableModel(0,1);
			tableModel.setColumnIdentifiers(new String[]{"Список доступных ключей типа " + keyLevel});
			jTable = new JTable(tableModel);
			ListSelectionModel lsm = jTable.getSelectionModel();
			lsm.addListSelectionListener(this);
			// The table is still empty here, so the OK event returns at once, the view event finds
			// no chosen key, and the Cancel event clears choosedKey and hides and disposes the
			// dialog before it is shown.
			actionPerformed(new ActionEvent(buttonOk, 1, ""));
			actionPerformed(new ActionEvent(buttonCancel, 1, ""));
			actionPerformed(new ActionEvent(buttonViewSertificate, 1, ""));
			button_panel.add("West", buttonOk);
			button_panel.add("West", buttonCancel);
			button_panel.add("West", buttonViewSertificate);
			int v = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
			int h = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
			JScrollPane jsp = new JScrollPane(jTable, v, h);
			TitledBorder titleBorder = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), " Выберите ключ для подписи");
			jsp.setBorder(titleBorder);
			getContentPane().add("North", jPanel);
			getContentPane().add("Center", jsp);
			getContentPane().add("South", button_panel);
			setSize(WIDTH, HEIGHT);
			// Example: on a 1920x1080 screen the window starts at (710, 415); showWindow later
			// positions it relative to the parent.
			setLocation(screenSize.width / 2 - WIDTH / 2, screenSize.height / 2 - HEIGHT / 2);
			// Both buttons stay disabled until valueChanged sees exactly one selected row.
			buttonOk.setEnabled(false);
			buttonViewSertificate.setEnabled(false);
		}

		public void showWindow() {
			setValues(signList);
			setLocationRelativeTo(super.getParent());
			if (signList.size() > 0) {
				// Selecting row 0 fires valueChanged, which sets choosedKey to the first key and
				// enables the buttons, so pressing OK right away picks it.
				jTable.setRowSelectionInterval(0,  0);
			}
			show();
		}

		/**
		 * Closing the window by its frame or by Cancel resets it to null.
		 */
		public SignKey getChoosedKey() {
			return choosedKey;
		}

		/**
		 * The three source checks are independent. OK with zero or several selected rows does
		 * nothing and leaves the dialog open.
		 */
		public void actionPerformed(ActionEvent event) {
			if (buttonViewSertificate.equals(event.getSource())) {
				if (getChoosedKey() != null) {
					viewCert(getChoosedKey());
				}
			}
			if (buttonOk.equals(event.getSource())) {
				int[] index = jTable.getSelectedRows();
				if (index.length != 1) {
					return;
				}
				// The row index maps directly into signList because setValues adds rows in list
				// order.
				choosedKey = (SignKey)signList.get(index[0]);
				closeWindow();
			}
			if (buttonCancel.equals(event.getSource())) {
				choosedKey = null;
				closeWindow();
			}
		}

		/**
		 * Rows are appended, not replaced, and each element must be an AbstractKey for the name
		 * cast; a null list adds nothing.
		 */
		private void setValues(List listSigns) {			
			if (listSigns == null) {
				return;	
			}	
			int n = listSigns.size();
			for(int i=0; i<n; i++) {
				String signName = ((AbstractKey)listSigns.get(i)).getName();
				tableModel.addRow(new Object[]{signName});
			}
		}

		/**
		 * When the selection becomes empty or multiple, choosedKey keeps the last single-row
		 * choice, but the disabled OK button cannot use it.
		 */
		public void valueChanged(ListSelectionEvent event) {
			int rowCount = jTable.getSelectedRowCount();
			if (rowCount != 1) {
				buttonOk.setEnabled(false);
				buttonViewSertificate.setEnabled(false);
			}
			else {
				int[] selection = jTable.getSelectedRows();
				choosedKey = (SignKey)signList.get(selection[0]);
				buttonOk.setEnabled(true);
				buttonViewSertificate.setEnabled(true);
			}
		}

		/**
		 * Hides and disposes the dialog, which lets showWindow return to its caller.
		 */
		public void closeWindow() {
			setVisible(false);
			dispose();
		}

		/**
		 * Registered in init; only windowClosing acts, and the other callbacks are empty.
		 */
		private class WindowsListener implements WindowListener {

			public void windowIconified(WindowEvent e) {}

			public void windowDeiconified(WindowEvent e) {}

			public void windowActivated(WindowEvent e) {}

			public void windowDeactivated(WindowEvent e) {}

			public void windowOpened(WindowEvent e) {}

			public void windowClosed(WindowEvent e) {}

			public void windowClosing(WindowEvent e) {
				choosedKey = null;
			}

		}

		/**
		 * The certificate must be an MSCertificate. A failed fetch or cast shows and logs the
		 * error and opens no viewer, and errors from the viewer are only logged.
		 */
		private void viewCert(SignKey key) {
			MSCertificate cert = null;
			try {
				try { 
					cert = (MSCertificate) key.getCertificate();
				}
				catch (Exception e) {
					MsgBox.showErrorMessage(e.toString(), e);
					Log.error("Ошибка получения сертификата", e);
				}
				if (cert != null)
					cert.showViewDialog();
			} 
			catch (Exception e) {
				Log.error("Ошибка просмотра сертификата", e);
			}
		}

	}

	/**
	 * Returns an empty string here; signDocs takes its levels from getSignKeyType, not from this
	 * method.
	 */
	public String getSignLevel() {
		return "";
	}


}
