/*
 * Wraps an AttributesEntity that holds one document's attributes, and keeps it in step with the
 * document's row in the Doc table. Each setter checks for a change with isPropertyChange and
 * updates the entity. It then writes only the affected columns through saveDocumentFields, and
 * fireDocChanged notifies listeners and records history. The lookup getters (type, org, folder,
 * owner, state) reload the related object through a CoreManager when the cached object is missing
 * or its ID no longer matches the stored ID. The entity, DBMS and Doc must be set before other
 * calls, and realSaveDocInfo persists the whole record through AttributesProvider.
 */
package com.priretec.courier.doc.attributes;

import com.priretec.courier.Messages;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttributes;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EDocInfoInitFailure;
import com.priretec.courier.doc.EDocInfoSaveFailure;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.StateReasonFactory;
import com.priretec.courier.doc.StateReasonStrategy;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.annotation.DocFieldAnnotation;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.manager.CoreManager;
import com.priretec.courier.manager.ListenerManager;
import com.priretec.courier.manager.provider.AttributesProvider;
import com.priretec.courier.process.history.DocHistoryEvent;
import com.priretec.courier.process.history.EventTypes;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.util.DBMS;
import com.priretec.util.DescriptorDB;
import com.priretec.util.db.IStatementArgumentIterator;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import ru.priretec.clf.Log;

public class AttributesServiceImpl implements IAttributesService {
	private static final Log LOGGER = Log.getLogger(AttributesServiceImpl.class.getName());
	/**
	 * Holds every attribute value and the cached related objects; nearly every method reads or
	 * writes it, so it must be set before they are used.
	 */
	private AttributesEntity entity;
	private DBMS dbms;
	/**
	 * Built lazily by getCoreManager and dropped by setDBMS, so it always matches the current
	 * DBMS.
	 */
	private CoreManager coreManager;
	private AttributesProvider attributesProvider;
	private Doc doc;

	@Override
	public void setEntity(AttributesEntity entity) {
		this.entity = entity;
	}

	@Override
	public AttributesEntity getEntity() {
		return entity;
	}

	public void setDBMS(DBMS dbms) {
		this.dbms = dbms;
		// Dropping the cached manager makes the next getCoreManager build one for the new DBMS
		// instead of querying the old one.
		coreManager = null;
	}

	public DBMS getDBMS() {
		return dbms;
	}

	public Doc getDoc() {
		return doc;
	}

	public void setDoc(Doc doc) {
		this.doc = doc;
	}

	public CoreManager getCoreManager() {
		if (coreManager == null) {
			initCoreManager();
		}
		return coreManager;
	}

	private void initCoreManager() {
		// Reuses the session's manager when it works on the same DBMS; otherwise a separate
		// manager with its own ListenerManager is built so that lookups go to this service's
		// database.
		if (Session.getCoreManager().getDBMS().equals(dbms)) {
			coreManager = Session.getCoreManager();
		} else {
			coreManager = new CoreManager(new ListenerManager());
			coreManager.setDBMS(dbms);
		}
	}

	private AttributesProvider getAttributesProvider() {
		if (attributesProvider == null) {
			attributesProvider = new AttributesProvider();
		}
		return attributesProvider;
	}

	/**
	 * Resets the DBMS, Doc and entity; the cached AttributesProvider is kept.
	 */
	public void clear() {
		setDBMS(null);
		setDoc(null);
		setEntity(null);
	}

	/**
	 * Checks identity first, so two nulls or the same instance count as unchanged, and exactly one
	 * null counts as a change. Boxed ints compare by equals, so for example 5 and 5 give false.
	 */
	private boolean isPropertyChange(Object oldValue, Object newValue) {
		if (oldValue == newValue) {
			return false;
		}
		if (oldValue == null || newValue == null) {
			return true;
		}
		return !oldValue.equals(newValue);
	}

