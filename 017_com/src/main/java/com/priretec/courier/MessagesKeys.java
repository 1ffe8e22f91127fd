/*
 * Collects string constants that name messages for many parts of the program, grouped by the part
 * each group is named after. Most values are the field name with its first underscore turned into
 * a dot, so a field Group_KEY holds "Group.KEY", and the rest of the name keeps its own
 * underscores. The interface has no methods and no state. A class reaches the values either as
 * MessagesKeys.Name or, by implementing the interface, by the bare field name. Every field is a
 * constant string, so code that reads one gets the literal written into it when that code is
 * built, and changing a value means rebuilding its users too.
 */
package com.priretec.courier;

/**
 * Ключи Error, Notification, Information, Confirmation
 * некоторые можно заменить на JOptionPane.ERROR_MESSAGE,
                               JOptionPane.INFORMATION_MESSAGE,
                               JOptionPane.QUESTION_MESSAGE;
 */
public interface MessagesKeys {
  /**
   * The four general keys carry no group prefix, and each value is exactly its field name. In a
   * class that implements this interface, a bare Error used as a value means this string. Type
   * positions such as new Error() or catch (Error e) still name java.lang.Error.
   */
  public static final String Error =                        "Error";
  public static final String Notification =                 "Notification";
  public static final String Information =                  "Information";
  public static final String Confirmation =                 "Confirmation";

  /**
   * Worked case of the usual mapping: TextAttach_NAME_TXT splits at its first underscore into the
   * group TextAttach and the rest NAME_TXT, giving "TextAttach.NAME_TXT". The underscore inside
   * NAME_TXT stays as it is.
   */
  public static final String TextAttach_NAME_TXT =          "TextAttach.NAME_TXT";

  public static final String JavaMailHelper_ProcessExceptionMsg = "JavaMailHelper.ProcessExceptionMsg";

  public static final String ChooseOrgDlg_TITLE =           "ChooseOrgDlg.TITLE";

  /**
   * Values keep the case of their field names. DeleteDoc_confirmation below yields
   * "DeleteDoc.confirmation" in lowercase, which as a Java string is not equal to
   * "DeleteDoc.CONFIRMATION".
   */
  public static final String DeleteDoc_WANNA_DEL_DOC_NOREVIVAL = "DeleteDoc.WANNA_DEL_DOC_NOREVIVAL";
  public static final String DeleteDoc_confirmation =       "DeleteDoc.confirmation";
  public static final String DeleteDoc_ARE_U_WANNA_DEL_THE_DOC = "DeleteDoc.ARE_U_WANNA_DEL_THE_DOC";
  public static final String DeleteDoc_ERR_DEL =            "DeleteDoc.ERR_DEL";

  public static final String MoveDoc_ERR_MOVE_PERMISSIONS = "MoveDoc.ERR_MOVE_PERMISSIONS";
  public static final String MoveDoc_ERR_STATE_MOVE =       "MoveDoc.ERR_STATE_MOVE";

  /**
   * PrintHandler has nine keys. ASK and ASK_ONE, and ERR_MSG and ERR_MSG_ONE, come in pairs whose
   * values differ only by the _ONE suffix.
   */
  public static final String PrintHandler_ASK_ONE =         "PrintHandler.ASK_ONE";
  public static final String PrintHandler_ASK =             "PrintHandler.ASK";
  public static final String PrintHandler_DLG_TITLE =       "PrintHandler.DLG_TITLE";
  public static final String PrintHandler_ERR_MSG =         "PrintHandler.ERR_MSG";
  public static final String PrintHandler_ERR_MSG_ONE =     "PrintHandler.ERR_MSG_ONE";
  public static final String PrintHandler_ERR_FRM =         "PrintHandler.ERR_FRM";
  public static final String PrintHandler_WAIT =            "PrintHandler.WAIT";
  public static final String PrintHandler_LINKED_PRINT_MSG="PrintHandler.LINKED_PRINT_MSG";
  public static final String PrintHandler_DOC =             "PrintHandler.DOC";

  /**
   * CopyHandler keys sit in two blocks split by a blank line. Both blocks use the same
   * "CopyHandler." prefix, so the split is only layout.
   */
  public static final String CopyHandler_DLG_TITLE =        "CopyHandler.DLG_TITLE";
  public static final String CopyHandler_LOCK_TITLE =       "CopyHandler.LOCK_TITLE";
  public static final String CopyHandler_DOC_OK_MSG =       "CopyHandler.DOC_OK_MSG";

