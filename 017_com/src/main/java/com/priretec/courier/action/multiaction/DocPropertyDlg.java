/*
 * Builds an OK/Cancel dialog for editing one or more documents: an optional attributes tab with a
 * name field and an owner combo box, and an address tab that wraps a RecipientListPanel in a
 * FilterAblePanel. Every constructor stores the document list, destinations and attributes flag
 * before calling initComponents, because the panel builders read those fields. After the dialog
 * closes, callers read the entered values through the getters; getDocName and getUser return null
 * when the attributes tab was not built.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.Messages;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.RecipientListPanel;
import com.priretec.courier.doc.User;
import com.priretec.ui.FilterAblePanel;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.text.LimitLengthDocument;
import com.priretec.util.EDBException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class DocPropertyDlg extends OKCancelDlg {
  /**
   * Raw list of Doc objects; whether it holds exactly one document decides whether name and owner
   * are prefilled.
   */
  private List docList;
  private JTextField nameField;
  private JComboBox ownerField;
  private RecipientListPanel recipientListPanel;
  /**
   * Handed to RecipientListPanel as the starting destinations; the three-argument constructors
   * pass null.
   */
  private List destinations;
  /**
   * When false, createPropertyPanel is never called, so nameField and ownerField stay null.
   */
  private boolean showAttribPanel;

  /**
   * Shorthand that always shows the attributes tab and starts with no preset destinations.
   */
  public DocPropertyDlg(Frame parent, String title, List docList) throws Exception {
    this(parent, title, docList, null, true);
  }

  public DocPropertyDlg(Dialog parent, String title, List docList) throws Exception {
    this(parent, title, docList, null, true);
  }
  
  public DocPropertyDlg(Frame parent, String title, List docList, List destinations, boolean showAttribPanel) throws Exception {
    super(parent, title);

    this.docList = docList;
    this.destinations = destinations;
    this.showAttribPanel = showAttribPanel;
    // Must come after the field assignments, since the panel builders read docList, destinations
    // and showAttribPanel.
    initComponents(parent);
  }
  
  public DocPropertyDlg(Dialog parent, String title, List docList, List destinations, boolean showAttribPanel) throws Exception {
    super(parent, title);

    this.docList = docList;
    this.destinations = destinations;
    this.showAttribPanel = showAttribPanel;
    initComponents(parent);
  }

  public DocPropertyDlg(Window parent, String title, List docList, List destinations, boolean showAttribPanel,
      String helpID, HelpBroker HB) throws Exception {
    // This variant also hands a help ID and help broker to the OKCancelDlg constructor.
    super(parent, title, helpID, HB);

    this.docList = docList;
    this.destinations = destinations;
    this.showAttribPanel = showAttribPanel;
    initComponents(parent);
  }

  private void initComponents(Component parentComponent) throws Exception {
    Container cnt = getContentPane();

    JTabbedPane mainPane = new JTabbedPane();

    if (showAttribPanel) {
      // The attributes tab, when present, comes before the address tab, which is always added.
      mainPane.addTab(Messages.getString("DocPropertyDlg.ATTRIB"), createPropertyPanel()); //$NON-NLS-1$
    }
    mainPane.addTab(Messages.getString("DocPropertyDlg.ADDRESS"), createAddrPanel()); //$NON-NLS-1$

    cnt.add(mainPane, BorderLayout.CENTER);
    cnt.add(createButtonPanel(), BorderLayout.SOUTH);

    // pack sizes the dialog to its contents before it is positioned relative to the parent.
    pack();
    setLocationRelativeTo(parentComponent);
  }

  private JComponent createPropertyPanel() throws Exception {
    JPanel namePanel = new JPanel(new GridBagLayout());
    namePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    
    // The name row is added before the owner row; each row's field uses gridwidth REMAINDER, so
    // the next label starts a new grid row.
    createNameField(namePanel);
    createOwnerField(namePanel);

    JPanel propertyPanel = new JPanel(new BorderLayout());
    propertyPanel.add(namePanel, BorderLayout.NORTH);
    
    return propertyPanel;
  }
  
  private void createOwnerField(JPanel namePanel) throws EDBException {
    // The combo box lists every user from User.getUserList, which can throw EDBException.
    ownerField = new JComboBox(User.getUserList());
    // This condition is the same as size() == 1; with no documents or several, no owner is
    // preselected.
    if (!docList.isEmpty() && docList.size() <= 1) {
      Doc doc = (Doc) docList.get(0);
      ownerField.setSelectedItem(doc.getOwner());
    } else {
      ownerField.setSelectedItem(null);
    }
    
    JLabel label = new JLabel(Messages.getString("DocPropertyDlg.OWNER")); //$NON-NLS-1$
    label.setLabelFor(ownerField);

    GridBagConstraints cbc = new GridBagConstraints();
    cbc.anchor = GridBagConstraints.NORTHWEST;
    cbc.weighty = 1.0;
    cbc.gridwidth = 1;
    namePanel.add(label, cbc);

    cbc = new GridBagConstraints();
    cbc.anchor = GridBagConstraints.NORTH;
    cbc.weightx = 1.0;
    cbc.weighty = 1.0;
    cbc.gridwidth = GridBagConstraints.REMAINDER;
    cbc.fill = GridBagConstraints.HORIZONTAL;
    namePanel.add(ownerField, cbc);
  }

  private void createNameField(JPanel namePanel) {
    // Text is held in a LimitLengthDocument built with 255; the field starts empty and 20 columns
    // wide.
    nameField = new JTextField(new LimitLengthDocument(255), "", 20);
    
    // Only a single document gets an editable name; with zero or several documents the field is
    // disabled and left empty.
    if (docList.size() == 1) {
      String s = ((Doc)docList.get(0)).getName();
      if (s != null) {
        nameField.setText(s);
      }
    } else {
      nameField.setEnabled(false);
    }

    JLabel label = new JLabel(Messages.getString("DocPropertyDlg.NAME")); //$NON-NLS-1$
    label.setLabelFor(nameField);

    GridBagConstraints cbc = new GridBagConstraints();
    cbc.anchor = GridBagConstraints.NORTHWEST;
    cbc.weighty = 1.0;
    cbc.gridwidth = 1;
    namePanel.add(label, cbc);

    cbc = new GridBagConstraints();
    cbc.anchor = GridBagConstraints.NORTH;
    cbc.weightx = 1.0;
    cbc.weighty = 1.0;
    cbc.gridwidth = GridBagConstraints.REMAINDER;
    cbc.fill = GridBagConstraints.HORIZONTAL;
    namePanel.add(nameField, cbc);
  }
  
  private JComponent createAddrPanel() throws Exception {
    // Kept in a field so getDestinations and isDestinationChanged can delegate to it.
    recipientListPanel = new RecipientListPanel(docList, destinations);
    return new FilterAblePanel(recipientListPanel);
  }

  /**
   * Returns null when the attributes tab was not built or no owner is selected.
   */
  public User getUser() {
    User result = null;
    
    if (ownerField != null) {
      result = (User) ownerField.getSelectedItem();
    }
    
    return result;
  }

  /**
   * recipientListPanel is always set, because the address tab is built by every constructor.
   */
  public List getDestinations() {
    return recipientListPanel.getDestinations();
  }

  public boolean isDestinationChanged() {
    return recipientListPanel.isDestinationChanged();
  }
  
  /**
   * For several documents this returns the disabled field's empty text, not null.
   */
  public String getDocName() {
    String result = null;
    
    if (nameField != null) {
      result = nameField.getText();
    }
    
    return result;
  }
}
