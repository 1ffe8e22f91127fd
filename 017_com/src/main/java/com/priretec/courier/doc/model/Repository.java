package com.priretec.courier.doc.model;

import com.priretec.courier.Messages;
import com.priretec.courier.doc.ArchInfo;
import com.priretec.courier.doc.AttachInfo;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocInfo;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.FieldSet;
import com.priretec.courier.doc.LegacyFormatInfo;
import com.priretec.courier.doc.VDocFieldInfo;
import com.priretec.courier.doc.contents.Content;

import java.util.ArrayList;

/**
 * Репозиторий метаданных системы
 *
 */
public class Repository {
	/**
	 * Значение свойства {@link #instance}
	 */
	public static Repository getInstance() {
		// The field is set only from within this package; until then every caller fails here
		// rather than getting null.
		if(instance == null) {
			throw new RuntimeException("Не инициализирован репозиторий.");
		}
		return instance;
	}
	
	/**
	 * Единственный экземпляр репозитория
	 */
	static Repository instance;
	
	
	/**
	 * Список видов документов
	 */
	private DocType[] docTypes = new DocType[0];
	
	/**
	 * Значение свойства {@link #docTypes}
	 */
	public DocType[] getDocTypes() { return docTypes; }
	
	/**
	 * Установить значение свойства {@link #docTypes}
	 */
	void setDocTypes(DocType[] docTypes) {
		// The array reference is stored as given, and getters return that same array, so edits by
		// a caller change the repository.
		this.docTypes = docTypes;
	}
	
	
	/**
	 * Список архивов
	 */
	private ArchInfo[] archives = new ArchInfo[0];
	
	/**
	 * Значение свойства {@link #archives}
	 */
	ArchInfo[] getArchives() { return archives; }
	
	/**
	 * Установить значение свойства {@link #archives}
	 */
	void setArchives(ArchInfo[] archives) {
		this.archives = archives;
	}


	/**
	 * Список наборов полей
	 */	
	private FieldSet[] fieldSets = new FieldSet[0];

	/**
	 * Значение свойства {@link #fieldSets} 
	 */
	FieldSet[] getFieldSets() { return fieldSets; }
	
	/**
	 * Установить значение свойства {@link #fieldSets}
	 */
	void setFieldSets(FieldSet[] fieldSets) {
		this.fieldSets = fieldSets;
	}
	

	/**
	 * Список полей
	 */	
	private DocFieldInfo[] fields = new DocFieldInfo[0];

	/**
	 * Значение свойства {@link #fields} 
	 */
	DocFieldInfo[] getFields() { return fields; }
	
	/**
	 * Установить значение свойства {@link #fields}
	 */
	void setFields(DocFieldInfo[] fields) {
		this.fields = fields;
	}

	
	/**
	 * Список таблиц
	 */
	private Content[] contents = new Content[0];
	
	/**
	 * Значение свойства {@link #contents} 
	 */
	Content[] getContents() { return contents; }
	
	/**
	 * Установить значение свойства {@link #contents}
	 */
	void setContents(Content[] cnts) {
		contents = cnts;
	}
	

	/**
	 * Список форматов представления устаревших документов вне приложения
	 */
	private LegacyFormatInfo[] legacyFormats = new LegacyFormatInfo[0];
	
	/**
	 * Значение свойства {@link #legacyFormats}
	 */
	LegacyFormatInfo[] getLegacyFormats() { return legacyFormats; }
	
	/**
	 * Установить значение свойства {@link #legacyFormats}
	 */
	void setLegacyFormats(LegacyFormatInfo[] legacyFormats) {
		this.legacyFormats = legacyFormats;
	}

	
	/**
	 * Список форматов представления вложений
	 */
	private AttachInfo[] attachments = new AttachInfo[0];
	/**
	 * Значение свойства {@link #attachments}
	 */
	AttachInfo[] getAttachments() { return attachments; }
	
