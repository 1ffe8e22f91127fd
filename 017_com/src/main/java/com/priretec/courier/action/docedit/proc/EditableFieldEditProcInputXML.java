package com.priretec.courier.action.docedit.proc;

/**
 * Константы
 *
 */
public interface EditableFieldEditProcInputXML {
  /** Атрибут "Необходимость очистки поля"*/
  String XML_CLEAR = "isNeedToClearFileds";

  /** Узел ключевой поле XML*/
  String XML_KEYFIELDS = "keyfield";
  /** Атрибут "Имя поля дока"*/
  String XML_DOC = "docFieldName";
  /** Атрибут "Имя поля компоненты"*/
  String XML_DC = "dcFieldName";
  /** Атрибут "Значение поля дока"*/
  String XML_TEXT = "docFieldValue";
  /** Узел компоненты*/
  String XML_COMPONENT = "component";
  /** Узел действие компонента*/
  String XML_COMPONENT_ACTION = "action";
  /** Атрибут "Статус редактирования (вкл/выкл) компоненты"*/
  String XML_EDITABLE = "editableStatus";
}
