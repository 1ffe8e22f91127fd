package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.view.docview.form.IDocFieldView;
import com.priretec.courier.view.docview.form.field.FieldViewDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Запрещение/разрешение доступа к компонентам формы редактирования.<br>
 */
public class EditableFieldEditProc extends AbstractEditProc implements EditableFieldEditProcInputXML {
  private static final String about = "Запрещение/разрешение доступа к компонентам формы редактирования";
  private static final int INITIAL_CAPACITY = 0;
  /**
   * Stays empty until init replaces it, so invoke does nothing on an instance that was never
   * initialised.
   */
  private List keyfields = new ArrayList(INITIAL_CAPACITY);
  // дата-заглушка для очистки поля
  private static final String DEFAULT_DATE_VAL = "12.12.1900";
  // строка заглушка для очистки поля
  private static final String EMPTY_VAL = "";


  /**
   * Чтение ключевых полей и настроек их компонентов из файла настроек.
   */
  public void init(Element xnode) {
    super.init(xnode);

    //просмотр всех ключевых полей в файле настроек
    NodeList curNodeList = xnode.getElementsByTagName(XML_KEYFIELDS);
    // getElementsByTagName matches keyfield elements at any depth below xnode, in document order,
    // and invoke applies them in that order.
    int iLength = curNodeList.getLength();
    keyfields = new ArrayList(iLength);
    for (int i = 0; i < curNodeList.getLength(); i++) {
      Element curElement = (Element) curNodeList.item(i);

      InputXMLField field = this.createField(curElement);
      initFieldMap(curElement, field);
      keyfields.add(field);
    }
  }

  /**
   * Создание ключевого поля, требующего редактирования параметров компонентов диалога редактирования.<br>
   * Считываем из файла настроек
   * @param _elem узел документа XML
   * @return ключевое поле, требующее редактирования параметров компонентов
   */
  private InputXMLField createField(Element _elem) {
    // A missing docFieldName or docFieldValue attribute gives an empty string, not null.
    String attribName = _elem.getAttribute(XML_DOC);
    String attribVal = _elem.getAttribute(XML_TEXT);
    return new InputXMLField(attribName, attribVal);
  }

  /**
   * Reads the action child of a component element. Only direct children named action count. If
   * there are several, the last one wins. If there are none, both flags stay false, so the
   * component is disabled and not cleared.
   */
  private SetupField createComp(Element _elem) {
    NodeList _nod = _elem.getChildNodes();
    SetupField setupValField = new SetupField();
    for (int j = 0; j < _nod.getLength(); j++) {
      Node elem = _nod.item(j);
      if (XML_COMPONENT_ACTION.equals(elem.getNodeName())) {
        Element el = (Element) elem;
        boolean attribVal = isEqual(el.getAttribute(XML_EDITABLE));
        boolean attribClear = isEqual(el.getAttribute(XML_CLEAR));
        setupValField = new SetupField(attribVal, attribClear);
      }
    }
    return setupValField;
  }

  /**
   * Each direct component child becomes one map entry keyed by its dcFieldName. A repeated name
   * replaces the earlier entry.
   */
  private void initFieldMap(Element _elem, InputXMLField _aField) {
    NodeList nod = _elem.getChildNodes();
    for (int j = 0; j < nod.getLength(); j++) {
      Node node = nod.item(j);
      if (XML_COMPONENT.equals(node.getNodeName())) {
        Element el = (Element) node;
        // получаемым значением ключа будет имя комоненты
        String strKey = el.getAttribute(XML_DC);
        SetupField setupField = createComp(el);
        _aField.add2Map(strKey, setupField);
      }
    }
  }

  /**
   * Возвращает тру, если строке "true" соответствует буль тру.<br>
   * @param _strVal строка из XML документа
   * @return тру, если строке "true" соответствует буль тру, нет в других случаях
   */
  private static boolean isEqual(String _strVal) {
    // Boolean(String) is true only for "true" in any letter case, so "TRUE" also counts. Null, ""
    // or "yes" give false.
    return new Boolean(_strVal).equals(Boolean.TRUE);
  }

  public EditableFieldEditProc() {
    this(about);
  }

  public EditableFieldEditProc(String s) {
    super(s);
  }

  /**
   * fieldName is not used. Every keyfield whose value matches is applied in turn, so if two
   * keyfields set the same component, the later one in the settings decides its final state.
   */
  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {

    // для каждого ключевого поля, чье значение совпало с документом, применяются установки компонентов
    for (Iterator itera = keyfields.iterator(); itera.hasNext(); ) {
      InputXMLField field = (InputXMLField) itera.next();
      String strFieldName = field.getStrFieldName();
      String strDocFVal = field.getStrFieldVal();
      boolean isExists = hasFieldThatValue(dc, strFieldName, strDocFVal);
      if (isExists) doEditableClear(field, acc);
    }
  }



  /**
   * HashMap iteration order is unspecified, so components are handled in no fixed order.
   */
  private void doEditableClear(InputXMLField _aField, IEditActionAccess _ieaa) {
    // список компонентов, подлежащий маппированию
    Map mapOfComponents = _aField.getMapOfComponents();
    if (null != mapOfComponents && 0 < mapOfComponents.size()) {
      Set set = mapOfComponents.entrySet();
      for (Iterator it = set.iterator(); it.hasNext();) {
        String strFieldName = EMPTY_VAL;
        SetupField setupField = new SetupField();
        Map.Entry entry = (Map.Entry) it.next();

        Object objKey = entry.getKey();
        if (objKey instanceof String) {
          strFieldName = (String) objKey;
        }
        Object objVal = entry.getValue();
        if (objVal instanceof SetupField) {
          setupField = (SetupField) objVal;
          // проставление статуса активности
          boolean editableStatus = setupField.isEditableStatus();
          // The enabled state is set before clearing and does not depend on the clear flag.
          _ieaa.setEnabled(strFieldName, editableStatus);
          // очистка поля компонента
          clear(_ieaa, strFieldName, setupField);
        }
      }
    }
  }

