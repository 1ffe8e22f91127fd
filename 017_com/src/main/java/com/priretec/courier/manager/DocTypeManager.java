/*
 * Keeps an in-memory map of document types keyed by upper-cased system name, loads it lazily from
 * the database in init(), and serves lookups, group-filtered lists and full lists from it. Lookups
 * go through init() first, so the first one triggers the load. The register and unregister methods
 * edit only the map, while deleteDocType removes the database row through DocTypeProvider and then
 * drops the map entry. Group-filtered lists match DocTypePermissionCollection entries against the
 * map by comparing permission names with system names in upper case.
 */
package com.priretec.courier.manager;

import com.priretec.courier.Messages;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocTypeDirection;
import com.priretec.courier.doc.DocTypePermission;
import com.priretec.courier.doc.DocTypePermissionCollection;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.model.RepositoryBuilder;
import com.priretec.courier.doc.model.xml.VirtualFieldConfigurationException;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.manager.provider.DocTypeProvider;
import com.priretec.util.DBMSObjectFactory;

import java.security.Permission;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocTypeManager extends Manager {

	private DocTypeProvider docTypeProvider;
	private boolean init;
	/**
	 * Keys are upper-cased system names, so lookups ignore case, and of two types whose names
	 * differ only in case the one registered later wins.
	 */
	private Map<String, DocType> types = new HashMap<String, DocType>();

	public DocTypeManager() {
		docTypeProvider = new DocTypeProvider();
	}

	/**
	 * Scans every cached type linearly and returns the first whose getDBID() equals id, or null
	 * rather than an exception when none matches.
	 */
	public DocType getDocTypeByID(int id) throws SQLException {
		init();

		DocType result = null;
		for (DocType docType : types.values()) {
			if (docType.getDBID() == id) {
				result = docType;
				break;
			}
		}

		return result;
	}

	@Deprecated
	public void createTypeList() throws Exception {
	}

	/**
	 * Loads all types until a load succeeds. The flag is set first and cleared again when the load
	 * fails, so the next call retries it.
	 */
	private synchronized void init() {
		if (!init) {
			init = true;
			try {
				List<DocType> docTypes = DBMSObjectFactory.getInstance().getDBMSObjectList(getDBMS(), DocType.class);
				// Cleared only after the list has been read, so a failed read leaves any earlier
				// entries in place.
				types.clear();

				RepositoryBuilder builder = RepositoryBuilder.getInstance();
				for (DocType docType : docTypes) {
					try {
						// a type already read (the same object the factory keeps) is not parsed twice
						docType.initType(builder);
					} catch (IllegalArgumentException ex) {
						String text = Messages.getString("DocType.error_read_virtual_fields", docType.getSystemName(), ex);
						Session.getSession().getLogger().severe(text, ex);
					} catch (Exception ex) {
						String text = Messages.getString("DocType.error_read_descriptor", docType.getSystemName(), ex);
						Session.getSession().getLogger().severe(text, ex);
					}
					// Registered even when initType failed, so a type with an unreadable
					// descriptor or virtual fields is still listed and found by name; the failure
					// is only logged.
					registerDocType(docType);
				}
			} catch (Exception ex) {
				init = false;
				Session.getSession().getLogger().severe(Messages.getString("DocType.error_read_doctypes"), ex);
			}
		}
	}

	/**
	 * Returns the type only if the current user's group holds a permission whose name matches
	 * systemName ignoring case. For example, 'pay' with a permission named 'PAY' resolves through
	 * getTypeForSystem('PAY'). With no matching permission, or when reading permissions throws
	 * SQLException, EUnknownDocType is thrown. A matching permission with no cached type also
	 * throws, from getTypeForSystem.
	 */
	public DocType getType(String systemName) throws EUnknownDocType {
		UserGroup userGroup = Session.getSession().getCurrentUser().getUserGroup();
		DocType result = null;
		try {
			DocTypePermissionCollection collection = DocTypePermissionCollection.getGroupPermissions(userGroup);
			Enumeration<java.security.Permission> enumeration = collection.elements();
			while (enumeration.hasMoreElements()) {
				Permission perm = enumeration.nextElement();
				if (systemName.toUpperCase().equals(perm.getName().toUpperCase())) {
					result = getTypeForSystem(systemName.toUpperCase());
				}
			}
		} catch (SQLException ex) {
			Session.getSession().getLogger().warning("Ошибка определения доступных типов документов", ex);
		}

		if (result == null) {
			throw new EUnknownDocType(systemName);
		}

		return result;
	}

	/**
	 * Создает неинициализированный экземпляр DocType на основе заданных
	 * параметров. Проверки существования такого типа документа не происходит!
	 * 
	 * @param systemName
	 *            системное наименование типа документа
	 * @param name
	 *            наименование типа документа
	 * @return вновь созданный тип документа
	 */
	public DocType createDocType(String systemName, String name) {
		DocType dType = new DocType();
		dType.setSystemName(systemName);
		dType.setName(name);
		return dType;
	}

	/**
	 * Overwrites any type already stored under the same upper-cased name; the database is not
	 * touched.
	 */
	public void registerDocType(DocType type) {
		types.put(type.getSystemName().toUpperCase(), type);
	}

	public void unregisterDocType(DocType type) {
		types.remove(type.getSystemName().toUpperCase());
	}

	/**
	 * The row is deleted first, so if that throws SQLException the cached entry stays.
	 */
	public void deleteDocType(String docTypeName) throws SQLException {
		docTypeProvider.deleteDocType(getDBMS(), docTypeName);
		types.remove(docTypeName.toUpperCase());
	}

	public DocType getTypeForSystem(String systemName) throws EUnknownDocType {
		init();

		DocType docType = types.get(systemName.toUpperCase());
		if (docType == null) {
			throw new EUnknownDocType(systemName);
		}

		return docType;
	}

	/**
	 * Variant of getTypeForSystem for callers that want null instead of an exception; the unknown
	 * name is logged at info level.
	 */
	public DocType getDocTypeBySystemName(String systemName) {
		DocType result = null;
		try {
			result = getTypeForSystem(systemName);
		} catch (EUnknownDocType eUnknownDocType) {
			Session.getSession().getLogger().info("{0}", new Object[] { eUnknownDocType.getMessage() });
		}

		return result;
	}

	/**
	 * Список всех типов документов. Пользователь в этом списке не фиксируется!
	 * 
	 * @return Отсортированный список типов документов.
	 */
	public List<DocType> getFullTypeList() {
		init();

		// Works on a copy, so sorting or editing the result leaves the cache unchanged; order
		// follows DocType's natural ordering.
		List<DocType> result = new ArrayList<DocType>(types.values());
		Collections.sort(result);
		return result;
	}

	/**
	 * Список доступных группе пользователей типов документов.
	 * 
	 * @param userGroup
	 *            Группа пользователей.
	 * @return Список типов документов для группы userGroup.
	 */
	public List<DocType> getTypeList(UserGroup userGroup) {
		return getTypeList(userGroup, false);
	}

	/**
	 * Looks up each permission name of the group in the cache and skips names with no cached type.
	 * When checkReadOnly is true it also skips read-only permissions, and only then is the
	 * permission cast to DocTypePermission. On SQLException the types gathered so far are still
	 * sorted and returned.
	 */
	public List<DocType> getTypeList(UserGroup userGroup, boolean checkReadOnly) {
		init();

		List<DocType> result = new ArrayList<DocType>();
		try {
			DocTypePermissionCollection collection = DocTypePermissionCollection.getGroupPermissions(userGroup);
			Enumeration<java.security.Permission> enumeration = collection.elements();
			while (enumeration.hasMoreElements()) {
				Permission perm = enumeration.nextElement();
				DocType docType = getDocTypeBySystemName(perm.getName().toUpperCase());
				boolean canAdd = docType != null && (!checkReadOnly || !((DocTypePermission) perm).isReadOnlyAccess());
				if (canAdd) {
					result.add(docType);
				}
			}
		} catch (SQLException ex) {
			Session.getSession().getLogger().warning("Ошибка определения доступных типов документов", ex);
		}
		Collections.sort(result);
		return result;
	}

	/**
	 * Список доступных для текущего пользователя типов документов.
	 * 
	 * @return Список типов документов для текущего пользователя.
	 */
	public List<DocType> getTypeList() {
		return getTypeList(Session.getSession().getCurrentUser().getUserGroup());
	}

	/**
	 * Устанавливает всем типам документов список получателей по умолчанию.
	 * 
	 * @param recipientList
	 *            список получателей по умолчанию.
	 */
	public void setDefaultRecipients(RecipientList recipientList) {
		// The same RecipientList object is set on every cached type.
		init();
		// перебираем типы документов
		for (DocType docType : types.values()) {
			docType.setDefaultRecipientList(recipientList);
		}
	}

	/**
	 * Returns a new list without the types whose direction equals typeDirection, keeping the input
	 * order and leaving the input list unchanged.
	 */
	public List<DocType> dropTypesFromList(List<DocType> list, DocTypeDirection typeDirection) {
		List<DocType> result = new ArrayList<DocType>(list.size());
		for (DocType docType : list) {
			if (!docType.getTypeDirection().equals(typeDirection)) {
				result.add(docType);
			}
		}
		return result;
	}

	/**
	 * Keeps only the types whose direction equals either argument, in input order.
	 */
	public List<DocType> leaveTypesInList(List<DocType> list, DocTypeDirection firstTypeDirection, DocTypeDirection secondTypeDirection) {
		List<DocType> result = new ArrayList<DocType>(list.size());
		for (DocType docType : list) {
			DocTypeDirection ttype = docType.getTypeDirection();
			if (ttype.equals(firstTypeDirection) || ttype.equals(secondTypeDirection)) {
				result.add(docType);
			}
		}
		return result;
	}

	/**
	 * With no directions passed, the result is empty because isTypeDirectionFound never matches.
	 */
	public List<DocType> leaveTypesInList(List<DocType> list, DocTypeDirection... typeDirections) {
		List<DocType> result = new ArrayList<DocType>(list.size());
		for (DocType docType : list) {
			DocTypeDirection ttype = docType.getTypeDirection();
			if (isTypeDirectionFound(ttype, typeDirections)) {
				result.add(docType);
			}
		}
		return result;
	}

	private boolean isTypeDirectionFound(DocTypeDirection ttype, DocTypeDirection... typeDirections) {
		boolean found = false;
		for (DocTypeDirection type : typeDirections) {
			if (ttype.equals(type)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public boolean isNeedSignByUserAndKey(DocType docType, User user, SignKey signKey) throws SQLException {
		return docTypeProvider.isNeedSignByUserAndKey(getDBMS(), docType, user, signKey);
	}

	/**
	 * Resets only the provider's cache. The type map held here stays, and init() will not reload
	 * it because its flag is still set.
	 */
	public void clearCache() {
		docTypeProvider.clearCache();
	}

	public int getNumOfTypedDocs(DocType type) throws SQLException {
		return docTypeProvider.getNumOfTypedDocs(getDBMS(), type);
	}
}
