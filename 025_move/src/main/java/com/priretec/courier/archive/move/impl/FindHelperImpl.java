/*
 * Finds, through the target session's core manager, the reference object matching a source object
 * by a key taken from it: system or login name, name, algorithm name, public key reference or
 * database id. Most lookups are a single manager call and pass its exceptions through. Crypto
 * algorithms and recipient lists are scanned by name and raise EDBObjectNotFound when no match
 * exists. Document types are also completed from the source type through a locked DocTypeHelper.
 * Folders are resolved through the source organisation and a FolderHelper. coreManager is set only
 * by setTargetSession, so that call must come before any lookup.
 */
package com.priretec.courier.archive.move.impl;

import com.priretec.courier.archive.move.DocTypeHelper;
import com.priretec.courier.archive.move.FindHelper;
import com.priretec.courier.archive.move.FolderHelper;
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
import com.priretec.courier.manager.DocTypeManager;
import com.priretec.util.DBMSObjectFactory;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.util.List;

/**
 * Помощник-исполнитель. Поиск справочного объекта в текущей сессии открытой менеджером БД.
 * 
 */
public class FindHelperImpl extends HelperImpl implements FindHelper {

	/**
	 * Package-private, so instances are created only within this package.
	 */
	FindHelperImpl() {
		super(HelperType.FIND_HELPER);
	}

	@Override
	public User findUser(User user) throws SQLException, EDBObjectNotFound {
		// The source user's login name is used as the system name in the target.
		return coreManager.getUserManager().getUserBySystemName(user.getLoginName());
	}

	@Override
	public UserGroup findUserGroup(UserGroup userGroup) throws SQLException, EDBObjectNotFound {
		return coreManager.getUserGroupManager().getUserGroupByName(userGroup.getName());
	}

	@Override
	public LocalOrg findLocalOrg(LocalOrg org) throws SQLException, EDBObjectNotFound {
		return coreManager.getOrgManager().getLocalOrgBySystemName(org.getSystemName());
	}

	@Override
	public ExternalOrg findExternalOrg(ExternalOrg org) throws SQLException, EDBObjectNotFound {
		return coreManager.getOrgManager().getExternalOrgBySystemName(org.getSystemName());
	}

	@Override
	public DocType findDocType(DocType type) throws Exception {
		DocTypeManager manager = coreManager.getDocTypeManager();
		// An empty type list means the target types were never loaded, so all of them are read and
		// registered first; later calls skip this.
		if (manager.getFullTypeList().isEmpty())
			loadDocTypeList(manager);
		DocType result = manager.getTypeForSystem(type.getSystemName());
		// a type the manager had already read is completed from the source type as well
		initDocType(result, type);
		return result;
	}

	/**
	 * Reads every DocType of the target DBMS through the object factory and registers each one in
	 * the target manager. Each one is then completed from the source type that has the same system
	 * name, looked up in the source session's own type manager.
	 */
	private void loadDocTypeList(DocTypeManager manager) throws Exception {
		DocTypeManager sourceManager = getSourceSession().getCurrentCoreManager().getDocTypeManager();
		List<DocType> docTypes = DBMSObjectFactory.getInstance().getDBMSObjectList(this.coreManager.getDBMS(),
				DocType.class);
		for (DocType type : docTypes) {
			manager.registerDocType(type);
			DocType sourceType = sourceManager.getDocTypeBySystemName(type.getSystemName());
			initDocType(type, sourceType);
		}
	}

	private void initDocType(DocType target, DocType source) {
		// The helper is released in finally, so it goes back to the util even when initDescriptor
		// throws.
		DocTypeHelper docTypeHelper = getUtil().lockDocTypeHelper();
		try {
			docTypeHelper.initDescriptor(target, source);
		}
		finally {
			getUtil().releaseHelper(docTypeHelper);
		}
	}

	@Override
	public SignAlgorithm findSignAlgorithm(SignAlgorithm alg) throws SQLException, EDBObjectNotFound {
		return coreManager.getSignManager().getSignAlgorithm(alg.getAlgName());
	}