	private void fireDocChanged(DocAttributes attribute, Object oldValue, Object newValue) {
		// History is written only for documents already stored, so changes to an unsaved document
		// only notify listeners.
		DocChangeEvent event = new DocChangeEvent(getDoc(), 2, doc.isLocked(), false,
				attribute.toString(), oldValue, newValue);
		DocumentFactory.getInstance().fireDocChanged(event);
		if (isExist()) {
			registerHistory(attribute);
		}
	}

	/**
	 * Only the name and checked attributes produce history entries; the value logged is read from
	 * the entity, which the caller has already updated.
	 */
	private void registerHistory(DocAttributes attribute) {
		if (DocAttributes.name.equals(attribute)) {
			registerEvent(EventTypes.RenameDoc, entity.getName());
		} else if (DocAttributes.checked.equals(attribute)) {
			registerEvent(EventTypes.CheckDoc, String.valueOf(entity.isChecked()));
		}
	}

	/**
	 * A history write failure is logged and not rethrown, so the attribute change that triggered
	 * it stands.
	 */
	public void registerEvent(EventTypes eventType, String value) {
		try {
			DocHistoryEvent event = new DocHistoryEvent(eventType, getDoc(), true, value);
			EventsHistory.getInstance().registerEvent(event);
		} catch (SQLException e) {
			logSever("Ошибка сохранения информации о документе в базе истории", e);
		}
	}

	// Для логов
	private String getDocTypeName() {
		// Falls back to the numeric type ID when the type object is not loaded.
		return entity.getDocType() != null ? entity.getDocType().getSystemName()
				: Integer.toString(entity.getDocTypeId());
	}

	private void logSever(String msg, SQLException e) {
		LOGGER.severe(msg, e);
	}

	@Override
	public boolean isExist() {
		return entity.isExist();
	}

	@Override
	public void setExist(boolean idExist) {
		entity.setExist(idExist);
	}

	@Override
	public int getDBID() {
		return entity.getDBID();
	}

	@Override
	public void setDBID(int dbID) {
		entity.setDBID(dbID);
	}

	@Override
	public DocType getDocType() {
		// On a lookup failure the error is logged and the stale or null type is returned
		// unchanged.
		DocType type = entity.getDocType();
		if (type == null || type.getDBID() != entity.getDocTypeId()) {
			// Если объект "Тип документа" отсутствует или различается ID типа документа, то
			// пытаемся загрузить объект "Тип документа" для данного документа
			try {
				type = getCoreManager().getDocTypeManager().getDocTypeByID(entity.getDocTypeId());
				entity.setDocType(type);
			} catch (SQLException e) {
				LOGGER.severe("Не удалось прочитать объект 'Тип документа' (" + entity.getDocTypeId()
						+ ") для данного документа!", e);
			}
		}
		return type;
	}

	@Override
	public void setDocType(DocType docType) {
		entity.setDocType(docType);
	}

	@Override
	public LocalOrg getOrgOwned() throws Exception {
		LocalOrg result;
		// A document with no folder is attributed to the session's current organisation.
		if (entity.getFolder() == null) {
			result = Session.getSession().getCurrentOrg();
		} else {
			result = getCoreManager().getOrgManager().getLocalOrg(entity.getFolder().getLocalOrgId());
		}
		return result;

	}

	@Override
	public Org getOrg() {
		Org org = entity.getOrg();
		// The same reload-on-mismatch rule as getDocType; on failure the stale or null org is
		// returned.
		if (org == null || org.getDBID() != entity.getOrgID()) {
			// Если объект "Организация создатель" отсутствует или различается ID организации, то
			// пытаемся загрузить объект "Организация создатель" для данного документа
			try {
				org = getCoreManager().getOrgManager().getOrg(entity.getOrgID());
				entity.setOrg(org);
			} catch (SQLException e) {
				String msg = Messages.getString("AttributesPoolImpl.notFoundOrgId", entity.getOrgID(), entity.getDBID(),
						getDocTypeName());
				logSever(msg, e);
				LOGGER.severe("Не удалось прочитать объект 'Организация создатель' (" + entity.getOrgID() + ") "
						+ "для данного документа!", e);
			}
		}
		return org;
	}

