/*
 * Implements the single message window that sends typed text to chosen users and shows incoming
 * text. The reply button validates the outgoing text, gathers recipients from the tree or the "all
 * users" box, publishes the text and then appends it to the history. onMessage receives objects
 * and dispatches on their type: personal texts go to the history, while connect and disconnect
 * notices edit the inherited doingGroups map and rebuild the tree. Tree state is saved before each
 * rebuild and restored afterwards.
 */
package com.priretec.courier.sml.j2ee.ui;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.User;
import com.priretec.courier.sml.j2ee.jms.ToUserMessage;
import com.priretec.courier.sml.j2ee.jms.UserConnectionMessage;
import com.priretec.ui.MsgBox;
import com.priretec.ui.help.HelpManager;
import com.priretec.util.Msg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JOptionPane;

public final class ShowTextMessage extends ShowTextMessageFrame {

    // --- Serial version ID ---
    private static final long serialVersionUID = 7138120767255502143L;

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static ShowTextMessage instance = null;

    /**
     * The first call builds the frame with its help ID and the broker for "HelpSet". Later calls
     * return the same object and ignore those values.
     */
    public static ShowTextMessage getInstance() {
        if (instance == null) {
            instance = new ShowTextMessage("com.priretec.courier.sml.ShowTextMessage.1", //$NON-NLS-1$
                    HelpManager.getHelpBroker("HelpSet"));
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance. The superclass constructor builds the
     * whole window and restores the saved state.
     */
    private ShowTextMessage(String helpID, HelpBroker HB) {
        super(helpID, HB);
    }

    @Override
    protected JButton createOKButton() {
        // Stores the button in the inherited sendButton field, which enableSendButton toggles. It
        // starts disabled until there is text and at least one recipient.
        sendButton = new JButton(Messages.getString("ShowTextMessage.Action")); //$NON-NLS-1$
        ReplyButtonListener replyListener = new ReplyButtonListener();
        sendButton.addActionListener(replyListener);
        sendButton.setEnabled(false);
        return sendButton;
    }

    // /
    // / ----- Inner Classes -----
    // /

    /**
     * Listener for the [REPLY] button.
     */
    protected final class ReplyButtonListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent evt) {
            try {
                // Steps run as validate, collect recipients, build the history entry, publish,
                // then record. If publishing throws, nothing reaches the history and an error box
                // appears instead.
                String outText = ShowTextMessage.this.get4OutMsgText();
                if (ShowTextMessage.this.isUserMsgCorrect(outText)) {
                    Collection<User> users = ShowTextMessage.this.getSelectedUserList();
                    JTextAreaListElement elem = JTextAreaListElement.createOutcomeElement(outText, users);
                    // publishMsgText
                    ShowTextMessageFrame.SMLUtils.publishMsgText(outText, users);
                    ShowTextMessage.this.addOutcomeMSG2History(elem);
                }
            }
            catch (Exception ex) {
                MsgBox.showErrorMessage(ShowTextMessage.this, Messages.getString("ShowTextMessage.ERR"), ex); //$NON-NLS-1$
            }
        }
    }

    /**
     * Shows an error dialog and returns false when the text is blank after trimming, or when its
     * untrimmed length exceeds MAX_TEXT_LENGTH. For example, 2500 characters pass and 2501 fail.
     * Trailing spaces count toward the limit.
     */
    protected boolean isUserMsgCorrect(String outText) {
        // // check text
        boolean result = true;
        if ((0 == outText.trim().length())) {
            JOptionPane.showMessageDialog(this, Messages.getString("ShowTextMessage.ERR_EMPTY"), //$NON-NLS-1$
                    Messages.getString("ShowTextMessage.ERR_TITLE"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            result = false;
        }
        else if ((MAX_TEXT_LENGTH < outText.length())) {
            JOptionPane.showMessageDialog(this, Messages.getString("ShowTextMessage.ERR_2500"), //$NON-NLS-1$
                    Messages.getString("ShowTextMessage.ERR_TITLE"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            result = false;
        }
        return result;
    }

    /**
     * Finds the sender by ID and fetches or creates the list for their group. Type 0 adds the
     * sender and type 1 removes them. Any other type changes no list, though checkUserList may
     * already have stored an empty list for a new group.
     */
    private void processUserConnectionMessage(UserConnectionMessage msg) {
        try {
            int senderId = msg.getSenderId();
            User user = Session.getCoreManager().getUserManager().getUser(senderId);
            Collection<User> list = doingGroups.checkUserList(user);
            switch (msg.getType()) {
            case 0: // connected
                doingGroups.addUserToList(list, user);
                break;
            case 1: // disconnected
                doingGroups.removeUserFromList(list, user);
                break;
            default:
                // nothing do
                break;
            }

        }
        catch (Exception ex) {
            // nothing do
            Msg.logStackTrace(ex);
            // Failures are only logged, so a bad notice leaves the groups as they were and no
            // dialog appears.
            Msg.message(2, ex.toString());
        }
    }

    /**
     * Text addressed to someone other than the session's current user is dropped. Otherwise the
     * history append and raising the frame run later on the event thread.
     */
    private void processToUserMessage(ToUserMessage msg) {
        if (msg.isMessageForUser(Session.getSession().getCurrentUser())) {
            String msgText = msg.getMessageText();
            String senderName = msg.getSenderName();
            JTextAreaListElement elem = JTextAreaListElement.createIncomeElement(msgText, senderName);
            addIncomeMSG2History(elem);
        }

    }

    /**
     * Objects of any other type are ignored apart from the debug log lines.
     */
    public void onMessage(Object msgObj) {
        if (Msg.isDebugLevel()) {
            Msg.message(4, ">>> [start] ShowTextMessage.onMessage "); //$NON-NLS-1$
        }

        if (msgObj instanceof ToUserMessage) {
            processToUserMessage((ToUserMessage) msgObj);
        }
        else if (msgObj instanceof UserConnectionMessage) {
            // SAVE before STATE
            tree.saveState(Session.getSession().getStateHolder(), "ShowTextMessage.UserGroupTree");
            // Ensures the groups map exists, because checkUserList reads it without a null check.
            doingGroups.getNotNullGroups();
            processUserConnectionMessage((UserConnectionMessage) msgObj);
            // After the first call, setUserGroups refills the existing model instead of creating a
            // new one.
            tree.setUserGroups(doingGroups.getGroups());
            // restore only after Repacking
            tree.restoreState(Session.getSession().getStateHolder(), "ShowTextMessage.UserGroupTree");

            // Send stays disabled once no group is left, for example after the last connected user
            // disconnects and their group entry is removed.
            enableSendButton(!doingGroups.isEmpty());
        }

        if (Msg.isDebugLevel()) {
            Msg.message(4, ">>> ShowTextMessage.onMessage [end]"); //$NON-NLS-1$
        }
    }
}
