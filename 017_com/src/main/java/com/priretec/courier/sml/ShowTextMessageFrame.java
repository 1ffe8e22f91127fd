/*
 * Builds the message window. The left side holds a user-group tree with an all-users box; the
 * right side is a vertical split with the message history above the outgoing text. Below sit the
 * dialog buttons plus a Save History button. Listeners on the text, its focus, the tree selection
 * and the all-users box all recompute the send button through enableSendButton. DoingGroups holds
 * the map from user group to connected users that feeds the tree, seeded from the registered users
 * by SMLUtils. Window, tree and split-pane layout are stored in a shared Properties set that
 * setStateHolder must supply before the first instance is built.
 */
package com.priretec.courier.sml;

import com.priretec.courier.Messages;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.sml.jms.ToUserMessage;
import com.priretec.ui.CommonConstraints;
import com.priretec.ui.OKCancelFrame;
import com.priretec.ui.StateableSplitPane;
import com.priretec.ui.UITools;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.im.InputContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public abstract class ShowTextMessageFrame extends  OKCancelFrame implements ShowTextMessageSetting {

  
  /**
   * Declared before WIN_TITLE because static fields initialize in order. getTitleMsg reads this
   * field, and swapping the two would put null into the title.
   */
  protected final static User CURRENT_USER  = User.getCurrentUser();
  private final static String WIN_TITLE  = getTitleMsg(); 
  /**
   * Must be set through setStateHolder before construction, since the constructor's restoreState
   * reads it directly.
   */
  protected static Properties  stateHolder;
  
  /**
   * Declared before tree because createUserGroup reads it during field initialization. Both run
   * after the superclass constructor and before the constructor body.
   */
  protected final DoingGroups  doingGroups   = new DoingGroups();
  
  private JCheckBox  allUsers    = createCheckBoxAllUsers();
  protected JButton sendButton;
  private JButton saveHistoryButton;
  
  protected final StateableUserGroupTreeView   tree  = createUserGroup();

  private StateableSplitPane   destSplitPanel;
  private StateableSplitPane   textSplitPanel;
  
  private final JTextArea         outputMessageArea = createOutputMsgArea();
  private final JTextAreaListModel   jTextAreaListModel = createjTextAreaListModel();
  /**
   * Must be declared after jTextAreaListModel, which is passed in here and would still be null if
   * declared later.
   */
  private final JTextAreaList     historyMessageArea = new JTextAreaList( jTextAreaListModel);

  
  private JTextAreaListModel createjTextAreaListModel() {
    final JTextAreaListModel model  = new JTextAreaListModel();
    // Keeps the save-history button's enabled state in step with the history list.
    model.addListDataListener( new ChangeListDataListener());
    return model;
  }

  private ShowTextMessageFrame( final String title) {
    
    super( title);
    
    // Field initializers have already run by this point, so init can place the tree, text areas
    // and check box built above.
    initResources();
    init();
    // Runs last because it sizes or restores a fully built layout.
    restoreState();
  }

  public ShowTextMessageFrame() {
    this( WIN_TITLE);
  }

  private JCheckBox createCheckBoxAllUsers() {
    final JCheckBox users  = new JCheckBox();
    final ChangeStateListener userChangeListener = new ChangeStateListener();
    users.addChangeListener( userChangeListener);
    return users;
  }
  
  private void init() {
    
    final Container cp  = getContentPane();
    cp.add( createMainPanel(), BorderLayout.CENTER);
    cp.add( createButtonPanel(), BorderLayout.SOUTH);

    setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE);
  }
  
  private JTextArea  createOutputMsgArea() {
    // ==========  Creating the output message area ==========
    final JTextArea    messageArea  = new JTextArea();
    messageArea.setWrapStyleWord(true);
    messageArea.setLineWrap(true);
    final OutputMessageAreaFocusListener outMsgAreaFocusListener = new OutputMessageAreaFocusListener();
    final OutputMessageAreaListener outMsgAreaListener = new OutputMessageAreaListener();
    messageArea.addFocusListener( outMsgAreaFocusListener);
    messageArea.getDocument().addDocumentListener( outMsgAreaListener);
    messageArea.requestDefaultFocus();
    return messageArea;
  }


  // ======   Creating the user goup tree ======  
  private StateableUserGroupTreeView   createUserGroup() {
    
    final StateableUserGroupTreeView   treeView  = new StateableUserGroupTreeView();
    // Fills the tree from the map built when doingGroups was constructed.
    treeView.setUserGroups( doingGroups.getNotNullGroups());
    final SelectionHandler treeViewSHandler = new SelectionHandler();
    treeView.addTreeSelectionListener( treeViewSHandler);
    return treeView;
  }
  
  /**
   * Enables the send button only if initValue is true, something is
   * selected in the tree or all users are chosen, and the outgoing text is not blank.
   */
  protected final void enableSendButton( final boolean initValue) {
    final int  selectionCount = tree.getSelectionCount();
    final String text = outputMessageArea.getText() ;
    final int length  = text.trim().length();
    // Example: initValue true, a group selected, all-users unchecked and text of only spaces gives
    // length 0 after trimming, so the button stays disabled. Typing "hi" then enables it.
    final boolean enableSendButton = initValue && ( selectionCount != 0 || allUsers.isSelected()) && length != 0;
    sendButton.setEnabled( enableSendButton);
  }
  
  private void enableSaveHistoryButton() {
    final boolean listEmpty = jTextAreaListModel.isEmpty();
    // Saving is offered only when the history holds at least one entry.
    saveHistoryButton.setEnabled( !listEmpty);
  }
  

  private JComponent  createMainPanel()
  {
    // The outer split puts the recipient tree left of the text panels. Both splits are
    // StateableSplitPane, so saveState keeps their divider positions.
    destSplitPanel  = new StateableSplitPane( JSplitPane.HORIZONTAL_SPLIT,
                                              true,
                                              createLeftPanel(),
                                              getTextPanels());
    
    return destSplitPanel;
  }
  
  private JComponent  getTextPanels()
  {
    final JPanel inputMessagePanel = new JPanel( new BorderLayout());
    inputMessagePanel.setBorder( BorderFactory.createTitledBorder( 
                                     BorderFactory.createEtchedBorder(),
                                     Messages.getString("ShowTextMessageFrame.history")));
    inputMessagePanel.add( new JScrollPane( historyMessageArea), BorderLayout.CENTER);
    
    final JPanel outputMessagePanel = new JPanel( new BorderLayout());
    outputMessagePanel.setBorder( BorderFactory.createTitledBorder( 
                                      BorderFactory.createEtchedBorder(),
                                      Messages.getString("ShowTextMessageFrame.Outcome")));
    outputMessagePanel.add( new JScrollPane( outputMessageArea), BorderLayout.CENTER);
    
    // The history is the top component and the outgoing text the bottom one.
    textSplitPanel  = new StateableSplitPane( JSplitPane.VERTICAL_SPLIT,
                                              true,
                                              inputMessagePanel,
                                              outputMessagePanel);
    
    return textSplitPanel;
  }
  
  private JPanel  createLeftPanel()
  {
    final JPanel treePanel = new JPanel( new BorderLayout());
    treePanel.setBorder( BorderFactory.createTitledBorder( 
                              BorderFactory.createEtchedBorder(),
                              Messages.getString("ShowTextMessageFrame.WHOUSER")));
    treePanel.add( new JScrollPane( tree), BorderLayout.CENTER);
    treePanel.add( createLeftFootPanel(), BorderLayout.SOUTH);
    return treePanel;
    }
  
  private JPanel  createLeftFootPanel()
  {
    // ==========  Creating left foot panel ==========
    final JPanel  panel = new JPanel( new GridBagLayout());
    panel.add( new JLabel( Messages.getString("ShowTextMessageFrame.AllUSER")), CommonConstraints.labelConstraint);
    panel.add( allUsers, CommonConstraints.fieldConstraint);
    return panel;
  }

  