	@Override
	public void setOrg(Org org) throws SQLException {
		// Organisations are compared by ID, not by object, so passing a different Org instance
		// with the same ID changes nothing.
		int oldValue = entity.getOrgID();
		if (isPropertyChange(oldValue, org.getDBID())) {
			entity.setOrgID(org.getDBID());
			entity.setOrg(org);
			saveDocumentFields(DocAttributes.org, org);
			fireDocChanged(DocAttributes.org, oldValue, entity.getOrgID());
		}
	}

	@Override
	public int getDbCreatorID() {
		return entity.getDbCreatorID();
	}

	@Override
	public void setDbCreatorID(int dbCreatorID) {
		entity.setDbCreatorID(dbCreatorID);
	}

	@Override
	public Date getCreateDate() {
		return entity.getCreateDate();
	}

	@Override
	public void setCreateDate(Date createDate) {
		entity.setCreateDate(createDate);
	}

	@Override
	public Date getRegisterDate() {
		return entity.getRegisterDate();
	}

	@Override
	public void setRegisterDate(Date registerDate) {
		entity.setRegisterDate(registerDate);
	}

	@Override
	public Date getLastCheckDate() {
		return entity.getLastCheckDate();
	}

	@Override
	public void setLastCheckDate(Date lastCheckDate) {
		entity.setLastCheckDate(lastCheckDate);
	}

	@Override
	public Date getLastPrintDate() {
		return entity.getLastPrintDate();
	}

	@Override
	public void setLastPrintDate(Date lastPrintDate) {
		entity.setLastPrintDate(lastPrintDate);
	}

	@Override
	public Date getLastModifyDate() {
		return entity.getLastModifyDate();
	}

	@Override
	public void setLastModifyDate(Date lastModifyDate) {
		entity.setLastModifyDate(lastModifyDate);
	}

	@Override
	public Date getLastExportDate() {
		return entity.getLastExportDate();
	}

	@Override
	public void setLastExportDate(Date lastExportDate) {
		entity.setLastExportDate(lastExportDate);
	}

	@Override
	public Date getArchDate() {
		return entity.getArchDate();
	}

	@Override
	public void setArchDate(Date date) throws SQLException {
		// The date is written only when it differs from the stored one; equal dates trigger
		// neither a write nor an event.
		Date oldValue = entity.getArchDate();
		if (isPropertyChange(oldValue, date)) {
			entity.setArchDate(date);
			saveDocumentFields(DocAttributes.archDate, date);
			fireDocChanged(DocAttributes.archDate, oldValue, date);
		}
	}

	// attributesAndValues - пары значений [DocAttributes, SetedValue]
	private void saveDocumentFields(Object... attributesAndValues) throws SQLException {
		if (isExist()) {
			// An odd count means a value is missing for the last attribute, which would shift
			// every parameter.
			if (attributesAndValues.length % 2 != 0) {
				throw new IllegalArgumentException("Invalid length values array!");
			}

			int length = attributesAndValues.length / 2;
			DocAttributes[] attrs = new DocAttributes[length];
			// One extra slot at the end holds the document, bound to the final "?" in "WHERE
			// Doc.ID=?".
			Object[] values = new Object[length + 1];
			values[length] = doc;
			int count = 0;
			for (int i = 0; i < attributesAndValues.length; i += 2) {
				attrs[count] = (DocAttributes) attributesAndValues[i];
				values[count] = attributesAndValues[i + 1];
				count++;
			}

			String query;
			try {
				// Reflection errors from createQuery are wrapped so that callers only deal with
				// SQLException.
				query = createQuery(attrs);
			} catch (SecurityException e) {
				throw new SQLException(e);
			} catch (NoSuchFieldException e) {
				throw new SQLException(e);
			}

			IStatementArgumentIterator statementArgumentIterator = new IStatementArgumentIterator() {

				@Override
				public int size() {
					// Returning 1 makes the update run exactly once with the bound arguments.
					return 1;
				}

				@Override
				public void setArguments(PreparedStatement stmt, int currentIndex) throws SQLException {
					// Parameters are numbered from 1, so values[i] fills placeholder i+1 in the
					// same order createQuery emitted the columns.
					for (int i = 0; i < values.length; i++) {
						// Objects implementing DescriptorDB are bound by their DBID; booleans and
						// any other types fall through to setObject.
						if (values[i] instanceof DescriptorDB) {
							stmt.setInt(i + 1, ((DescriptorDB) values[i]).getDBID());
						} else if (values[i] instanceof String) {
							if (values[i] != null) {
								stmt.setString(i + 1, values[i].toString());
							} else {
								stmt.setNull(i + 1, Types.VARCHAR);
							}
						} else if (values[i] instanceof Integer) {
							if (values[i] != null) {
								stmt.setInt(i + 1, (Integer) values[i]);
							} else {
								stmt.setNull(i + 1, Types.INTEGER);
							}
						} else if (values[i] instanceof Date) {
							if (values[i] != null) {
								// Converting to Timestamp keeps the time of day, which a SQL DATE
								// binding would drop.
								stmt.setTimestamp(i + 1, new Timestamp(((Date) values[i]).getTime()));
							} else {
								stmt.setNull(i + 1, Types.VARCHAR);
							}
						} else {
							stmt.setObject(i + 1, values[i]);
						}
					}
				}
			};

			dbms.executeUpdateQuery(query, statementArgumentIterator);
		}
	}

