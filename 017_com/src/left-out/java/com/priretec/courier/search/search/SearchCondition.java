package com.priretec.courier.search.search;

import com.priretec.courier.filter.IBoolOperation;
import com.priretec.courier.search.search.type.FieldTypeCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Реализует шаг в поиске - сравнение или же фильтрация результатов.
 * Позволяет задавать условие.
 */
public class SearchCondition {
  static final        boolean   ENABLED_DEFAULT_VALUE         = true;
  static final        boolean   DOC_FIELDS_USED_DEFAULT_VALUE = false;
  static final        String    DEFAULT_DESCRIPTION           = "";
  static final        String    DEFAULT_SELECT_CONDITION      = "";

  private boolean             enabled = ENABLED_DEFAULT_VALUE;
  private boolean             docFieldsUsed = DOC_FIELDS_USED_DEFAULT_VALUE;
  private SearchField         searchField;
  private FieldTypeCondition  fieldTypeCondition;
  //! список полей шага фильтрации
  private List                fields;
  /**
   * setComparatorList replaces this whole Vector, and the reader may pass null.
   */
  private Vector              conditionsVector = new Vector();

  /**Конструктор. Создает пустое поле поиска и пустой список полей.*/
  SearchCondition() {
    this.searchField = new SearchField();
    this.fields      = new ArrayList();
  }

  /**Конструктор.
   * @param fields Список полей в которых необходимо осуществлять поиск*/
  public SearchCondition(List fields) {
    if (fields != null)
      this.fields = SearchField.getFieldList(fields);
  }

  /**
   * Возвращает список полей в которых необходимо производить поиск документов.
   * @return Вернет список полей для которых необходимо осуществлять поиск
   */
  List getFieldList() {
    return fields;
  }

  /**Задает список поиска для документов.
   * @param fields Список поиска для документов*/
  void setFields(List fields) {
    this.fields = fields;
  }

  /**
   * Возвращает параметры условия поиска.
   */
  public SearchField getField() {
    return searchField;
  }

  /**
   * Внутренняя процедура установки поля шага фильтрации.
   * Задает поле
   * @param searchField задаваемое поле шага фильтрации
   */
  void setSearchFieldPlainly(SearchField searchField) {
    this.searchField = searchField;
  }

  /**
   * Задает поле шага фильтрации. Также устанавливает тип условия. Проверяет пустой ли searchField.
   * @param searchField задаваемое поле шага фильтрации
   */
  public void setField(SearchField searchField) {
    assert searchField != null;

    this.searchField = searchField;
    // If the new field yields no type condition, the previous fieldTypeCondition is kept.
    FieldTypeCondition newFieldTypeCondition = this.searchField.createFieldTypeCondition();
    if (newFieldTypeCondition != null)
      fieldTypeCondition = newFieldTypeCondition;
  }


  public Vector getComparatorList() {
    return conditionsVector;
  }

  public void setComparatorList(Vector compVector) {
    conditionsVector = compVector;
  }

  public boolean isUsed() {
    return enabled;
  }

  public void setUsed(boolean isUsed) {
    enabled = isUsed;
  }
  
  void setFieldTypeCondition(FieldTypeCondition fieldTypeCondition) {
    this.fieldTypeCondition = fieldTypeCondition;
  }

  FieldTypeCondition getFieldTypeCondition() {
    return fieldTypeCondition;
  }
  
  /**
   * Возвращает описание шага фильтрации.
   * @return String
   */
  public String getDescription() {
    String description = DEFAULT_DESCRIPTION;
    if (conditionsVector != null && !conditionsVector.isEmpty()
        && fieldTypeCondition != null) {
        description = fieldTypeCondition.getDescription(conditionsVector);
    }

    return description;
  }

  /**
   * As a side effect this recomputes docFieldsUsed from the field kind. prepareCondition binds
   * values using that flag, so call this first so the SQL text and the bound parameters agree.
   */
  public String getSelectCondition() {
    String condition = DEFAULT_SELECT_CONDITION;
    if (conditionsVector != null && !conditionsVector.isEmpty()) {
      docFieldsUsed = !searchField.isAttributeField();
      condition = fieldTypeCondition.getSelectCondition(conditionsVector, docFieldsUsed, searchField.getName());
    }

    return condition;
  }

  public boolean isDocFieldsUsed() {
    return docFieldsUsed;
  }

  void setDocFieldsUsed(boolean docFieldsUsed) {
    this.docFieldsUsed = docFieldsUsed;
  }

  /**
   * Задает значения параметров фильтрации, вместо знаков вопроса в запросе к БД.
   * @param st PreparedStatement в котором осуществляем поиск
   * @param colIndex индекс  строки запроса в которую вставляем значение
   * @return текущий индекс строки запроса
   */
  public int prepareCondition(PreparedStatement st, int colIndex) throws SQLException {
    int newColIndex = colIndex;

    if (conditionsVector != null && !conditionsVector.isEmpty()) {
      String attrName = searchField.getName();
      newColIndex = fieldTypeCondition.
                    prepareCondition(conditionsVector, docFieldsUsed, attrName, st, colIndex);
    }

    return newColIndex;
  }

  public String toString() {
    return getDescription();
  }

  /**
   * The fields list is not part of equality.
   */
  public boolean equals(Object obj) {
    if (this == obj)
      return true;

    if (!(obj instanceof SearchCondition))
      return false;

    SearchCondition cond = (SearchCondition)obj;
    if (docFieldsUsed != cond.docFieldsUsed)
      return false;

    if (enabled != cond.enabled)
      return false;

    if (conditionsVector != null ?
        !conditionsVector.equals(cond.conditionsVector) : cond.conditionsVector != null)
      return false;

    if (fieldTypeCondition != null ?
        !fieldTypeCondition.equals(cond.fieldTypeCondition) : cond.fieldTypeCondition != null)
      return false;

    if (searchField != null ? !searchField.equals(cond.searchField) : cond.searchField != null)
      return false;

    return true;
  }

  public IBoolOperation getBooleanOperation() {
    return searchField.getBooleanOperation();
  }
}
