/*
 * Holds a document's content as five lazily loaded parts: fields, tables, attachments, links and
 * signatures, each kept in its own slot of the content array. Each getter creates its part on
 * first request, loads it for the owning document and reports load errors through Msg instead of
 * throwing. The result stays cached until resetContent clears every slot. assign copies all parts
 * from another content, and save writes them back in a fixed order. The owning document must be
 * set with setOwnedDoc before any part is requested, because the getters read its state and
 * database.
 */
package com.priretec.courier.doc;

import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.doc.contents.DocTableContent;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Класс для хранения содержимого документа
 */
public class DocContent {
	/* constants */
	public static final int DOC_FIELD_CONTENT_INDEX = 0, DOC_TABLE_CONTENT_INDEX = 1, DOC_ATTACH_CONTENT_INDEX = 2, DOC_LINK_CONTENT_INDEX = 3, DOC_SIGN_CONTENT_INDEX = 4;
	/* private members */
	private DocType type;
	/* protected members */
	protected Object[] content = new Object[5];
	/**
	 * Not serialized, so after deserialization setOwnedDoc must be called again before any getter
	 * is used.
	 */
	private transient Doc ownedDoc;

	public DocContent() {
	}

	public DocContent(DocType type) {
		this.type = type;
	}

	public DocContent(DocContent dc) {
		this(dc.type);
		assign(dc);
	}

	public void assign(DocContent dc) {
		/* fields */
		getFields().assign(dc.getFields());
		/* tables */
		try {
			// Table copy failures are alerted and logged, so attachments and links are still
			// copied.
			getTables().assign(dc.getTables());
		} catch (Exception ex) {
			Msg.message(Msg.ALERT, "Ошибка заполнения таблиц:" + ex);
			Msg.logStackTrace(ex);
		}
		/* attaches */
		getAttaches().assign(dc.getAttaches());
		getAttaches().fireAttachChanged();
		/* links */
		getLinks().assign(dc.getLinks());
		getLinks().fireLinksChanged();
	}

	public void assignContent(DocContent dc) throws Exception {
		// Contents of different document types are refused. A null type on this object would throw
		// NullPointerException here.
		if (!type.equals(dc.type))
			throw new Exception("Uncompatible doc type");
		assign(dc);
	}

	void createVFields() {
		DocFieldContent fields = (DocFieldContent) content[DOC_FIELD_CONTENT_INDEX];
		if (fields != null) {
			List vflist = type.getVFieldsInfo();
			for (Iterator it = vflist.iterator(); it.hasNext();) {
				VDocFieldInfo fi = (VDocFieldInfo) it.next();
				String name = fi.getName();
				try {
					// Existing fields with the same name are kept, so repeated calls do not
					// replace them.
					if (!fields.have(name))
						fields.put(name, new VDocField(fi, ownedDoc, this));
				} catch (Exception ex) {
					Msg.message(Msg.ALERT, "Ошибка создания виртуального поля " + name + " в типе " + type.getSystemName() + ": " + ex);
					Msg.logStackTrace(ex);
					// A virtual field that fails to build is dropped from the type, so later calls
					// do not try it again.
					type.removeVField(fi);
				}
			}
		}
	}

	public DocType getType() {
		return type;
	}

	public void setOwnedDoc(Doc doc) {
		ownedDoc = doc;
	}

	public Doc getOwnedDoc() {
		return ownedDoc;
	}

	public DocField getField(String name) {
		return (DocField) getFields().get(name);
	}

	public DocFieldContent getFields() {
		DocFieldContent result = (DocFieldContent) content[DOC_FIELD_CONTENT_INDEX];
		if (result == null) {
			result = new DocFieldContent(type);
			// Fields are loaded only when the document info already exists; otherwise the new part
			// starts empty.
			if (ownedDoc.isInfoCreated())
				try {
					ownedDoc.getDBMS().lockConnection();
					// The finally block releases the locked connection even when load throws.
					try {
						result.load(ownedDoc);
					} finally {
						ownedDoc.getDBMS().releaseConnection();
					}
				} catch (Exception ex) {
					Msg.logStackTrace(ex);
					Msg.message(Msg.ALERT, "Ошибка загрузки содержимого полей документа:" + ex);
				}
			// Stored through setFields so that virtual fields are added. A failed load still
			// caches the partial part.
			setFields(result);
		}
		return result;
	}