	/**
	 * Each column name comes from the DocFieldAnnotation queryPrefix on the AttributesEntity field
	 * named like the enum constant. For [checked, lastCheckDate] the result is "UPDATE Doc SET
	 * <prefix1>=?,<prefix2>=? WHERE Doc.ID=?". A missing field throws NoSuchFieldException, and an
	 * unannotated field throws IllegalArgumentException.
	 */
	private String createQuery(DocAttributes... docAttributes) throws SecurityException, NoSuchFieldException {
		if (docAttributes.length == 0) {
			throw new IllegalArgumentException("Пустой список атрибутов");
		}

		StringBuffer result = new StringBuffer("UPDATE Doc SET ");
		for (int i = 0; i < docAttributes.length; i++) {
			DocAttributes docAttribute = docAttributes[i];
			Field declaredField = AttributesEntity.class.getDeclaredField(docAttribute.name());
			if (!declaredField.isAnnotationPresent(DocFieldAnnotation.class)) {
				throw new IllegalArgumentException("No DocFieldAnnotation present for field " + docAttribute.name());
			}

			DocFieldAnnotation fieldAnnotation = declaredField.getAnnotation(DocFieldAnnotation.class);
			result.append(fieldAnnotation.queryPrefix()).append("=?");

			// The comma goes only between columns, so the last one is followed directly by the
			// WHERE clause.
			if (i + 1 < docAttributes.length) {
				result.append(",");
			}
		}

		result.append(" WHERE Doc.ID=?").toString();

		return result.toString();
	}

	/**
	 * Сохранение всех атрибутов, относящихся к документу
	 * 
	 * @throws Exception
	 */
	@Override
	public void realSaveDocInfo(boolean restore) throws Exception {
		try {
			// Captured before setExist(true) below, because it decides between the create and save
			// history events.
			boolean newDoc = !isExist();

			// A restore keeps the flags and state exactly as loaded; a normal save first resets
			// them through clearAttributes.
			if (!restore) {
				clearAttributes();
			}
			getAttributesProvider().realSaveDocInfo(getDBMS(), entity);

			// The state is loaded before the reason is saved, because saveStateReason works from
			// the entity.
			if (entity.getState() == null) {
				getState(); // загрузить статус
			}
			getAttributesProvider().saveStateReason(dbms, entity);
			// сохранить описание статуса при изменении
			// или при создании

			EventTypes eventType = restore ? EventTypes.DocRestoreFromBackup
					: newDoc ? EventTypes.Createdoc : EventTypes.SaveDoc;
			// Restore takes priority over create; for example, restoring a document not yet stored
			// is logged as a restore.
			DocHistoryEvent event = new DocHistoryEvent(eventType, getDoc());
			EventsHistory.getInstance().registerEvent(event);

			// Set only after the writes and the history entry succeed; an earlier exception leaves
			// the exists flag as it was.
			setExist(true);
		} catch (SQLException e) {
			// Only SQLException is wrapped; other exceptions, such as EDocInfoInitFailure from
			// clearAttributes, propagate unchanged.
			throw new EDocInfoSaveFailure("Ошибка сохранения атрибутов", e);
		}
	}