	/**
	 * Установить значение свойства {@link #attachments}
	 */
	void setAttachments(AttachInfo[] attachments) {
		this.attachments = attachments;
	}

	
	/**
	 * Список правил вывода документов на печать
	 */
	private DocInfo[] docInfos = new DocInfo[0];
	
	/**
	 * Значение свойства {@link #docInfos}
	 */
	DocInfo[] getDocInfos() { return docInfos; }
	
	/**
	 * Установить значение свойства {@link #docInfos}
	 */
	void setDocInfos(DocInfo[] docInfos) {
		this.docInfos = docInfos;
	}
	
	
	/**
	 * Список ограничений
	 */
	private Constraint[] constraints = new Constraint[0];
	
	/**
	 * Значение свойства {@link #constraints}
	 */
	Constraint[] getConstraints() { return constraints; }
	
	/**
	 * Установить значение свойства {@link #constraints}
	 */
	void setConstraints(Constraint[] constraints) {
		this.constraints = constraints;
	}

	
	
	/**
	 * Найти вид документа по значению идентификатора
	 */
	public DocType findDocTypeByID(int ID) 
		throws ObjectNotFoundException
	{
		// This is a linear scan by DBID and the first match wins, so duplicate DBIDs hide later
		// entries.
		for(int i = 0; i < docTypes.length; ++i) {
			DocType docType = docTypes[i];
			if(docType.getDBID() == ID)
				return docType;
		}
		throw new ObjectNotFoundException(Messages.getString(
			"Repository.DocTypeByIDNotFound", new Integer(ID))); //$NON-NLS-1$
	}
	
	/**
	 * Найти вид документа по наименованию
	 */
	public DocType findDocTypeByName(String name) 
		throws ObjectNotFoundException 
	{
		for(int i = 0; i < docTypes.length; ++i) {
			DocType docType = docTypes[i];
			// The name must not be null, since equals is called on it.
			if(name.equals(docType.getName()))
				return docType;
		}
		throw new ObjectNotFoundException(Messages.getString(
			"Repository.DocTypeByNameNotFound", name)); //$NON-NLS-1$
	}
	

	/**
	 * Найти таблицу по значению идентификатора
	 */
	public Content findContentByID(int ID) 
		throws ObjectNotFoundException 
	{
		// This lookup is positional: the element at index ID must carry that same ID. For example,
		// ID 3 is found only if contents[3].getID() is 3. Out-of-range or negative IDs throw
		// ObjectNotFoundException, not an index exception.
		if(ID >= 0 && ID < contents.length) {
			Content cnt = contents[ID];
			if(cnt.getID() == ID)
				return cnt;
		}		
		throw new ObjectNotFoundException(Messages.getString(
			"Repository.ContentByIDNotFound", new Integer(ID))); //$NON-NLS-1$
	}
	
	/**
	 * Найти таблицу по значению кода вида документа и наименованию таблицы
	 */
	public Content findContentByName(int docTypeID, String name) 
		throws ObjectNotFoundException 
	{
		// The document type is checked first. An unknown docTypeID therefore throws the
		// document-type message, and the found type supplies the name for the content message
		// below.
		DocType docType = findDocTypeByID(docTypeID);
		for(int i = 0; i < contents.length; ++i) {
			Content cnt = contents[i];
			if(docTypeID == cnt.getDocTypeID() 
					&& name.equals(cnt.getName())) 
					return cnt;
		}
		throw new ObjectNotFoundException(Messages.getString(
			"Repository.ContentByNameNotFound", //$NON-NLS-1$
				new Object[] { name, docType.getName() }));
	}

