/*
 * Declares 18 create operations, one per domain type (users, groups, local and external orgs,
 * document types, signing and crypto algorithms and keys, sign, crypto and exchange formats,
 * exchange agreements, folder types, folders, document states, link types and recipient lists).
 * Each takes one object and returns an object of the same type. As a Helper it also carries a
 * source Session, a target Session and a HelperUtilSpi. Every method declares SQLException, and
 * all but createRecipientList also declare CloneNotSupportedException.
 */
package com.priretec.courier.archive.move;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.link.LinkType;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.CryptoFormat;
import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.SignFormat;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;

public interface CreateHelper extends Helper{

	/**
	 * The only creator that also declares EDBObjectNotFound, so callers of createUser must catch
	 * or rethrow it as well.
	 */
	public User createUser(User sourceUser) throws CloneNotSupportedException, SQLException, EDBObjectNotFound;

	public UserGroup createUserGroup(UserGroup sourceUserGroup) throws CloneNotSupportedException, SQLException;

	public LocalOrg createLocalOrg(LocalOrg sourceOrg) throws CloneNotSupportedException, SQLException;

	public ExternalOrg createExternalOrg(ExternalOrg sourceExternalOrg) throws CloneNotSupportedException, SQLException;

	public DocType createDocType(DocType sourceDocType) throws CloneNotSupportedException, SQLException;

	public SignAlgorithm createSignAlgorithm(SignAlgorithm sourceSignAlgorithm) throws CloneNotSupportedException, SQLException;

	public CryptoAlgorithm createCryptoAlgorithm(CryptoAlgorithm sourceCryptoAlgorithm) throws CloneNotSupportedException, SQLException;

	public SignKey createSignKey(SignKey sourceSignKey) throws CloneNotSupportedException, SQLException;

	public CryptoKey createCryptoKey(CryptoKey sourceCryptoKey) throws CloneNotSupportedException, SQLException;

	public SignFormat createSignFormat(SignFormat sourceSignFormat) throws CloneNotSupportedException, SQLException;

	public CryptoFormat createCryptoFormat(CryptoFormat sourceCryptoFormat) throws CloneNotSupportedException, SQLException;

	public ExchangeAgreement createExchangeAgreement(ExchangeAgreement sourceExchangeAgreement) throws CloneNotSupportedException, SQLException;

	/**
	 * Works on DBExchangeFormat, the same type that findExchangeFormat and mergeExchangeFormat
	 * use.
	 */
	public DBExchangeFormat createExchangeFormat(DBExchangeFormat sourceExchangeFormat) throws CloneNotSupportedException, SQLException;

	public FolderType createFolderType(FolderType sourceFolderType) throws CloneNotSupportedException, SQLException;

	public Folder createFolder(Folder newFolder) throws CloneNotSupportedException, SQLException;

	public DocState createDocState(DocState sourceDocState) throws CloneNotSupportedException, SQLException;

	public LinkType createLinkType(LinkType newLinkType) throws CloneNotSupportedException, SQLException;

	/**
	 * Declares only SQLException; unlike every other creator here, no CloneNotSupportedException
	 * has to be handled.
	 */
	public RecipientList createRecipientList(RecipientList sourceRecipientList) throws SQLException;
	
}
