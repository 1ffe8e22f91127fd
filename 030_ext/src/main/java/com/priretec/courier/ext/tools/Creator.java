/*
 * Builds a new document from a source document and sends it on. init reads the target type and
 * option flags from XML, then hands the element to FillerContent. fill creates the target document
 * when none is set, running the "Copy" or "New" fill group and optionally copying attachments,
 * before the inherited fill. save stores the document, either through an edit dialog or directly,
 * and then adds destination organisations. Callers run init, fill and save in that order, because
 * save uses the document that fill creates.
 */
package com.priretec.courier.ext.tools;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EngineDoc;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.tools.filler.FillerContent;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.ui.action.IActionAccess;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Creator extends FillerContent {
	private static final String ATTR_COPY = "copy";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_COPY_ATTACH = "copyAttach";
	private static final String ATTR_COPY_ORG_DESTINATION = "copyOrgToDestination";
	private static final String ATTR_COPY_SENDER_DESTINATION = "copySenderOrgToDestination";
	private static final String ATTR_CLEAR_DEFAULT_DESTINATION = "clearDefaultDestinations";
	private static final String ATTR_SHOW = "show";

	/**
	 * copy, copyAttach and copySenderOrgToDestination are on only for the value true, ignoring
	 * case. The other two flags and showDocument are on unless set to false.
	 */
	private boolean copy, copyAttach, copyOrgToDestination, copySenderOrgToDestination, clearDefaultDestination;
	private DocType typeDestDoc;
	private IActionAccess actionAccess;
	private boolean showDocument;
	@Override
	public void init(Element xNode) throws Exception {
		typeDestDoc = DocType.getDocTypeBySystemName(xNode.getAttribute(ATTR_TYPE));
		copy = Boolean.valueOf(xNode.getAttribute(ATTR_COPY));
		copyAttach = Boolean.valueOf(xNode.getAttribute(ATTR_COPY_ATTACH));
		copySenderOrgToDestination = Boolean.valueOf(xNode.getAttribute(ATTR_COPY_SENDER_DESTINATION));
		copyOrgToDestination = getDefaultAttribute(xNode, ATTR_COPY_ORG_DESTINATION);
		clearDefaultDestination = getDefaultAttribute(xNode, ATTR_CLEAR_DEFAULT_DESTINATION);
		showDocument = getDefaultAttribute(xNode, ATTR_SHOW);
		// The own attributes are read before the superclass sees the element.
		super.init(xNode);
	}

	public DocType getTypeDestDoc() {
		return typeDestDoc;
	}

	public void setTypeDestDoc(DocType typeDestDoc) {
		this.typeDestDoc = typeDestDoc;
	}
	@Override
	public void setActionAccess(IActionAccess actionAccess) {
		this.actionAccess = actionAccess;
	}
	public boolean isShowDocument() {
		return showDocument;
	}
	public void setShowDocument(boolean showDocument) {
		this.showDocument = showDocument;
	}
	@Override
	public void fill() throws Exception {
		if (getDocument() == null)
			createDocument();
		super.fill();
	}
	public void save() throws Exception {
		// The dialog path runs only when both an action access and showDocument are set. Otherwise
		// the document is saved silently.
		if (actionAccess != null && showDocument) {
			Util.showEditDocDlg(actionAccess, getDocument().getOwnedDoc(), false);
			// A database id still at 0 after the dialog means the user closed it without saving,
			// so the check fails and no destinations are added.
			if (getDocument().getOwnedDoc().getDBID() == 0)
				throw new ECheckFailed(MessagesExtUtil.getString("tools.Creator.noCreateDocument"));
		} else
			DocumentFactory.getInstance().saveDocument(getDocument().getOwnedDoc(), false);
		setupDestination();
	}
	/**
	 * Создание документа
	 *
	 * @throws Exception
	 */
	private void createDocument() throws Exception {
		DocType type = getTypeDestDoc();
		Doc doc = new Doc(type);
		try {
			// Any failure in the fill group is discarded, so a document of the type is still
			// created without those defaults.
			FillGroupManager.getInstance().getFillGroup(type, copy ? "Copy" : "New").processDoc(doc.getContent());
		} catch (Exception e) {
		}
		// Attachments are copied only when copyAttach is set and the source has the same type as
		// the new document.
		if (type.equals(getSource().getType())) {
			if (copyAttach) {
				EngineDoc enginenew = new EngineDoc(doc);
				enginenew.copyAttaches(getSource().getOwnedDoc());
			}
		}
		setDocument(doc.getContent());
	}
	/**
	 * Установка адреса назначения
	 *
	 * @throws Exception
	 */
	private void setupDestination() throws Exception {
		Doc destDoc = getDocument().getOwnedDoc();
		Doc srcDoc = getSource().getOwnedDoc();
		Org srcOrg = srcDoc.getOrg();
		Org destOrg = destDoc.getOrg();
		// Destinations change only when the two documents belong to different organisations.
		if (!srcOrg.equals(destOrg)) {
			// With clearing on, the document's existing destinations are replaced by an empty list
			// before the organisations below are added.
			List<DocDestination> list = clearDefaultDestination ? new ArrayList<>() : destDoc.getDestinations();
			if (clearDefaultDestination)
				destDoc.setDestinations(list);
			if (copyOrgToDestination)
				addDestination(destDoc, srcOrg);
			if (copySenderOrgToDestination) {
				ReceiveBatch batch;
				try {
					batch = Session.getCoreManager().getReceiveBatchManager().getReceiveBatchByDoc(srcDoc);
				} catch (SQLException exc) {
					// A database error while looking up the receive batch is treated as no batch,
					// so the sender destination is skipped.
					batch = null;
				}
				if (batch != null)
					addDestination(destDoc, batch.getFrom());
			}
		}
	}
	private void addDestination(Doc destDoc, Org srcOrg) throws SQLException {
		// The organisation is matched to an external organisation by system name.
		ExternalOrg destOrg = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(srcOrg.getSystemName());
		destDoc.addDestination(new DocDestination(destOrg));
	}
	/**
	 * Атрибут считается включённым, если его значение не равно "false"
	 */
	private boolean getDefaultAttribute(Element xNode, String attr) {
		return !"false".equalsIgnoreCase(xNode.getAttribute(attr));
	}
}
