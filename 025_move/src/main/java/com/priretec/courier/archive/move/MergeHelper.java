/*
 * Declares 19 merge operations: the 18 domain types also covered by CreateHelper and FindHelper,
 * plus mergeOrg for Org. Each takes one source object and returns an object of the same type. The
 * usual contract declares SQLException, EDBObjectNotFound and CloneNotSupportedException, so a
 * caller handles all three per call. mergeDocType and mergeLinkType widen this to Exception, and
 * mergeRecipientList narrows it to SQLException.
 */
package com.priretec.courier.archive.move;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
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

public interface MergeHelper extends Helper{

	User mergeUser(User sourceUser) throws SQLException, EDBObjectNotFound, CloneNotSupportedException;

	UserGroup mergeUserGroup(UserGroup sourceUserGroup) throws SQLException, EDBObjectNotFound, CloneNotSupportedException;

	LocalOrg mergeLocalOrg(LocalOrg sourceLocalOrg) throws SQLException, EDBObjectNotFound, CloneNotSupportedException;

	ExternalOrg mergeExternalOrg(ExternalOrg sourceExternalOrg) throws SQLException, EDBObjectNotFound, CloneNotSupportedException;

	/**
	 * Takes the general Org type rather than LocalOrg or ExternalOrg; it has no counterpart in
	 * CreateHelper or FindHelper.
	 */
	Org mergeOrg(Org sourceOrg) throws EDBObjectNotFound, SQLException, CloneNotSupportedException;

	/**
	 * Declares Exception, so callers must handle any checked exception here.
	 */
	DocType mergeDocType(DocType sourceDocType) throws Exception;

	SignAlgorithm mergeSignAlgorithm(SignAlgorithm sourceSignAlgorithm) throws SQLException, EDBObjectNotFound, CloneNotSupportedException;

	CryptoAlgorithm mergeCryptoAlgorithm(CryptoAlgorithm sourceCryptoAlgorithm) throws SQLException, EDBObjectNotFound, CloneNotSupportedException;

	SignKey mergeSignKey(SignKey sourceSignKey) throws SQLException, EDBObjectNotFound, CloneNotSupportedException;

	CryptoKey mergeCryptoKey(CryptoKey sourceCryptoKey) throws SQLException, EDBObjectNotFound, CloneNotSupportedException;

	SignFormat mergeSignFormat(SignFormat sourceSignFormat) throws SQLException, EDBObjectNotFound, CloneNotSupportedException;

	CryptoFormat mergeCryptoFormat(CryptoFormat sourceCryptoFormat) throws SQLException, EDBObjectNotFound, CloneNotSupportedException;

	ExchangeAgreement mergeExchangeAgreement(ExchangeAgreement sourceExchangeAgreement) throws SQLException, EDBObjectNotFound, CloneNotSupportedException;

	/**
	 * Works on DBExchangeFormat, as createExchangeFormat and findExchangeFormat do.
	 */
	DBExchangeFormat mergeExchangeFormat(DBExchangeFormat sourceExchangeFormat) throws SQLException, EDBObjectNotFound, CloneNotSupportedException;

	FolderType mergeFolderType(FolderType sourceFolderType) throws SQLException, EDBObjectNotFound, CloneNotSupportedException;

	Folder mergeFolder(Folder sourceFolder) throws SQLException, EDBObjectNotFound, CloneNotSupportedException;

	DocState mergeDocState(DocState sourceDocState) throws SQLException, EDBObjectNotFound, CloneNotSupportedException;

	/**
	 * Like mergeDocType, declares Exception rather than the three specific types.
	 */
	LinkType mergeLinkType(LinkType sourceLinkType) throws Exception;

	/**
	 * Declares only SQLException, matching createRecipientList; neither EDBObjectNotFound nor
	 * CloneNotSupportedException is declared.
	 */
	RecipientList mergeRecipientList(RecipientList sourceRecipientList) throws SQLException;

}
