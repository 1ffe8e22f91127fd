package com.priretec.courier.filter.access;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.filter.ENotCompare;

import java.text.MessageFormat;

/**
 *   Эквайер для работы с полями документа.
 */
class FieldAccessor implements IDocAccessor {
  
  public static final String FIELD_NOT_SET_MESSAGE_PATTERN = "Поле \"{0}\" не определено";
  public static final String FIELD_TYPE_ERROR_MESSAGE_PATTERN = "Значение поля \"{0}\" не соответствует типу";

  /** 
   * реализация получения значения для метода из объекта.
   * @param source - исходный объект.
   * @param field - путь доступа поля.
   * @return - значение.
   */
   
  public Object getValue(Object source, String field) throws ENotCompare {
    
    if (source instanceof Doc) {
      Doc doc = (Doc)source;
      // The field must be present in the document's content. A missing field and a non-Doc source
      // both end in the "field not set" ENotCompare below.
      if (doc.getContent().getFields().have(field)) {
        DocField docField = doc.getField(field);
        Object result = null;
        try {
          // A value that cannot be converted to its typed form becomes ENotCompare, with the
          // original exception kept as the cause.
          result = docField.getTypedValue();
        } catch (Exception e) {
          String errorMessage = MessageFormat.format(FIELD_TYPE_ERROR_MESSAGE_PATTERN, new String[]{field});
          // initCause returns Throwable, hence the cast back to ENotCompare.
          throw (ENotCompare) new ENotCompare(errorMessage).initCause(e); 
        }
        return result;
      }    
    }
    
    throw new ENotCompare(MessageFormat.format(FIELD_NOT_SET_MESSAGE_PATTERN, new String[]{field}));
  }
  
  
  /** 
   * Реализация метода получения класса значения поля.
   * @param document - исходный объект.
   * @param methodName - имя поля.
   * @return - class - класс возвращаемого значения. 
   */
  public Class getReturnType(Object document, String methodName) throws ENotCompare {
    if (document instanceof Doc) {
      Doc doc = (Doc)document;
      if (doc.getContent().getFields().have(methodName)) {
        DocType docType = doc.getType();
        // The class comes from the document type's field declaration, not from the stored value.
        // Only the field's presence is checked on the content.
        DocFieldType fieldType = docType.getFieldType(methodName);
        return fieldType.getObjectClass(); 
      }    
    }
      throw new ENotCompare(MessageFormat.format(FIELD_NOT_SET_MESSAGE_PATTERN, new String[]{methodName}));
  }  

}