  /**
   * Очистка поля ввода компоненты, если у компоненты назначен параметр очистки.<br>
   * Определяется тип ввода компоненты, по которому выставлена заглушка значения
   * @param _ieaa интерфейс доступа к компонентам формы
   * @param strFieldName имя поля компоненты (не дока)
   * @param setupField установки компоненты, содержит установленный параметр очистики
   */
  private void clear(IEditActionAccess _ieaa, String strFieldName, SetupField setupField) {
    // блок очистки поля
    if (setupField.isNeedToClear()) {
      // The value is written into the content returned by the access interface, not into the dc
      // passed to invoke.
      DocContent _dc = _ieaa.getDocContent();
      IDocFieldView pointOfView = _ieaa.getFieldView(strFieldName);
      // Date views get DEFAULT_DATE_VAL instead of an empty string. Every other view type gets
      // EMPTY_VAL.
      if (pointOfView instanceof FieldViewDate) {
        setField(_dc, strFieldName, DEFAULT_DATE_VAL);
      } else {
        setField(_dc, strFieldName, EMPTY_VAL);
      }
    }
  }

  /**
   * Установка значения в поле дока.<br>
   * @param _dc док
   * @param strFieldName имя поля дока
   * @param strFieldVal значение поля
   */
  private void setField(DocContent _dc, String strFieldName, String strFieldVal) {
    // The component name is used directly as the document field name.
    DocField field = _dc.getField(strFieldName);
    field.setValue(strFieldVal);
  }

  /**
   * Проверка на наличие поля в доке, с указанным значением.<br>
   * Используется для проверки полей в доке, прежде чем апллировать.<br>
   * @param _dc док
   * @param _strDocFName имя поля дока, по которому осуществляется проверка
   * @param _strDocFVal значение поля на соответствие
   * @return true, если фактическоем значение поля дока со значением совпало
   */
  private static boolean hasFieldThatValue(DocContent _dc, String _strDocFName, String _strDocFVal) {
    // The comparison is exact and case-sensitive. A field that is absent or holds null never
    // matches. A configured value of "" matches a field holding an empty string.
    boolean hasFieldValue = false;
    // поля документа
    DocFieldContent fieldsCont = _dc.getFields();
    // проверка на наличие поля в поле дока
    boolean hasField = fieldsCont.have(_strDocFName);
    if (hasField) {
      DocField dField = _dc.getField(_strDocFName);
      String value = dField.getValue();
      // возвращает тру, если значения совпадают
      if (_strDocFVal.equals(value)) hasFieldValue = true;
    }
    return hasFieldValue;
  }

  public String toString() {
    return "EditableFieldEditProc{ keyfields=" + keyfields + '}';
  }


  /**
   * Поле 1-го уровня XML-документа - атрибут "ключевое поле".<br>
   * Таким образом сбора, все вложенные узлы будут в отображении на одно поле, но на стороне XML - на разные, кастомные поля.
   */
  class InputXMLField {
    /**
     * имя поля дока
     */
    private String strFieldName = EMPTY_VAL;
    /**
     * значение поля
     */
    private String strFieldVal = EMPTY_VAL;
    /**
     * список компонентов
     */
    private Map mapOfComponents = new HashMap(INITIAL_CAPACITY);

    private InputXMLField() {
    }

    public InputXMLField(String _strFieldName, String _strVal) {
      strFieldName = _strFieldName;
      strFieldVal = _strVal;
    }

    public void add2Map(String _strCompKey, SetupField _setupValField) {
      mapOfComponents.put(_strCompKey, _setupValField);
    }

    public String getStrFieldName() {
      return strFieldName;
    }

    public String getStrFieldVal() {
      return strFieldVal;
    }

    public Map getMapOfComponents() {
      return mapOfComponents;
    }

    public String toString() {
      return "\n\tField{" +
          "\nstrFieldName='" + strFieldName + '\'' +
          "\n, strFieldVal='" + strFieldVal + '\'' +
          "\n, mapOfComponents=\n\t" + mapOfComponents +
          '}';
    }
  }

  /**
   * Установки компоненты.<br>
   * Таким образом сбора, все вложенные узлы будут в отображении на одну запись, но со своими полями.
   */
  class SetupField {
    /* статус активности компоненты */
    private boolean isEditableStatus = false;
    /* флаг о необходимости очистки поля */
    private boolean isNeedToClear = false;


    /**
     * Both flags false: the component is disabled and its value is left as it is.
     */
    public SetupField() {

    }

    public SetupField(boolean editableStatus, boolean needToClear) {
      isEditableStatus = editableStatus;
      isNeedToClear = needToClear;
    }

    public boolean isEditableStatus() {
      return isEditableStatus;
    }

    public boolean isNeedToClear() {
      return isNeedToClear;
    }

    public String toString() {
      return "\nComp{" +
          "isEditableStatus=" + isEditableStatus +
          ", isNeedToClear=" + isNeedToClear +
          '}';
    }
  }
}
