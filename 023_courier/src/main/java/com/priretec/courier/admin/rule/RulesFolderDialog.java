package com.priretec.courier.admin.rule;

import com.priretec.courier.admin.AdminSystemProperties;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.rule.IRuleInfo;
import com.priretec.courier.view.foldertree.FolderSelectionDlg;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.help.HelpManager;
import com.priretec.util.EDBException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Dialog that shows one row per rule: its name, the path of its target folder and a button that
 * opens a folder chooser. Picking a folder writes its path into that row's field and marks the
 * dialog changed. On OK, and only after such a pick, applyChanges turns each field's text back
 * into a folder and sets it on the matching rule. Rows and fields are matched to rules purely by
 * iteration order.
 */
class RulesFolderDialog extends OKCancelDlg {

  private static final long serialVersionUID = -7241970246897035381L;
  
  // Организации
  private List<LocalOrg> orgs;
  // Вспомогательные переменные  
  private Collection<? extends IRuleInfo> rules;
  /**
   * Holds one field per rule, in the order rules was iterated in init; applyChanges depends on the
   * same order.
   */
  private List<JTextField> pathFields = new ArrayList<JTextField>(); 
  /**
   * Set by restoreState and used as the key prefix for saving and restoring the nested folder
   * chooser's state.
   */
  private String stateName;
  /**
   * Set only by a successful folder pick; text typed into a field alone leaves it false, so close
   * then applies nothing.
   */
  private boolean isChanged = false;
  
  /**
   * ID контекстно-зависимой помощи по умолчанию<br>
   * com.priretec.courier.admin.rule.RulesFolderDialog.helpID
   */
  public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.rule.RulesFolderDialog.helpID";  

  RulesFolderDialog(
      Window parent, Collection<? extends IRuleInfo> _rules, String helpID, HelpBroker HB) throws EDBException {
    super(parent, "Папки назначения", helpID, HB);
    init(_rules);
  }

  private void init(Collection<? extends IRuleInfo> _rules) throws EDBException {    
    this.rules = _rules;    
    orgs = Session.getCoreManager().getOrgManager().getLocalOrgsByUser(Session.getSession().getCurrentUser());
    ImageIcon image = UITools.loadImageIcon("com/priretec/courier/image/dotdotdot.gif");
    Container container = getContentPane();    
    container.setLayout(new BorderLayout());
    JPanel mainPanel = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    mainPanel.setLayout(gbl);
    GridBagConstraints c = new GridBagConstraints();		
	int i = 0;    
    for(IRuleInfo rule : rules) {
      String path = Session.getCoreManager().getFolderManager().getPathFromFolder(rule.getFolderAfter());
      String name = rule.getName();
      String description = rule.getDescription();      
      JLabel nameLabel = new JLabel();
      JTextField pathField = new JTextField();
      JButton folderButton = new JButton();
      // A non-empty description is appended in parentheses, giving e.g. "Name (Description)".
      if (description.length() > 0) {
        nameLabel.setText(name + " (" + description + ")");
      }
      else {
        nameLabel.setText(name);
      }      
      pathField.setText(path);
      pathField.setMargin(new Insets(0, 2, 0, 2));
	  folderButton.setIcon(image);
	  folderButton.setMargin(new Insets(2, 0, 2, 0));      
	  addButtonMouseListener(folderButton, pathField);
      // The constraints object is reused for every cell, so each column sets what it needs: column
      // 0 inherits weightx 0 and fill NONE from the previous row's button cell, column 1 stretches
      // horizontally with weightx 1, and column 2 resets both and anchors east.
      c.gridx = 0; c.gridy = i;		      
      c.anchor = GridBagConstraints.WEST; c.insets = new Insets(0, 5, 0, 5);
      mainPanel.add(nameLabel, c); 
      c.gridx = 1; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = new Insets(0, 0, 0, 0);
      mainPanel.add(pathField, c);
      pathFields.add(pathField);
      c.gridx = 2; c.weightx = 0; c.fill = GridBagConstraints.NONE;		      		      
      c.anchor = GridBagConstraints.EAST;      
      mainPanel.add(folderButton, c);
      i++;
    }
	container.add(new JScrollPane(mainPanel), BorderLayout.CENTER);	
	container.add(createButtonPanel(), BorderLayout.SOUTH);	
	  
	pack();
    setLocationRelativeTo(getParent());
  }
  
  protected void close(int retStatus) {
    if (retStatus == RET_OK && isChanged) {
      applyChanges();
    }
	super.close(retStatus);
  }
  
  /**
   * Reads field i for the i-th rule and resolves its path to a folder; every row is applied,
   * including rows not picked, each re-resolved from its current text.
   */
  protected void applyChanges() {
	int i = 0;
    for(IRuleInfo rule : rules) {	  
      String path = pathFields.get(i).getText();
      Folder newFolder = Session.getCoreManager().getFolderManager().getFolderFromPath(path);
      rule.setFolderAfter(newFolder);
      i++;
    }
  }  

  // Обработка выбора папки
  private void addButtonMouseListener(JButton button, JTextField textField) {
  	button.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
      	Window parent = UITools.getComponentOwner(RulesFolderDialog.this);
      	FolderSelectionDlg dlg = new FolderSelectionDlg(parent, orgs, "com.priretec.courier.view.foldertree.FolderSelectionDlg.1", 
      		  HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
      	// State is restored before showing and saved after setVisible returns, only when a state
      	// holder exists.
      	if (getStateHolder() != null) {
          dlg.restoreState(getStateHolder(), stateName + ".FolderSelectionDlg");
        }  	  
      	dlg.setVisible(true);
      	if (getStateHolder() != null) {
          dlg.saveState(getStateHolder(), stateName + ".FolderSelectionDlg");
    	}
      	// Only an OK return updates the field and marks the dialog changed; cancel leaves both as
      	// they were.
      	if (dlg.getReturnStatus() == RET_OK) {
      	  Folder f = dlg.getSelectedFolder();
      	  textField.setText(Session.getCoreManager().getFolderManager().getPathFromFolder(f));
      	  isChanged = true;
      	}
      }
  	});
  }
  
  public void restoreState(Properties prop, String part) { 
    stateName = part;
    super.restoreState(prop, part);
  }
}
