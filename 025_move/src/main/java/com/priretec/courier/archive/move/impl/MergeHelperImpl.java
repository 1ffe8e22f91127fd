package com.priretec.courier.archive.move.impl;

import com.priretec.courier.archive.move.CreateHelper;
import com.priretec.courier.archive.move.FindHelper;
import com.priretec.courier.archive.move.MergeHelper;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.EUnknownLinkType;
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

/**
 * Each merge maps a source-base object to its counterpart in the target base. It looks the object
 * up with FindHelper and creates it with CreateHelper when it is not found. Both helpers always go
 * back to the pool in finally.
 */
public class MergeHelperImpl extends HelperImpl implements MergeHelper {

	public MergeHelperImpl() {
		super(HelperType.MERGE_HELPER);
	}

	/**
	 * Провести слияние пользователя
	 * 
	 * 
	 * @param source           *
	 * @return {@link User}
	 * @throws SQLException
	 * @throws EDBObjectNotFound
	 * @throws CloneNotSupportedException
	 */
	@Override
	public User mergeUser(User source) throws SQLException, EDBObjectNotFound, CloneNotSupportedException {
		// Both helpers are locked before the try so the finally can release both. The create
		// helper is borrowed even when the lookup succeeds.
		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			// Only EDBObjectNotFound leads to creation. SQLException and other failures propagate
			// after both helpers are released. The EDBObjectNotFound in the throws clause can only
			// come from the create call.
			return findHelper.findUser(source);
		} catch (EDBObjectNotFound e) {
			// такой пользователь пока не создан
			// создаем
			return createHelper.createUser(source);
		} finally {
			// The finally runs after the found or created object is computed, so the result never
			// depends on a released helper.
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}

	/**
	 * Провести слияние грруппы пользователей
	 * 
	 * @param source         *
	 * @return {@link UserGroup}
	 * @throws SQLException
	 * @throws EDBObjectNotFound
	 * @throws CloneNotSupportedException
	 */
	@Override
	public UserGroup mergeUserGroup(UserGroup source) throws SQLException, EDBObjectNotFound, CloneNotSupportedException {
		// Same find-or-create rule as mergeUser, for user groups.
		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			return findHelper.findUserGroup(source);
		} catch (EDBObjectNotFound e) {
			// такой группы пока не создан
			// создаем
			return createHelper.createUserGroup(source);
		} finally {
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}

	/**
	 * Провести слиние локальной организации
	 * 
	 * @param source           *
	 * @return {@link LocalOrg}
	 * @throws SQLException
	 * @throws EDBObjectNotFound
	 * @throws CloneNotSupportedException
	 */
	@Override
	public LocalOrg mergeLocalOrg(LocalOrg source) throws SQLException, EDBObjectNotFound, CloneNotSupportedException {
		// Same find-or-create rule as mergeUser, for local organisations.
		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			return findHelper.findLocalOrg(source);
		} catch (EDBObjectNotFound e) {
			// такой организации пока нет
			// создаем
			return createHelper.createLocalOrg(source);
		} finally {
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}

	/**
	 * Провести слияние внешней организации
	 * 
	 * @param source           *
	 * @return {@link ExternalOrg}
	 * @throws SQLException
	 * @throws EDBObjectNotFound
	 * @throws CloneNotSupportedException
	 */
	@Override
	public ExternalOrg mergeExternalOrg(ExternalOrg source) throws SQLException, EDBObjectNotFound, CloneNotSupportedException {
		// Same find-or-create rule as mergeUser, for external organisations.
		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			return findHelper.findExternalOrg(source);
		} catch (EDBObjectNotFound e) {
			return createHelper.createExternalOrg(source);
		} finally {
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}

	/**
	 * Провести слияние организации
	 * 
	 * @param source *
	 * @return {@link Org}
	 * @throws EDBObjectNotFound
	 * @throws SQLException
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Org mergeOrg(Org source) throws EDBObjectNotFound, SQLException, CloneNotSupportedException {
		// null maps to null. Any Org that is not a LocalOrg is cast to ExternalOrg, so another
		// subclass would throw ClassCastException.
		return source == null ? null :
			source instanceof LocalOrg
			? mergeLocalOrg((LocalOrg)source)
			: mergeExternalOrg((ExternalOrg)source);

	}

	/**
	 * Получить ID типа документа в контексте целевой базы
	 * 
	 * 
	 * @param source           *
	 * @return {@link DocType}
	 * @throws Exception
	 */
	@Override
	public DocType mergeDocType(DocType source) throws Exception {
		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			// The lookup can report a missing type in two ways, EUnknownDocType or
			// EDBObjectNotFound. Both create the type in the target base.
			return findHelper.findDocType(source);
		} catch (EUnknownDocType e) {
			return createHelper.createDocType(source);
		} catch (EDBObjectNotFound e) {
			return createHelper.createDocType(source);
		} finally {
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}

