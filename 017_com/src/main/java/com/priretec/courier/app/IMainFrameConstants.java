/*
 * Names of the main window's menus, toolbars, menu items and action lists, used as lookup keys;
 * the two group comments mark the service tool and main form entries and the SML lock list.
 */
package com.priretec.courier.app;

public interface IMainFrameConstants
{
  String MENU_BAR_NAME = "AppMenu";
  String TOOL_BAR_NAME = "MainToolBar";
  String LAF_MENU = "LaFMenu";
  String SETUP_MENU = "SetupMenu";
  String GROUPING_MENU = "GroupingMenu";
  String REPORT_MENU = "ReportMenu";
  String EDIT_FRAME_MENU = "EditFrameMenu";
  String EDIT_FRAME_TOOL_BAR = "EditFrameToolBar";
  String BUTTON_LABEL_MENUITEM = "ButtonLabel";
  String LARGE_ICON_MENUITEM = "LargeIcon";
  String TOOLTIP_MENUITEM = "ToolTip";
  String SHOW_DOCCOUNT_MENUITEM = "ShowDocCount";
  String SEND_MESSAGE_ACTION = "SendMessageAction";
  String STOP_GATHERING_ACTION = "StopGatheringAction";
  String RELOAD_DOC_LIST_ACTION = "ReloadDocListAction";
  String SELECT_ALL_ACTION = "SelectAllAction";
  String ONLY_SINGLE_DOC_ACTION_LIST = "OnlySingleDocActionList";
  String POP_UP_MENU_ACTION_LIST = "PopUpMenuActionList";
  String MULTI_DOC_ACTION_LIST = "MultiDocActionList";
  String PRINT_ACTIONLIST = "PrintActionList";
  // Сервисные утилиты
  String SERVICE_TOOL = "ToolsAction";
  String USER_MENU_ACTION = "UserMenuAction";

  // Идентификатор главной формы
  String MAIN_FRAME_ID = "MainFrame";

  // Действия в состоянии блокировки документов в SML
  String SMLLOCK_ACTIONLIST = "SMLLockedActionList";
}
