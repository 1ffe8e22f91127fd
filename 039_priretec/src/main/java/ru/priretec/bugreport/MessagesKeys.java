/*
 * Key strings passed to Messages.getString to fetch localized dialog texts; the values use dots
 * where the constant names use underscores.
 */
package ru.priretec.bugreport;

public interface MessagesKeys
{
    /**
     * Interface fields are implicitly public, static and final. Error supplies the title in
     * EMailSendPropertyDlg.showErrorMessage.
     */
    static final String Error = "Error";
    static final String Notification = "Notification";
    static final String Information = "Information";
    static final String Confirmation = "Confirmation";
    
    static final String EMailSendPropertyDlg_TITLE = "EMailSendPropertyDlg.TITLE";
    static final String EMailSendPropertyDlg_NO_ADDRESS = "EMailSendPropertyDlg.NO.ADDRESS";
    static final String EMailSendPropertyDlg_NO_ADDRESS_NAME = "EMailSendPropertyDlg.NO.ADDRESS.NAME";
    static final String EMailSendPropertyDlg_WRONG_FORMAT_ADDRESS = "EMailSendPropertyDlg.WRONG.FORMAT.ADDRESS";
    static final String EMailSendPropertyDlg_MsgBoxTitle = "EMailSendPropertyDlg.MsgBoxTitle";
}
