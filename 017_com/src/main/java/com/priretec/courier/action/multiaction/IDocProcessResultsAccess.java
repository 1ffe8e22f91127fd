/*
 * Declares the string keys for the document-processing tool bar, menu bar, single- and
 * multi-document action lists and individual actions, plus a method that shows the message.
 */
package com.priretec.courier.action.multiaction;

public interface IDocProcessResultsAccess{
  /**
   * Matching is by string value, so renaming a constant's text breaks every lookup that uses the
   * old key.
   */
  public static final String TOOL_BAR_NAME          = "DocProcessToolBar";
  public static final String MENU_BAR_NAME          = "DocProcessMenuBar";
  public static final String CURR_DOC_ALIST         = "DocProcessCurrDocActionList";
  public static final String MULTI_DOC_ALIST        = "DocProcessMultiDocActionList";
	public static final String OPEN_ACTION            = "DocProcessOpenAction";
	public static final String ADD_SIGN_ACTION        = "DocProcessAddSignAction";
	public static final String MOVE_ACTION            = "DocProcessMoveAction";
	public static final String PRINT_ACTION           = "DocProcessPrintAction";
	public static final String SHOW_MESSAGE_ACTION    = "DocProcessShowMessageAction";
	
  public void showMessage();    // показать сообщение, а если нет документов, то их получить
}
