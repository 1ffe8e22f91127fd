/*
 * Holds string constants for the doc-edit actions and views, grouped by the class-like prefix
 * before the underscore. Each value is the constant's own name with only its first underscore
 * turned into a dot, so a constant with no underscore has a value identical to its name. Interface
 * fields are implicitly public, static and final, so the extra modifiers change nothing.
 */
package com.priretec.courier.action.docedit;


public interface MessagesKeys {
    
    /**
     * These two have no prefix, so their values equal their names exactly.
     */
    public static final String Error = "Error";
    public static final String Notification = "Notification";
    
    /**
     * Keys for save, read-only, content and confirmation messages, all prefixed "EditPanel.".
     */
    public static final String EditPanel_errorSaveDocTrace = "EditPanel.errorSaveDocTrace";
    public static final String EditPanel_isDocReadOnly = "EditPanel.isDocReadOnly";
    public static final String EditPanel_docReadOnly = "EditPanel.docReadOnly";
    public static final String EditPanel_errorSaveDocument = "EditPanel.errorSaveDocument";
    public static final String EditPanel_errorSetContent = "EditPanel.errorSetContent";
    public static final String EditPanel_saveChanges = "EditPanel.saveChanges";
    public static final String EditPanel_confirmation = "EditPanel.confirmation";
    public static final String EditPanel_notification = "EditPanel.notification";
    
    public static final String UndoableEditHelper_undo = "UndoableEditHelper.undo";
    public static final String UndoableEditHelper_redo = "UndoableEditHelper.redo";
    
    /**
     * One key per document view tab, named after the tab it labels.
     */
    public static final String DocView_documentTab = "DocView.documentTab";
    public static final String DocView_attachTab = "DocView.attachTab";
    public static final String DocView_linkTab = "DocView.linkTab";
    public static final String DocView_signTab = "DocView.signTab";
    public static final String DocView_attributesTab = "DocView.attributesTab";
    public static final String DocView_correspondentsTab = "DocView.correspondentsTab";
    
    public static final String AttachPropertyAction_Title = "AttachPropertyAction.Title";
    public static final String AttachPropertyAction_Tooltip = "AttachPropertyAction.Tooltip";
    public static final String AttachPropertyAction_PropertyError = "AttachPropertyAction.PropertyError";
    
    /**
     * Only the first underscore maps to a dot, so ERR_CREATE_ATTACH keeps its inner underscores in
     * the value.
     */
    public static final String AddAttachAction_ERR_CREATE_ATTACH = "AddAttachAction.ERR_CREATE_ATTACH";
    public static final String AddAttachAction_AppendError = "AddAttachAction.AppendError";
    public static final String AddAttachAction_ExistError = "AddAttachAction.ExistError";
    public static final String AddAttachAction_Title = "AddAttachAction.Title";
    public static final String AddAttachAction_Tooltip = "AddAttachAction.Tooltip";
    
    public static final String AddAttachDlg_TITLE = "AddAttachDlg.TITLE";
    
    /**
     * When adding a key, keep the same name-to-value pattern: renaming a constant leaves its value
     * unchanged, but editing a value changes the string every user of the constant gets.
     */
    public static final String AttachDlg_TYPE = "AttachDlg.TYPE";
}