	@Override
	public String getName() {
		return entity.getName();
	}

	@Override
	public void setName(String name) throws SQLException {
		String oldValue = entity.getName();
		if (isPropertyChange(oldValue, name)) {
			entity.setName(name);
			saveDocumentFields(DocAttributes.name, name);
			fireDocChanged(DocAttributes.name, oldValue, name);
		}
	}

	@Override
	public boolean isChecked() {
		return entity.isChecked();
	}

	@Override
	public void setChecked(boolean checked) throws SQLException {
		// The flag and a fresh check date are written on every call, even when the flag is
		// unchanged; only the change event depends on the comparison.
		Object oldValue = entity.isChecked();
		entity.setChecked(checked);
		Date lastCheckDate = new Date();
		entity.setLastCheckDate(lastCheckDate);
		saveDocumentFields(DocAttributes.checked, checked, DocAttributes.lastCheckDate, lastCheckDate);
		if (isPropertyChange(oldValue, checked)) {
			fireDocChanged(DocAttributes.checked, oldValue, checked);
		}
	}

	@Override
	public boolean isPrinted() {
		return entity.isPrinted();
	}

	@Override
	public void setPrinted(boolean printed) throws SQLException {
		// Same pattern as setChecked: the print date is refreshed and saved on each call, and an
		// event is fired only when the flag flips.
		Object oldValue = entity.isPrinted();
		entity.setPrinted(printed);
		Date lastPrintDate = new Date();
		entity.setLastPrintDate(lastPrintDate);
		saveDocumentFields(DocAttributes.printed, printed, DocAttributes.lastPrintDate, lastPrintDate);
		if (isPropertyChange(oldValue, printed)) {
			fireDocChanged(DocAttributes.printed, oldValue, printed);
		}
	}

	@Override
	public boolean isExported() {
		return entity.isExported();
	}

	@Override
	public void setExported(boolean exported) throws SQLException {
		// Same pattern as setChecked, using the export flag and export date.
		Object oldValue = entity.isExported();
		entity.setExported(exported);
		Date lastExportDate = new Date();
		entity.setLastExportDate(lastExportDate);
		saveDocumentFields(DocAttributes.exported, exported, DocAttributes.lastExportDate, lastExportDate);
		if (isPropertyChange(oldValue, exported)) {
			fireDocChanged(DocAttributes.exported, oldValue, exported);
		}
	}

	@Override
	public boolean isImported() {
		return entity.isImported();
	}

	@Override
	public void setImported(boolean imported) throws SQLException {
		// Unlike the checked, printed and exported setters, no date is stamped and nothing is
		// written unless the flag really changes.
		boolean oldValue = entity.isImported();
		if (isPropertyChange(oldValue, imported)) {
			entity.setImported(imported);
			saveDocumentFields(DocAttributes.imported, imported);
			fireDocChanged(DocAttributes.imported, oldValue, imported);
		}
	}

	@Override
	public boolean isContainsAttaches() {
		return entity.isContainsAttaches();
	}

	@Override
	public void setContainsAttaches(boolean containsAttaches) throws SQLException {
		boolean oldValue = entity.isContainsAttaches();
		if (isPropertyChange(oldValue, containsAttaches)) {
			entity.setContainsAttaches(containsAttaches);
			saveDocumentFields(DocAttributes.containsAttaches, containsAttaches);
			fireDocChanged(DocAttributes.containsAttaches, oldValue, containsAttaches);
		}
	}

	@Override
	public boolean isLinked() {
		return entity.isLinked();
	}

