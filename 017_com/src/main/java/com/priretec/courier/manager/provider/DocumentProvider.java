/*
 * Delegates document lookups by folder or by local organization to select-criteria objects, and
 * links pairs of documents. None of these methods uses its dbms parameter; the counts and lists
 * come from the criteria objects. Both linkDocuments overloads build a Link and pass it to
 * setLinked, which saves the link through the LinkManager and then flags both documents as linked.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.link.LinkType;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.courier.grouping.LocalOrgSelectCondition;
import com.priretec.courier.manager.LinkManager;
import com.priretec.util.DBMS;

import java.util.List;

public class DocumentProvider extends Provider {

	/**
	 * True when the folder's criteria count is non-zero, meaning at least one document is in the
	 * folder.
	 */
	public boolean isUsageFolder(DBMS dbms, Folder folder) throws Exception {
		FolderSelectCriteria criteria = new FolderSelectCriteria(folder);
		return criteria.getDocCount() != 0;
	}

	public int getCountByFolder(DBMS dbms, Folder folder) throws Exception {
		FolderSelectCriteria criteria = new FolderSelectCriteria(folder);
		return criteria.getDocCount();
	}

	public List<Doc> findByFolder(DBMS dbms, Folder folder) throws Exception {
		FolderSelectCriteria criteria = new FolderSelectCriteria(folder);
		return criteria.getDocList();
	}

	/**
	 * Counts with a DefaultSelectCriteria narrowed by a single LocalOrgSelectCondition for the
	 * given organization.
	 */
	public int getCountByLocalOrg(DBMS dbms, LocalOrg localOrg) throws Exception {
		DefaultSelectCriteria criteria = new DefaultSelectCriteria();
		LocalOrgSelectCondition condition = new LocalOrgSelectCondition(localOrg);
		criteria.addSelectCondition(condition);
		return criteria.getDocCount();
	}

	public void registerSMLListener(Doc doc) {

	}

	public void unregisterSMLListener(Doc doc) {

	}
	
	/**
	 * The link type is given by name, and the last Link argument is the name of the main
	 * document's type.
	 */
	public Link linkDocuments(LinkManager linkManager, Doc mainDoc, Doc linkedDoc, String linkTypeName) throws Exception {
		Link result = new Link(mainDoc, linkedDoc, linkTypeName, mainDoc.getType().getName());
		setLinked(linkManager, mainDoc, linkedDoc, result);
		return result;
	}
		
	/**
	 * Passes the link type's system name, so this gives the same Link as the string overload
	 * called with that name.
	 */
	public Link linkDocuments(LinkManager linkManager, Doc mainDoc, Doc linkedDoc, LinkType linkType) throws Exception {
		Link result = new Link(mainDoc, linkedDoc, linkType.getSystemName(), mainDoc.getType().getName());
		setLinked(linkManager, mainDoc, linkedDoc, result);
		return result;
	}
	
	/**
	 * The link is saved first; if saveLink throws, neither document is flagged as linked.
	 */
	private void setLinked(LinkManager linkManager, Doc mainDoc, Doc linkedDoc, Link link) throws Exception {
		linkManager.saveLink(link);
		mainDoc.setLinked(true);
		linkedDoc.setLinked(true);
	}

}
