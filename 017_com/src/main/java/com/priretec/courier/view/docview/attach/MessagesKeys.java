/*
 * String constants naming the keys of the message resource bundle for this package, used as the
 * keys of Messages_ru. Where a constant name has an underscore, its value repeats the name with
 * that underscore turned into a dot. The prefix before the dot names the panel, action or dialog
 * that shows the message.
 */
package com.priretec.courier.view.docview.attach;

/**
 * Данный интерфейс содержит наименование составных частей
 * ключей ресурсного файла сообщений для пакета com.priretec.courier.view.docview.attach
 */

public interface MessagesKeys {
  /**
   * Generic captions without a prefix.
   */
  public final static String Error = "Error";
  public final static String Confirmation = "Confirmation";
  
  /**
   * In Messages_ru this text takes the attachment type as its {0} argument.
   */
  public final static String EmptyPanel_MSG = "EmptyPanel.MSG";
  
  public final static String ResultsPanel_FILE_NAME = "ResultsPanel.FILE_NAME";
  
  public final static String BinaryFilePanel_NOFILE = "BinaryFilePanel.NOFILE";
  /**
   * DefaultAttachPanel looks this key up by its literal string when the file name to save is
   * empty.
   */
  public final static String BinaryFilePanel_NOFILENAME = "BinaryFilePanel.NOFILENAME";
  public final static String BinaryFilePanel_ERR_EDIT = "BinaryFilePanel.ERR_EDIT";
  public final static String BinaryFilePanel_FILE_ALREADY_EXIST = "BinaryFilePanel.FILE_ALREADY_EXIST";
  public final static String BinaryFilePanel_FILE_NOT_EXIST = "BinaryFilePanel.FILE_NOT_EXIST";
  public final static String BinaryFilePanel_VISION = "BinaryFilePanel.VISION";
  public final static String BinaryFilePanel_FIND_FILE = "BinaryFilePanel.FIND_FILE";
  public final static String BinaryFilePanel_CONF = "BinaryFilePanel.CONF";
  
  public final static String TextPanel_COMMENT_EMPTY = "TextPanel.COMMENT_EMPTY";
  public final static String TextPanel_MSG_EMPTY = "TextPanel.MSG_EMPTY";
  public final static String TextPanel_MSG = "TextPanel.MSG";
  
  public final static String AttachPanel_COMMENT = "AttachPanel.COMMENT";
  public final static String AttachPanel_FILE = "AttachPanel.FILE";
  /**
   * Its text takes the parameter name as {0}; DefaultAttachPanel passes the enum constant name of
   * Comment or FileName.
   */
  public final static String AttachPanel_ERR_SET_PARAM_MSG = "AttachPanel.ERR_SET_PARAM_MSG";
  public final static String AttachPanel_ERROR_DES = "AttachPanel.ERROR_DES";
  public final static String AttachPanel_ERR_CREATE_ATTACH = "AttachPanel.ERR_CREATE_ATTACH";
  
  public final static String DeleteAttachAction_SINGLE_DELETE_ATTACH = "DeleteAttachAction.SINGLE_DELETE_ATTACH";
  public final static String DeleteAttachAction_MULTI_DELETE_ATTACH = "DeleteAttachAction.MULTI_DELETE_ATTACH";
  
  public final static String AttachOpenAction_OPEN = "AttachOpenAction.OPEN";
  public final static String AttachOpenAction_ATTACHVIEW = "AttachOpenAction.ATTACHVIEW";
  public final static String AttachOpenAction_ERROR_MSG = "AttachOpenAction.ERROR_MSG";
  public final static String AttachOpenAction_ERROR = "AttachOpenAction.ERROR";
  /**
   * NOMETHOD and NOMETHOD_NAME each take their own {0} argument, a type and a name respectively.
   */
  public final static String AttachOpenAction_NOMETHOD = "AttachOpenAction.NOMETHOD";
  public final static String AttachOpenAction_NOMETHOD_NAME = "AttachOpenAction.NOMETHOD_NAME";
  public final static String AttachOpenAction_ERR_MSG_FILE_EXIST = "AttachOpenAction.ERR_MSG_FILE_EXIST";
  
  public final static String AttachDlg_TYPE = "AttachDlg.TYPE";
  /**
   * Both dialog error texts put their detail on a second line through {0}.
   */
  public final static String AttachDlg_SaveError = "AttachDlg.SaveError";
  public final static String AttachDlg_EncompleteError = "AttachDlg.EncompleteError";
  
  public final static String AttachOpenAction_NOFILE = "AttachOpenAction.NOFILE";
  
  public final static String AttachPropertyDlg_TITLE = "AttachPropertyDlg.TITLE";

  
}