	@Override
	public void setLinked(boolean linked) throws SQLException {
		boolean oldValue = entity.isLinked();
		if (isPropertyChange(oldValue, linked)) {
			entity.setLinked(linked);
			saveDocumentFields(DocAttributes.linked, linked);
			fireDocChanged(DocAttributes.linked, oldValue, linked);
		}
	}

	@Override
	public boolean isSigned() {
		return entity.isSigned();
	}

	@Override
	public void setSigned(boolean signed) throws Exception {
		boolean oldValue = entity.isSigned();
		if (isPropertyChange(oldValue, signed)) {
			entity.setSigned(signed);
			saveDocumentFields(DocAttributes.signed, signed);
			fireDocChanged(DocAttributes.signed, oldValue, signed);
		}
	}

	@Override
	public boolean isAllSigned() {
		return entity.isAllSigned();
	}

	@Override
	public void setAllSigned(boolean allSigned) throws SQLException {
		boolean oldValue = entity.isAllSigned();
		if (isPropertyChange(oldValue, allSigned)) {
			entity.setAllSigned(allSigned);
			saveDocumentFields(DocAttributes.allSigned, allSigned);
			fireDocChanged(DocAttributes.allSigned, oldValue, allSigned);
		}
	}

	@Override
	public boolean isSealed() {
		return entity.isSealed();
	}

	@Override
	public void setSealed(boolean sealed) throws SQLException {
		boolean oldValue = entity.isSealed();
		if (isPropertyChange(oldValue, sealed)) {
			entity.setSealed(sealed);
			saveDocumentFields(DocAttributes.sealed, sealed);
			fireDocChanged(DocAttributes.sealed, oldValue, sealed);
		}
	}

	/**
	 * Reads the state of the attributes passed in, not this service's entity; a missing state
	 * counts as not sealed.
	 */
	public boolean isStateSealed(IAttributes attributes) {
		return attributes.getState() != null && attributes.getState().isDocSealed();
	}

	@Override
	public Folder getFolder() {
		// Reloads when the folder is missing or its ID differs from the stored folder ID; on
		// failure the error is logged and the current value, possibly null, is returned.
		if (entity.getFolder() == null || isPropertyChange(entity.getFolderID(), entity.getFolder().getDBID())) {
			try {
				entity.setFolder(getCoreManager().getFolderManager().getFolder(entity.getFolderID()));
			} catch (SQLException e) {
				LOGGER.severe("Не удалось прочитать объект 'Папка' (" + entity.getFolderID() + ") для данного документа!",
						e);
			}
		}
		return entity.getFolder();
	}

	@Override
	public void setFolder(Folder folder) {
		Folder oldFolder = entity.getFolder();
		// Folders are compared as objects, unlike setOrg and setOwner, which compare IDs.
		if (isPropertyChange(oldFolder, folder)) {
			entity.setFolder(folder);
			entity.setFolderID(folder.getDBID());
			// For a stored document a failed move is only logged, and the change event is still
			// fired; no history entry is made. An unsaved document gets neither a write nor an
			// event.
			if (isExist()) {
				try {
					saveDocumentFields(DocAttributes.folder, folder);
				} catch (SQLException e) {
					LOGGER.severe("Не удалось перенести документ в новую папку", e);
				}
				DocChangeEvent event = new DocChangeEvent(getDoc(), 2, doc.isLocked(), false,
						DocAttributes.folder.toString(), oldFolder, folder);
				DocumentFactory.getInstance().fireDocChanged(event);
			}
		}
	}

	@Override
	public User getOwner() {
		// The same reload-on-mismatch rule as getFolder, applied to the owner ID.
		if (entity.getOwner() == null || isPropertyChange(entity.getOwnerID(), entity.getOwner().getDBID())) {
			try {
				entity.setOwner(getCoreManager().getUserManager().getUser(entity.getOwnerID()));
			} catch (SQLException e) {
				LOGGER.severe(
						"Не удалось прочитать объект 'Владелец' (" + entity.getOwnerID() + ") для данного документа!",
						e);
			}
		}
		return entity.getOwner();
	}

