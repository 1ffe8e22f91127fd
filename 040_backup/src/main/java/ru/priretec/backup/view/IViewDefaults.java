/*
 * Shared icon resource path and key names for action tool tips, action icons, dialog titles and
 * dialog descriptions.
 */
package ru.priretec.backup.view;

public interface IViewDefaults {
    public final static String ICON_DIR = "ru/priretec/backup/image/";

    public final static String ACTION_TOOL_TIP = "actionToolTip";
    public final static String ACTION_ICON = "actionIcon";

    public final static String DIALOG_TITLE = "dialogTitle";
    public final static String DIALOG_INFO_DESC = "dialogInfo";
}