	/**
	 * Получить ID алгоритма подписи в контексте целевой базы
	 * 
	 * @param source         *
	 * @return {@link SignAlgorithm}
	 * @throws SQLException
	 * @throws EDBObjectNotFound
	 * @throws CloneNotSupportedException
	 */
	@Override
	public SignAlgorithm mergeSignAlgorithm(SignAlgorithm source) throws SQLException, EDBObjectNotFound, CloneNotSupportedException {
		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			// Same find-or-create rule as mergeUser. The same rule holds for the keys, formats,
			// agreement, folder and state merges below.
			return findHelper.findSignAlgorithm(source);
		} catch (EDBObjectNotFound e) {
			return createHelper.createSignAlgorithm(source);
		} finally {
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}

	/**
	 * Получить ID алгоритма шифрования в контексте целевой базы
	 * 
	 * @param source         *
	 * @return {@link CryptoAlgorithm}
	 * @throws SQLException
	 * @throws EDBObjectNotFound
	 * @throws CloneNotSupportedException
	 */
	@Override
	public CryptoAlgorithm mergeCryptoAlgorithm(CryptoAlgorithm source) throws SQLException, EDBObjectNotFound, CloneNotSupportedException {
		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			return findHelper.findCryptoAlgorithm(source);
		} catch (EDBObjectNotFound e) {
			return createHelper.createCryptoAlgorithm(source);
		} finally {
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}

	/**
	 * Получить ключ подписи в контексте целевой базы
	 * 
	 * @param source     *
	 * @return {@link SignKey}
	 * @throws SQLException
	 * @throws EDBObjectNotFound
	 * @throws CloneNotSupportedException
	 */
	@Override
	public SignKey mergeSignKey(SignKey source) throws SQLException, EDBObjectNotFound, CloneNotSupportedException {
		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			return findHelper.findSignKey(source);
		} catch (EDBObjectNotFound e) {
			return createHelper.createSignKey(source);
		} finally {
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}

	/**
	 * Получить ключ шифрования в контексте целевой базы
	 * 
	 * @param source      *
	 * @return {@link CryptoKey}
	 * @throws SQLException
	 * @throws EDBObjectNotFound
	 * @throws CloneNotSupportedException
	 */
	@Override
	public CryptoKey mergeCryptoKey(CryptoKey source) throws SQLException, EDBObjectNotFound, CloneNotSupportedException {
		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			return findHelper.findCryptoKey(source);
		} catch (EDBObjectNotFound e) {
			return createHelper.createCryptoKey(source);
		} finally {
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}

	/**
	 * Получить формат подписи в контексте целевой базы
	 * 
	 * @param source      *
	 * @return {@link SignFormat}
	 * @throws SQLException
	 * @throws EDBObjectNotFound
	 * @throws CloneNotSupportedException
	 */
	@Override
	public SignFormat mergeSignFormat(SignFormat source) throws SQLException, EDBObjectNotFound, CloneNotSupportedException {
		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			return findHelper.findSignFormat(source);
		} catch (EDBObjectNotFound e) {
			return createHelper.createSignFormat(source);
		} finally {
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}

	/**
	 * Получить формат шифрования в контексте целевой базы
	 * 
	 * @param source *
	 * @return {@link CryptoFormat}
	 * @throws SQLException
	 * @throws EDBObjectNotFound
	 * @throws CloneNotSupportedException
	 */
	@Override
	public CryptoFormat mergeCryptoFormat(CryptoFormat source) throws SQLException, EDBObjectNotFound, CloneNotSupportedException {
		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			return findHelper.findCryptoFormat(source);
		} catch (EDBObjectNotFound e) {
			return createHelper.createCryptoFormat(source);
		} finally {
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}

