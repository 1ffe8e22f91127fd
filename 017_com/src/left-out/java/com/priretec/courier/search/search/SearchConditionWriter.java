/*
 * Converts a search step into a DOM element and maps field-type conditions to and from short
 * names, with SearchConditionReader reading the result back. One lazily created instance builds
 * two mirrored HashMaps in its constructor, and both the write path and mapToFieldTypeCondition
 * use them. The written form has a searchCondition element whose enabled, docFieldsUsed and
 * fieldTypeCondition attributes are set from the condition's getters. Inside it go an optional
 * search-field child, built by DomSearchFieldTransformer, and an optional comparators child
 * holding one element per comparator.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.filter.AllComparator;
import com.priretec.courier.search.search.type.BooleanFieldTypeCondition;
import com.priretec.courier.search.search.type.DateFieldTypeCondition;
import com.priretec.courier.search.search.type.DocAttributeFieldTypeCondition;
import com.priretec.courier.search.search.type.FieldTypeCondition;
import com.priretec.courier.search.search.type.NumberFieldTypeCondition;
import com.priretec.courier.search.search.type.OrgFieldTypeCondition;
import com.priretec.courier.search.search.type.StringFieldTypeCondition;
import com.priretec.util.xml.DOMTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Выполняет трансформацию SearchCondition в XML.
 * Класс является реализацией паттерна Синглетон.</p>*/
class SearchConditionWriter {
  static final String TAG_NAME                          = "searchCondition";
  static final String ENABLED_ATTRIBUTE                 = "enabled";
  static final String DOC_FIELDS_USED_ATTRIBUTE         = "docFieldsUsed";
  static final String FIELD_TYPE_CONDITION_ATTRIBUTE    = "fieldTypeCondition";
  /**
   * Written when a condition has no registered name; it is not a key in the reverse map, so
   * reading it back gives a null condition.
   */
  static final String NULL_FIELD_TYPE_CONDITION_STRING  = "null";
  static final String BOOLEAN_FIELD_TYPE_CONDITION      = "Boolean";
  static final String DATE_FIELD_TYPE_CONDITION         = "Date";
  static final String DOC_ATTRIBUTE_FIELD_TYPE_CONDITION
                                                        = "DocAttribute";
  static final String NUMBER_FIELD_TYPE_CONDITION       = "Number";
  static final String ORG_FIELD_TYPE_CONDITION          = "Org";
  static final String STRING_FIELD_TYPE_CONDITION       = "String";
  static final String FIELDS_TAG_NAME                   = "fields";
  static final String COMPARATORS_TAG_NAME              = "comparators";

  private static SearchConditionWriter instance;

  private HashMap stringToFieldTypeConditionMapping;
  private HashMap fieldTypeConditionToStringMapping;

  /**Возвращает экземпляр класса SearchConditionWriter.
   * @return SearchConditionWriter*/
  static SearchConditionWriter getInstance() {
    // The instance is created on the first call and reused afterwards, so both maps are built only
    // once.
    if (instance == null) {
      instance = new SearchConditionWriter();
    }
    return instance;
  }

  private SearchConditionWriter() {
    initMapping();
  }

  /**
   * Возвращает XML элемент с информацией о шаге фильтрации.
   * @param xDocument документ, в котором создается элемент
   * @param searchCondition шаг фильтрации, который преобразовывается
   * @return XML представление условия фильтрации.
   */
  Element transformSearchConditionToXML(Document xDocument, SearchCondition searchCondition) {
    Element xSearchCondition = xDocument.createElement(TAG_NAME);

    // Boolean.toString writes "true" or "false", which the reader's Boolean.valueOf turns back
    // into the same value.
    String enabledAttributeValue = Boolean.toString(searchCondition.isUsed());
    xSearchCondition.setAttribute(ENABLED_ATTRIBUTE, enabledAttributeValue);

    String docsFieldsUsedAttributeValue = Boolean.toString(searchCondition.isDocFieldsUsed());
    xSearchCondition.setAttribute(DOC_FIELDS_USED_ATTRIBUTE, docsFieldsUsedAttributeValue);

    // mapToString never returns null, so this attribute is always written, as "null" when the
    // condition is missing or unregistered.
    String fieldTypeConditionAttributeValue = mapToString(searchCondition.getFieldTypeCondition());
    DOMTools.setAttributeIfValueNotNull(xSearchCondition, FIELD_TYPE_CONDITION_ATTRIBUTE,
                                        fieldTypeConditionAttributeValue);
    appendXSearchField(xDocument, xSearchCondition, searchCondition.getField());
    appendXComparators(xDocument, xSearchCondition, searchCondition.getComparatorList());

    return xSearchCondition;
  }

