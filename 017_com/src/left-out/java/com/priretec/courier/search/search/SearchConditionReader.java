package com.priretec.courier.search.search;

import com.priretec.courier.filter.AbstractComparator;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.search.search.type.FieldTypeCondition;
import com.priretec.util.xml.XMLTools;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

import ru.priretec.clf.Log;

/**Класс предназначен для преобразования XML документа с шагом фильтрации в экземпляр класса SearchCondition.*/
class SearchConditionReader {
  private static SearchConditionReader instance;

  /**
   * Возвращает экземпляр класса SearchConditionReader.
   * @return SearchConditionReader
   */
  static SearchConditionReader getInstance() {
    // Created on the first call and reused afterwards.
    if (instance == null)
      instance = new SearchConditionReader();

    return instance;
  }

  private SearchConditionReader() {}

  /**
   * Читает XML документ, по прочитанному документу восстанавливает SearchCondition.
   * @return Если документ не удалось опознать, то метод возвратит null
   */
  SearchCondition readSearchCondition(Element xSearchCondition) {
    SearchCondition searchCondition = null;

    String tagName = xSearchCondition.getTagName();
    if (SearchConditionWriter.TAG_NAME.equals(tagName))
      searchCondition = createSearchCondition(xSearchCondition);

    return searchCondition;
  }

  /**
   * Создает SearchCondition указанный в XML документе.
   * @param xSearchCondition XML документ для генерации условия поиска
   * @return SearchCondition
   */
  private SearchCondition createSearchCondition(Element xSearchCondition) {
    SearchCondition searchCondition = new SearchCondition();

    // получает информацию об условии
    boolean isEnabled = getBooleanAttributeValue(xSearchCondition,
                                                 SearchConditionWriter.ENABLED_ATTRIBUTE);
    searchCondition.setUsed(isEnabled);
    boolean docFieldsUsed = getBooleanAttributeValue(xSearchCondition,
        SearchConditionWriter.DOC_FIELDS_USED_ATTRIBUTE);
    searchCondition.setDocFieldsUsed(docFieldsUsed);
    String fieldTypeAttrValue = xSearchCondition.getAttribute(
                                     SearchConditionWriter.FIELD_TYPE_CONDITION_ATTRIBUTE);
    // "null" and unknown names are not registered, so they give a null type condition.
    FieldTypeCondition fieldTypeCondition = SearchConditionWriter
                                            .getInstance().mapToFieldTypeCondition(fieldTypeAttrValue);
    // Set directly rather than derived through setField, so the stored type is kept as written.
    searchCondition.setFieldTypeCondition(fieldTypeCondition);

    // получает поля
    readSearchField(xSearchCondition, searchCondition);

    // получает сравнения
    readComparators(xSearchCondition, searchCondition);

    return searchCondition;
  }

  /**
   * Создает лист сравнений из XML документа.
   * @param xSearchCondition XML документ из которого необходимо читать информацию
   * @param searchCondition для которого задаваемые сравнения
   */
  private void readComparators(Element xSearchCondition, SearchCondition searchCondition) {
    // Without a comparators element the list becomes null, not empty. An empty element gives an
    // empty Vector.
    Vector comparators = null;
    Element xComparators = XMLTools.getFirstChildElement(xSearchCondition,
                                                         SearchConditionWriter.COMPARATORS_TAG_NAME);
    if (xComparators != null) {
      comparators = new Vector();
      List xSearchFields =
          XMLTools.getChildElements(xComparators, "condition");
      for (Iterator iter = xSearchFields.iterator(); iter.hasNext(); ) {
        Element xComparator = (Element) iter.next();
        // A comparator that fails to load is left out and its exception is logged.
        IComparator comparator = readComparator(xComparator);
        if (comparator != null)
          comparators.add(comparator);
      }
    }
    searchCondition.setComparatorList(comparators);
  }

  /**
   * Создает сравнения из XML документа.
   * @param xComparator XML документ из которого необходимо читать информацию
   * @return Создаваемое сравнение
   */
  private IComparator readComparator(Element xComparator) {
    IComparator comparator = null;

    try {
      comparator = AbstractComparator.loadComparator(xComparator);
    }
    catch (Exception ex) {
      Log.getLogger(getClass()).warning("Ошибка получения компаратора", ex);
    }

    return comparator;
  }

  /**
   * Преобразует XML документ в область фильтрации.
   * @param xSearchCondition XML документ с шагом фильтрации
   * @param searchCondition для которого читается Список полей фильтрации
   */
  private void readSearchField(Element xSearchCondition, SearchCondition searchCondition) {
    Element xSearchField = XMLTools.getFirstChildElement(xSearchCondition,
                                         "searchField");
    SearchField searchField = null;
    if (xSearchField != null)
      searchField = convertToSearchField(xSearchField);
    searchCondition.setSearchFieldPlainly(searchField);
  }

  /**
   * Преобразует XML документ в поле фильтрации.
   * @param xSearchField XML документ который будет преобразован в поле фильтрации
   * @return SearchField
   */
  private SearchField convertToSearchField(Element xSearchField) {
    DomSearchFieldTransformer searchFieldTransformer =  DomSearchFieldTransformer.getInstance();
    return searchFieldTransformer.transformToSearchField(xSearchField);
  }

  private boolean getBooleanAttributeValue(Element xSearchCondition, String attributeName) {
    String value = xSearchCondition.getAttribute(attributeName);
    return Boolean.valueOf(value).booleanValue();
  }
}