//============================================================
//  Adding the new message to history.
//============================================================
  
  protected final void addOutcomeMSG2History( final JTextAreaListElement elem)
  
  {
      // Queued onto the Swing event thread, so this method may be called from any thread. Clearing
      // the text fires the document listener, which disables sending because the text is now
      // blank.
      final Runnable doRun = new Runnable() {
        public synchronized void run() {
          outputMessageArea.setText("");
          setHistory( elem);
        }
      };
      SwingUtilities.invokeLater( doRun);
  }
  
  protected final void addIncomeMSG2History( final JTextAreaListElement elem)
  
  {
      // Incoming messages show the window and bring it to the front even when it was hidden.
      final Runnable doRun = new Runnable() {
        public synchronized void run() {
          setHistory( elem);
          setVisible(true);
          toFront();
        }
      };
      SwingUtilities.invokeLater( doRun);
  }
  
  
  public final void showForOutputTextMessage()
  
  {
      final Runnable doRun = new Runnable() {
        public synchronized void run() {
          setVisible(true);
          toFront();
        }
      };
      SwingUtilities.invokeLater( doRun);
  }
  
  
  private void setHistory( final JTextAreaListElement elem)
  
  {
    jTextAreaListModel.add( elem);
    // Index of the last row: with 3 entries after the add, row 2 is selected and scrolled into
    // view.
    final int  iLeng  = jTextAreaListModel.getSize() - 1;
    historyMessageArea.setSelectedIndex( iLeng);
    historyMessageArea.ensureIndexIsVisible( iLeng);
  }

  private final class OutputMessageAreaListener implements DocumentListener {
    public void insertUpdate( final DocumentEvent event) {
      // Passes true, so only tree selection, the all-users box and text decide here; the group
      // map is not consulted while typing.
      enableSendButton( true);
    }
    public void removeUpdate( final DocumentEvent event) {
      enableSendButton( true);
    }
    public void changedUpdate( final DocumentEvent event) {
      enableSendButton( true);
    }
  }

  private final class OutputMessageAreaFocusListener implements FocusListener {
    public void focusGained( final FocusEvent event) {
      enableSendButton( true);
    }
    public void focusLost( final FocusEvent event) {
      enableSendButton( true);
    }
  }
  
  private final class ChangeStateListener implements ChangeListener {
    public void stateChanged(final ChangeEvent e) {
      // Unlike typing, toggling the box consults the group map, so with no connected groups
      // sending stays disabled.
      enableSendButton( !doingGroups.isEmpty());
    }
  }

  private final class SelectionHandler implements TreeSelectionListener {
    public void valueChanged(TreeSelectionEvent e) {
      // A cleared selection has no lead path and disables sending. Any other selection passes
      // true, and the rest of the check then applies.
      enableSendButton( null != e.getNewLeadSelectionPath());
    }
  }
  
  protected final static class DoingGroups {
    
      /**
       * Maps each UserGroup to a Collection of its connected User objects. A group whose list
       * empties is removed, so isEmpty means nobody is listed.
       */
      private  Map groups;

      private DoingGroups() {
        // Fills the map from the registered users as soon as the holder is created.
        getNotNullGroups();
      }

      public boolean isEmpty() {
        return ( null == groups) || (groups.isEmpty());
      }

      public Map getGroups() {
        return groups;
      }

      public Map  getNotNullGroups() {
        if ( null != groups) {
          return groups;
        }
        
        return initGroups();
      }

      /**
       * Replaces any existing map with a freshly seeded one.
       */
      Map initGroups() {
        groups  = new HashMap();
        SMLUtils.initSMLGroup( groups);
        return groups;
        }

      public void addUserToList(Collection list, User user) {
        SMLUtils.addUserToList( list, user);
        }

      public Collection checkUserList(User user) {
        // Creates and stores an empty list when the group has none, so callers always get a list
        // that is bound to the map.
        Collection  userList  = (Collection) groups.get( user.getUserGroup());
        if ( userList == null) {
          userList = new ArrayList();
          groups.put( user.getUserGroup(), userList);
        }
        return userList;
        }

      public void removeUserFromList(Collection list, User user) {
        list.remove( user);
        // Dropping the empty group keeps the tree from showing a group with no users and lets
        // isEmpty become true.
        if ( 0 == list.size()) {
          final UserGroup   userGroup   = user.getUserGroup();
          groups.remove( userGroup);
        }
        }
    
  }
  

