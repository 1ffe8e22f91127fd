package com.priretec.courier.action.docedit;

/**
 * Позицинирует редактор на заданную позицию
 * Для большинства полей значение равно имени поля
 * Для списка (список документов) - это позиция 
 * компоненты на панели
 */
public class EditPosition {
  private String fieldName;
  private String compName;
  /**
   * -1 together with a null component name marks a plain field position.
   */
  private int index = -1;
  
  public EditPosition(String fieldName)
  {
     this(fieldName, -1, null);
  }
  
  public EditPosition(String _fieldName, int _index, String _name) 
  {
    fieldName = _fieldName;
    index = _index;
    compName = _name;
  }
  
  public String toString()
  {
    // Only the field name is returned. EditLinkGroup matches links by this string, so index and
    // component name play no part there.
    return fieldName;
  }
  
  public int getIndex()
  {
    return index;
  }
  
  
  public String getComponentName()
  {
    return compName; 
  }
}
