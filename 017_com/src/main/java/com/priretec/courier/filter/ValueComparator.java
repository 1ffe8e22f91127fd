package com.priretec.courier.filter;

import com.priretec.courier.filter.access.DocAccessorFactory;
import com.priretec.courier.filter.access.IDocAccessor;
import com.priretec.courier.filter.access.IDocAccessorFactory;
import com.priretec.util.Msg;

/**
 *   Класс-компаратор для фильтра - реализация простейшего условия сравнения.
 */          
public class ValueComparator extends AbstractComparator {
  
  final static String MNEMONIC_TYPE = "value";

  // Для извлечения значения из рассматриваемого объекта будем использовать 
  // эквайер.
  private IDocAccessorFactory docAccessorFactory;
  
  public ValueComparator(String method, char condition, Object value) throws EBadCondition {
    // Shorter constructors pass null for docType and valueClass.
    this(method, condition, value, null);
  }
  
  public ValueComparator(String method, char condition, Object value, String docType) throws EBadCondition {
    this(method, condition, value, docType, null);
  }

  public ValueComparator(String method, int condition, Object value) throws EBadCondition {
    this(method, condition, value, null);
  }

  public ValueComparator(String method, int condition, Object value, String docType) throws EBadCondition {
    super(method, condition, value, docType, null);
  }

  public ValueComparator(String method, char condition, Object value, String docType, Class valueClass) throws EBadCondition {
    super(method, condition, value, docType, valueClass);
  }
  
  /** 
   * реализация получения значения для метода из объекта.
   * @param document - исходный объект.
   * @param method - название свойства объекта.
   * @return - значение.
   */
   
  public Object getValue(Object document, String method) throws ENotCompare {
    Object result;
    IDocAccessor docAccessor = getIDocAccessor();
    // ENotCompare from the accessor propagates unchanged, for example when a getter along the path
    // does not exist.
    result = docAccessor.getValue(document,method); 
    return result;
  }

  private IDocAccessor getIDocAccessor() {
    IDocAccessorFactory factory = getDocAccessorFactory();
    // false selects the shared MethodAccessor. The method string is therefore a getter path such
    // as "a.b" resolved by reflection, not a document field name.
    IDocAccessor docAccessor = factory.createDocAccessor(false);// используем
                                                       //     IDocAccessor для работы с методами документа
    return docAccessor;
  }
  
  private IDocAccessorFactory getDocAccessorFactory() {
    // Resolved lazily to the shared DocAccessorFactory instance.
    if (docAccessorFactory == null) {
      docAccessorFactory = DocAccessorFactory.getInstance();
    }
    return docAccessorFactory;
  }
  
  /** 
   * реализация получения мнемоники типа фильтра.
   * @return - значение - мнемоника типа.
   */
  public String getTypeMnemonic () {
    String result;
    result = MNEMONIC_TYPE;
    return result;
  }

  
  /** 
   * Реализация метода получения класса возвращаемого значения.
   * @param document - исходный объект.
   * @param method - путь доступа метода.
   * @return - class - класс возвращаемого значения. 
   */
  public Class getReturnType(Object document, String method) throws ENotCompare {
    Class result;
    IDocAccessor docAccessor = getIDocAccessor();
    result = docAccessor.getReturnType(document,method);
    return result;
  }
  
  
  /**
   * Клонировать этот компаратор в другой.
   * @return - клон.
   */
  public Object clone() {
    Object cmp = null;
    try {
        // Rebuilt from the current method, condition, source value, docType and source class. If
        // construction fails, the error is logged and shown, and clone returns null.
        cmp = new ValueComparator(getMethod(), condition(), getSource(), docType, getSourceClass());
    } catch (Exception ex) {
      Msg.logStackTrace(ex);
      Msg.message(Msg.WARNING, ex.toString());
    }
    return cmp;
  }
  
  /**
   * представление фильтра сравнения в виде строки.
   * @return - строка.
   */
   public String toString() {
    String result;
    result = "Method " + getMethod() + " " + 
            getConditionString() + " " + value() + " " + getSource().getClass();
    return result;
   }  

}
