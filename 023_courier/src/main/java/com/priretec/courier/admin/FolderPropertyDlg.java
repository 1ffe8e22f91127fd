/*
 * Dialog for creating a folder or editing one: a null folder means create mode, otherwise the name
 * and description fields start from the folder's values. The type combo lists folder types from
 * the folder manager, minus system types other than the edited folder's own. OK closes the dialog
 * only when a name and a type are present. Callers then read the entered values through the
 * getters.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.Iterator;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class FolderPropertyDlg
    extends OKCancelDlg {
  private static final long serialVersionUID = -3106245811226875727L;
  private Folder folder;
  private JTextField nameField;
  private JTextField descField;
  private JComboBox typeField;
  private boolean edit;
  public static final String DEFAULT_HELP_ID =
      "com.priretec.courier.admin.FolderPropertyDlg.helpID";


  public FolderPropertyDlg(Window parent, Folder folder, String title, String helpID,
      HelpBroker HB) {
    super(parent, title, helpID, HB);
    this.folder = folder;
    // edit controls both the initial field contents and which types the combo offers, so it must
    // be set before init builds the panels.
    edit = folder != null;
    init();
    pack();
    setLocationRelativeTo(parent);
  }

  /**
   * With the default help page; the owner may be a Frame or a Dialog.
   */
  public FolderPropertyDlg(Window parent, Folder folder, String title) {
    this(parent, folder, title, DEFAULT_HELP_ID, HelpManager.getHelpBroker("HelpSet"));
  }

  private void init() {
    Container cnt = getContentPane();
    cnt.setLayout(new BorderLayout());

    JPanel mainPanel = createMainPanel();
    cnt.add(new JScrollPane(mainPanel), BorderLayout.CENTER);
    cnt.add(createButtonPanel(), BorderLayout.SOUTH);
  }

  private JPanel createMainPanel() {
    Insets insets = new Insets(5, 5, 5, 5);
    GridBagConstraints gbcLabel = new GridBagConstraints();
    gbcLabel.insets = insets;
    gbcLabel.anchor = GridBagConstraints.WEST;
    gbcLabel.fill = GridBagConstraints.NONE;
    gbcLabel.weighty = 0;
    GridBagConstraints gbcField = new GridBagConstraints();
    gbcField.gridwidth = GridBagConstraints.REMAINDER;
    gbcField.fill = GridBagConstraints.NONE;
    gbcField.insets = insets;
    gbcField.anchor = GridBagConstraints.WEST;
    gbcField.weightx = 0;
    gbcField.weighty = 0;
    gbcField.ipadx = 5;
    JPanel mainPanel = new JPanel(new GridBagLayout());
    mainPanel.setBorder(new TitledBorder(new EtchedBorder(), "Свойства"));
    nameField = new JTextField(20);
    mainPanel.add(new JLabel("Имя"), gbcLabel);
    mainPanel.add(nameField, gbcField);
    descField = new JTextField(40);
    mainPanel.add(new JLabel("Описание"), gbcLabel);
    mainPanel.add(descField, gbcField);
    if (edit) {
      nameField.setText(folder.getName());
      descField.setText(folder.getDescription());
    }
    createFolderTypeField(mainPanel, gbcLabel, gbcField);
    return mainPanel;
  }

  private void createFolderTypeField(JPanel mainPanel,
                                     GridBagConstraints gbcLabel,
                                     GridBagConstraints gbcField) {
    // If loading the types fails, the error is reported and typeField stays null.
    // getFolderType then returns null, so OK is always rejected.
    try {
      final List<FolderType> folderTypes = Session.getCoreManager().getFolderManager().getFolderTypeList();
      for (Iterator<FolderType> it = folderTypes.iterator(); it.hasNext();) {
        FolderType type = it.next();
        // System types are dropped, except the edited folder's own type in edit mode. For types A,
        // S1 and S2 where S1 and S2 are system types, create mode offers only A, and editing an S1
        // folder offers A and S1.
        if (type.isSystem()) {
          if (!edit || !type.equals(folder.getType())) {
            it.remove();
          }
        }
      }
      typeField = new JComboBox(folderTypes.toArray());
      if (edit) {
        typeField.setSelectedItem(folder.getType());
        // A folder of a system type keeps its type: the combo shows it but is disabled.
        typeField.setEnabled(!folder.getType().isSystem());
      }
      else {
        // New folders start with no type selected, so the user must pick one before OK passes
        // checkFields.
        typeField.setSelectedItem(null);
      }
      mainPanel.add(new JLabel("Тип"), gbcLabel);
      mainPanel.add(typeField, gbcField);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(getOwner(), "Не удалось загрузить типы папок: " + ex.getMessage(),
                                    "Ошибка", JOptionPane.ERROR_MESSAGE);
    }
  }

  public String getFolderName() {
    return nameField.getText();
  }

  public String getFolderDescription() {
    return descField.getText();
  }

  public FolderType getFolderType() {
    FolderType type = null;
    if (typeField != null) {
      try {
        // Anything in the combo that is not a FolderType counts as no selection and yields null.
        type = (FolderType) typeField.getSelectedItem();
      }
      catch (ClassCastException ex) {
      }
    }
    return type;
  }

  protected void close(int retStatus) {
    boolean okToExit = true;
    // Only RET_OK is validated. Cancel closes without checks.
    if (retStatus == RET_OK) {
      try {
        checkFields();
      }
      catch (Exception e) {
        JOptionPane.showMessageDialog(this, e.getMessage(), "Ошибка",
                                      JOptionPane.ERROR_MESSAGE);
        // After a failed check the dialog stays open and focus goes to the name field, even when
        // the missing value was the type.
        nameField.requestFocus();
        okToExit = false;
      }
    }
    if (okToExit) {
      super.close(retStatus);
    }
  }

  private void checkFields() throws Exception {
    // Only an empty name is rejected; whitespace-only text passes because the length is not
    // trimmed.
    if (getFolderName() == null || getFolderName().length() == 0) {
      throw new Exception("Необходимо ввести имя папки");
    }
    if (getFolderType() == null) {
      throw new Exception("Необходимо определить тип папки");
    }
  }
}