  public static final String CopyHandler_ERR_MSG =          "CopyHandler.ERR_MSG";
  public static final String CopyHandler_ASK =              "CopyHandler.ASK";

  public static final String CheckHandler_ASK =             "CheckHandler.ASK";
  public static final String CheckHandler_DOCS_OK =         "CheckHandler.DOCS_OK";
  public static final String CheckHandler_DOC_OK =          "CheckHandler.DOC_OK";
  public static final String CheckHandler_TITLE =           "CheckHandler.TITLE";
  public static final String CheckHandler_ERROR =           "CheckHandler.ERROR";
  public static final String CheckHandler_NO_CHECK =        "CheckHandler.NO_CHECK";
  /**
   * Here the value does not follow the field name. CheckHandler_Class_Not_Found holds
   * "CheckHandler.ClassNotFound", with the later underscores dropped and the words joined, so
   * search for the string itself rather than deriving it from the field name.
   */
  public static final String CheckHandler_Class_Not_Found = "CheckHandler.ClassNotFound";
  /**
   * MoveImpl follows CheckHandler with no blank line but is its own group, apart from MoveDoc
   * above. Its values all start with "MoveImpl.", so none equals a MoveDoc value.
   */
  public static final String MoveImpl_MOVE_MSG =            "MoveImpl.MOVE_MSG";
  public static final String MoveImpl_LABEL =               "MoveImpl.LABEL";
  public static final String MoveImpl_MOVE_TITLE =          "MoveImpl.MOVE_TITLE";
  public static final String MoveImpl_DEL_TITLE =           "MoveImpl.DEL_TITLE";
  public static final String MoveImpl_DEL_MSG =             "MoveImpl.DEL_MSG";

  public static final String DocPropertyDlg_ATTRIB =        "DocPropertyDlg.ATTRIB";
  public static final String DocPropertyDlg_ADDRESS =       "DocPropertyDlg.ADDRESS";
  public static final String DocPropertyDlg_NAME =          "DocPropertyDlg.NAME";
  public static final String DocPropertyDlg_OWNER =         "DocPropertyDlg.OWNER";

  public static final String DocPropertyHandler_LOCK_MSG =  "DocPropertyHandler.LOCK_MSG";
  public static final String DocPropertyHandler_DLG_TITLE = "DocPropertyHandler.DLG_TITLE";
  public static final String DocPropertyHandler_ERR_SAVE =  "DocPropertyHandler.ERR_SAVE";
  public static final String DocPropertyHandler_ERR_MSG =   "DocPropertyHandler.ERR_MSG";
  public static final String DocPropertyHandler_INFO_TITLE =   "DocPropertyHandler.INFO_TITLE";

  /**
   * Unlike the keys around it, ERR_MOVESTATE has no group prefix, so its value is the field name
   * itself with the underscore kept. It is a different string from "MoveDoc.ERR_STATE_MOVE".
   */
  public static final String ERR_MOVESTATE =                "ERR_MOVESTATE";

  public static final String SMLHandler_WARNING_MSG =       "SMLHandler.WARNING_MSG";
  public static final String HandlerUIFactory_INFO_DESC =   "HandlerUIFactory.INFO_DESC";
  public static final String HandlerUIFactory_WAIT_MSG =    "HandlerUIFactory.WAIT_MSG";
  public static final String EMail_Init =                   "EMail.Init";

  public static final String MainSMLSessionListener_sessionSaverAsk="MainSMLSessionListener.sessionSaverAsk";
  public static final String MainSMLSessionListener_sessionFailed=  "MainSMLSessionListener.sessionFailed";

  public static final String DocumentFactory_no_rights_to_delete= "DocumentFactory.no_rights_to_delete";

  /**
   * These suffixes start in lowercase, error_setValueSQL and error_setNullSQL, and keep that case
   * and their underscore in the values.
   */
  public static final String DocFieldType_error_setValueSQL =   "DocFieldType.error_setValueSQL";
  public static final String DocFieldType_error_setNullSQL =    "DocFieldType.error_setNullSQL";

  public static final String DocType_error_read_descriptor =    "DocType.error_read_descriptor";
  public static final String DocType_error_read_virtual_fields ="DocType.error_read_virtual_fields";
  public static final String DocType_error_read_doctypes =      "DocType.error_read_doctypes";

