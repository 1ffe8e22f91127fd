/*
 * Moves a document's info row between the Doc table and in-memory objects. fillDocInfo and
 * refreshDocInfo read a row into an AttributesEntity and resolve its type, state and folder
 * through CoreManager's managers. The realSaveDocInfo overloads write an entity or a Doc back
 * through named insert or update statements. Single columns are read, saved or reverted by mapping
 * a DocAttributes constant to the same-named field of Doc and taking the column name from that
 * field's DocFieldAnnotation queryPrefix. Methods that run their own queries lock the DBMS
 * connection around them and release it in finally blocks.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttributes;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.StateReasonFactory;
import com.priretec.courier.doc.StateReasonStrategy;
import com.priretec.courier.doc.annotation.DocFieldAnnotation;
import com.priretec.courier.doc.attributes.AttributesEntity;
import com.priretec.courier.manager.CoreManager;
import com.priretec.util.DBMS;
import com.priretec.util.DescriptorDB;
import com.priretec.util.StringTools;
import com.priretec.util.db.IStatementArgumentIterator;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class AttributesProvider{

	/**
	 * Column 1 is never read, and columns 2 to 24 must come in exactly this order: folder, org,
	 * creator, three defaulted dates, three nullable dates, nine flags, type system name, owner,
	 * state, archive date and name. The query that feeds rs has to keep that layout. Type, state
	 * and folder are resolved only after every column is read, and the entity is marked as
	 * existing so that a later realSaveDocInfo picks the update statement.
	 */
	public void fillDocInfo(AttributesEntity entity, CoreManager coreManager, ResultSet rs) throws Exception {
		//Заполняем поля из ResultSet'а rs
		int index = 2;
		int idFolder = rs.getInt(index++);
		entity.setFolderID(idFolder);
		entity.setOrgID(rs.getInt(index++));
		entity.setDbCreatorID(rs.getInt(index++));
		// One instance is shared by the three dates below, so a row with null create, register and
		// modify dates gets the same current time for all three; the check, print and export dates
		// stay null instead.
		Date defaultDate = new Date();
		entity.setCreateDate(getDate(rs, index++, defaultDate));
		entity.setRegisterDate(getDate(rs, index++, defaultDate));
		entity.setLastModifyDate(getDate(rs, index++, defaultDate));
		entity.setLastCheckDate(rs.getTimestamp(index++));
		entity.setLastPrintDate(rs.getTimestamp(index++));
		entity.setLastExportDate(rs.getTimestamp(index++));
		entity.setChecked(rs.getBoolean(index++));
		entity.setPrinted(rs.getBoolean(index++));
		entity.setExported(rs.getBoolean(index++));
		entity.setImported(rs.getBoolean(index++));
		entity.setContainsAttaches(rs.getBoolean(index++));
		entity.setLinked(rs.getBoolean(index++));
		entity.setSigned(rs.getBoolean(index++));
		entity.setAllSigned(rs.getBoolean(index++));
		entity.setSealed(rs.getBoolean(index++));
		// The row stores the type by system name, not by ID; the DBID is taken from the DocType
		// resolved below.
		String systemName = rs.getString(index++);
		entity.setOwnerID(rs.getInt(index++));
		entity.setStateID(rs.getInt(index++));
		entity.setArchDate(rs.getTimestamp(index++));
		// Last column, read without advancing index.
		entity.setName(rs.getString(index));
			
		entity.setExist(true);

		DocType type = coreManager.getDocTypeManager().getTypeForSystem(systemName);
		DocState state = coreManager.getStateManager().getDocStateByID(entity.getStateID());
		Folder folder = coreManager.getFolderManager().getFolder(idFolder);
		
		entity.setDocTypeId(type.getDBID());
		entity.setDocType(type);
		entity.setState(state);
		
		entity.setFolder(folder);
		
	}

	/**
	 * Maps a SQL NULL timestamp to defaultDate; otherwise it returns the Timestamp itself, which
	 * is a Date subclass.
	 */
	private Date getDate(ResultSet rs, int index, Date defaultDate) throws SQLException {
		Date date = rs.getTimestamp(index);
		return date==null ? defaultDate : date; 
	}
	
	/**
	 * Rereads the row for the entity's DBID through the named statement Doc.reReadDocInfo, whose
	 * columns must match fillDocInfo's layout. If no row matches, the entity is left unchanged.
	 * The connection lock is held for the whole query and is released even when filling fails.
	 */
	public void refreshDocInfo(DBMS db, CoreManager coreManager, AttributesEntity entity) throws Exception {
		db.lockConnection();
		try { 
			PreparedStatement stmt = db.getStatement("Doc.reReadDocInfo");
			try {	
				stmt.setInt(1, entity.getDBID());

				ResultSet rs = stmt.executeQuery();
				if (rs.next()) {
					fillDocInfo(entity, coreManager, rs);
				};		

			}finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}
	}
	
	/**
	 * Uses the update statement when the entity was loaded or already saved (isExist) and the
	 * insert statement otherwise. Both get the same 24 parameters with the DBID bound last at 24,
	 * so the named queries must list their columns in this order.
	 */
	public void realSaveDocInfo(DBMS db, AttributesEntity entity) throws SQLException {
		String saveQuery = entity.isExist() ? "Doc.updateDocInfo" : "Doc.addDocInfo";
		
		PreparedStatement stmt = db.getStatement(saveQuery);
		try {
			int i=1;
			stmt.setInt(i++, entity.getOrgID());
			stmt.setInt(i++, entity.getDbCreatorID());
			setTimestamp(entity.getCreateDate(), stmt, i++);
			setTimestamp(entity.getRegisterDate(), stmt, i++);
			setTimestamp(entity.getLastModifyDate(), stmt, i++);
			setTimestamp(entity.getLastCheckDate(), stmt, i++);
			setTimestamp(entity.getLastPrintDate(), stmt, i++);
			setTimestamp(entity.getLastExportDate(), stmt, i++);
				
			stmt.setBoolean(i++, entity.isChecked());
			stmt.setBoolean(i++, entity.isPrinted()); 
			stmt.setBoolean(i++, entity.isExported());
			stmt.setBoolean(i++, entity.isImported());
			stmt.setBoolean(i++, entity.isContainsAttaches());
			stmt.setBoolean(i++, entity.isLinked());
			stmt.setBoolean(i++, entity.isSigned());
			stmt.setBoolean(i++, entity.isAllSigned());
			stmt.setBoolean(i++, entity.isSealed());

			// The type ID and folder ID come from the entity's stored IDs, unlike the Doc
			// overload, which reads them from the content type and the folder object.
			stmt.setInt(i++, entity.getDocTypeId());
			stmt.setInt(i++, entity.getOwnerID());
			stmt.setInt(i++, entity.getStateID());
			stmt.setInt(i++, entity.getFolderID());
			setTimestamp(entity.getArchDate(), stmt, i++);
			setVarchar(entity.getName(), stmt, i++);
			
			stmt.setInt(i, entity.getDBID());
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}		
	}
	
	/**
	 * A null date becomes SQL NULL of type TIMESTAMP; otherwise the millisecond value is copied
	 * into a new java.sql.Timestamp.
	 */
	private void setTimestamp(Date date, PreparedStatement stmt, int index) throws SQLException {
		if (date!=null)
			stmt.setTimestamp(index, new Timestamp(date.getTime()));
		else
			stmt.setNull(index, Types.TIMESTAMP);
	}
	
	/**
	 * Null becomes a VARCHAR NULL; non-null text is passed through StringTools.trim with a limit
	 * of 255 before binding.
	 */
	private void setVarchar(String value, PreparedStatement stmt, int index) throws SQLException {
		if (value!=null)
			stmt.setString(index, StringTools.trim(value, 255));
		else
			stmt.setNull(index, Types.VARCHAR);
	}
	
	/**
	 * Это реальное сохранение всей информации о документе
	 * При этом заносится дата создания и регистрации, заносятся все 
	 * статусы и проч.
	 * 
	 * @param newDoc - false - означает обновление существующего объекта, 
	 * 					иначе создание нового
	 * @throws SQLException 
	 */
	public void realSaveDocInfo(Doc doc, boolean newDoc) throws SQLException {
		DBMS db = doc.getDBMS();

		// In this overload the caller picks insert or update through newDoc, and 25 parameters are
		// bound: the document's read flag goes at 24, before the DBID at 25.
		String saveQuery = newDoc ? "Doc.addDocInfo" : "Doc.updateDocInfo";

		PreparedStatement stmt = db.getStatement( saveQuery );
		try {
			int i=1;
			stmt.setInt(i++, doc.getOrgID());
			stmt.setInt(i++, doc.getDBCreatorID());
			setTimestamp(doc.getCreateDate(), stmt, i++);
			setTimestamp(doc.getRegisterDate(), stmt, i++);
			setTimestamp(doc.getLastModifyDate(), stmt, i++);
			setTimestamp(doc.getLastCheckDate(), stmt, i++);
			setTimestamp(doc.getLastPrintDate(), stmt, i++);
			setTimestamp(doc.getLastExportDate(), stmt, i++);
			stmt.setBoolean( i++, doc.isChecked());
			stmt.setBoolean( i++, doc.isPrinted()); 
			stmt.setBoolean( i++, doc.isExported());
			stmt.setBoolean( i++, doc.isImported());
			stmt.setBoolean( i++, doc.isContainsAttaches());
			stmt.setBoolean( i++, doc.isLinked());
			stmt.setBoolean( i++, doc.isSigned());
			stmt.setBoolean( i++, doc.isAllSigned());
			stmt.setBoolean( i++, doc.isSealed());
			// Type and folder IDs are read from the live objects, so the content, its type and the
			// folder must all be set before saving.
			stmt.setInt( i++, doc.getContent().getType().getDBID());
			stmt.setInt( i++, doc.getOwnerID());
			stmt.setInt( i++, doc.getStateID());
			stmt.setInt( i++, doc.getFolder().getDBID());
			setTimestamp(doc.getArchDate(), stmt, i++);
			setVarchar(doc.getName(), stmt, i++);
			stmt.setBoolean( i++, doc.isDocReaded());
			stmt.setInt( i, doc.getDBID());
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}		
	}

	/**
	 * Tells the strategy that the row is new when the info row is not yet stored, judged by DBID.
	 */
	public void saveStateReason(DBMS dbms, AttributesEntity entity) throws Exception {
		StateReasonStrategy reasonStrategy = StateReasonFactory.getInstance().getStateReasonStrategy();
		reasonStrategy.saveStateReason(dbms, !isInfoCreated(entity), entity.getDBID(), entity.getStateReason());
	}

	/**
	 * A DBID of zero or below means the info row has not been stored yet.
	 */
	public boolean isInfoCreated(AttributesEntity entity) {
		return entity.getDBID() > 0;
	}
	
	/**
	 * Reverts each listed attribute in turn through revertDocumentField. The lock on the
	 * document's own DBMS is held for the whole loop, while each field's query runs on db.
	 */
	public void revertDocumentFields(DBMS db,final Doc doc, final DocAttributes ...values) throws Exception{
		final DBMS dbms = doc.getDBMS();
		dbms.lockConnection();
		try{
			for(final DocAttributes docAttribute: values)
				revertDocumentField(db,doc,docAttribute);
		}finally{
			dbms.releaseConnection();
		}
	}
	
	/**
	 * Builds SELECT <queryPrefix> FROM Doc WHERE ID=<DBID>, with the DBID written into the text,
	 * and sets the first column of the first row straight into the Doc field named like the
	 * attribute. The name must match a declared Doc field (else NoSuchFieldException) that carries
	 * DocFieldAnnotation (else IllegalArgumentException). With no matching row the field keeps its
	 * value; a column value whose type doesn't fit the field makes Field.set throw.
	 */
	public void revertDocumentField(final DBMS dbms,final Doc doc, final DocAttributes docAttribute) throws Exception{
		final Field docField = com.priretec.courier.doc.Doc.class.getDeclaredField(docAttribute.name());
		if(docField.isAnnotationPresent(DocFieldAnnotation.class)){
			final DocFieldAnnotation fieldAnnotation = docField.getAnnotation(DocFieldAnnotation.class);
			final String query = new StringBuffer("SELECT ").append(fieldAnnotation.queryPrefix())
			.append(" FROM Doc WHERE ID=").append(doc.getDBID()).toString();
			dbms.lockConnection();
			try{
				PreparedStatement stmt = dbms.prepareStatement(query);
				try{
					ResultSet rs = stmt.executeQuery(); 
					try{
						if(rs.next()){
							final Object fieldValue = rs.getObject(1);
							// Accessibility is opened only for the write and restored in the
							// finally block, so the field's flag is left as found even if the set
							// fails.
							final boolean accessible = docField.isAccessible();
							docField.setAccessible(true);
							try{
								docField.set(doc, fieldValue);
							}finally{
								docField.setAccessible(accessible);
							}
						}
					}finally{
						rs.close();
					}
				}finally{
					stmt.close();
				}
			}finally{
				dbms.releaseConnection();
			}
		}else
			throw new IllegalArgumentException("No DocFieldAnnotation present for field "+docAttribute.name());
	}

	/**
	 * Saves one attribute by passing it to saveDocumentFields as a single attribute-value pair.
	 */
	@SuppressWarnings("unchecked")
	public void saveDocumentField(DBMS dbms, Doc doc, DocAttributes attribute, Object newValue) throws Exception{
		saveDocumentFields(dbms, doc,attribute,newValue);	
	}
	
	@SuppressWarnings("unchecked")
	public void saveDocumentFields(DBMS dbms,Doc doc, Object ... attributesAndValues) throws SQLException{
		if (doc.isInfoCreated()) {
			if(attributesAndValues.length%2!=0)
				throw new IllegalArgumentException("Invalid length values array!");
			final int length = attributesAndValues.length/2;
			final DocAttributes [] attrs = new DocAttributes[length];
			// last parameter is the document itself (WHERE Doc.ID=?)
			final Object [] values = new Object[length+1];
			values[length]=doc;
			int count=0;

			for(int i=0;i<attributesAndValues.length;i+=2){
				attrs[count]=(DocAttributes)attributesAndValues[i];
				values[count]=attributesAndValues[i+1];
				count++;
			}
			final String query;
			// Reflection failures from the Doc field lookup are wrapped as SQLException to fit
			// this method's signature; IllegalArgumentException from the builder passes through
			// unwrapped.
			try {
				query = createUpdateQuery(attrs);
			} catch (final SecurityException e) {
				throw new SQLException(e);
			} catch (final NoSuchFieldException e) {
				throw new SQLException(e);
			}
			// Reports a size of 1 and binds every value in one pass, ignoring currentIndex:
			// parameter i+1 gets values[i].
			final IStatementArgumentIterator statementArgumentIterator = new IStatementArgumentIterator() {
				
				public int size() {
					return 1;
				}
				
				public void setArguments(PreparedStatement stmt, int currentIndex)
						throws SQLException {
					for(int i=0;i<values.length;i++){
						// DescriptorDB values bind as their DBID; strings, integers and dates bind
						// by their own type; anything else goes through setObject.
						if(values[i] instanceof DescriptorDB){
							stmt.setInt(i+1, ((DescriptorDB)values[i]).getDBID());
						}else if(values[i] instanceof String){
							if(values[i]!=null)
								stmt.setString(i+1, values[i].toString());
							else
								stmt.setNull(i+1, Types.VARCHAR);
						}else if(values[i] instanceof Integer){
							if(values[i]!=null)
								stmt.setInt(i+1, (Integer)values[i]);
							else
								stmt.setNull(i+1, Types.INTEGER);
						}else if(values[i] instanceof java.util.Date){
							if(values[i]!=null)
								stmt.setTimestamp(i+1, new java.sql.Timestamp(((java.util.Date)values[i]).getTime()));
							else
								stmt.setNull(i+1, Types.VARCHAR);
						}else{
							stmt.setObject(i+1, values[i]);
						}
					}
				}
			};
			dbms.executeUpdateQuery(query, statementArgumentIterator);
		}
	}
	
	
	/**
	 * For attributes whose queryPrefix values are a and b this returns "UPDATE Doc SET a=?,b=?
	 * WHERE Doc.ID=?", with a comma added only between items. An empty list, or an attribute whose
	 * Doc field lacks DocFieldAnnotation, throws IllegalArgumentException; a name with no Doc
	 * field throws NoSuchFieldException.
	 */
	private String createUpdateQuery( final DocAttributes ...docAttributes) throws SecurityException, NoSuchFieldException{
		if(docAttributes.length==0)
			throw new IllegalArgumentException("Пустой список атрибутов");
		final StringBuffer  result = new StringBuffer("UPDATE Doc SET ");
		for(int i=0;i<docAttributes.length;i++){
			@SuppressWarnings("unchecked")
			final Enum<DocAttributes> docAttribute = docAttributes[i];
			final Field declaredField = com.priretec.courier.doc.Doc.class.getDeclaredField(docAttribute.name());
			if(declaredField.isAnnotationPresent(DocFieldAnnotation.class)){
				DocFieldAnnotation fieldAnnotation = declaredField.getAnnotation(DocFieldAnnotation.class);
				result.append(fieldAnnotation.queryPrefix()).append("=?");
				if(i+1<docAttributes.length)
					result.append(",");
			}else
				throw new IllegalArgumentException("No DocFieldAnnotation present for field "+docAttribute.name());
		}
		result.append(" WHERE Doc.ID=?").toString();
		return result.toString();
	}

	
	/**
	 * Reads the stored value of one attribute's column with the same SELECT as
	 * revertDocumentField, but returns it instead of writing the field. It returns null when no
	 * Doc row has the document's DBID or when the column is NULL.
	 */
	public Object getDocumentFieldValue(DBMS dbms, Doc doc, DocAttributes docAttribute) throws Exception{
		final Field docField = com.priretec.courier.doc.Doc.class.getDeclaredField(docAttribute.name());
		Object result=null;
		if(docField.isAnnotationPresent(DocFieldAnnotation.class)){
			final DocFieldAnnotation fieldAnnotation = docField.getAnnotation(DocFieldAnnotation.class);
			final String query = new StringBuffer("SELECT ").append(fieldAnnotation.queryPrefix())
			.append(" FROM Doc WHERE ID=").append(doc.getDBID()).toString();
			dbms.lockConnection();
			try{
				PreparedStatement stmt = dbms.prepareStatement(query);
				try{
					ResultSet rs = stmt.executeQuery();
					try{
						if(rs.next()){
							result  = rs.getObject(1);
						}
					}finally{
						rs.close();
					}
				}finally{
					stmt.close();
				}
			}finally{
				dbms.releaseConnection();
			}
		}else
			throw new IllegalArgumentException("No DocFieldAnnotation present for field "+docAttribute.name());
		return result;
	}
	
}
