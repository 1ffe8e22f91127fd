package ru.priretec.courier.oapi.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.util.EDBException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.priretec.courier.oapi.DocumentType;

/**
 * Реализация типа документа oapi поверх типа документа Courier.
 */
public class DocumentTypeImpl implements DocumentType {
	
	  private DocType docType;
	  
	  private List<DocFieldInfo> fields;

	  public DocumentTypeImpl(DocType docType) {
		  this.docType = docType;
		  // The field list is read once here. getFieldNames, fieldType and hasField all work on
		  // this list.
		  fields = docType.getFieldsInfo();
	  }

	  /**
	   * Возвращает имя данного типа документа.
	   */
	  @Override
	  public String getName() {
	      return docType.getName();
	  }
	  /**
	   * Возвращает список имен полей, содержащихся в документах, 
	   * имеющих данный тип, в порядке их следования в описании типа. 
	   */
	  @Override
	  public List<String> getFieldNames() {
		  // The list is sized to the field count; for example, three fields give three names in
		  // description order.
		  List<String> names = new ArrayList<String>(fields.size());
		  for (int i = 0; i < fields.size(); i++) {
			  names.add(fields.get(i).getName());
		  }
	      return names;
	  }
	  /**
	   * Определяет тип заданного поля документа. 
	   * 
	   * Если данный тип документа не содержит указанное поле 
	   * возвращает null.
	   * 
	   * @param fieldName имя поля. 
	   * 
	   */
	  @Override
	  public String fieldType(String fieldName) {
	      for (int i = 0; i < fields.size(); i++) {
	    	  DocFieldInfo fInfo = fields.get(i);
	    	  // Fields with a null name are skipped, and a null fieldName matches nothing and
	    	  // yields null.
	    	  if (fInfo.getName() != null && fInfo.getName().equals(fieldName)) {
	    		  return fInfo.getType().getTypeName();
	    	  }
	      }
	      return null;
	  }

	  /**
	   * Возвращает множество имен всех наборов цифровых подписей, определенных для данного типа документа.<br>
	   * Например это может быть: "Все руководители" или "Все".  
	   * 
	   */
	  @Override
	  public Set<String> getSignatureSets()
	  	throws InternalErrorException {
            // Variant names go into a set, so two variants with the same name appear once.
            Set<String> sets = new HashSet<String>();
            List<SignVariant> vars = null;
            try {
				vars = Session.getCoreManager().getSignManager().getSignVariantsByDocType(docType);
            } catch (EDBException e) {
            	throw new InternalErrorException("Couldn\'t get sign variants from document type.");
            }
            Iterator<SignVariant> i = vars.iterator();
            while (i.hasNext()) {
            	SignVariant sv = i.next();
            	sets.add(sv.getName());
            }
            return sets;
	  }
	  
	  /**
	   * Возвращает истину, если данный набор подписей является полным. В противном случае — ложь.
	   * 
	   * @param setName               набор цифровых подписей, проверяемый на полноту.
	   * @param levelNames            множество имен уровней подписи, которыми подписан документ.
	   * @throws UnknownSignatureVariantName если у данного типа нет набора с таким именем.
	   */
	  @Override
	  public boolean isFullSignatureSet(String setName, Set<String> levelNames)
		throws UnknownSignatureVariantName,
					 InternalErrorException {
		  // The variant is looked up by name among this type's variants. If none is found,
		  // UnknownSignatureVariantName is raised.
		  SignVariant sv = getSignVariantByName(setName);
		  if (sv == null)
			  throw new UnknownSignatureVariantName(setName);
		  Collection<SignLevel> levels = null;
		  try {
			levels = Session.getCoreManager().getSignManager().getSignLevelsBySignVariant(sv);
		  } catch (EDBException e) {
			throw new InternalErrorException("Couldn't get sign levels by sign variants from SignLevel class.");
		  }
		  // Every level of the variant must appear in levelNames. Extra names are ignored, and a
		  // variant with no levels counts as full. For example, levels {A, B} checked against
		  // names {A, C} give false.
		  Iterator<SignLevel> i = levels.iterator();
		  while (i.hasNext()) {
			  SignLevel level = i.next();
			  String levelName = level.getName();				  
			  if (!levelNames.contains(levelName)) {
				  return false;
			  }
		  }
		  return true;
	  }
	  
	  private SignVariant getSignVariantByName(String varName)
	  	throws InternalErrorException {
          List<SignVariant> vars = null;
          try {
				vars = Session.getCoreManager().getSignManager().getSignVariantsByDocType(docType);
          } catch (EDBException e) {
          	throw new InternalErrorException("Couldn\'t get sign variants from document type.");
          }
          Iterator<SignVariant> i = vars.iterator();
          while (i.hasNext()) {
          	SignVariant sv = i.next();
          	// The first variant with this name is used. A null varName throws
          	// NullPointerException.
          	if (varName.equals(sv.getName())) {
          		return sv;
          	}
          }
          return null;
	  }
	
	  /**
	   * @return true, если данный тип документа содержит 
	   * поле с указанным именем.  
	   */
	  @Override
	  public boolean hasField(String name) {
		  for (int i = 0; i < fields.size(); i++) {
	    	  DocFieldInfo fInfo = fields.get(i);
	    	  // Unlike fieldType, a null name here throws NullPointerException.
	    	  if (name.equals(fInfo.getName())) {
	    		  return true;
	    	  }
	      }
		  return false;
	  }
	  
	  DocType getWrappedDocumentType() {
		  return docType;
	  }
	  
	  @Override
	  public boolean equals(Object other) {
		  if (!(other instanceof DocumentTypeImpl)) {
			  return false;
		  }
		  else {
			  return docType.equals(((DocumentTypeImpl)other).getWrappedDocumentType());
		  }
	  }

	  @Override
	  public int hashCode() {
		  return docType.getID().hashCode();
	  }
}