// =============================================================================== 
// Operations with the List of SML-users by connect, disconnect, ending the sml
// =============================================================================== 
  
  protected final static class SMLUtils {
      
    public static void publishMsgText( final String outText, final Collection users) {
      final ToUserMessage msg = new ToUserMessage( users, outText);
      SMLManager.getInstance().publishMessage( msg);
    }
    
    /**
     * Groups the registered users by their UserGroup into the given map, reusing any list already
     * there. Example: users A and B in group g1 and C in g2 give g1 to [A, B] and g2 to [C].
     */
    public static void initSMLGroup( final Map  groups) {  
    
      final Collection  users = SMLManager.getInstance().getRegisteredUsers();
      
      final Iterator it  = users.iterator(); 
      while( it.hasNext()) {
        final User user = (User) it.next();
        final UserGroup    group   = user.getUserGroup();
        Object collection  = groups.get( group);
        Collection    userList  = (Collection) collection;
        if ( null == userList) {
          userList  = new ArrayList();
          groups.put( group, userList);
        }
        addUserToList( userList, user);
      }
      
    }  

    public static void addUserToList( final Collection list, final User user) {
      // Duplicates are judged with contains, so a user already in the list by equals is not added
      // twice, and repeated connect messages leave a single entry.
      if ( !list.contains( user)) {
        list.add( user);
      }
    }
    
  }

  protected final String get4OutMsgText()
  
  {
    return outputMessageArea.getText();
  }

  protected final Collection getSelectedUserList()
  
  {
    // With the box checked, every user in the tree is returned regardless of the selection.
    return tree.getUserList( allUsers.isSelected());
  }
  
  protected final void close( final int retStatus) {
      
    // Runs on the Swing thread. It clears any unsent text, hides the window rather than disposing
    // it, then stores its layout under MAIN_STATE_ID.
    Runnable doRun = new Runnable() {
      public synchronized void run() {
        final String text  = outputMessageArea.getText();
        if ( null != text && 0 != text.length()) {
          outputMessageArea.setText("");
        }
  
        setVisible( false);
        saveState( stateHolder, MAIN_STATE_ID);
      }
    };
    SwingUtilities.invokeLater( doRun);
      
  }
  
  protected final JButton  createCancelButton() {
    final JButton button =  new JButton( Messages.getString("ShowTextMessageFrame.exit"));
    // The Exit button closes through CancelButtonListener, which is given this frame.
    button.addActionListener( new CancelButtonListener( this));
    return button;
  }

  protected abstract JButton createOKButton();
  
  private final class ChangeListDataListener implements ListDataListener {

    /**
     * Only contentsChanged refreshes the save button; changes reported as interval events leave it
     * as it is.
     */
    public void contentsChanged( final ListDataEvent e) {
      enableSaveHistoryButton();
    }

    public void intervalAdded( final ListDataEvent e) {
      // Nothing to do
    }

    public void intervalRemoved( final ListDataEvent e) {
      // Nothing to do
    }
    
  }

  protected final JPanel createButtonPanel() {
    
    final JPanel buttonPanel  = super.createButtonPanel();
    // Added to the panel the superclass built. It starts disabled until the history has entries.
    saveHistoryButton = createSaveHistoryButton();
    buttonPanel.add( saveHistoryButton);
    return buttonPanel;
    
    }
  
  private JButton createSaveHistoryButton() {
    
    final JButton but = new JButton( Messages.getString("ShowTextMessageFrame.SaveHistory"));
    // The listener receives whatever getDataCopy returns at button creation, together with this
    // frame.
    final SaveHistoryButtonListener listener = new SaveHistoryButtonListener( jTextAreaListModel.getDataCopy(), this);
    but.addActionListener( listener);
    but.setEnabled( false);
    return but;
    
    }