	/**
	 * Найти таблицу по идентификатору набора полей
	 */
	public Content findContentByFieldSet(int fieldSetID) 
		throws ObjectNotFoundException 
	{
		// The field set is resolved before the scan, so an unknown fieldSetID reports a missing
		// field set, not a missing content.
		FieldSet fs = findFieldSetByID(fieldSetID);
		for(int i = 0; i < contents.length; ++i) {
			Content cnt = contents[i];
			if(fieldSetID == cnt.getFieldSetID()) 
			   return cnt;
		}
		DocType docType = findDocTypeByID(fs.getDocTypeID());
		throw new ObjectNotFoundException(Messages.getString(
			"Repository.ContentByFieldSetNotFound", //$NON-NLS-1$
				new Object[] { fs.getName(), docType.getName() } ));
	}

	/**
	 * Найти набор полей по значению идентификатора
	 */
	public FieldSet findFieldSetByID(int ID) 
		throws ObjectNotFoundException 
	{
		// Same positional rule as findContentByID: fieldSets[ID] must have getID() equal to ID.
		if(ID >= 0 && ID < fieldSets.length) {
			FieldSet fs = fieldSets[ID];
			if(fs.getID() == ID) 
				return fs;
		}
		throw new ObjectNotFoundException(Messages.getString(
			"Repository.FieldSetByIDNotFound", new Integer(ID))); //$NON-NLS-1$
	}

	/**
	 * Найти набор полей по значению идентификатора вида документа и наименованию набора
	 */
	public FieldSet findFieldSetByName(int docTypeID, String name) 
		throws ObjectNotFoundException 
	{
		DocType docType = findDocTypeByID(docTypeID);
		for(int i = 0; i < fieldSets.length; ++i) {
			FieldSet fs = fieldSets[i];
			if(docTypeID == fs.getDocTypeID() && 
					name.equals(fs.getName())) 
					return fs;
		}
		throw new ObjectNotFoundException(Messages.getString(
			"Repository.FieldSetByNameNotFound", //$NON-NLS-1$
				new Object[] { name, docType.getName() }));
	}
	
	/**
	 * Найти поле по значению идентификатора
	 */
	public DocFieldInfo findFieldByID(int ID) 
		throws ObjectNotFoundException
	{
		// Same positional rule: fields[ID] must have getID() equal to ID.
		if(ID >= 0 && ID < fields.length){
			DocFieldInfo fi = fields[ID];
			if(fi.getID() == ID) 
				return fi;
		}
		throw new ObjectNotFoundException(Messages.getString(
			"Repository.FieldByIDNotFound", new Integer(ID))); //$NON-NLS-1$
	}

	/**
	 * Найти поле по значению идентификатора набора полей и наименованию поля
	 */
	public DocFieldInfo findFieldByName(int fieldSetID, String name) 
		throws ObjectNotFoundException 
	{
		FieldSet fieldSet = findFieldSetByID(fieldSetID);
		for(int i = 0; i < fields.length; ++i) {
			DocFieldInfo field = fields[i];
			if(fieldSetID == field.getFieldSetID() && 
					name.equals(field.getName())) 
					return field;
		}

		// This builds only the error message. The "default" set has no content, so its content
		// name is left empty. For any other set, findContentByFieldSet may itself throw, with its
		// own message replacing this one.
		String contentName;
		if(fieldSet.getName().equals("default"))
			contentName = "";
		else
			contentName = findContentByFieldSet(fieldSetID).getName();

		DocType docType = findDocTypeByID(fieldSet.getDocTypeID());

		
		throw new ObjectNotFoundException(Messages.getString(
			"Repository.FieldByNameNotFound", //$NON-NLS-1$
				new Object[] { 
				name, fieldSet.getName(), 
				contentName, 
				docType.getName() }));
	}

	/**
	 * Найти поле набора полей "по умолчанию" по значению идентификатора вида документа 
	 * и наименованию поля
	 */
	public DocFieldInfo findDefaultFieldByName(int docTypeID, String name) 
		throws ObjectNotFoundException 
	{
		// Each document type is expected to have a field set named "default"; without one, this
		// throws the field-set-not-found message.
		FieldSet fieldSet = findFieldSetByName(docTypeID, "default");
		return findFieldByName(fieldSet.getID(), name);
	}