  /**
   * Repository holds fifteen keys. Ten of them form five pairs whose names differ only in ByID
   * versus ByName, for example DocTypeByIDNotFound and DocTypeByNameNotFound. The other five stand
   * alone: ContentByFieldSet, the primary and foreign key keys, and two for virtual fields.
   */
  public static final String Repository_DocTypeByIDNotFound =   "Repository.DocTypeByIDNotFound";
  public static final String Repository_DocTypeByNameNotFound = "Repository.DocTypeByNameNotFound";
  public static final String Repository_ContentByIDNotFound =   "Repository.ContentByIDNotFound";
  public static final String Repository_ContentByNameNotFound = "Repository.ContentByNameNotFound";
  public static final String Repository_ContentByFieldSetNotFound = "Repository.ContentByFieldSetNotFound";
  public static final String Repository_FieldSetByIDNotFound =  "Repository.FieldSetByIDNotFound";
  public static final String Repository_FieldSetByNameNotFound ="Repository.FieldSetByNameNotFound";
  public static final String Repository_FieldByIDNotFound =     "Repository.FieldByIDNotFound";
  public static final String Repository_FieldByNameNotFound =   "Repository.FieldByNameNotFound";
  public static final String Repository_ConstraintByIDNotFound ="Repository.ConstraintByIDNotFound";
  public static final String Repository_ConstraintByNameNotFound="Repository.ConstraintByNameNotFound";
  public static final String Repository_PrimaryKeyNotFound =    "Repository.PrimaryKeyNotFound";
  public static final String Repository_ForeignKeyNotFound =    "Repository.ForeignKeyNotFound";
  public static final String Repository_VFieldByNameNotFound =  "Repository.VFieldByNameNotFound";
  public static final String Repository_VFieldIsNotDescribed =  "Repository.VFieldIsNotDescribed";

  public static final String DocContentView_TableNotFound =     "DocContentView.TableNotFound";

  /**
   * AbstractTable has four keys: IllegalRowIndex, then three whose suffixes start with a lowercase
   * error.
   */
  public static final String AbstractTable_IllegalRowIndex =    "AbstractTable.IllegalRowIndex";
  public static final String AbstractTable_errorMountFilter =   "AbstractTable.errorMountFilter";
  public static final String AbstractTable_errorCreateFilter =  "AbstractTable.errorCreateFilter";
  public static final String AbstractTable_errorAddRow =        "AbstractTable.errorAddRow";

  /**
   * The seven IncDictionaryUpgradePanel keys pair each title with a tool tip by number, title1
   * with combo1ToolTip and title2 with combo2ToolTip, beside a border title and two single names.
   */
  public static final String IncDictionaryUpgradePanel_borderTitle  = "IncDictionaryUpgradePanel.borderTitle";
  public static final String IncDictionaryUpgradePanel_title1    = "IncDictionaryUpgradePanel.title1";
  public static final String IncDictionaryUpgradePanel_combo1ToolTip= "IncDictionaryUpgradePanel.combo1ToolTip";
  public static final String IncDictionaryUpgradePanel_title2    = "IncDictionaryUpgradePanel.title2";
  public static final String IncDictionaryUpgradePanel_combo2ToolTip= "IncDictionaryUpgradePanel.combo2ToolTip";
  public static final String IncDictionaryUpgradePanel_correspondentSystemName= "IncDictionaryUpgradePanel.correspondentSystemName";
  public static final String IncDictionaryUpgradePanel_referenceBook = "IncDictionaryUpgradePanel.referenceBook";

//BEGIN MainFrame
  public static final String MainFrame_AppLoadError = "MainFrame.AppLoadError";
  /**
   * MainFrame keys form two sets: load errors from AppLoadError through FolderTreeError, and,
   * after the blank line, exit and close errors. The status tool tip stands alone.
   */
  public static final String MainFrame_SignListError =          "MainFrame.SignListError";
  public static final String MainFrame_DocTypeListError =       "MainFrame.DocTypeListError";
  public static final String MainFrame_FolderTreeError =        "MainFrame.FolderTreeError";

  public static final String MainFrame_AppExitError =           "MainFrame.AppExitError";
  public static final String MainFrame_DBCloseError =           "MainFrame.DBCloseError";
  public static final String MainFrame_SMLCloseError =          "MainFrame.SMLCloseError";

