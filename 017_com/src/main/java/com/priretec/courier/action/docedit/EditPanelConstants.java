/*
 * Holds the string keys for the edit panel: the names of its actions, its print action list and
 * menus, the menu bar and tool bar, the attribute-tabs option and the modified property.
 */
package com.priretec.courier.action.docedit;

/**
 * Constants for the EditPanel
 *
 */
public interface EditPanelConstants {
  public static final String NEW_ACTION = "EditFrameNewAction";
  public static final String COPY_ACTION = "EditFrameCopyAction";
  public static final String SAVE_ACTION = "EditFrameSaveAction";
  public static final String EXIT_ACTION = "EditFrameExitAction";
  public static final String PRINT_ACTION = "EditFramePrintAction";
  public static final String ADD_SIGN_ACTION = "EditFrameAddSignAction";
  public static final String SETUP_CHECKS_ACTION = "EditFrameChecksAction";
  public static final String CHECKS_ACTION = "EditFrameCheckAction";
  public static final String CHECK_FRM_SIGN_ACTION = "EditFrameCheckSignAction";

  public static final String PRINT_ACTIONLIST = "EditFramePrintActionList";

  public static final String EDIT_MENU = "EditFrameEditMenu";
  /**
   * DocEditDlg passes these menu bar and tool bar names to EditPanel.createPanel when it builds
   * its panel.
   */
  public static final String EDIT_FRAME_TOOL_BAR = "EditFrameToolBar";
  public static final String EDIT_FRAME_MENU_BAR = "EditFrameMenu";

  public static final String SHOW_ATTRIBUTE_TABS = "ShowAttributeTabs";

  public static final String NEXT_DOC_ACTION = "EditFrameNextDocAction";
  public static final String PREV_DOC_ACTION = "EditFramePrevDocAction";

  public static final String PROPERTY_MODIFIED = "modified";
}
