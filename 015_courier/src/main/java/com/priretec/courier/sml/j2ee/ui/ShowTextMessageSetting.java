/*
 * Declares constants shared by the message window classes. The string suffixes are appended to
 * MAIN_STATE_ID to form the keys under which the frame, tree and split panes store their state.
 * MAX_TEXT_LENGTH limits outgoing text. LOC_DEFAULT selects the input method. The remaining
 * strings repeat, as named constants, the resource keys passed to Messages.getString.
 */
package com.priretec.courier.sml.j2ee.ui;

import java.util.Locale;

public interface ShowTextMessageSetting {
    // --- Constants ---
    /**
     * STATE ID constants:
     */
    public final static String STATE_ID_SIZE = ".Size";

    /**
     * Prefix for the state keys. Combined with the suffixes it gives, for example,
     * "ShowTextMessage.Size" and "ShowTextMessage.UserGroupTree".
     */
    public final static String MAIN_STATE_ID = "ShowTextMessage";

    public final static String TREE_STATE_ID = ".UserGroupTree";

    public final static String TEXT_PANEL_STATE_ID = ".TextSplitPanel";

    public final static String DESTINATION_PANEL_STATE_ID = ".DestinationSplitPanel";

    /**
     * Applied to the untrimmed outgoing text before publishing: 2500 characters are accepted and
     * 2501 are rejected.
     */
    public final static int MAX_TEXT_LENGTH = 2500;

    /** default locale */
    public static final Locale LOC_DEFAULT = Locale.getDefault();

    /**
     * Each value equals a literal key used with Messages.getString, here "ShowTextMessage.Action",
     * the Send button label.
     */
    public final static String ShowTextMessage_Action = "ShowTextMessage.Action";//$NON-NLS-1$

    public final static String ShowTextMessageSetting_TITLE = "ShowTextMessageSetting.TITLE";//$NON-NLS-1$

    public final static String ShowTextMessageFrame_Outcome = "ShowTextMessageFrame.Outcome";//$NON-NLS-1$

    public final static String ShowTextMessageFrame_history = "ShowTextMessageFrame.history";//$NON-NLS-1$

    public final static String ShowTextMessageFrame_exit = "ShowTextMessageFrame.exit";//$NON-NLS-1$

    public final static String ShowTextMessageFrame_AllUSER = "ShowTextMessageFrame.AllUSER";

    public final static String ShowTextMessageFrame_WHOUSER = "ShowTextMessageFrame.WHOUSER";//$NON-NLS-1$

    public final static String ShowTextMessageFrame_SaveHistory = "ShowTextMessageFrame.SaveHistory";//$NON-NLS-1$

    public final static String ShowTextMessage_ERR_EMPTY = "ShowTextMessage.ERR_EMPTY"; //$NON-NLS-1$

    public final static String ShowTextMessage_ERR_TITLE = "ShowTextMessage.ERR_TITLE"; //$NON-NLS-1$

    public final static String ShowTextMessage_ERR_2500 = "ShowTextMessage.ERR_2500"; //$NON-NLS-1$

    public final static String ShowTextMessage_ERR = "ShowTextMessage.ERR"; //$NON-NLS-1$

    public final static String JTextAreaListElement_OutcomeTitle = "JTextAreaListElement.OutcomeTitle"; //$NON-NLS-1$

    public final static String JTextAreaListElement_Income = "JTextAreaListElement.Income"; //$NON-NLS-1$

    public final static String HistorySaver_err = "HistorySaver.err";

    public final static String DoHistorySaver_Operation = "DoHistorySaver.Operation";

    public final static String DoHistorySaver_SAVEHistory = "DoHistorySaver.SAVEHistory";

    public final static String SaveHistoryButtonListener_ASKMSG = "SaveHistoryButtonListener.ASKMSG";
    public final static String SaveHistoryButtonListener_SAVE = "SaveHistoryButtonListener.SAVE";

    public final static String SaveHistoryButtonListener_TITLE = "SaveHistoryButtonListener.TITLE";

    public final static String SaveHistoryButtonListener_msg = "SaveHistoryButtonListener.msg";

    public final static String SaveHistoryButtonListener_extName = "SaveHistoryButtonListener.extName";
}
