/*
 * Lists protocol documents for the current main document in a table, on top of the link-list
 * view's actions, selection handling and saved state. On load it first looks for a module-specific
 * IProtocolViewPanel implementation by class name. If that fails, a default search walks every
 * link chain from the main document and keeps the documents whose type and direction match the
 * configuration. The single selected row is both the current document and the linked document for
 * actions.
 */
package com.priretec.courier.view.docview;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.model.ProtocolPanelService;
import com.priretec.courier.model.config.DocInfoConfig;
import com.priretec.courier.view.docview.ditable.DocInfoTableModel;
import com.priretec.courier.view.docview.link.LinkListView;
import com.priretec.ui.SwingWorkerExecutor;
import com.priretec.ui.table.AdvancedTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.ListSelectionModel;

import ru.priretec.core.Log;

public class ProtocolViewPanel extends LinkListView {
	private static final long serialVersionUID = 4750571198979121284L;
	private static final String PROTOCOL_VIEW_PART = ".ProtocolView";
	protected final DocInfoTableModel docListModelView = new DocInfoTableModel();
	protected static final String PROTOCOL_TOOL_BAR_ACTION_LIST = "ProtocolListViewToolBarActionList";

	private final AdvancedTable<Doc> docListTableView = new AdvancedTable<Doc>(docListModelView);

	public ProtocolViewPanel() {
		super();
		ListSelectionModel smodel = docListTableView.getSelectionModel();
		smodel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		smodel.addListSelectionListener(this);
		setViewportView(docListTableView);
		// createActions must run before the mouse listener is built, because that listener fetches
		// the popup action list and ViewLinkAction.
		createActions();

		docListTableView.addMouseListener(new DocListMouseListener(docListTableView, getActionList(getPopUpMenuActionListName()), getAction("ViewLinkAction")));
	}

	public void saveState(Properties prop, String part) {
		// The ".ProtocolView" suffix keeps the table's settings apart from other state saved under
		// the same part.
		docListTableView.saveState(prop, part+PROTOCOL_VIEW_PART);
	}

	public void restoreState(Properties prop, String part) {
		super.restoreState(prop, part);
		docListTableView.restoreState(prop, part+PROTOCOL_VIEW_PART);
	}

	/**
	 * Рекурсивно собирает документы по цепочкам ссылок, уже найденные повторно не обходятся.
	 * Если есть ошибка в линке - пропускаем.
	 * 
	 * @param doc - текущий документ, может быть null
	 * @param docs - найденые
	 */
	private void getLinkDocs(Doc doc, Set<Doc> docs) {
		if (doc == null || doc.getContent() == null || doc.getContent().getLinkList() == null) {
			return;
		}
		for (Link link : doc.getContent().getLinkList()) {
			Doc linkDoc = null;
			try {
				// If getLinkDoc throws, the error is logged and linkDoc stays null, so the check
				// below skips that link.
				if (link == null || (linkDoc = link.getLinkDoc()) == null) {
					continue;
				}
			} catch (Exception e) {
				Log.error(e.toString());
			}
			// The visited set stops cycles. If A links to B and B links to A, starting from A adds
			// B, then from B adds A, and from A finds B already present and stops. The main
			// document can end up in the set this way.
			if (linkDoc == null || docs.contains(linkDoc)) {
				continue;
			}
			docs.add(linkDoc);
			getLinkDocs(linkDoc, docs);
		}
	}

	protected List<Doc> getProtocolDocsDefault(Doc doc) {
		// Stays empty when no protocol configuration exists for the document or no linked
		// documents are found.
		final List<Doc> docs4ProtList = new ArrayList<Doc>(1);
		DocInfoConfig protokols = ProtocolPanelService.getProtocolsListByMainDoc(doc);
		if (protokols != null) {
			Set<Doc> circulationDocs = new HashSet<Doc>();
			getLinkDocs(doc, circulationDocs);
			if (circulationDocs.isEmpty()) {
				return docs4ProtList;
			}
			// Any exception, such as valueOf on a direction name with no matching constant, ends
			// the loop and returns the documents collected so far.
			try {
				for (Doc circulationDoc : circulationDocs) {
					if (circulationDoc != null && protokols.getLinkDocTypes().contains(circulationDoc.getType().getSystemName())) {
						// The direction filter applies only when a direction is configured.
						// Receive drops documents whose org is the current org, and Send keeps
						// only those.
						if (protokols.getDocTypeDirection() != null && protokols.getDocTypeDirection().length() > 0) {
							Org org = circulationDoc.getOrg();
							LocalOrg localOrg = Session.getSession().getCurrentOrg();
							switch (DocInfoConfig.docTypeDirectionEnum.valueOf(protokols.getDocTypeDirection())) {
								case Receive :
									if (org.equals(localOrg)) {
										continue;
									}
									break;
								case Send :
									if (! org.equals(localOrg)) {
										continue;
									}
									break;
							}
						}
						docs4ProtList.add(circulationDoc);
					}
				}
			} catch (Exception e) {
				Log.error(e.toString());
			}
		}
		return docs4ProtList;
	}

	protected void setLinkContent() {
		Runnable worker = new Runnable() {
			public void run() {
				String moduleName = OrgLoaderService.getInstance().getModuleName(Session.getSession().getCurrentOrg());
				String className = getClass().getName();
				List<Doc> protocols = null;
				Doc doc = getDoc();// Основной документ
				try {// Ищем заказчикозависимую реализацию
					// getClass() here is the anonymous Runnable, ProtocolViewPanel$1. Cutting its
					// last two characters leaves ProtocolViewPanel's name, and the module name is
					// appended to form the class to load.
					IProtocolViewPanel protocolViewPanelImpl = (IProtocolViewPanel) Class.forName(className.substring(0, className.length() - 2) + moduleName).newInstance();
					protocols = protocolViewPanelImpl.getProtocolDocs(doc);
				} catch (Exception e) {
					protocols = getProtocolDocsDefault(doc);
				}
				// A null result becomes an empty list, so the table is always given a list.
				if (protocols == null) {
					protocols = new ArrayList<Doc>();
				}
				docListModelView.setData(protocols);
				enableActions();
			}
		};
		SwingWorkerExecutor.invokeLater(worker);
	}

	/**
	 * Имя списка действий панели инструментов
	 */
	public String getToolBarActionListName() {
		return PROTOCOL_TOOL_BAR_ACTION_LIST;
	}

	/**
	 * Доступ к текущему документу
	 */
	public Doc getCurrentDoc() {
		if (this.docListTableView == null) {
			return null;
		}
		int[] modelRows = docListTableView.getSelectedModelRows();
		Doc linkDoc = null;
		// A doc is returned only for exactly one selected row; none or several selected rows give
		// null.
		if (modelRows.length == 1) {
			linkDoc = docListModelView.getDocInfo(modelRows[0]);
		}
		return linkDoc;
	}

	/**
	 * Загрузка связанного документа.
	 */
	public Doc getLinkDoc() {
		return getCurrentDoc();
	}

}
