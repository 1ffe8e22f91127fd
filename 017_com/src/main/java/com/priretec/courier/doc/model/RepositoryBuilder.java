/*
 * Builds an in-memory Repository for one DocType at a time from descriptor XML. initDocType parses
 * the type's descriptor through a handler given this builder, then parses virtual-field
 * definitions with a VFieldBuilder when the type has any. The make methods create model objects,
 * tag them with the doc type's database id and append them to the repository's arrays, where each
 * object's ID is its array index. Builder state (docType, currentFieldSet, currentLegacyFormat)
 * ties later calls to earlier ones: fields need a current field set, which makeDocType or
 * makeFieldSet opens, and drop methods close the current scope.
 */
package com.priretec.courier.doc.model;

import com.priretec.courier.doc.ArchInfo;
import com.priretec.courier.doc.AttachInfo;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.doc.DocInfo;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownFieldType;
import com.priretec.courier.doc.FieldSet;
import com.priretec.courier.doc.LegacyFormatInfo;
import com.priretec.courier.doc.VDocFieldInfo;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.contents.Content;
import com.priretec.courier.doc.model.xml.DescriptorHandler;
import com.priretec.courier.doc.model.xml.VFieldHandler;
import com.priretec.courier.doc.model.xml.XMLParser;
import com.priretec.util.Msg;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class RepositoryBuilder {
	
	/**
	 * Single shared builder created lazily by getInstance; its per-type state is overwritten by
	 * each initDocType call.
	 */
	private static RepositoryBuilder instance;
	
	private XMLParser parser;
	private Repository repository;
	private DocType docType;
	/**
	 * Field set that makeField and makeVField attach new fields to; set by addFieldSet and reset
	 * to the default set by dropFieldSet.
	 */
	private FieldSet currentFieldSet;
	/**
	 * Non-null while inside a legacy format; addField then links default-set fields to the format
	 * instead of registering them on the doc type.
	 */
	private LegacyFormatInfo currentLegacyFormat;
	
	public static RepositoryBuilder getInstance(){
		if (instance == null){
			instance = new RepositoryBuilder();
			// Reuses an existing Repository.instance so the builder shares one repository with
			// other users; creates it only if absent.
			if (Repository.instance == null){
				Repository.instance = new Repository();
			}
			instance.repository = Repository.instance;
		}
		return instance;
	}
	
	/**
	 * Both parses reuse one parser, created on the first call.
	 */
	public void initDocType(DocType docType) throws Exception{
		this.docType = docType;
		
		if (parser == null){
			parser = new XMLParser();
		}
		DescriptorReader reader = DescriptorReader.getInstance(docType);
		parseDescriptor(reader);
		
		// Runs after parseDescriptor, which is what adds virtual fields to docType through
		// addField.
		if (!docType.getVFieldsInfo().isEmpty()){
			parseVFields(reader);
		}
	}
	
	/**
	 * Weight falls back to 1 when missing, non-numeric or below 1: "0" or "abc" give docWeight
	 * "1", "3" gives "3". Registers the type and opens its "default" field set, which becomes the
	 * current set.
	 */
	public void makeDocType(String name, String type, String weight){
		int sizeWeihgt = 1;
		try{
			sizeWeihgt = Integer.parseInt(weight);
			if (sizeWeihgt < 1){
				sizeWeihgt = 1;
			}
		}catch (NumberFormatException e){
			sizeWeihgt = 1;
		}
		docType.setProperty("name", name);
		docType.setProperty("type", type);
		docType.setProperty("docWeight", "" + sizeWeihgt);
		addDocType(docType);
		makeFieldSet("default");
	}
	
	/**
	 * Registering an archive also makes it the doc type's ArchInfo (see addArchive).
	 */
	public void makeArchive(String livePeriod, String dateField, String dateAttrib, String states){
		ArchInfo archInf = new ArchInfo();
		archInf.setLivePeriod(livePeriod);
		archInf.setDateField(dateField);
		archInf.setDateAttrib(dateAttrib);
		archInf.setStates(states);
		archInf.setDocTypeID(docType.getDBID());
		addArchive(archInf);
	}
	
	public void makeFieldSet(String name){
		FieldSet fset = new FieldSet(name);
		fset.setDocTypeID(docType.getDBID());
		addFieldSet(fset);
	}
	
	/**
	 * Requires a current field set; the field joins it by that set's ID.
	 */
	public void makeField(String fname, String ftype, String desc){
		DocFieldInfo field = new DocFieldInfo(
					fname, desc, DocFieldType.getFieldType(ftype));
		field.setFieldSetID(currentFieldSet.getID());
		addField(field);
	}
	
	/**
	 * An EUnknownFieldType is logged and the field is skipped, not registered.
	 */
	public void makeVField(String fname, String ftype, String desc){
		try{
			VDocFieldInfo field = new VDocFieldInfo();
			field.setName(fname);
			field.setDesc(desc);
			field.setFieldType(ftype);
			field.setFieldSetID(currentFieldSet.getID());
			addField(field);
		}catch(EUnknownFieldType e){
			Msg.logStackTrace(e);
		}
	}
	
	/**
	 * The content is tied to the named field set of this doc type and takes that set's fields as
	 * its elements; if no such set exists the content is not created and the error is only logged.
	 */
	public void makeContent(String name, String type, String desc, String fsetName, String table){
		FieldSet fset;
		try{
			fset = repository.findFieldSetByName(docType.getDBID(), fsetName);
			Content content = new Content(name);
			content.setType(type);
			content.setContentName(fsetName);
			content.setDescription(desc);
			content.setDBTable(table);
			content.setDocTypeID(docType.getDBID());
			content.setFieldSetID(fset.getID());
			content.setElements(fset.getFields());
			addContent(content);
		}catch(ObjectNotFoundException e){
			Msg.logStackTrace(e);
		}
	}
	
	/**
	 * The new format becomes current (see addLegacyFormat), so fields made until dropLegacyFormat
	 * are routed to it.
	 */
	public void makeLegacyFormat(String format, String fileNamePattern, boolean isOriginal){
		LegacyFormatInfo legacyFormat = new LegacyFormatInfo();
		legacyFormat.setFormat(format);
		legacyFormat.setFileNamePattern(fileNamePattern);
		legacyFormat.setOriginalFile(isOriginal);
		legacyFormat.setDocTypeID(docType.getDBID());
		addLegacyFormat(legacyFormat);
	}

	public void makeAttachment(String type, String name, boolean sign){
		AttachInfo attach = new AttachInfo(type, name, sign);
		attach.setDocTypeID(docType.getDBID());
		addAttachment(attach);
	}
	
	public void makeDocInfo(String feeType){
		DocInfo docInfo = new DocInfo(feeType);
		docInfo.setDocTypeID(docType.getDBID());
		addDocInfo(docInfo);
	}

	/**
	 * Builds a primary key. The table must be resolved before setColumnsToConstraint, which finds
	 * columns through the constraint's table ID.
	 */
	public void makeConstraint(String name, String type, String table, String columns){
		try{
			ConstraintPrimaryKey pk = new ConstraintPrimaryKey();
			setTableToConstraint(pk, table);
			pk.setName(name);
			setColumnsToConstraint(pk, columns);
			addConstraint(pk);
		}catch(ObjectNotFoundException e){
			Msg.logStackTrace(e);
		}
	}

	/**
	 * Builds a foreign key: columns resolve against its own table, the master table must exist
	 * with a primary key, and validateConstraint compares column types; any failure is logged and
	 * the key is not added.
	 */
	public void makeConstraint(String name, String type, String table, String columns, String relation){
		try{
			ConstraintForeignKey fk = new ConstraintForeignKey();
			fk.setName(name);
			setTableToConstraint(fk, table);
			setColumnsToConstraint(fk, columns);
			setMasterTableToConstraint(fk, relation);
			validateConstraint(fk);
			addConstraint(fk);
		}catch(ObjectNotFoundException e){
			Msg.logStackTrace(e);
		}
	}

	/**
	 * Guarantees the doc type has an ArchInfo, an empty one if no archive was made.
	 */
	public void dropDocType(){
		if (docType.getArchInfo() == null){
			docType.setArchInfo(new ArchInfo());
		}
	}
	
	/**
	 * Copies the fields registered under the closing set into it, then makes the default set
	 * current again; a lookup failure leaves the current set unchanged.
	 */
	public void dropFieldSet(){
		try{
			DocFieldInfo[] fieldsOfFieldSet = repository.findFieldsByFieldSet(currentFieldSet.getID());
			currentFieldSet.setFields(new ArrayList(Arrays.asList(fieldsOfFieldSet)));
			currentFieldSet = findDefaultFieldSet(docType.getDBID());
		}catch(ObjectNotFoundException e){
			Msg.logStackTrace(e);
		}
	}
	
	public void dropLegacyFormat(){
		currentLegacyFormat = null;
	}

	
	/**
	 * The handler receives this builder.
	 */
	private void parseDescriptor(DescriptorReader reader) throws Exception{
		InputStream dis = reader.getDescriptor(docType.getID());
		DescriptorHandler handler = new DescriptorHandler(this);
		parser.parse(handler, dis);
	}
	
	/**
	 * Virtual-field definitions go to a separate VFieldBuilder, not to this builder.
	 */
	private void parseVFields(DescriptorReader reader) throws Exception{
		VFieldBuilder vFieldBuilder = new VFieldBuilder(docType);
		InputStream dis = reader.getVirtualField(docType.getID());
		VFieldHandler handler = new VFieldHandler(vFieldBuilder);
		parser.parse(handler, dis);
	}
	
	/**
	 * Grows the array by one per call; each add method below uses this copy-and-append pattern.
	 */
	private void addDocType(DocType aDocType){
		DocType[] oldDocTypes = repository.getDocTypes();
		int length = oldDocTypes.length;
		DocType[] newDocTypes = new DocType[length + 1];
		System.arraycopy(oldDocTypes, 0, newDocTypes, 0, length);
		newDocTypes[length] = aDocType;
		repository.setDocTypes(newDocTypes);
	}
	
	private void addArchive(ArchInfo archInfo){
		ArchInfo[] oldArchInf = repository.getArchives();
		int length = oldArchInf.length;
		ArchInfo[] newArchInf = new ArchInfo[length + 1];
		System.arraycopy(oldArchInf, 0, newArchInf, 0, length);
		// ID is the array index, so with 3 archives stored the new one gets ID 3.
		archInfo.setID(length);
		newArchInf[length] = archInfo;
		repository.setArchives(newArchInf);
		docType.setArchInfo(archInfo);
	}
	
	private void addFieldSet(FieldSet fset){
		FieldSet[] oldFieldSet = repository.getFieldSets();
		int length = oldFieldSet.length;
		FieldSet[] newFieldSet = new FieldSet[length + 1];
		System.arraycopy(oldFieldSet, 0, newFieldSet, 0, length);
		fset.setID(length);
		newFieldSet[length] = fset;
		repository.setFieldSets(newFieldSet);
		// Making a field set also makes it current.
		currentFieldSet = fset;
	}
	
	/**
	 * Only fields of the default set touch docType. Inside a legacy format, the field already
	 * registered under the same name in the default set is linked to the format and the method
	 * returns without storing the new field; if no such field exists, the lookup error is logged
	 * and the new field is stored instead.
	 */
	private void addField(DocFieldInfo field){
		try{
			FieldSet defaultFieldSet = findDefaultFieldSet(docType.getDBID());
			if (field.getFieldSetID() == defaultFieldSet.getID()){
				if (currentLegacyFormat != null){
					DocFieldInfo f = repository.findFieldByName(defaultFieldSet.getID(), field.getName());
					currentLegacyFormat.addLegacyField(f);
					return;
				}
				// Persistent fields and virtual ones go to separate lists; a non-persistent field
				// must be a VDocFieldInfo or the cast fails.
				if (field.isPersistent()){
					docType.addField(field);
				} else {
					docType.addVField((VDocFieldInfo)field);
				}
			}
		}catch(ObjectNotFoundException e){
			// A missing default set or legacy field is only logged; the field is still appended
			// below.
			Msg.logMessage(e.getMessage());
		}
		DocFieldInfo[] oldFields = repository.getFields();
		int length = oldFields.length;
		DocFieldInfo[] newFields = new DocFieldInfo[length + 1];
		System.arraycopy(oldFields, 0, newFields, 0, length);
		field.setID(length);
		newFields[length] = field;
		repository.setFields(newFields);
	}
	
	private void addContent(Content content){
		Content[] oldContents = repository.getContents();
		int length = oldContents.length;
		Content[] newContents = new Content[length + 1];
		System.arraycopy(oldContents, 0, newContents, 0, length);
		content.setID(length);
		newContents[length] = content;
		repository.setContents(newContents);
		// Only contents typed "table" become doc type tables.
		if ("table".equals(content.getType())){
			docType.addTable(content);
		}
	}
	
	private void addLegacyFormat(LegacyFormatInfo legacyFormat){
		LegacyFormatInfo[] oldLegacyFormatInfo = repository.getLegacyFormats();
		int length = oldLegacyFormatInfo.length;
		LegacyFormatInfo[] newLegacyFormatInfo = new LegacyFormatInfo[length + 1];
		System.arraycopy(oldLegacyFormatInfo, 0, newLegacyFormatInfo, 0, length);
		legacyFormat.setID(length);
		newLegacyFormatInfo[length] = legacyFormat;
		repository.setLegacyFormats(newLegacyFormatInfo);
		// Becomes current for addField and is also the doc type's legacy format.
		currentLegacyFormat = legacyFormat;
		docType.setLegacyFormatInfo(legacyFormat);
	}
	
	private void addAttachment(AttachInfo attachment){
		AttachInfo[] oldAttachInfo = repository.getAttachments();
		int length = oldAttachInfo.length;
		AttachInfo[] newAttachInfo = new AttachInfo[length + 1];
		System.arraycopy(oldAttachInfo, 0, newAttachInfo, 0, length);
		attachment.setID(length);
		newAttachInfo[length] = attachment;
		repository.setAttachments(newAttachInfo);
		// The attachment stays in the repository even if registering its type on docType fails;
		// that failure is logged and raised as an alert.
		try{
            docType.addAttachType(
                AttachType.getAttachType(attachment.type, attachment.name),
                attachment.sign);
		}catch (Exception ex){
			Msg.logStackTrace(ex);
			Msg.message(Msg.ALERT, "Ошибка в addAttachment: " + ex);
		}
	}
	
	private void addDocInfo(DocInfo docInfo){
		DocInfo[] oldDocInfos = repository.getDocInfos();
		int length = oldDocInfos.length;
		DocInfo[] newDocInfos = new DocInfo[length + 1];
		System.arraycopy(oldDocInfos, 0, newDocInfos, 0, length);
		docInfo.setID(length);
		newDocInfos[length] = docInfo;
		repository.setDocInfos(newDocInfos);
		docType.setDocInfo(docInfo);
	}
	
	private void addConstraint(Constraint constraint){
		Constraint[] oldConstraints = repository.getConstraints();
		int length = oldConstraints.length;
		Constraint[] newConstraints = new Constraint[length + 1];
		System.arraycopy(oldConstraints, 0, newConstraints, 0, length);
		constraint.setID(length);
		newConstraints[length] = constraint;
		repository.setConstraints(newConstraints);
	}
	
	private FieldSet findDefaultFieldSet(int docTypeID)
			throws ObjectNotFoundException{
		String defName = "default";
		return repository.findFieldSetByName(docTypeID, defName);
	}
	
	private void setTableToConstraint(Constraint constraint, String table)
			throws ObjectNotFoundException{
		Content content = 
			repository.findContentByName(docType.getDBID(), table);
		constraint.setTableID(content.getID());
	}
	
	private void setMasterTableToConstraint(ConstraintForeignKey constraint, String masterTable)
			throws ObjectNotFoundException{
		Content content =
			repository.findContentByName(docType.getDBID(), masterTable);
		// throws if the master table has no primary key
		repository.findPrimaryKey(content.getID());
		constraint.setMasterTableID(content.getID());
	}
	
	private void setColumnsToConstraint(Constraint constraint, String columns)
			throws ObjectNotFoundException{
		int[] columnsID = getColumns(constraint, columns);
		constraint.setColumnsID(columnsID);
	}
	
	/**
	 * Checks that the master table exists and has a primary key whose columns match this key's
	 * columns in count and, position by position, in type; a mismatch is reported as
	 * ObjectNotFoundException so makeConstraint skips the key.
	 */
	private void validateConstraint(ConstraintForeignKey constraint)
			throws ObjectNotFoundException{
		int masterTableID = constraint.getMasterTableID();
		repository.findContentByID(masterTableID);
		ConstraintPrimaryKey pk = repository.findPrimaryKey(masterTableID);
		int[] columnsID = constraint.getColumnsID();
		int[] pk_columnsID = pk.getColumnsID();
		if (!equalColumnTypes(columnsID, pk_columnsID)){
			throw new ObjectNotFoundException();
		}
	}
	
	/**
	 * Resolves each listed name to a field ID in the field set of the constraint's table, keeping
	 * list order; one unknown name fails the whole call.
	 */
	private int[] getColumns(Constraint constraint, String columns)
			throws ObjectNotFoundException{
			
		List columnsName = getColumnNames(columns);
		int columnsID[] = new int[columnsName.size()];
		Content content = repository.findContentByID(constraint.getTableID());
		int i = 0;
		for (Iterator iterator = columnsName.iterator(); iterator.hasNext(); i++){
			String columnName = (String)iterator.next();
			DocFieldInfo doc_field = 
				repository.findFieldByName(content.getFieldSetID(), columnName);
			columnsID[i] = doc_field.getID();
		}
		return columnsID;
	}
	
	/**
	 * Splits on commas and spaces, ignoring empty tokens: "a, b,c" gives [a, b, c], and an empty
	 * string gives an empty list.
	 */
	private List getColumnNames(String columns){
		ArrayList names = new ArrayList();
		for (StringTokenizer st = new StringTokenizer(columns, ", "); st.hasMoreTokens(); names.add(st.nextToken()));
		return names;
	}
	
	/**
	 * Example: [5,7] against [2,9] is true only if fields 5 and 2 share a type and fields 7 and 9
	 * share a type; arrays of different lengths give false.
	 */
	private boolean equalColumnTypes(int[] columns1, int[] columns2)
			throws ObjectNotFoundException{
		int len1 = columns1.length;
		int len2 = columns2.length;
		if (len1 == len2){
			for (int i = 0; i < len1; i++){
				int column1 = columns1[i];
				int column2 = columns2[i];
				DocFieldInfo field1 = repository.findFieldByID(column1);
				DocFieldInfo field2 = repository.findFieldByID(column2);
				DocFieldType type1 = field1.getType();
				DocFieldType type2 = field2.getType();
				if (!type1.equals(type2)){
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