  private void appendXComparators(Document xDocument, Element xSearchCondition,
                                  Vector comparatorList) {
    // A null list writes no comparators element, and the reader then sets a null list. An empty
    // list writes an empty element, which reads back as an empty Vector.
    if (comparatorList != null) {
      Element xComparators = xDocument.createElement(COMPARATORS_TAG_NAME);
      xSearchCondition.appendChild(xComparators);

      for (Iterator iter = comparatorList.iterator(); iter.hasNext(); ) {
        // Each entry must be an AllComparator, or this cast throws. The reader only picks up
        // children tagged condition.
        AllComparator comparator = (AllComparator)iter.next();
        Element xComparator = comparator.createElement(xDocument);
        xComparators.appendChild(xComparator);
      }
    }
  }

  private void appendXSearchField(Document xDocument, Element xParent,
                                  SearchField searchField) {
    // A missing field writes no child, and the reader then stores a null field.
    if (searchField != null) {
      DomSearchFieldTransformer searchFieldTransformer = DomSearchFieldTransformer.getInstance();
      Element xSearchField = searchFieldTransformer.transformToXML(xDocument, searchField);
      xParent.appendChild(xSearchField);
    }
  }

  String mapToString(FieldTypeCondition fieldTypeCondition) {
    // The HashMap lookup uses equals and hashCode, so a name is only found for the registered
    // objects or ones equal to them.
    String fieldType = (String)fieldTypeConditionToStringMapping.get(fieldTypeCondition);

    if (fieldType == null)
      fieldType = NULL_FIELD_TYPE_CONDITION_STRING;

    return fieldType;
  }

  /**
   * Возвращает тип условия по его строковому представлению.
   * @param fieldTypeAttrValue строковое представление типа условия
   * @return тип условия или null, если строка не распознана.
   */
  FieldTypeCondition mapToFieldTypeCondition(String fieldTypeAttrValue) {
    FieldTypeCondition fieldTypeCondition =
        (FieldTypeCondition)stringToFieldTypeConditionMapping.get(fieldTypeAttrValue);
    return fieldTypeCondition;
  }

  private void initMapping() {
    // Six conditions are registered below, which matches the capacity of 6.
    stringToFieldTypeConditionMapping = new HashMap(6);
    fieldTypeConditionToStringMapping = new HashMap(6);

    registerCondition(BOOLEAN_FIELD_TYPE_CONDITION, new BooleanFieldTypeCondition());
    registerCondition(DATE_FIELD_TYPE_CONDITION, new DateFieldTypeCondition());
    registerCondition(DOC_ATTRIBUTE_FIELD_TYPE_CONDITION, new DocAttributeFieldTypeCondition());
    registerCondition(NUMBER_FIELD_TYPE_CONDITION, new NumberFieldTypeCondition());
    registerCondition(ORG_FIELD_TYPE_CONDITION, new OrgFieldTypeCondition());
    registerCondition(STRING_FIELD_TYPE_CONDITION, new StringFieldTypeCondition());
  }

  /**
   * Both directions are filled together, so each name and its condition map back to each other.
   * Registering the same name twice would replace its forward entry.
   */
  private void registerCondition(String stringCondition, FieldTypeCondition condition) {
    stringToFieldTypeConditionMapping.put(stringCondition, condition);
    fieldTypeConditionToStringMapping.put(condition, stringCondition);
  }
}