	@Override
	public void setOwner(User user) throws SQLException {
		// The old owner object is captured for the event, but the change test uses the IDs.
		Object oldValue = entity.getOwner();
		if (isPropertyChange(entity.getOwnerID(), user.getDBID())) {
			entity.setOwner(user);
			entity.setOwnerID(user.getDBID());
			saveDocumentFields(DocAttributes.owner, user);
			fireDocChanged(DocAttributes.owner, oldValue, user);
		}
	}

	@Override
	public DocState getState() {
		int stateID = entity.getStateID();
		DocState state = entity.getState();
		// A state ID of 0 skips the lookup, so the cached state, possibly null, is returned as is.
		if (stateID != 0 && (state == null || isPropertyChange(stateID, state.getDBID()))) {
			try {
				state = getCoreManager().getStateManager().getDocStateByID(stateID);
				entity.setState(state);
			} catch (SQLException e) {
				LOGGER.severe(
						"Не удалось прочитать объект 'Статус документа' (" + stateID + ") для данного документа!", e);
			}
		}
		return state;
	}

	@Override
	public void setState(DocState state) throws SQLException {
		// The state's own description is used as the reason.
		setState(state, state.getDescription(), true);
	}

	@Override
	public void setState(DocState state, String reason) throws SQLException {
		setState(state, reason, true);
	}

	@Override
	public void setState(DocState state, String stateReason, boolean saveDocInfo) throws SQLException {
		// The state and the reason are checked independently, so one call may fire two events, one
		// for each.
		int oldValue = entity.getStateID();
		boolean changeState = isPropertyChange(oldValue, state.getDBID());
		String oldStateReason = entity.getStateReason();
		boolean changeReason = isPropertyChange(oldStateReason, stateReason);
		if (changeState) {
			// Taken through getState, so an unloaded old state is fetched first and its name can
			// appear in the history text, such as "A -> B".
			DocState oldState = getState();
			entity.setState(state);
			entity.setStateID(state.getDBID());

			saveDocumentFields(DocAttributes.state, state);

			if (isExist()) {
				DocHistoryEvent event = new DocHistoryEvent(EventTypes.ChangeDocState, getDoc(), true,
						oldState.getName() + " -> " + state.getName());
				EventsHistory.getInstance().registerEvent(event);
			}
			fireDocChanged(DocAttributes.state, oldState, state);
		}
		if (changeReason) {
			entity.setStateReason(stateReason);
			// The reason is written only for stored documents; a provider failure is rethrown as
			// SQLException with the original as its cause.
			if (isExist()) {
				try {
					getAttributesProvider().saveStateReason(getDBMS(), entity);
				} catch (Exception e) {
					throw (SQLException) new SQLException("Ошибка сохранения описания статуса!").initCause(e);
				}
			}
			fireDocChanged(DocAttributes.stateReason, oldStateReason, stateReason);
		}
	}

	@Override
	public String getStateReason() {
		// Loaded lazily by document ID through the configured strategy. If loading fails or yields
		// null, the next call tries again.
		if (entity.getStateReason() == null) {
			try {
				StateReasonStrategy reasonStrategy = StateReasonFactory.getInstance().getStateReasonStrategy();
				entity.setStateReason(reasonStrategy.loadStateReason(getDBMS(), entity.getDBID()));
			} catch (Exception e) {
				LOGGER.severe("Не удалось прочитать значение поля 'Описание статуса' " + "для данного документа ("
						+ entity.getDBID() + ")!", e);
			}
		}
		return entity.getStateReason();
	}

	@Override
	public void setStateReason(String stateReason) {
		entity.setStateReason(stateReason);
	}

	@Override
	public boolean isStateReasonChanged() {
		return entity.isStateReasonChanged();
	}

	@Override
	public void setStateReasonChanged(boolean stateReasonChanged) {
		entity.setStateReasonChanged(stateReasonChanged);
	}