//============================================================
// Initializes the images.
//============================================================
 
  private void initResources() {
     
    // Window icon comes from IMAGE_FILE_NAME. The input method is then switched to the default
    // locale captured when ShowTextMessageSetting loaded.
    final ImageIcon imageIcon  = UITools.loadImageIcon( IMAGE_FILE_NAME);
    setIconImage( imageIcon.getImage());
    final InputContext   inputContext  = getInputContext();
    inputContext.selectInputMethod( LOC_DEFAULT);

  }
  
  private void restoreState() {
    // The key is "ShowTextMessage.Size". An absent or empty value is taken to mean there is no
    // saved layout, so the frame is packed to its preferred size instead.
    final String  id  = MAIN_STATE_ID + STATE_ID_SIZE;
    final Object obj  = stateHolder.get( id);
    if ( null == obj || "".equals( obj)) {
       pack();
    } else {
       restoreState( stateHolder, MAIN_STATE_ID);
    }
  }
  
  public static void setStateHolder( Properties holder) {
    stateHolder  = holder;
  }

  public final void saveState( final Properties prop, final String part) {
    // Each component writes under part plus its own suffix, for example
    // "ShowTextMessage.TextSplitPanel"; the frame's own state is written last under part itself.
    tree.saveState( prop, part+ShowTextMessageSetting.TREE_STATE_ID);
    textSplitPanel.saveState( prop, part+ShowTextMessageSetting.TEXT_PANEL_STATE_ID);
    destSplitPanel.saveState( prop, part+ShowTextMessageSetting.DESTINATION_PANEL_STATE_ID);
    super.saveState( prop, part);
    }

  public final void restoreState( final Properties prop, final String part) {
    // Frame state comes first, then the tree and both dividers are restored from the same keys
    // saveState used.
    super.restoreState( prop, part);
    tree.restoreState( prop, part+ShowTextMessageSetting.TREE_STATE_ID);
    textSplitPanel.restoreState( prop, part+ShowTextMessageSetting.TEXT_PANEL_STATE_ID);
    destSplitPanel.restoreState( prop, part+ShowTextMessageSetting.DESTINATION_PANEL_STATE_ID);
  }

  private final static class JTextAreaMouseAdapter extends MouseAdapter {
      
      private final JPopupMenu  editMenu;
      private final JFrame  parent;

      public  JTextAreaMouseAdapter( final JPopupMenu menu, final JFrame owner) {
        super();
        this.editMenu = menu;
        this.parent = owner;
      }
      
      public final void mousePressed(MouseEvent evt) {
        // Shows the popup only for a single right-button press, at the press coordinates, with the
        // owner frame as invoker.
        if ( 1 == evt.getClickCount() && SwingUtilities.isRightMouseButton( evt)) {
          this.editMenu.show( parent, evt.getX(), evt.getY());
        }
      }
  }
  
  private static String getTitleMsg() {
    // Example: a title text "Messages" and a user printing as "u1" yield "Messages ( u1 ) ".
    return new StringBuffer( Messages.getString( "ShowTextMessageSetting.TITLE")).
               append( " ( ").append( CURRENT_USER).
               append( " ) ").toString();
  }

}