	/**
	 * Найти ограничение по значению идентификатора
	 */
	public Constraint findConstraintByID(int ID) 
		throws ObjectNotFoundException
	{
		// Same positional rule: constraints[ID] must have getID() equal to ID.
		if(ID >= 0 && ID < constraints.length){
			Constraint c = constraints[ID];
			if(c.getID() == ID) 
				return c;
		}
		throw new ObjectNotFoundException(Messages.getString(
			"Repository.ConstraintByIDNotFound", new Integer(ID))); //$NON-NLS-1$
	}
	
	/**
	 * Найти ограничение по значению идентификатора таблицы и наименованию ограничения
	 */
	public Constraint findConstraintByName(int tableID, String name) 
		throws ObjectNotFoundException
	{
		Content cnt = findContentByID(tableID);
		for(int i = 0; i < constraints.length; ++i) {
			Constraint c = constraints[i];
			if(tableID == c.getTableID() 
					&& name.equals(c.getName()))
				return c;
		}
		DocType docType = findDocTypeByID(cnt.getDocTypeID());
		throw new ObjectNotFoundException(
			Messages.getString("Repository.ConstraintByNameNotFound",  //$NON-NLS-1$
					new Object[] { name, cnt.getName(), docType.getName() } ));
		}
	
	
	/**
	 * Найти первичный ключ по значению идентификатора таблицы
	 */
	public ConstraintPrimaryKey findPrimaryKey(int tableID) 
		throws ObjectNotFoundException
	{
		// The first type-1 constraint of the table is returned; further ones are never reached.
		Content cnt = findContentByID(tableID);
		for(int i = 0; i < constraints.length; ++i) {
			Constraint c = constraints[i];
			if(tableID == c.getTableID() 
					&& c.getType() == Constraint.PRIMARY_KEY)
				return (ConstraintPrimaryKey)c;
		}
		DocType docType = findDocTypeByID(cnt.getDocTypeID());
		throw new ObjectNotFoundException(
			Messages.getString("Repository.PrimaryKeyNotFound",  //$NON-NLS-1$
					new Object[] { cnt.getName(), docType.getName() } ));
	}
	
	/**
	 * Найти внешние ключи по значению идентификатора таблицы
	 */
	public ConstraintForeignKey[] findForeignKeys(int tableID)
		throws ObjectNotFoundException
	{
		// This is called only to reject unknown tables; an empty array means the table exists but
		// has no foreign keys.
		findContentByID(tableID);
		ArrayList<Constraint> list = new ArrayList<Constraint>();
		for(int i = 0; i < constraints.length; ++i) {
			Constraint c = constraints[i];
			if(tableID == c.getTableID() 
					&& c.getType() == Constraint.FOREIGN_KEY) {
				list.add(c);
			}
		}
		ConstraintForeignKey[] keys = new ConstraintForeignKey[list.size()];
		// toArray into a ConstraintForeignKey[] works only while every type-0 constraint is a
		// ConstraintForeignKey. Otherwise it throws ArrayStoreException.
		list.toArray(keys);
		return keys;
	}
	
	/**
	 * Найти внешние ключи по значению идентификатора мастер-таблицы
	 */
	public ConstraintForeignKey[] findForeignKeysByMasterTable(int tableID)
		throws ObjectNotFoundException
	{
		findContentByID(tableID);
		ArrayList<Constraint> list = new ArrayList<Constraint>();
		for(int i = 0; i < constraints.length; ++i) {
			Constraint c = constraints[i];
			// Every type-0 constraint is cast here, whatever table it belongs to.
			if(c.getType() == Constraint.FOREIGN_KEY) {
				ConstraintForeignKey fk = (ConstraintForeignKey)c;
				if(tableID == fk.getMasterTableID())
				list.add(c);
			}
		}
		ConstraintForeignKey[] keys = new ConstraintForeignKey[list.size()];
		list.toArray(keys);
		return keys;
	}


