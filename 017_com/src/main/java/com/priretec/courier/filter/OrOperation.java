package com.priretec.courier.filter;

import com.priretec.courier.doc.Doc;

/**
 *   Логическая операция: ИЛИ
 */          
public class OrOperation implements IBoolOperation {

  final static String DESCRIPTION = "ИЛИ";
  final static String TO_STRING = "OR";
  
  /**
   * Created lazily on the first getInstance call. After that, getInstance always returns this same
   * object.
   */
  private static OrOperation instance = null;
  
  public static OrOperation getInstance() {
    if (instance == null) {
      instance = new OrOperation();
    }
    return instance;
  }

  private OrOperation() {}
  
  /**
   * Функция выполнения логической операции.
   * @param bool1 - первый аргумент операции.
   * @param bool2 - второй аргумент операции.
   * @param doc - обрабатываемый документ. Для этой функции не используется.
   * @return - результат true, если bool1 true, иначе result=bool2.
   */
  public boolean get(boolean bool1, boolean bool2, Doc doc) throws ENotCompare {
    // doc is ignored; the result depends only on the two flags.
    return bool1 || bool2;
  }

  /**
   * Упрощенная фукция выполнения логической операции.
   * @param bool1 - первый аргумент операции.
   * @param filter - второй аргумент операции - условие фильтра.
   * @param doc - обрабатываемый документ.
   * @return - результат true, если bool1 true, иначе результат фильтра для doc.
   */
  public boolean get(boolean bool1, IFilter filter, Doc doc) throws ENotCompare {
    // Short-circuit: when bool1 is true, filter.isShow is never called, so it cannot throw
    // ENotCompare for this doc.
    return bool1 || filter.isShow(doc);
  }
    
  public String getDescription() {
    return DESCRIPTION;
  }

  public String toString() {
    return TO_STRING;
  }

  public int getOpCode() {
    return OR;
  }
  
  /**
   * Клонировать эту операцию в другую.
   * @return - клон.
   */
  public Object clone() {
    // Uses the private constructor directly, so the clone is a new object and not the
    // getInstance() instance.
    return new OrOperation();
  }
  
}
