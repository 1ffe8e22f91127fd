package com.priretec.courier.doc;

import com.priretec.courier.Messages;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.contents.Content;
import com.priretec.courier.doc.ftype.FieldTypeChar;
import com.priretec.courier.doc.model.RepositoryBuilder;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.courier.doc.table.DocTableInfo;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;
import com.priretec.util.Msg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
* Тип документа. Описание типа документа в АПК Курьер.
* Содержит название типа, возможность архивирования, список полей,
* варианты привязки ЭЦП, настраиваемые параметры и т.д.
*/
public class DocType
		extends DBMSObject
		implements Comparable {
	public final static String SYSTEM_TYPE = "System";

	public final static String INPUT_TYPE = "Input";

	public final static String OUTPUT_TYPE = "Output";

	public final static String INPUTOUTPUT_TYPE = "InputOutput";

	public final static String FIELD_TYPE = "field";
	public final static String VFIELD_TYPE = "vfield";
	public final static String TABLE_TYPE = "table";
	public final static String ATTACH_TYPE = "attach";
	public final static String LINK_TYPE = "link";
	public final static String SIGN_TYPE = "sign";

	/**
	* список типов
	*/
	private static Map types;

	static {
		registerQueryPrefix(DocType.class, "DocType", true);
	} //static

	/**возвращает тип документа по его идентификатору
	*/
	public static DocType getDocTypeByID(int id)
			throws SQLException {
		return (DocType) getDBMSObject(DocType.class, id);
	} //getDocTypeByID

	/** возвращает коллекцию типов документов, доступных пользователям группы
	*/
	public static List getTypeListByUserGroup(UserGroup ug)
			throws Exception {
		List list = getDBMSObjectList(DocType.class, "ByUserGroup", new Object[] { ug});
		// initTypes loads each type's description in place; the caller gets a copy of the list.
		return new ArrayList(initTypes(list));
	} //getTypeListByUserGroup

	/** Создает список имеющихся у системы типов
	 * @param prop параметры настройки
	 */

	public static void createTypeList(Properties prop)
			throws Exception {
		types = createTypeTable();
		// The user table starts as a copy of the full table, so every type is available before
		// applyUserRestrictions. Keys added to or removed from one map later do not change the
		// other.
		userTypes = new HashMap(types);
	} //createTypeList

	private static List initTypes(List list)
			throws Exception {
		RepositoryBuilder builder =
				RepositoryBuilder.getInstance();
		for (Iterator it = list.iterator();
					it.hasNext();) {
			DocType type = (DocType) it.next();
			//грузим описание типа документа
			type.initType(builder);
		}
		return list;
	} //initTypes

	private static Map getHashFromList(List list) {
		Map result = new HashMap();
		for (java.util.Iterator it = list.iterator();
					it.hasNext();) {
			com.priretec.courier.doc.DocType type = (com.priretec.courier.doc.DocType) it.next();
			// Keys are uppercased ids. Two types whose ids differ only in case collide, and the
			// later one in the list wins.
			result.put(type.getID().toUpperCase(), type);
		}
		return result;
	} //getHashFromList

	private static Map createTypeTable()
			throws Exception {
		return getHashFromList(initTypes(getDBMSObjectList(DocType.class)));
	} //createTypeTable

	private static List getSortedTypeList(Map table) {
		// Sorted by name into a fresh array. The returned list is fixed-size, so add or remove on
		// it throws.
		DocType[] docTypes = (DocType[]) table.values().toArray(new DocType[table.size()]);
		Arrays.sort(docTypes);
		return Arrays.asList(docTypes);
	}

	public static void applyUserRestrictions(User user)
			throws Exception {
		userTypes = getHashFromList(getTypeListByUserGroup(user.getUserGroup()));
	}

	/** пользовательский список типов*/
	private static Map userTypes;

	/** возвращает тип документа для текущего пользователя*/
	public static DocType getType(String id)
			throws EUnknownDocType {
		// The id is uppercased, so lookups ignore case. Only types left by applyUserRestrictions
		// are found here; any other id throws EUnknownDocType.
		DocType t = (DocType) userTypes.get(id.toUpperCase());
		if (t == null)
			throw new EUnknownDocType(id);
		return t;
	} //getType

	/** возвращает тип документа по идентификатору
	 * тип может быть недоступен текущему пользователю
	 */
	public static DocType getTypeForSystem(String id)
			throws EUnknownDocType {
		DocType docType = (DocType) types.get(id.toUpperCase());
		if (docType == null)
			throw new EUnknownDocType(id);
		return docType;
	} //getTypeForSystem

	/** возвращает тип документа по идентификатору
	 * тип может быть недоступен текущему пользователю
	 */
	public static DocType getDocTypeBySystemName(String id)
			{
		DocType result = null;
		try {
			// An unknown id gives null here instead of an exception.
			result = getTypeForSystem(id);
		} catch (EUnknownDocType ex) {
		}
		;
		return result;
	} //getDocTypeBySystemName

	/** возвращает список типов документов в системе
	 * @return List
	 */
	public static List getFullTypeList()
			{
		return getSortedTypeList(types);
	} //getFullTypeList

	/** возвращает список типов для текущего пользователя
	 * @return List
	 */
	public static List getTypeList()
			{
		return getSortedTypeList(userTypes);
	} //getTypeList

	/** возвращает список типов документов, исключая из него типы с направлением из заданного списка
	 */

	public static List dropTypesFromList(List list, String[] typeNames) {
		List result = new ArrayList();
		for (java.util.Iterator it = list.iterator();
					it.hasNext();) {
			com.priretec.courier.doc.DocType docType = (com.priretec.courier.doc.DocType) it.next();
			// A type with no "type" property counts as InputOutput. Matching is exact and
			// case-sensitive, and an empty typeNames keeps every type.
			String ttype = docType.getProperty("type", INPUTOUTPUT_TYPE);
			boolean found = false;
			for (int i = 0; i < typeNames.length; i++)
				if (typeNames[i].compareTo(ttype) == 0) {
					found = true;
					break;
				}
			if (!found)
				result.add(docType);
		}
		return result;
	} //dropTypesFromList

	/** возвращает список типов документов, оставляя в нем только типы с направлением из заданного списка
	 */

	public static List leaveTypesInList(List list, String[] typeNames) {
		List result = new ArrayList();
		for (java.util.Iterator it = list.iterator();
					it.hasNext();) {
			com.priretec.courier.doc.DocType docType = (com.priretec.courier.doc.DocType) it.next();
			String ttype = docType.getProperty("type", INPUTOUTPUT_TYPE);
			// With an empty typeNames nothing is kept.
			for (int i = 0; i < typeNames.length; i++)
				if (typeNames[i].compareTo(ttype) == 0) {
					result.add(docType);
					break;
				}
		}
		return result;
	} //leaveTypesInList

	/**
	* идентификатор типа
	*/
	private String ID;

	public DocType(){
	}

	protected DocType(String id) {
		this.ID = id.toUpperCase();
	} //DocType

	/** свойства типа
	 */
	private transient Properties prop = new Properties();
	/**
	* описание архивации
	*/
	private transient ArchInfo archInfo = new ArchInfo();

	/**
	* поля
	*/

	private transient Map fldHash = new HashMap();
	private transient List fields = new ArrayList();
	private transient List vfields = new ArrayList();

	/**
	* описания форматов устаревших документов
	*/
	private transient LegacyFormatInfo legacyInfo;

	/**
	* возможные типы вложений и необходимости подписи
	*/

	private transient Map attachTypes = new HashMap();

	/**
	* информация о номере и дате документов
	*/

	private transient DocInfo docInfo;

	/**
	* информация о таблицах документа
	*/
	private transient HashMap tables = new HashMap();

	private transient boolean init;

	/** загружает и инициализирует описание типа, если оно еще не загружено
	 */
	public void initType(RepositoryBuilder builder) {
		// A failed load is logged and shown but leaves init false, so the next initTypes call
		// retries. The type still stays in the list.
		if (!init)
			try {
				builder.initDocType(this);
				init = true;
			} catch (Exception ex) {
				Msg.logStackTrace(ex);
				String text = Messages.getString("DocType.error_read_descriptor", new Object[] { getSystemName(), ex});
				Msg.message(Msg.WARNING, text);
			}
	} //initType

	public void save()
			throws SQLException {
		// Read before super.save(). Only a type saved for the first time is added to the full
		// table, and the user table is not touched.
		boolean newObject = !idExist;
		super.save();
		if (newObject) {
			types.put(getID().toUpperCase(), this);
		}
	} //save

	public void delete()
			throws SQLException {
		super.delete();
		// Removed from both tables, unlike save, which adds only to the full table.
		types.remove(getID().toUpperCase());
		userTypes.remove(getID().toUpperCase());
	}

	public void addField(DocFieldInfo fi) {
		fields.add(fi);
		fldHash.put(fi.getName(), fi);
	}

	public void addVField(VDocFieldInfo fi) {
		vfields.add(fi);
		// Fields and virtual fields share fldHash, so a name used by both resolves to whichever
		// was added last.
		fldHash.put(fi.getName(), fi);
	}

	void removeVField(VDocFieldInfo fi) {
		vfields.remove(fi);
		fldHash.remove(fi.getName());
	}

	public void setProperty(String name, String val) {
		prop.put(name, val);
	}//void setProperty

	public String getProperty(String key, String defval) {
		return prop.getProperty(key, defval);
	} //getProperty


	/** нужно ли вести журнал обработки документа 	*/
	private boolean createDocLog;

	public boolean isCreateDocLog() {
		return createDocLog;
	}

	public void setCreateDocLog(boolean createDocLog) {
		this.createDocLog = createDocLog;
	}

	/** нужно проверять документ перед сохранением 	*/
	private boolean checkBeforeSave;

	public boolean isCheckBeforeSave() {
		return checkBeforeSave;
	}

	public void setCheckBeforeSave(boolean checkBeforeSave) {
		this.checkBeforeSave = checkBeforeSave;
	}

	/**
	 * нужно сохранять документ с ошибками
	 */
	private boolean saveWrong;

	public boolean isSaveWrong() {
		return saveWrong;
	}

	public void setSaveWrong(boolean saveWrong) {
		this.saveWrong = saveWrong;
	}

	/**
	 * адреса используются 	 только в рамках текущей организации
	 */
	private boolean useCurrentOrgContext;

	public boolean isUseCurrentOrgContext() {
		return useCurrentOrgContext;
	}

	public void setUseCurrentOrgContext(boolean useCurrentOrgContext) {
		this.useCurrentOrgContext = useCurrentOrgContext;
	}

	/** Устанавливает архив
	*/
	public void setArchInfo(ArchInfo info) {
		archInfo = info;
	} //setArchInfo

	/** Возвращает архив.
	*/
	public ArchInfo getArchInfo() {
		return archInfo;
	}

	/** добавляет описание возможного вложения*/
	public void addAttachType(AttachType attachType, boolean sign) {
		attachTypes.put(attachType, Boolean.valueOf(sign));
	} //addAttachType

	/** Возвращает список типов вложений
	*/

	public Collection<AttachType> getAttachTypes() {
		// Returns the live key view; removing from it removes the attachment type.
		return attachTypes.keySet();
	} //getAttachTypes

	/** Подпись данного типа вложения необходима
	*/
	public boolean isSignNeeded(AttachType atype) {
		Boolean sign = (Boolean) attachTypes.get(atype);
		// An attachment type that was never registered needs no signature.
		return sign != null && sign.booleanValue();
	} //isSignNeeded

	/** возвращает идентификатор типа данного документа
	*/
	public String getID() {
		return ID;
	} //getID

	/**
	*  возвращает идентификатор типа данного документа.
	*/
	public String getSystemName()
			{
		return ID;
	} //getSystemName

	/**
	*  устанавливает  идентификатор типа данного документа.
	*/
	public void setSystemName(String systemName)
			{
		ID = systemName.toUpperCase();
	} //setSystemName

	/** наименование типа, по умолчанию берется из свойств
	*/
	private String name;

	public String getName() {
		// Cached on first call from the "name" property, falling back to the id; a later
		// setProperty("name") no longer changes it.
		if (name == null)
			name = prop.getProperty("name", ID);
		return name;
	} //getName

	/**
	*  устанавливает  наименование типа  типа документа.
	*/
	public void setName(String name)
			{
		this.name = name;
	} //setName

	public String toString() {
		return getName();
	} //toString

	/** {@inheritDoc}*/
	public int compareTo(Object o)
			{
		// Compares by name only and casts the argument, so comparing with a non-DocType throws
		// ClassCastException.
		return getName().compareTo(((DocType) o).getName());
	} //compareTo

	public boolean equals(Object otheType) {
		boolean result = otheType != null && otheType instanceof DocType;
		if (result)
			result = ID.equals(((DocType) otheType).ID);
		return result;
	} //equals

	/** возвращает список полей документа. Это поля, описывающие состав документа
	*/
	public List<DocFieldInfo> getFieldsInfo() {
		return new ArrayList(fields);
	} //getFieldsInfo

	public List<VDocFieldInfo> getVFieldsInfo() {
		return new ArrayList(vfields);
	} //getVFieldsInfo

	/** Возвращает описание поля с указанным именем */

	public DocFieldInfo getFieldInfo(String fieldName) {
		DocFieldInfo fi = (DocFieldInfo) fldHash.get(fieldName);
		if (fi == null) // поле не описано - создаем символьное
		{
			fi = new DocFieldInfo(fieldName, fieldName, new FieldTypeChar());
			// An undescribed field is created on demand as a character field and cached in
			// fldHash. It is not added to fields, so getFieldsInfo never lists it.
			fldHash.put(fieldName, fi);
		} //fi
		return fi;
	} //getFieldInfo

	/** Возвращает тип указанного поля */
	public DocFieldType getFieldType(String fieldName) {
		return getFieldInfo(fieldName).getType();
	} //getFieldType

	public Vector getSignVariants()
			throws EDBException {
		return SignVariant.getSignVariantsByDocType(this);
	}

	/**
	* возвращает направление документа (приходный, исходящий)
	*/
	public String getType() {
		return getProperty("type", INPUTOUTPUT_TYPE);
	} //getType

	/**
	 * Направление типа документа; строка типа - имя элемента DocTypeDirection.
	 */
	public DocTypeDirection getTypeDirection() {
		return DocTypeDirection.valueOf(getType());
	} //getTypeDirection

	/** возможность приема документа*/
	public boolean canBeReceived() {
		String direction = getType();
		// Direction strings must match the constants exactly, including case.
		return (INPUT_TYPE.compareTo(direction) == 0) || (INPUTOUTPUT_TYPE.compareTo(direction) == 0);
	} //canBeReceived

	/**возможность отправки документа*/
	public boolean canBeSended() {
		String direction = getType();
		return (OUTPUT_TYPE.compareTo(direction) == 0) || (INPUTOUTPUT_TYPE.compareTo(direction) == 0);
	} //canBeSended

	/** устанавливает информацию о номере и дате документов
	* этого типа
	*/
	public void setDocInfo(DocInfo newDocInfo) {
		this.docInfo = newDocInfo;
	} //setDocInfo

	/** возвращает информацию о номере и дате документа
	*/
	public DocInfo getDocInfo() {
		return this.docInfo;
	} //getDocInfo

	public void setLegacyFormatInfo(LegacyFormatInfo legacyInfo) {
		this.legacyInfo = legacyInfo;
	}

	/** возвращает описания форматов сообщений для устаревших версий
	 * документа
	 */
	public LegacyFormatInfo getLegacyFormatInfo() {
		return legacyInfo;
	} //getLegacyFormatInfo

	/**
	 * пометить как удаленный из репозитория*/
	void setNotExists()
			throws SQLException {
		db.lockConnection();
		try {
			PreparedStatement stmt = db.getStatement("DocType.setNotExist");
			try {
				stmt.setInt(1, dbID);
				stmt.executeUpdate();
			} finally {
				// The statement is recycled before the connection lock is released, and both
				// happen even when the update fails.
				db.recycle(stmt);
			}
		} finally {
			db.releaseConnection();
		}
	} //setNotExists

	/** нужно ли этим ключом подписывать этот тип документа*/
	public boolean isNeedSignByUserAndKey(User user, SignKey signKey)
			throws SQLException {
		db.lockConnection();
		try {
			PreparedStatement stmt = db.getStatement("DocType.isNeedSignByUserAndKey");
			try {
				stmt.setInt(1, dbID);
				stmt.setInt(2, signKey.getDBID());
				stmt.setInt(3, user.getDBID());
				ResultSet rs = stmt.executeQuery();
				try {
					// True if the query returns at least one row. Parameters are bound in the
					// order type, key, user.
					return rs.next();
				} finally {
					rs.close();
				}
			} finally {
				db.recycle(stmt);
			}
		} finally {
			db.releaseConnection();
		}
	} //isNeedSignByUserAndKey

	/**
	 * список рассылки по умолчанию
	 */
	private RecipientList recipientList;

	public RecipientList getDefaultRecipientList() {
		return recipientList;
	} //getDefaultRecipientList

	public void setDefaultRecipientList(RecipientList recipientList) {
		this.recipientList = recipientList;
	} //setDefaultRecipientList

	public void addTable(Content content) {
		// A second table with the same content name replaces the first.
		tables.put(content.getName(), new DocTableInfo(content));
		getTablesCount();
	}

	public DocTableInfo getTableInfo(String tableName) {
		return (DocTableInfo) tables.get(tableName);
	}

	public Iterator getTablesInfo() {
		// Iteration follows the HashMap, not the order of addTable calls.
		return tables.values().iterator();
	}

	public int getTablesCount() {
		return tables.size();
	}

	boolean isReadOnlyAccess()
			throws SQLException {
		UserGroup group = User.getCurrentUser().getUserGroup();
		// Read-only when the current user's group permissions do not imply a DocTypePermission for
		// this type built with false.
		return !group.getDocTypePermissions().implies(new DocTypePermission(this, false));
	}
}
