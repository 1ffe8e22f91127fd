/*
 * Gives document-level operations one entry point. Listener registration and linking go to
 * DocumentProvider, and saving or clearing signature content goes to DocSignContentProvider.
 * Database calls use the connection from getDBMS(), and both linkDocuments overloads pass along
 * the LinkManager given to the constructor, one taking a LinkType and the other a link type name.
 */
package com.priretec.courier.manager;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.link.LinkType;
import com.priretec.courier.manager.provider.DocSignContentProvider;
import com.priretec.courier.manager.provider.DocumentProvider;

import java.sql.SQLException;

public class DocumentManager extends Manager {

	private DocumentProvider provider;
	private DocSignContentProvider docSignContentProvider;
	private LinkManager linkManager;

	/**
	 * Both providers are created here, once per manager, and every later call uses them.
	 */
	public DocumentManager(LinkManager linkManager) {
		this.linkManager = linkManager;
		provider = new DocumentProvider();
		docSignContentProvider = new DocSignContentProvider();
	}

	public void registerSMLListener(Doc doc) {
		provider.registerSMLListener(doc);
	}

	public void unregisterSMLListener(Doc doc) {
		provider.unregisterSMLListener(doc);
	}

	/**
	 * Сохраняет данные электронной подписи.
	 * 
	 * @param doc
	 *            Документ.
	 * @throws Exception
	 */
	public void saveSignContent(Doc doc) throws Exception {
		docSignContentProvider.saveSignContent(getDBMS(), doc);
	}

	/**
	 * Удаление содержимого подписи для документа.
	 * 
	 * @param doc
	 * @throws SQLException
	 */
	public void clearSignContent(Doc doc) throws SQLException {
		docSignContentProvider.clear(getDBMS(), doc);
	}

	public Link linkDocuments(Doc mainDoc, Doc linkedDoc, LinkType linkType) throws Exception {
		return provider.linkDocuments(linkManager, mainDoc, linkedDoc, linkType);
	}

	public Link linkDocuments(Doc mainDoc, Doc linkedDoc, String linkTypeName) throws Exception {
		return provider.linkDocuments(linkManager, mainDoc, linkedDoc, linkTypeName);
	}
}