	/**
	 * Найти внешний ключ по значениям идентификаторов мастер-таблицы и подчиненной таблицы
	 */
	public ConstraintForeignKey findForeignKey(int masterTableID, int slaveTableID) 
		throws ObjectNotFoundException
	{
		// The slave table is resolved first, so when both IDs are unknown the slave's error is the
		// one thrown.
		Content cnt = findContentByID(slaveTableID);
		Content master = findContentByID(masterTableID);
		for(int i = 0; i < constraints.length; ++i) {
			Constraint c = constraints[i];
			if(c.getType() == Constraint.FOREIGN_KEY) {
				ConstraintForeignKey cfk = (ConstraintForeignKey)c;
				if(cfk.getTableID() == slaveTableID 
						&& cfk.getMasterTableID() == masterTableID)
					return cfk;
			}
		}
		DocType docType = findDocTypeByID(cnt.getDocTypeID());
		throw new ObjectNotFoundException(
			Messages.getString("Repository.ForeignKeyNotFound",  //$NON-NLS-1$
					new Object[] { cnt.getName(), docType.getName(), master.getName() } ));
	}
	
	
	/**
	 * Найти поля принадлежащие набору полей
	 */
	public DocFieldInfo[] findFieldsByFieldSet(int fieldSetID) 
		throws ObjectNotFoundException
	{
		// The result follows the order of the fields array and is empty when the set has no
		// fields.
		findFieldSetByID(fieldSetID);
		ArrayList<DocFieldInfo> list = new ArrayList<DocFieldInfo>();
		for(int i = 0; i < fields.length; ++i) {
			DocFieldInfo fld = fields[i];
			if(fld.getFieldSetID() == fieldSetID)
				list.add(fld);
		}
		DocFieldInfo[] flds = new DocFieldInfo[list.size()];
		list.toArray(flds);
		return flds;
	}
	
	
	/**
	 * Найти поля вида документа без виртуальных (по всем его наборам полей)
	 */
	public DocFieldInfo[] findFieldsWithoutVirtualByDocType(int docTypeID)
		throws ObjectNotFoundException
	{
		ArrayList<DocFieldInfo> list = new ArrayList<DocFieldInfo>();
		FieldSet[] sets = findFieldSetsByDocType(docTypeID);
		for(int i = 0; i < sets.length; ++i) {
			DocFieldInfo[] flds = findFieldsByFieldSet(sets[i].getID());
			for(int j = 0; j < flds.length; ++j)
				if(!(flds[j] instanceof VDocFieldInfo))
					list.add(flds[j]);
		}
		return list.toArray(new DocFieldInfo[list.size()]);
	}

	/**
	 * Найти наборы полей принадлежащие виду документа
	 */
	public FieldSet[] findFieldSetsByDocType(int docTypeID) 
		throws ObjectNotFoundException
	{
		findDocTypeByID(docTypeID);
		ArrayList<FieldSet> list = new ArrayList<FieldSet>();
		for(int i = 0; i < fieldSets.length; ++i) {
			FieldSet fs = fieldSets[i];
			if(fs.getDocTypeID() == docTypeID)
				list.add(fs);
		}
		FieldSet[] sets = new FieldSet[list.size()];
		list.toArray(sets);
		return sets;
	}


	/**
	 * Найти виртуальное поле по наименованию
	 */
	public VDocFieldInfo findVFieldByName(String name)
		throws ObjectNotFoundException
	{
		// This search runs across all field sets. Non-virtual fields with the same name are
		// skipped, and the first virtual match wins.
		for(int i = 0; i < fields.length; ++i) {
			DocFieldInfo field = fields[i];
			if(name.equals(field.getName()) && (field instanceof VDocFieldInfo))
				return (VDocFieldInfo)field;
		}
		throw new ObjectNotFoundException(Messages.getString(
				"Repository.VFieldByNameNotFound",  //$NON-NLS-1$
				new Object[] { name }));
	}
}