	@Override
	public CryptoAlgorithm findCryptoAlgorithm(CryptoAlgorithm alg) throws SQLException, EDBObjectNotFound {
		List<CryptoAlgorithm> list = coreManager.getCryptoManager().getCryptoAlgorithmList();
		// Linear scan over the target algorithm list; the first name match wins.
		for (CryptoAlgorithm test : list) {
			if (alg.getAlgName().equals(test.getAlgName()))
				return test;
		}
		throw new EDBObjectNotFound("Не найден криптоалгоритм " + alg.getAlgName());
	}

	@Override
	public SignKey findSignKey(SignKey key) throws SQLException, EDBObjectNotFound {
		// Keys are matched by public key reference rather than by name.
		return coreManager.getSignManager().getSignKeyByPublicKey(key.getPublicKeyRef());
	}

	@Override
	public CryptoKey findCryptoKey(CryptoKey key) throws SQLException, EDBObjectNotFound {
		return coreManager.getCryptoManager().getCryptoKeyByPublicKey(key.getPublicKeyRef());
	}

	@Override
	public SignFormat findSignFormat(SignFormat format) throws SQLException, EDBObjectNotFound {
		return coreManager.getSignManager().getSignFormat(format.getSystemName());
	}

	@Override
	public CryptoFormat findCryptoFormat(CryptoFormat format) throws SQLException, EDBObjectNotFound {
		return coreManager.getCryptoManager().getCryptoFormat(format.getFormatName());
	}

	@Override
	public ExchangeAgreement findExchangeAgreement(ExchangeAgreement format) throws SQLException, EDBObjectNotFound {
		return coreManager.getExchangeManager().getExchangeAgreement(format.getSystemName());
	}

	@Override
	public DBExchangeFormat findExchangeFormat(DBExchangeFormat format) throws SQLException, EDBObjectNotFound {
		return coreManager.getExchangeManager().getDBExchangeFormat(format.getName());
	}

	@Override
	public FolderType findFolderType(FolderType type) throws SQLException, EDBObjectNotFound {
		return coreManager.getFolderManager().getFolderTypeBySystemName(type.getSystemName());
	}

	@Override
	public Folder findFolder(Folder folder) throws SQLException, EDBObjectNotFound {
		// The folder's org id belongs to the source database, so the org is loaded there and then
		// matched in the target by system name.
		int localOrgId = folder.getLocalOrgId();
		LocalOrg sourceOrg = getSourceSession().getCurrentCoreManager().getOrgManager().getLocalOrg(localOrgId);
		LocalOrg targetOrg = findLocalOrg(sourceOrg);

		// The path walk itself is done by FolderHelper, which is locked here and released in
		// finally.
		FolderHelper folderHelper = getUtil().lockFolderHelper();
		try {
			return folderHelper.findFolder(targetOrg, folder);
		}
		finally {
			getUtil().releaseHelper(folderHelper);
		}
	}

	@Override
	public DocState findDocState(DocState state) throws SQLException, EDBObjectNotFound {
		// The state is looked up by the source object's DBID, so the same id must name the same
		// state in both databases.
		return coreManager.getStateManager().getDocStateByID(state.getDBID());
	}

	@Override
	public LinkType findLinkType(LinkType type) throws EDBObjectNotFound, Exception {
		return coreManager.getLinkManager().getLinkType(type.getSystemName());
	}

	@Override
	public RecipientList findRecipientList(RecipientList source) throws EDBException, EDBObjectNotFound {
		String name = source.getName();
		List<RecipientList> recipientLists = coreManager.getOrgManager().getRecipientLists();
		for (RecipientList recipientList : recipientLists) {
			// The first list with an equal name is returned; later lists with the same name are
			// ignored.
			if (name.equals(recipientList.getName()))
				return recipientList;
		}
		throw new EDBObjectNotFound("RecipientList by name \"" + name + '"');
	}

}
