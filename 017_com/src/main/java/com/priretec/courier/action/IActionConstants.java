package com.priretec.courier.action;

/**
 * Константы для работы с действиями пользователя.
 */
public interface IActionConstants {
  // список действий копирования
  public static final String COPY_ACTIONLIST = "CopyActionList";
  // список действий для списка подписей
  public static final String SIGNS_LIST_ACTION_LIST = "SignListViewActionList";
  // отнятие электронной подписи
  public static final String SIGNS_LIST_DEL_SIGN_ACTION = "SignListDelSignAction";
  // проверка электронной подписи
  public static final String CHECK_SIGN_ACTION = "CheckSignAction";
  // просмотр связанного документа
  public static final String VIEW_LINK_ACTION = "ViewLinkAction";
  // обновить список связанных документов
  public static final String REFRESH_LINKS_ACTION = "RefreshLinksAction";
  // удаление связанного документа
  public static final String DELETE_LINK_ACTION = "DeleteLinkAction";
  // создание нового документа
  public static final String NEW_ACTION = "NewAction";
  // открытие выбранного документа
  public static final String OPEN_ACTION = "OpenAction";
  //  копирование документа
  public static final String COPY_ACTION = "MultiCopyAction";
  //  добавление электронной подписи
  public static final String ADD_SIGN_ACTION = "AddSignAction";
  // удаление электронной подписи действие
  public static final String DEL_SIGN_ACTION = "DelSignAction";
  // удаление всех электронных подписей
  public static final String DEL_ALL_SIGN_ACTION = "DelAllSignAction";
  // перемещение документа
  public static final String MOVE_ACTION = "MoveAction";
  // выбор способа маршрутизации
  public static final String RULE_ACTION = "RuleAction";
  // удаление документа
  public static final String DELETE_ACTION = "DeleteAction";
  // создание и запуск шага маршрута
  public static final String STEP_ACTION = "StepAction";
  // Импорт документа
  public static final String IMPORT_ACTION = "ImportAction";
  // экспорт документа
  public static final String EXPORT_ACTION = "ExportAction";  
  // администрирование
  public static final String ADMIN_ACTION = "AdminAction";
  // справочники для работы с документами
  public static final String DICTIONARY_ACTION = "DictAction";
  // сопоставление справочника
  public static final String REL_DICTIONARY_ACTION = "RelDictAction";
  // настройка при копировании
  public static final String SETUP_ON_COPY_ACTION = "SetupOnCopyAction";
  // настройка при создании документа
  public static final String SETUP_ON_CREATE_ACTION = "SetupOnCreateAction";
  // настройка проверок
  public static final String SETUP_CHECKS_ACTION = "SetupChecksAction";
  // генерация отчета
  public static final String REPORT_ACTION = "ReportAction";
  // справка
  public static final String HELP_ACTION = "HelpAction";
  // печать
  public static final String PRINT_ACTION = "PrintAction";
  // вырезание выделенных документов
  public static final String EDIT_CUT_ACTION = "EditCutAction";
  // скопировать выделенные документы
  public static final String EDIT_COPY_ACTION = "EditCopyAction";
  // вставить документы
  public static final String EDIT_PASTE_ACTION = "EditPasteAction";

  // название иконки прикреплений
  public static final String ATTACH_ICON_NAME = "clip.gif";
  // название иконки связанных документов
  public static final String LINK_ICON_NAME = "linkDoc.gif";
  // название иконки подписей
  public static final String SIGN_ICON_NAME = "sign.gif";
  // название иконки свойств
  public static final String PROPERTY_ICON_NAME = "property.gif";
  // название иконки папки к отправке
  public static final String TOSEND_FOLDER_ICON_NAME = "folder/tosend.gif";
  
} // IActionConstants
