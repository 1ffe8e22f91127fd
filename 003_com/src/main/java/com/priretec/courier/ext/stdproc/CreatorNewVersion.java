/*
 * Creates a new version of a document. The old content is copied into a fresh document of the same
 * type, run through the type's "Copy" fill group, linked back to the old document, and shown. Only
 * if the shown document ends up with a database id is it cached and given default destinations.
 * oldDoc must be set before createCopy or createNewVersion() runs, and subclasses hook in through
 * fillFields and the part name.
 */
package com.priretec.courier.ext.stdproc;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EngineDoc;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.ext.tools.Util;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.process.DocProcess;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public abstract class CreatorNewVersion extends DocProcess {

	private Doc oldDoc;
	private Doc newDoc;
	/**
	 * Defaults to DocEditFrame; subclasses replace it through setPart.
	 */
	private String PART = "DocEditFrame";

	public CreatorNewVersion() {
		oldDoc = null;
		newDoc = null;
	}

	public Doc getOldDoc() {
		return oldDoc;
	}

	public void setOldDoc(Doc doc) {
		oldDoc = doc;
	}

	public Doc getNewDoc() {
		return newDoc;
	}

	protected void setPart(String part) {
		PART = part;
	}

	protected String getPart() {
		return PART;
	}

	/**
	 * Returns false when the type's Copy fill group cannot be found. In that case newDoc has
	 * already been created but has no content set.
	 */
	protected boolean createCopy(boolean addLink) throws Exception {
		newDoc = new Doc(oldDoc.getType());
		DocContent content = new DocContent(oldDoc.getContent());
		// The copied content starts with an empty attachment list, and attachments are copied onto
		// the new document through EngineDoc.
		content.setAttachList(new ArrayList<>());
		EngineDoc enginenew = new EngineDoc(newDoc);
		enginenew.copyAttaches(oldDoc);
		try {
			FillGroup.getFillGroup(newDoc.getType(), "Copy").processDoc(content);
		} catch (FileNotFoundException ex) {
			return false;
		}
		newDoc.setContent(content);
		if (addLink) {
			// The NewVersion link points from the new document to the old one, labelled with fixed
			// text followed by the old type's name.
			newDoc
				.getContent()
				.getLinks()
				.addLink(
					new Link(
						newDoc,
						oldDoc,
						"NewVersion",
						"\u041f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f"
							+ oldDoc.getType().getName()));
		}
		return true;
	}

	protected void showDoc(Doc doc) throws Exception {
		Util.showDoc(getRule().getActionAccess(), doc, false);
	}

	protected void copyDestination() throws Exception {
		newDoc.setDefaultDestinations();
	}

	protected boolean fillFields() {
		return true;
	}

	protected boolean createNewVersion(Doc doc) throws Exception {
		setOldDoc(doc);
		return createNewVersion();
	}

	/**
	 * Acts only when doc has filterDocType. Each document linked to doc through filterLinkType and
	 * of filterLinkDocType gets its own new version. The result is that of the last linked
	 * document, or true when there are none.
	 */
	protected boolean createNewVersion(
		Doc doc,
		DocType filterDocType,
		String filterLinkType,
		DocType filterLinkDocType)
		throws Exception {
		if (!doc.getType().equals(filterDocType)) {
			return false;
		}
		EngineDoc engine = new EngineDoc(doc);
		List<Doc> listDoc =
			engine.getLinkDocs(Session.getCoreManager().getLinkManager().getLinkType(filterLinkType), filterLinkDocType, true);
		boolean result = true;
		for (Doc linkDoc : listDoc) {
			result = createNewVersion(linkDoc);
		}
		return result;

	}

	/**
	 * Copies with a back link, runs the subclass fillFields, then shows the new document. Success
	 * means the document was stored with a nonzero database id.
	 */
	protected boolean createNewVersion() throws Exception {
		boolean result = createCopy(true);
		if (result && (result = fillFields())) {
			showDoc(getNewDoc());
			result = getNewDoc().getDBID() != 0;
			if (result) {
				// Caching and default destinations happen only for a stored document.
				DocumentFactory.getInstance().registerDocumentInCache(getNewDoc());
				copyDestination();
			}
		}
		return result;
	}

}
