/*
 * Declares 18 lookups over the same domain types that CreateHelper covers. Each takes an object of
 * a type and returns one of that type. Most declare SQLException and EDBObjectNotFound, so each
 * call site handles both. The exceptions are findDocType, which declares Exception, findLinkType,
 * which declares EDBObjectNotFound and Exception, and findRecipientList, which declares
 * EDBObjectNotFound and EDBException.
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
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;

public interface FindHelper extends Helper{

	User findUser(User sourceUser) throws SQLException, EDBObjectNotFound;

	UserGroup findUserGroup(UserGroup sourceUserGroup) throws SQLException, EDBObjectNotFound;

	LocalOrg findLocalOrg(LocalOrg sourceLocalOrg) throws SQLException, EDBObjectNotFound;

	ExternalOrg findExternalOrg(ExternalOrg sourceExternalOrg) throws SQLException, EDBObjectNotFound;

	/**
	 * Declares plain Exception, so a caller must handle any checked exception, not just
	 * SQLException and EDBObjectNotFound.
	 */
	DocType findDocType(DocType sourceDocType) throws Exception;

	SignAlgorithm findSignAlgorithm(SignAlgorithm sourceSignAlgorithm) throws SQLException, EDBObjectNotFound;

	CryptoAlgorithm findCryptoAlgorithm(CryptoAlgorithm sourceCryptoAlgorithm) throws SQLException, EDBObjectNotFound;

	SignKey findSignKey(SignKey sourceSignKey) throws SQLException, EDBObjectNotFound;

	CryptoKey findCryptoKey(CryptoKey sourceCryptoKey) throws SQLException, EDBObjectNotFound;

	SignFormat findSignFormat(SignFormat sourceSignFormat) throws SQLException, EDBObjectNotFound;

	CryptoFormat findCryptoFormat(CryptoFormat sourceCryptoFormat) throws SQLException, EDBObjectNotFound;

	ExchangeAgreement findExchangeAgreement(ExchangeAgreement sourceExchangeAgreement) throws SQLException, EDBObjectNotFound;

	DBExchangeFormat findExchangeFormat(DBExchangeFormat sourceExchangeFormat) throws SQLException, EDBObjectNotFound;
	
	FolderType findFolderType(FolderType sourceFolderType) throws SQLException, EDBObjectNotFound;

	Folder findFolder(Folder sourceFolder) throws SQLException, EDBObjectNotFound;

	DocState findDocState(DocState sourceDocState) throws SQLException, EDBObjectNotFound;

	/**
	 * Lists Exception next to EDBObjectNotFound, so a caller still has to handle Exception even
	 * after catching EDBObjectNotFound.
	 */
	LinkType findLinkType(LinkType sourceLinkType) throws EDBObjectNotFound, Exception;

	/**
	 * The only lookup that declares EDBException and not SQLException.
	 */
	RecipientList findRecipientList(RecipientList sourceRecipientList) throws EDBObjectNotFound, EDBException;

}