	/**
	 * Получить объект соглашения в контексте целевой базы
	 * 
	 * 
	 * @param source              *
	 * @return {@link ExchangeAgreement}
	 * @throws SQLException
	 * @throws EDBObjectNotFound
	 * @throws CloneNotSupportedException
	 */
	@Override
	public ExchangeAgreement mergeExchangeAgreement(ExchangeAgreement source) throws SQLException, EDBObjectNotFound, CloneNotSupportedException {
		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			return findHelper.findExchangeAgreement(source);
		} catch (EDBObjectNotFound e) {
			return createHelper.createExchangeAgreement(source);
		} finally {
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}

	/**
	 * Получить ID формата обмена в контексте целевой базы
	 * 
	 * 
	 * @param source              *
	 * @return {@link DBExchangeFormat}
	 * @throws SQLException
	 * @throws EDBObjectNotFound
	 * @throws CloneNotSupportedException
	 */
	@Override
	public DBExchangeFormat mergeExchangeFormat(DBExchangeFormat source) throws SQLException, EDBObjectNotFound, CloneNotSupportedException {
		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			return findHelper.findExchangeFormat(source);
		} catch (EDBObjectNotFound e) {
			return createHelper.createExchangeFormat(source);
		} finally {
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}

	/**
	 * Получить тип папки в контексте целевой базы
	 * 
	 * 
	 * @param source             *
	 * @return {@link FolderType}
	 * @throws SQLException
	 * @throws EDBObjectNotFound
	 * @throws CloneNotSupportedException
	 */
	@Override
	public FolderType mergeFolderType(FolderType source) throws SQLException, EDBObjectNotFound, CloneNotSupportedException {
		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			return findHelper.findFolderType(source);
		} catch (EDBObjectNotFound e) {
			return createHelper.createFolderType(source);
		} finally {
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}

	/**
	 * Получить папку в контексте целевой базы
	 * 
	 * @param source       *
	 * @return {@link Folder}
	 * @throws SQLException
	 * @throws EDBObjectNotFound
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Folder mergeFolder(Folder source) throws SQLException, EDBObjectNotFound, CloneNotSupportedException {
		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			return findHelper.findFolder(source);
		} catch (EDBObjectNotFound e) {
			return createHelper.createFolder(source);
		} finally {
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}

	/**
	 * Получить состояние документа в контексте целевой базы
	 * 
	 * 
	 * @param source          *
	 * @return {@link DocState}
	 * @throws SQLException
	 * @throws EDBObjectNotFound
	 * @throws CloneNotSupportedException
	 */
	@Override
	public DocState mergeDocState(DocState source) throws SQLException, EDBObjectNotFound, CloneNotSupportedException {
		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			// Same find-or-create rule as mergeUser, for document states.
			return findHelper.findDocState(source);
		} catch (EDBObjectNotFound e) {
			return createHelper.createDocState(source);
		} finally {
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}

	/**
	 * Получить ID типа связи в контексте целевой базы
	 * 
	 * 
	 * @param source           *
	 * @return {@link LinkType}
	 * @throws Exception
	 */
	@Override
	public LinkType mergeLinkType(LinkType source) throws Exception {

		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			// As in mergeDocType, both EUnknownLinkType and EDBObjectNotFound mean the type is
			// missing and lead to creation.
			return findHelper.findLinkType(source);
		} catch (EUnknownLinkType e) {
			return createHelper.createLinkType(source);
		} catch (EDBObjectNotFound e) {
			return createHelper.createLinkType(source);
		} finally {
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}

	/**
	 * Получить список адресатов в контексте целевой базы
	 * 
	 * 
	 * @param source               *
	 * @return {@link RecipientList}
	 * @throws SQLException
	 */
	@Override
	public RecipientList mergeRecipientList(RecipientList source) throws SQLException {
		FindHelper findHelper = getUtil().lockFindHelper();
		CreateHelper createHelper = getUtil().lockCreateHelper();
		try {
			// Only SQLException is declared here. The not-found case is always turned into a
			// create.
			return findHelper.findRecipientList(source);
		} catch (EDBObjectNotFound e) {
			return createHelper.createRecipientList(source);
		} finally {
			getUtil().releaseHelper(findHelper);
			getUtil().releaseHelper(createHelper);
		}
	}
}
