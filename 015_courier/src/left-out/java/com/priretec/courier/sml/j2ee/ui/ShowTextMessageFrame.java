/*
 * Builds an abstract frame with a user/group tree and an "all users" box on the left, and a
 * history list above an outgoing text area on the right, inside two split panes. Every panel is
 * registered with the inherited state holder so its layout can be saved and restored. DoingGroups
 * keeps a map from each group to its users, filled from the registered users that SMLManager
 * returns, and SMLUtils publishes outgoing text. Listeners on the text, the tree and the check box
 * all route to enableSendButton. History changes and show or hide steps are posted to the Swing
 * event thread. Subclasses supply the Send button.
 */
package com.priretec.courier.sml.j2ee.ui;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.j2ee.jms.ToUserMessage;
import com.priretec.ui.CommonConstraints;
import com.priretec.ui.OKCancelFrame;
import com.priretec.ui.StateableSplitPane;
import com.priretec.ui.UITools;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.im.InputContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public abstract class ShowTextMessageFrame extends OKCancelFrame implements ShowTextMessageSetting {

    // --- Serial version ID ---
    private static final long serialVersionUID = 5419495246746884743L;

    // ---data---
    protected final DoingGroups doingGroups = new DoingGroups();
    /**
     * Field initializers run before the constructor body, so this box exists before init lays out
     * the panels.
     */
    private JCheckBox allUsers = createCheckBoxAllUsers();
    /**
     * Null until the subclass's createOKButton assigns it.
     */
    protected JButton sendButton;
    /**
     * Assigned by createButtonPanel during init.
     */
    private JButton saveHistoryButton;

    // -- InputMessageTextArea & outB
    protected StateableUserGroupTreeView tree;
    /**
     * Both split panes are registered with stateableHolder so their divider positions are saved
     * with the frame.
     */
    private StateableSplitPane destSplitPanel;
    private StateableSplitPane textSplitPanel;
    /**
     * Built during field initialization, so its listeners are attached before any panel exists.
     */
    protected final JTextArea outputMessageArea = createOutputMsgArea();
    // history in/out
    private final JTextAreaListModel jTextAreaListModel = createjTextAreaListModel();
    /**
     * Shows the rows of jTextAreaListModel. setHistory selects the newest row and scrolls to it.
     */
    private final JTextAreaList historyMessageArea = new JTextAreaList(jTextAreaListModel);

    /**
     * The attached listener lets contentsChanged events on the model update the Save History
     * button.
     */
    private JTextAreaListModel createjTextAreaListModel() {
        JTextAreaListModel ListModel = new JTextAreaListModel();
        ListModel.addListDataListener(new ChangeListDataListener());
        return ListModel;
    }

    // --- Constructors ---

    private ShowTextMessageFrame(String title, String helpID, HelpBroker HB) {
        // The order matters: the icon and input method come first, then init builds and registers
        // the panels, and only then can restoreState apply saved values to them.
        super(title, helpID, HB);
        // load image
        initResources();
        init();
        // restore previous state
        restoreState();
    }

    /**
     * The title comes from a static helper because it must be computed before the superclass
     * constructor runs.
     */
    public ShowTextMessageFrame(String helpID, HelpBroker HB) {
        this(getTitleMsg(), helpID, HB);

    }

    // --- Utility Methods ---

    private JCheckBox createCheckBoxAllUsers() {
        // Every state change of the box re-runs the Send check through ChangeStateListener.
        JCheckBox users = new JCheckBox();
        ChangeStateListener userChangeListener = new ChangeStateListener();
        users.addChangeListener(userChangeListener);
        return users;
    }

    /**
     * Builds the content pane.
     */
    private void init() {
        // The main split area fills the centre and the buttons sit along the bottom.
        Container cp = getContentPane();
        cp.add(createMainPanel(), BorderLayout.CENTER);
        cp.add(createButtonPanel(), BorderLayout.SOUTH);
        // Closing the window disposes it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    private JTextArea createOutputMsgArea() {
        JTextArea messageArea = new JTextArea();
        // Lines wrap at word boundaries rather than mid-word.
        messageArea.setWrapStyleWord(true);
        messageArea.setLineWrap(true);
        // /listeners
        OutputMessageAreaFocusListener outMsgAreaFocusListener = new OutputMessageAreaFocusListener();
        OutputMessageAreaListener outMsgAreaListener = new OutputMessageAreaListener();
        messageArea.addFocusListener(outMsgAreaFocusListener);
        // Each insert or removal in the document re-evaluates whether Send is enabled.
        messageArea.getDocument().addDocumentListener(outMsgAreaListener);
        // focus
        messageArea.requestFocus();
        return messageArea;
    }

    private StateableUserGroupTreeView createUserGroup() {
        StateableUserGroupTreeView treeView = new StateableUserGroupTreeView();
        // Seeds the tree with the groups map, creating the map first if it does not exist yet.
        treeView.setUserGroups(doingGroups.getNotNullGroups());
        SelectionHandler treeViewSHandler = new SelectionHandler();
        // Selection changes re-run the Send check.
        treeView.addTreeSelectionListener(treeViewSHandler);
        return treeView;
    }

    /**
     * Enabled only when initValue is true, the tree has at least one selection or "all users" is
     * checked, and the trimmed text is non-empty. For example, text of three spaces gives length 0
     * and disables Send.
     */
    protected final void enableSendButton(boolean initValue) {
        // Requires both tree and sendButton to exist. The tree is set in createLeftPanel and
        // sendButton by the subclass.
        int selectionCount = tree.getSelectionCount();
        String text = outputMessageArea.getText();
        int length = text.trim().length();
        boolean enableSendButton = initValue && ((0 != selectionCount) || allUsers.isSelected()) && (0 != length);
        sendButton.setEnabled(enableSendButton);
    }

    /**
     * Only contentsChanged events on the history model call this method.
     */
    protected void enableSaveHistoryButton() {
        boolean listEmpty = jTextAreaListModel.isEmpty();
        saveHistoryButton.setEnabled(!listEmpty);
    }

    private JComponent createMainPanel() {
        // createLeftPanel runs first and assigns tree, which the text panels and listeners depend
        // on.
        destSplitPanel = new StateableSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, createLeftPanel(),
                getTextPanels());
        // DESTINATION_PANEL_STATE_ID is the suffix ".DestinationSplitPanel" under which this
        // pane's state is stored.
        stateableHolder.registryStateable(destSplitPanel, DESTINATION_PANEL_STATE_ID);
        return destSplitPanel;
    }

    private JComponent getTextPanels() {
        // panel
        JPanel inputMessagePanel = new JPanel(new BorderLayout());
        // border
        inputMessagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                Messages.getString("ShowTextMessageFrame.history"))); //$NON-NLS-1$
        // History entries scroll inside their own pane.
        inputMessagePanel.add(new JScrollPane(historyMessageArea), BorderLayout.CENTER);

        // panel outcome
        JPanel outputMessagePanel = new JPanel(new BorderLayout());
        // border
        outputMessagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                Messages.getString("ShowTextMessageFrame.Outcome")));//$NON-NLS-1$
        outputMessagePanel.add(new JScrollPane(outputMessageArea), BorderLayout.CENTER);

        // The vertical split puts the history above the outgoing text area.
        textSplitPanel = new StateableSplitPane(JSplitPane.VERTICAL_SPLIT, true, inputMessagePanel,
                outputMessagePanel);
        stateableHolder.registryStateable(textSplitPanel, TEXT_PANEL_STATE_ID);
        return textSplitPanel;
    }

    private JPanel createLeftPanel() {
        JPanel treePanel = new JPanel(new BorderLayout());
        treePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                Messages.getString("ShowTextMessageFrame.WHOUSER"))); //$NON-NLS-1$
        // tree is assigned here, so enableSendButton must not run before this point.
        tree = createUserGroup();
        stateableHolder.registryStateable(tree, TREE_STATE_ID);
        treePanel.add(new JScrollPane(tree), BorderLayout.CENTER);
        treePanel.add(createLeftFootPanel(), BorderLayout.SOUTH);
        return treePanel;
    }

    private JPanel createLeftFootPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        // >>label
        panel.add(new JLabel(Messages.getString("ShowTextMessageFrame.AllUSER")), //$NON-NLS-1$
                CommonConstraints.labelConstraint);
        // >>field
        panel.add(allUsers, CommonConstraints.fieldConstraint);
        return panel;
    }

    /**
     * Runs later on the event thread. Clearing the text fires the document listener, and because
     * the trimmed length is now 0, Send is disabled before the entry is appended.
     */
    protected final void addOutcomeMSG2History(final JTextAreaListElement elem) {
        Runnable doRun = new Runnable() {

            @Override
            public synchronized void run() {
                outputMessageArea.setText("");
                setHistory(elem);
            }
        };
        SwingUtilities.invokeLater(doRun);

    }

    /**
     * Also shows the frame and brings it to the front, so incoming text is seen even while the
     * window is hidden.
     */
    protected final void addIncomeMSG2History(final JTextAreaListElement elem) {
        Runnable doRun = new Runnable() {

            @Override
            public synchronized void run() {
                setHistory(elem);
                setVisible(true);
                toFront();
            }
        };
        SwingUtilities.invokeLater(doRun);

    }

    /**
     * Displays the frame on the event thread.
     */
    public final void showForOutputTextMessage() {
        Runnable doRun = new Runnable() {

            @Override
            public synchronized void run() {
                setVisible(true);
                toFront();
            }
        };
        SwingUtilities.invokeLater(doRun);
    }

    /**
     * Must run on the event thread. After the third element is appended, the size is 3, so row
     * index 2 is selected and scrolled into view.
     */
    protected void setHistory(JTextAreaListElement elem) {
        // set active
        jTextAreaListModel.add(elem);
        // highlight last row
        int iLeng = jTextAreaListModel.getSize() - 1;
        historyMessageArea.setSelectedIndex(iLeng);
        // scroll
        historyMessageArea.ensureIndexIsVisible(iLeng);
    }

    /**
     * Initializes the images shown.
     */
    private void initResources() {
        ImageIcon imageIcon = UITools.loadImageIcon("com/priretec/courier/image/small/message.gif"); //$NON-NLS-1$
        setIconImage(imageIcon.getImage());
        InputContext inputContext = getInputContext();
        // Selects the input method for the default locale, captured when ShowTextMessageSetting is
        // loaded.
        inputContext.selectInputMethod(LOC_DEFAULT);

    }

    /**
     * Restores the saved frame state, or packs the frame when none is saved.
     */
    private void restoreState() {
        // Looks up "ShowTextMessage.Size". A missing or empty value means nothing has been saved,
        // so the frame packs to its preferred size; otherwise it restores all state stored under
        // "ShowTextMessage".
        Object obj = Session.getSession().getStateHolder().get(MAIN_STATE_ID + STATE_ID_SIZE);
        if ((null == obj) || ("".equals(obj))) {
            pack();
        }
        else {
            restoreState(Session.getSession().getStateHolder(), MAIN_STATE_ID);
        }
    }

    /**
     * Any edit to the outgoing document re-runs the Send check.
     */
    protected final class OutputMessageAreaListener implements DocumentListener {

        @Override
        public void insertUpdate(DocumentEvent event) {
            // initValue is true, so only the tree selection, "all users" and the text decide
            // whether Send is enabled.
            enableSendButton(true);
        }

        @Override
        public void removeUpdate(DocumentEvent event) {
            enableSendButton(true);
        }

        @Override
        public void changedUpdate(DocumentEvent event) {
            enableSendButton(true);
        }
    }

    /**
     * FocusListener for the OutputMessageArea elem.
     */
    protected final class OutputMessageAreaFocusListener implements FocusListener {

        /**
         * Gaining or losing focus re-runs the same check as editing does.
         */
        @Override
        public void focusGained(FocusEvent event) {
            enableSendButton(true);

        }

        @Override
        public void focusLost(FocusEvent event) {
            enableSendButton(true);
        }
    }

    /**
     * ChangeListener for the ALLuser Button.
     */
    protected final class ChangeStateListener implements ChangeListener {

        /**
         * Toggling "all users" can enable Send only while at least one group exists.
         */
        @Override
        public void stateChanged(final ChangeEvent e) {
            enableSendButton(!doingGroups.isEmpty());

        }
    }

    /**
     * SelectionHandler
     */
    protected final class SelectionHandler implements TreeSelectionListener {

        /**
         * A null new lead path means the selection was cleared, so Send is disabled. Otherwise the
         * selection count and the text decide.
         */
        @Override
        public void valueChanged(TreeSelectionEvent e) {
            enableSendButton(null != e.getNewLeadSelectionPath());
        }
    }

    /**
     * Holds the map from each group to its users. The constructor fills the map, so after
     * construction it is not null.
     */
    protected static final class DoingGroups {

        private Map<UserGroup, Collection<User>> groups;

        protected DoingGroups() {
            getNotNullGroups();
        }

        /**
         * True when the map is absent or holds no groups.
         */
        public boolean isEmpty() {
            return (null == groups) || groups.isEmpty();
        }

        public Map<UserGroup, Collection<User>> getGroups() {
            return groups;
        }

        /**
         * @return current groups which not provides a null data
         */
        public Map<UserGroup, Collection<User>> getNotNullGroups() {
            // Returns the existing map, or builds one on first use.
            if (null != groups) {
                return groups;
            }
            return initGroups();
        }

        /**
         * Each call replaces the map with a new one and refills it from the registered users.
         */
        Map<UserGroup, Collection<User>> initGroups() {
            // create groups
            groups = new HashMap<UserGroup, Collection<User>>(2);
            SMLUtils.initSMLGroup(groups);
            return groups;
        }

        /**
         * A user already in the list is not added again.
         */
        public void addUserToList(Collection<User> list, User user) {
            SMLUtils.addUserToList(list, user);
        }

        /**
         * The first user of a new group gets an empty list registered under that group, and the
         * same list is returned for the caller to edit.
         */
        public Collection<User> checkUserList(User user) {
            Collection<User> userList = groups.get(user.getUserGroup());
            if (userList == null) {
                userList = new ArrayList<User>();
                groups.put(user.getUserGroup(), userList);
            }

            return userList;
        }

        // remove user from list
        public void removeUserFromList(Collection<User> list, User user) {
            // When the last user leaves, the group's entry is removed so the tree no longer shows
            // an empty group.
            list.remove(user);
            if (0 == list.size()) {
                UserGroup userGroup = user.getUserGroup();
                groups.remove(userGroup);
            }
        }
    };

    protected static final class SMLUtils {

        // >>> SMLUtils
        public static void publishMsgText(String outText, Collection<User> users) {
            // Wraps the recipients and the text in a ToUserMessage and publishes it through the
            // SMLManager instance.
            ToUserMessage message = new ToUserMessage(users, outText);
            SMLManager.getInstance().publishMessage(message);
        }

        /**
         * Groups registered users by their group. For example, two users in group A and one in
         * group B give A with 2 users and B with 1. Repeated users are skipped.
         */
        public static void initSMLGroup(Map<UserGroup, Collection<User>> groups) {
            // registered users
            Collection<User> users = SMLManager.getInstance().getRegisteredUsers();
            // create groups
            for (User user : users) {
                UserGroup gr = user.getUserGroup();
                Collection<User> userList = groups.get(gr);

                if (null == userList) {
                    userList = new ArrayList<User>();
                    groups.put(gr, userList);
                }
                SMLUtils.addUserToList(userList, user);
            }
        }

        /**
         * The check uses the list's contains, so equal users count as duplicates.
         */
        public static void addUserToList(Collection<User> list, User user) {
            if (!list.contains(user)) {
                list.add(user);
            }
        }
    }

    /**
     * Returns the raw text; isUserMsgCorrect does the trimming and length checks.
     */
    protected final String get4OutMsgText() {
        return outputMessageArea.getText();
    }

    /**
     * When the box is checked, this returns every user under every group node. Otherwise it
     * returns the users of the selected group and user nodes.
     */
    protected final Collection<User> getSelectedUserList() {
        return tree.getUserList(allUsers.isSelected());
    }

    /**
     * Runs on the event thread. It hides rather than disposes the frame, so the instance and its
     * history survive, and saves the frame state under MAIN_STATE_ID.
     */
    protected final void close(int retStatus) {
        Runnable doRun = new Runnable() {

            @Override
            public synchronized void run() {
                String text = outputMessageArea.getText();
                // Clearing the text fires the document listener, which leaves Send disabled for
                // the next time the frame opens.
                if ((null != text) && (0 != text.length())) {
                    outputMessageArea.setText("");
                }
                setVisible(false);
                saveState(Session.getSession().getStateHolder(), MAIN_STATE_ID);
            }
        };
        SwingUtilities.invokeLater(doRun);
    }

    protected final JButton createCancelButton() {
        JButton button = new JButton(Messages.getString("ShowTextMessageFrame.exit"));
        button.addActionListener(new CancelButtonListener(this));
        return button;
    }

    /**
     * Implementations must assign sendButton, because enableSendButton reads that field.
     */
    protected abstract JButton createOKButton();

    // / -----Inner Classes-----
    protected final class ChangeListDataListener implements ListDataListener {

        /**
         * Only contentsChanged updates the Save History button; additions and removals are ignored
         * here.
         */
        @Override
        public void intervalAdded(ListDataEvent e) {
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            enableSaveHistoryButton();
        }
    }

    @Override
    protected final JPanel createButtonPanel() {
        // Adds Save History after the buttons the parent panel supplies.
        JPanel buttonPanel = super.createButtonPanel();
        saveHistoryButton = createSaveHistoryButton();
        buttonPanel.add(saveHistoryButton);
        return buttonPanel;
    }

    private JButton createSaveHistoryButton() {
        JButton but = new JButton(Messages.getString("ShowTextMessageFrame.SaveHistory"));
        // The listener receives the result of getDataCopy taken when the button is built. The
        // button starts disabled until enableSaveHistoryButton turns it on.
        SaveHistoryButtonListener listener = new SaveHistoryButtonListener(jTextAreaListModel.getDataCopy(),
                this);

        but.addActionListener(listener);
        but.setEnabled(false);
        return but;
    }

    /**
     * Static because it is evaluated in the this(...) call, before the instance exists. The title
     * message is formatted with the session's current user.
     */
    private static String getTitleMsg() {
        return new StringBuffer(Messages.getString("ShowTextMessageSetting.TITLE",
                Session.getSession().getCurrentUser())).toString();
    }
}