	public void setFields(DocFieldContent fcont) {
		content[DOC_FIELD_CONTENT_INDEX] = fcont;
		createVFields();
	}

	public DocAttachContent getAttaches() {
		DocAttachContent result = (DocAttachContent) content[DOC_ATTACH_CONTENT_INDEX];
		if (result == null) {
			result = new DocAttachContent(ownedDoc);
			// The slot is filled before loading, so a failed load leaves an empty part cached
			// until resetContent.
			content[DOC_ATTACH_CONTENT_INDEX] = result;
			if (ownedDoc.hasAttach())
				try {
					result.load();
				} catch (Throwable ex) {
					Msg.message(Msg.ALERT, "Ошибка чтения вложений:" + ex);
					Msg.logStackTrace(ex);
				}
		}
		return result;
	}

	public List<DocAttach> getAttachList() {
		// Returns a new list, so changes to it do not alter the attachment part.
		List list = new ArrayList();
		Iterator it = getAttaches().iterator();
		for (; it.hasNext();)
			list.add(it.next());
		return list;
	}

	public void setAttachList(List lst) {
		getAttaches().setElements(lst.iterator());
	}

	public void addAttach(DocAttach docAttach) {
		getAttaches().addAttach(docAttach);
	}

	public void clearAttaches() {
		getAttaches().clear();
	}

	public IDocTable getTable(String name) {
		return getTables().getTable(name);
	}

	public DocTableContent getTables() {
		DocTableContent result = (DocTableContent) content[DOC_TABLE_CONTENT_INDEX];
		if (result == null) {
			result = new DocTableContent(type);
			content[DOC_TABLE_CONTENT_INDEX] = result;
			// Unlike fields, attachments and signatures, tables are loaded without checking a
			// document flag.
			try {
				result.load(ownedDoc);
			} catch (Exception ex) {
				Msg.message(Msg.ALERT, "Ошибка чтения таблиц документа: " + ex);
				Msg.logStackTrace(ex);
			}
		}
		return result;
	}

	public List<Link> getLinkList() {
		List list = new ArrayList();
		Iterator iter = getLinks().iterator();
		for (; iter.hasNext();)
			list.add(iter.next());
		return list;
	}

	public void setLinkList(List lst) {
		getLinks().setElements(lst);
	}

	public LinkContent getLinks() {
		LinkContent result = (LinkContent) content[DOC_LINK_CONTENT_INDEX];
		if (result == null) {
			result = new LinkContent(ownedDoc);
			content[DOC_LINK_CONTENT_INDEX] = result;
			try {
				result.load();
			} catch (Throwable ex) {
				Msg.message(Msg.ALERT, "Ошибка чтения связей документа:" + ex);
				Msg.logStackTrace(ex);
			}
		}
		return result;
	}

	public DocSignContent getSigns() {
		DocSignContent result = (DocSignContent) content[DOC_SIGN_CONTENT_INDEX];
		if (result == null) {
			result = new DocSignContent(ownedDoc);
			content[DOC_SIGN_CONTENT_INDEX] = result;
			// Signatures are read only for a document that reports itself signed.
			if (ownedDoc.isSigned())
				try {
					result.load(ownedDoc);
				} catch (Throwable ex) {
					Msg.message(Msg.ALERT, "Ошибка чтения подписей под документом:" + ex);
					Msg.logStackTrace(ex);
				}
		}
		return result;
	}

	public void save(boolean newDoc, boolean clearSigns, boolean restore) throws Exception {
		// Parts are saved in this order, and each getter may load its part first. An exception
		// stops the parts after it from being saved.
		getFields().save(ownedDoc, newDoc);
		getTables().save(ownedDoc);
		getAttaches().save(ownedDoc);
		getLinks().save();
		getSigns().save(ownedDoc, clearSigns);
	}

	/**
	 * Drops the loaded parts, so that each is read again from the database when next asked for.
	 */
	public void resetContent() {
		// type and ownedDoc stay set, so the next getter reloads for the same document.
		for (int i = 0; i < content.length; i++)
			content[i] = null;
	}
}
