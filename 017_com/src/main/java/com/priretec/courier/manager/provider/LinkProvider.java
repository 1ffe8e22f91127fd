/*
 * Stores and loads links between documents through named prepared statements from DBMS, and keeps
 * each document's link list and linked flag in step with the database. saveLink picks a delete,
 * update or insert for one link inside its own transaction. saveLinks runs saveLink over a batch
 * and collects the IDs of every document it touched. fireChangeLinkedDocuments then reloads those
 * documents' links, or recomputes the stored linked flag for a document that DocumentFactory does
 * not return. Reads go through fillList and load under lockConnection/releaseConnection, with
 * direct links queried before return links. linkTypeProvider and docTypeManager resolve the type
 * ID and type names read from each row.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.EUnknownLinkType;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.manager.DocTypeManager;
import com.priretec.util.DBCounterFactory;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import ru.priretec.clf.Log;

public class LinkProvider extends Provider {
	/**
	 * Statement names passed to dbms.getStatement; the parameters bound below must match each
	 * named statement's placeholders in count and order.
	 */
	private static final String LINK_DELETE_OWNER_DOC = "Link.deleteOwnerDoc";
	private static final String LINK_DELETE_DOC = "Link.deleteDoc";
	private static final String LINK_RESTORE_DOC_LINKED_FLAG = "Link.restoreDocLinkedFlag";
	private static final String LINK_IS_DIRECT_LINKS_EXISTS = "Link.isDirectLinksExists";
	private static final String LINK_IS_RETURN_LINKS_EXISTS = "Link.isReturnLinksExists";
	private static final String LINK_RESTORE_UPDATE = "Link.restoreUpdate";
	private static final String LINK_RESTORE_READ = "Link.restoreRead";
	private static final String LINK_GET_RETURN_LINKS = "Link.getReturnLinks";
	private static final String LINK_GET_DIRECT_LINKS = "Link.getDirectLinks";
	private static final String LINK_ADD = "Link.add";
	private static final String LINK_UPDATE = "Link.update";
	private static final String LINK_DELETE = "Link.delete";

	private static final Log LOGGER = Log.getLogger(LinkProvider.class.getName());

	private final LinkTypeProvider linkTypeProvider;
	private final DocTypeManager docTypeManager;

	public LinkProvider(LinkTypeProvider theLinkTypeProvider,
			DocTypeManager theDocTypeManager) {
		super();
		linkTypeProvider = theLinkTypeProvider;
		docTypeManager = theDocTypeManager;
	}
	
	/**
	 * A stored link (non-zero DBID) marked for deletion is deleted, and a stored modified link is
	 * updated. A new link not marked for deletion gets an ID from the LinkID counter and is
	 * inserted. A new deleted link or a stored unchanged link runs no statement and commits
	 * nothing.
	 */
	public void saveLink(DBMS dbms, Link link) throws Exception {
		LOGGER.info("saveLink: enter");
		link.updateDocumentInfo();
		LOGGER.info(" link.updateDocumentInfo()");
		// Feedback links return early unless they are stored, modified and not deleted. Example: a
		// feedback link with DBID 7 marked for deletion gives (true && true && false) = false,
		// negated to true, so it returns without touching the database; a feedback link with DBID
		// 0 also returns.
		if (link.isFeedback()
				&& !(link.getDBID() != 0 && link.isModified() && !link.isDelete())) {
			LOGGER.info(" link.isFeedback() && !(link.getDBID() != 0 && link.isModified() && !link.isDelete() )");
			return;
		}
		PreparedStatement stmt = null;
		// Captured before an ID is assigned, so finally can reset the DBID to 0 when the insert
		// fails and a retry takes the insert path again.
		final boolean isNew = link.getDBID() == 0;
		boolean committed = false;
		dbms.openTransaction();
		try {
			if (link.getDBID() != 0) {
				if (link.isDelete()) {
					LOGGER.info(" link.isDelete(). dbID= "+link.getDBID());
					stmt = dbms.getStatement(LINK_DELETE);
					stmt.setInt(1, link.getDBID());
				} else if (link.isModified()) {
					LOGGER.info(" link.isModified(). dbID= "+link.getDBID());
					stmt = dbms.getStatement(LINK_UPDATE);
					// Binds the columns from index 1 and returns the next free index (12), which
					// holds the link's DBID for the WHERE clause.
					int index = setupParameterUpdate(stmt, link, 1);
					stmt.setInt(index, link.getDBID());
				}
			} else {
				if (!link.isDelete()) {
					int dbID = DBCounterFactory.getInstance()
							.getNextValue(dbms, "LinkID");
					LOGGER.info(" new dbID= "+dbID);
					link.setDBID(dbID);
					// The owner may have received its ID after this link was created.
					link.setOwnerDocID(link.getDoc().getDBID());
					stmt = dbms.getStatement(LINK_ADD);
					stmt.setInt(1, dbID);
					setupParameterUpdate(stmt, link, 2);
				}
			}
			// The update count is only logged, so an update that matches no row still commits and
			// clears the modified flag.
			if (stmt != null) {
				int executeUpdate = stmt.executeUpdate();
				LOGGER.info(" link updated= "+(executeUpdate == 1));
				dbms.commitTransaction();
				committed = true;
				link.setModified(false);
				LOGGER.info(" link.setModified( false )");
			}
			// Runs for any non-deleted link that passes the feedback check, even when no statement
			// ran, and only if the target document is already loaded. Clearing the flag after a
			// delete happens elsewhere, through fireChangeLinks or restoreLinkFlag.
			if (link.isLinkDocLoaded() && !link.isDelete()) {
				link.getLinkDoc().setLinked(true);
				LOGGER.info(" link.getLinkDoc().setLinked( true )");
			}
		} finally {
			// Undoes the ID assigned above if the insert or commit did not finish; the owner doc
			// ID set above is kept.
			if (isNew && !committed)
				link.setDBID(0);
			// The nested finally makes closeTransaction run even when closing the statement
			// throws.
			try {
				if (stmt != null)
					stmt.close();
			} finally {
				dbms.closeTransaction();
			}
		}
		LOGGER.info("saveLink: exit");
	}

	/**
	 * A null value is stored as a VARCHAR NULL. Owner type, item type and item org are bound with
	 * setString directly and do not go through this helper.
	 */
	private void setString(PreparedStatement stmt, int index, String valueToStore)
			throws SQLException {
		if (valueToStore != null)
			stmt.setString(index, valueToStore);
		else
			stmt.setNull(index, Types.VARCHAR);
	}

	/**
	 * Binds eleven values in a fixed order starting at index i and returns the index after the
	 * last one. Insert passes 2, binding 2..12 and returning 13; update passes 1, binding 1..11
	 * and returning 12.
	 */
	private int setupParameterUpdate(PreparedStatement stmt, Link link, int i)
			throws Exception {
		int n = i;
		stmt.setInt(n++, link.getType().getDBID());
		LOGGER.info(" link.getType().getDBID()= "+link.getType().getDBID());
		stmt.setInt(n++, link.getOwnerDocID());
		LOGGER.info(" link.getOwnerDocID()= "+link.getOwnerDocID());
		setString(stmt, n++, link.getOwnerInfo());
		LOGGER.info(" link.getOwnerInfo()= "+link.getOwnerInfo());
		stmt.setString(n++, link.getOwnerType());
		LOGGER.info(" link.getOwnerType()= "+link.getOwnerType());
		// An item doc ID of 0 is stored as NULL; load reads it back as 0, because JDBC getInt
		// returns 0 for NULL.
		if (link.getItemDocID() != 0){
			stmt.setInt(n++, link.getItemDocID());
			LOGGER.info(" link.getItemDocID()= "+link.getItemDocID());
		}else
			stmt.setNull(n++, Types.INTEGER);
		setString(stmt, n++, link.getItemInfo());
		LOGGER.info(" link.getItemInfo()= "+link.getItemInfo());
		stmt.setString(n++, link.getItemType());
		LOGGER.info(" link.getItemType()= "+link.getItemType());
		stmt.setString(n++, link.getItemOrg());
		LOGGER.info(" link.getItemOrg()= "+link.getItemOrg());
		stmt.setInt(n++, link.getItemDBCreatorID());
		LOGGER.info(" link.getItemDBCreatorID()= "+link.getItemDBCreatorID());
		// A null removal time is stored as NULL.
		if (link.getRemove() != null){
			stmt.setTimestamp(n++, link.getRemove());
		}else
			stmt.setNull(n++, Types.DATE);
		LOGGER.info(" link.getRemove()= "+link.getRemove());
		setString(stmt, n++, link.getDescription());
		LOGGER.info(" link.getDescription()= "+link.getDescription());
		return n;
	}

	/**
	 * Returns direct links followed by return links. A null or unsaved (DBID 0) document gives an
	 * empty list without a query. A read failure is logged as a warning, and whatever was read
	 * before it is returned rather than thrown.
	 */
	public List<Link> getLinks(DBMS dbms, Doc doc) throws SQLException {
		final List<Link> list = new ArrayList<Link>();;
		if (doc == null || doc.getDBID() == 0)
			return list;
		try {
			dbms.lockConnection();
			try {
				fillList(dbms, doc, list, LINK_GET_DIRECT_LINKS);
				fillList(dbms, doc, list, LINK_GET_RETURN_LINKS);
			} finally {
				dbms.releaseConnection();
			}
		} catch (Exception ex) {
			LOGGER.warning("Ошибка получения связей", ex);
		}
		return list;
	}
	
	/**
	 * Same pattern as getLinks, with only the return-link query.
	 */
	public List<Link> getReturnLinks(DBMS dbms, Doc doc) throws SQLException {
		final List<Link> list = new ArrayList<Link>();;
		if (doc == null || doc.getDBID() == 0)
			return list;
		try {
			dbms.lockConnection();
			try {
				fillList(dbms, doc, list, LINK_GET_RETURN_LINKS);
			} finally {
				dbms.releaseConnection();
			}
		} catch (Exception ex) {
			LOGGER.warning("Ошибка получения обратных связей", ex);
		}
		return list;
	}
	
	/**
	 * Same pattern as getLinks, with only the direct-link query.
	 */
	public List<Link> getDirectLinks(DBMS dbms, Doc doc) throws SQLException {
		final List<Link> list = new ArrayList<Link>();;
		if (doc == null || doc.getDBID() == 0)
			return list;
		try {
			dbms.lockConnection();
			try {
				fillList(dbms, doc, list, LINK_GET_DIRECT_LINKS);
			} finally {
				dbms.releaseConnection();
			}
		} catch (Exception ex) {
			LOGGER.warning("Ошибка получения прямых связей", ex);
		}
		return list;
	}
	
	/**
	 * Appends to list without clearing it, so two calls can build one combined list; every caller
	 * wraps it in lockConnection/releaseConnection. The result set and statement are closed even
	 * when load throws for an unknown type.
	 */
	private void fillList(DBMS dbms, Doc doc, List<Link> list, String queryName)
			throws SQLException, EUnknownLinkType, EUnknownDocType {
		PreparedStatement stmt = dbms.getStatement(queryName);
		try {
			stmt.setInt(1, doc.getDBID());
			ResultSet rs = stmt.executeQuery();
			try {
				while(rs.next()){
					Link link = load(doc, rs);
					list.add(link);
				}
			} finally {
				rs.close();
			}
		} finally {
			stmt.close();
		}
	}

	/**
	 * Affected document IDs are gathered into a HashSet before each save, so a document touched by
	 * several links is refreshed once. Deleted links are removed from the underlying collection
	 * through it.remove after they are saved. If any save throws, the refresh step is never
	 * reached.
	 */
	public void saveLinks(DBMS dbms, Iterator<Link> it) throws Exception{
		Collection<Integer> repository = new HashSet<Integer>();
		while (it.hasNext()) {
			Link link = it.next();
			pushChangedLink(repository, link);
			saveLink(dbms, link);

			if (link.isDelete())
				it.remove();
		}
		fireChangeLinkedDocuments(dbms, repository.iterator());
	}
	
	/**
	 * Reads every row first under its own connection lock, then updates each link in one
	 * transaction and commits once. After that, the item and owner documents of every row are
	 * refreshed. If any update throws, nothing is committed and no refresh runs.
	 */
	public void restoreLinks(DBMS dbms) throws Exception {
		// инициализация считывания связей
		List<LinkData> data = getLinkDataList(dbms);
		// актуализация
		dbms.openTransaction();
		try {
			PreparedStatement update = dbms.getStatement(LINK_RESTORE_UPDATE);
			try {
				Collection<Integer> repository = new HashSet<Integer>();
				for (LinkData linkData : data) {
					// Parameter 1 is the item doc ID to store and parameter 2 is the link to
					// change.
					update.setInt(1, linkData.getItemDocID());
					update.setInt(2, linkData.getLinkID());
					update.executeUpdate();

					pushChangedDocument(repository, linkData.getItemDocID());
					pushChangedDocument(repository, linkData.getOwnerDocID());
				}
				dbms.commitTransaction();
				
				fireChangeLinkedDocuments(dbms, repository.iterator());
			} finally {
				update.close();
			}
		} finally {
			dbms.closeTransaction();
		}
	}

	/**
	 * Columns arrive as itemDocID, ownerDocID, linkID, while the LinkData constructor takes linkID
	 * first, so the arguments are reordered here.
	 */
	private List<LinkData> getLinkDataList(DBMS dbms) throws SQLException {
		List<LinkData> result = new ArrayList<LinkData>();
		dbms.lockConnection();
		try {
			PreparedStatement read = dbms.getStatement(LINK_RESTORE_READ);
			try {
				ResultSet rs = read.executeQuery();
				try {
					while(rs.next()){
						int itemDocID = rs.getInt(1);
						int ownerDocID = rs.getInt(2);
						int linkID = rs.getInt(3);
						result.add(new LinkData(linkID, itemDocID, ownerDocID));
					}
				} finally {
					rs.close();
				}
			} finally {
				read.close();
			}
		} finally {
			dbms.releaseConnection();
		}
		return result;
	}

	
	/**
	 * Collects distinct non-zero IDs of the target documents of links whose target is present;
	 * unlike pushChangedLink, the link's own document ID is not added.
	 */
	public Iterator<Integer> getLinkedDocuments(Iterator<Link> links) {
		Collection<Integer> repository = new HashSet<Integer>();
		while (links.hasNext()) {
			Link link = links.next();
			pushChangedLinkedDocument(repository, link);
		}
		return repository.iterator();
	}


	/**
	 * An ID of 0 is skipped; each other ID either has its link content reloaded or has its stored
	 * flag recomputed.
	 */
	public void fireChangeLinkedDocuments(DBMS dbms, Iterator<Integer> linkedDocuments) throws SQLException {
		while (linkedDocuments.hasNext()) {
			int docID = linkedDocuments.next();
			if (docID != 0)
				fireDocContentLinksChange(dbms, docID);
		}
	}

	/**
	 * Records both ends of the link: the target document when present, and link.getDocID().
	 */
	private void pushChangedLink(Collection<Integer> repository, Link link) {
		pushChangedLinkedDocument(repository, link);
		pushChangedDocument(repository, link.getDocID());
	}

	private void pushChangedDocument(Collection<Integer> repository, int docId) {
		if (docId != 0)
			repository.add(new Integer(docId));
	}

	private void pushChangedLinkedDocument(Collection<Integer> repository, Link link) {
		if (link.isPresentLinkDoc())
			pushChangedDocument(repository, link.getLinkDocID());
	}

	/**
	 * The return-link query runs only when no direct link is found.
	 */
	private boolean presentLinksInDocument(DBMS dbms, int docID) throws SQLException {
		dbms.lockConnection();
		try {
			boolean checkExists = checkExists(dbms, docID, LINK_IS_DIRECT_LINKS_EXISTS);
			return checkExists
					|| checkExists(dbms, docID, LINK_IS_RETURN_LINKS_EXISTS);
		} finally {
			dbms.releaseConnection();
		}
	}

	/**
	 * Existence means the query yields at least one row; no column is read.
	 */
	private boolean checkExists(DBMS dbms, int docID, String queryName)
			throws SQLException {
		PreparedStatement stmt = dbms.getStatement(queryName);
		try {
			stmt.setInt(1, docID);
			ResultSet rs = stmt.executeQuery();
			try {
				return rs.next();
			} finally {
				rs.close();
			}
		} finally {
			stmt.close();
		}
	}

	/**
	 * For a document that DocumentFactory returns, its link content is rebuilt from both queries
	 * into a fresh list. On a read failure this logs and keeps the old content rather than storing
	 * a partial list. For any other ID, only the linked flag in the database is recomputed.
	 */
	private void fireDocContentLinksChange(DBMS dbms, int docID) throws SQLException {
		Doc doc = DocumentFactory.getInstance().getDocument(docID);
		if (doc != null){
			List<Link> links = new ArrayList<Link>();
			try {
				dbms.lockConnection();
				try {
					fillList(dbms, doc, links, LINK_GET_DIRECT_LINKS);
					fillList(dbms, doc, links, LINK_GET_RETURN_LINKS);
				} finally {
					dbms.releaseConnection();
				}
			} catch (Exception ex) {
				LOGGER.warning("Ошибка получения связей", ex);
				return;
			}
			doc.getContent().getLinks().setElements(links);
		}else
			restoreLinkFlag(dbms, docID);
	}
	
	/**
	 * Reloads the link content of each present target document and sets its linked flag to whether
	 * any links remain. Example: after the last link to a document is deleted, its content is
	 * empty and the flag becomes false.
	 */
	public void fireChangeLinks(Iterator<Link> links) throws Exception {
		while (links.hasNext()) {
			Link link = links.next();
			if (link.isPresentLinkDoc()) {
				Doc linkDoc = link.getLinkDoc();
				if (linkDoc != null) {
					LinkContent linkContent = linkDoc.getContent()
							.getLinks();
					linkContent.load();
					linkDoc.setLinked(!linkContent.isEmpty());
				}
			}
		}
	}

	/**
	 * The existence check runs under a connection lock before the transaction opens; the flag is
	 * bound as 1 or 0, with docID as the second parameter.
	 */
	private void restoreLinkFlag(DBMS dbms, int docID) throws SQLException {
		boolean flag = presentLinksInDocument(dbms, docID);
		dbms.openTransaction();
		try {
			PreparedStatement stmt = dbms.getStatement(LINK_RESTORE_DOC_LINKED_FLAG);
			try {
				stmt.setInt(1, (flag ? 1 : 0));
				stmt.setInt(2, docID);
				stmt.executeUpdate();
				dbms.commitTransaction();
			} finally {
				stmt.close();
			}
		} finally {
			dbms.closeTransaction();
		}
	}

	/**
	 * The item-side and owner-side statements run in one transaction and commit together; if
	 * either throws, the commit is skipped.
	 */
	public void deleteLinks(DBMS dbms, Doc doc) throws SQLException {
		dbms.openTransaction();
		try {
			deleteItemDoc(dbms, doc);
			deleteOwnerDoc(dbms, doc);
			dbms.commitTransaction();
		} finally {
			dbms.closeTransaction();
		}
	}

	/**
	 * Binds the current time as parameter 1 and the document ID as parameter 2.
	 */
	private void deleteItemDoc(DBMS dbms, Doc doc) throws SQLException {
		PreparedStatement stmt = dbms.getStatement(LINK_DELETE_DOC);
		Timestamp dt = new Timestamp(System.currentTimeMillis());
		try {
			stmt.setTimestamp(1, dt);
			stmt.setInt(2, doc.getDBID());
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

	private void deleteOwnerDoc(DBMS dbms, Doc doc) throws SQLException {
		PreparedStatement stmt = dbms.getStatement(LINK_DELETE_OWNER_DOC);
		try {
			stmt.setInt(1, doc.getDBID());
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

	/**
	 * Holds one row from the restore read for use after the result set is closed.
	 */
	class LinkData {
		final int itemDocID;
		final int ownerDocID;
		final int linkID;
		
		LinkData(int linkID, int itemDocID, int ownerDocID) {
			this.linkID = linkID;
			this.itemDocID = itemDocID;
			this.ownerDocID = ownerDocID;
		}

		public int getItemDocID() {
			return itemDocID;
		}

		public int getOwnerDocID() {
			return ownerDocID;
		}

		public int getLinkID() {
			return linkID;
		}
	}

	/**
	 * Reads columns in a fixed order: ID, type ID, owner doc ID, owner info, owner type, item doc
	 * ID, item info, item type, item org, creator ID, removal time and description. Both link
	 * queries must return this order. The delete and modified flags are reset, so a freshly loaded
	 * link saves as unchanged.
	 */
	Link load(Doc doc, ResultSet rs) throws SQLException, EUnknownLinkType, EUnknownDocType {
		final Link result = new Link();
		result.setDoc(doc);
		result.setDelete(false);
		result.setModified(false);
		
		int i = 1;
		result.setDBID(rs.getInt(i++));
		int linkTypeID = rs.getInt(i++);
		// Throws EUnknownLinkType when the ID does not resolve or the lookup fails.
		result.setLinkType(linkTypeProvider.getLinkType(doc.getDBMS(), linkTypeID));
		int ownerDocID = rs.getInt(i++);
		result.setOwnerDocID(ownerDocID);
		String ownerInfo = rs.getString(i++);
		result.setOwnerInfo(ownerInfo);
		String ownerType = rs.getString(i++);
		result.setOwnerType(ownerType);
		int itemDocID = rs.getInt(i++);
		result.setItemDocID(itemDocID);
		String itemInfo = rs.getString(i++);
		result.setItemInfo(itemInfo);
		String itemType = rs.getString(i++);
		result.setItemType(itemType);
		String itemOrg = rs.getString(i++);
		result.setItemOrg(itemOrg);
		int itemDBCreatorID = rs.getInt(i++);
		result.setItemDBCreatorID(itemDBCreatorID);
		Timestamp itemRemove = rs.getTimestamp(i++);
		result.setItemRemove(itemRemove);
		String desc = rs.getString(i);
		result.setDescription(desc);
		
		// a link is a feedback one when the loading document is not its owner
		boolean feedback = ownerDocID != doc.getDBID();
		result.setFeedback(feedback);
		// The linked document type comes from the other end of the link. Example: document 5
		// loading a row with owner doc ID 9 gets feedback true and uses ownerType; with owner doc
		// ID 5 it uses itemType.
		String name = feedback ? ownerType : itemType;
		DocType docType = docTypeManager.getTypeForSystem(name);
		result.setLinkDocType(docType);
		return result;
	}

}