  public static final String MainFrame_CURRENT_STATUS_TOOLTIP ="MainFrame.CURRENT_STATUS_TOOLTIP";
//END MainFrame

//BEGIN ResultPanel
  public static final String ResultPanel_StartSearchMessage =   "ResultPanel.StartSearchMessage";
  public static final String ResultPanel_StartSearchTitle =     "ResultPanel.StartSearchTitle";
  public static final String ResultPanel_EmptySearchResultMessage = "ResultPanel.EmptySearchResultMessage";
  public static final String ResultPanel_SearchResultTitle =    "ResultPanel.SearchResultTitle";
  /**
   * This value has two dots, "ResultPanel.ProgressLine.Tooltip", because both underscores in the
   * field name became dots, not only the first.
   */
  public static final String ResultPanel_ProgressLine_Tooltip = "ResultPanel.ProgressLine.Tooltip";
  public static final String ResultPanel_Search =               "ResultPanel.Search";
//END ResultPanel

  public static final String ProgressInfo_Loaded =              "ProgressInfo.Loaded";


//BEGIN DefaultImportAction
  public static final String DefaultImportAction_ActionTitle =  "DefaultImportAction.ActionTitle";
  /**
   * The eight DefaultImportAction keys cover the action's title and tool tip, the file chooser,
   * the progress display and the done message. They share one prefix, so renaming the group means
   * changing all eight values.
   */
  public static final String DefaultImportAction_ActionTooltip ="DefaultImportAction.ActionTooltip";
  public static final String DefaultImportAction_DoneMessage =  "DefaultImportAction.DoneMessage";
  public static final String DefaultImportAction_FileChooserMessage= "DefaultImportAction.FileChooserMessage";
  public static final String DefaultImportAction_FileChooserTitle= "DefaultImportAction.FileChooserTitle";
  public static final String DefaultImportAction_ProgressMessage= "DefaultImportAction.ProgressMessage";
  public static final String DefaultImportAction_ProgressResult= "DefaultImportAction.ProgressResult";
  public static final String DefaultImportAction_ProgressTitle= "DefaultImportAction.ProgressTitle";
//END DefaultImportAction

  public static final String AdvancedUniqueFileName_FileFilterNotSpecified= "AdvancedUniqueFileName.FileChooserMessage";

  public static final String DialogCallbackHandler_unsupportedMessageType= "DialogCallbackHandler.unsupportedMessageType";
  public static final String DialogCallbackHandler_unrecognizedCallback= "DialogCallbackHandler.unrecognizedCallback";

  /**
   * CryptoValidate keys include two triples, SengKeyBeLocked and CryptoKeyBeLocked. Each has
   * _start, _stop and _line ends that stay in the value after the dot, for example
   * "CryptoValidate.SengKeyBeLocked_start". The deeper indentation of these lines has no effect.
   */
  public static final String CryptoValidate_NoBegining =        "CryptoValidate.NoBegining";
    public static final String CryptoValidate_BeFinished =      "CryptoValidate.BeFinished";
    public static final String CryptoValidate_IsLocked =        "CryptoValidate.IsLocked";
    public static final String CryptoValidate_SengKeyBeLocked_start="CryptoValidate.SengKeyBeLocked_start";
    public static final String CryptoValidate_SengKeyBeLocked_stop= "CryptoValidate.SengKeyBeLocked_stop";
    public static final String CryptoValidate_SengKeyBeLocked_line= "CryptoValidate.SengKeyBeLocked_line";
    public static final String CryptoValidate_CryptoKeyBeLocked_start="CryptoValidate.CryptoKeyBeLocked_start";
    public static final String CryptoValidate_CryptoKeyBeLocked_stop= "CryptoValidate.CryptoKeyBeLocked_stop";
    public static final String CryptoValidate_CryptoKeyBeLocked_line= "CryptoValidate.CryptoKeyBeLocked_line";
    public static final String CryptoValidate_NoUsed =          "CryptoValidate.NoUsed";

      /**
       * The last key follows the usual mapping to "StorageView.MaxDocBatchError". Its extra
       * indentation changes nothing, and it is as public, static and final as every other field
       * here.
       */
      public static final String StorageView_MaxDocBatchError= "StorageView.MaxDocBatchError";

}