	@Override
	public boolean isReadOnly() {
		// The document counts as read-only if its own flag or sealed flag is set, or if its state
		// marks documents as read-only or sealed.
		return entity.isReadOnly() || entity.isSealed() || (null != entity.getState())
				&& (entity.getState().isDocReadonly() || entity.getState().isDocSealed());
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// Only the in-memory flag and listeners are affected; no column is written and no history
		// entry is made.
		boolean oldValue = entity.isReadOnly();
		if (isPropertyChange(oldValue, readOnly)) {
			entity.setReadOnly(readOnly);
			fireDocChanged(DocAttributes.readOnly, oldValue, readOnly);
		}
	}

	@Override
	public void initDocAttributes(DocType docType, int stateID, String stateReason) {
		Folder folder = Session.getSession().getDefaultFolder();
		LocalOrg org = Session.getSession().getCurrentOrg();
		User user = Session.getSession().getCurrentUser();

		// DBID 0 marks a new document; the exists flag is left untouched.
		entity.setDBID(0);
		entity.setDocType(docType);
		entity.setDocTypeId(docType.getDBID());
		entity.setOrg(org);
		entity.setOrgID(org.getDBID());
		entity.setOwner(user);
		entity.setOwnerID(user.getDBID());
		entity.setStateID(stateID);
		entity.setStateReason(stateReason);
		// Marked changed so the initial reason is picked up when the document is first saved.
		entity.setStateReasonChanged(true);
		entity.setFolder(folder);
		entity.setFolderID(folder.getDBID());
	}

	@Override
	public void delete() throws SQLException {
		// The history event is built before the row is deleted, but registered only after
		// executeUpdate succeeds; a failed delete leaves no entry.
		DocHistoryEvent event = new DocHistoryEvent(EventTypes.DeleteDoc, getDoc());
		PreparedStatement stmt = getDBMS().getStatement("Doc.deleteDoc");
		try {
			stmt.setInt(1, getDBID());
			stmt.executeUpdate();
		} finally {
			// The statement is closed even when binding or the update throws.
			stmt.close();
		}
		// После удаления документа из БД выполняем регистрацию события удаления документа
		EventsHistory.getInstance().registerEvent(event);
	}

	@Override
	public void fillDocInfo(ResultSet rs) throws Exception {
		getAttributesProvider().fillDocInfo(entity, getCoreManager(), rs);
	}

	@Override
	public void refreshDocInfo() throws Exception {
		// Nothing is read for a document that is not stored yet.
		if (isExist()) {
			getAttributesProvider().refreshDocInfo(getDBMS(), getCoreManager(), entity);
		}
	}

	public void saveStateReason() throws Exception {
		// сохранить описание статуса при изменении
		if (entity.getState() == null) {
			getState(); // загрузить статус
		}
		getAttributesProvider().saveStateReason(dbms, entity);
	}

	private void clearAttributes() throws EDocInfoInitFailure {
		// Signature flags are reset only for stored documents; a new document keeps whatever was
		// set on it.
		if (isExist()) {
			entity.setSigned(false);
			entity.setAllSigned(false);
		}
		changeState();
		entity.setChecked(false);
		entity.setPrinted(false);
		entity.setExported(false);
		entity.setImported(false);
		entity.setSealed(false);
		// The modify date is stamped now, and the print, export and check dates are cleared, so
		// they show no activity since this save.
		entity.setLastModifyDate(new Date());
		entity.setLastPrintDate(null);
		entity.setLastExportDate(null);
		entity.setLastCheckDate(null);
	}

	private void changeState() throws EDocInfoInitFailure {
		int stateId = entity.getStateID();
		// Если статус еще не установлен (0) или равен 10,
		// то установим статус "Создан", иначе не меняем статус "как есть"
		if (stateId == 0 || stateId == 10) {
			try {
				// Устанавливаем статус созданного документа в качестве ID=1
				DocState state = getCoreManager().getStateManager().getDocStateByID(1);
				entity.setStateID(state.getDBID());
				entity.setState(state);
			} catch (SQLException e) {
				throw new EDocInfoInitFailure("Ошибка получения статуса DocState.CREATED (1)", e);
			}
		}
	}
}
