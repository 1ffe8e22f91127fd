/*
 * Shows one table in a single TableEditPanel, titled with the table's string form and given one
 * button relabeled to close. The panel is loaded during construction and asked to check for an
 * initial search when the window opens. Its state is saved and restored together with the dialog's
 * own, and closeData must release it afterwards.
 */
package com.priretec.dictionary.view;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.Table;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JPanel;

 /**
 * Dictionary view dialog
 */
public class DictViewDlg extends OKCancelDlg
{
  /**
   * Set before init runs, because init builds the panel from it.
   */
  private Table table;

  /**
   * Visual dictionary performer
   */
  private TableEditPanel panel;

  public static final String DEFAULT_HELP_ID = "com.priretec.dictionary.view.DictViewDlg.helpID";


  /**
   * Dialog will be created WITHOUT help
   */
  @Deprecated
  public DictViewDlg(Window parent, Table _table) throws Exception
  {
    this(parent, _table, DEFAULT_HELP_ID, null);
  }

  public DictViewDlg(Window parent, Table _table, String helpID, HelpBroker HB) throws Exception
  {
    super(parent, _table.toString(), helpID, HB);
    table = _table;
    init();
    setLocationRelativeTo(parent);
  }


 /**
  * Dialog initialization
  */
  private void init() throws Exception
  {
    panel = new TableEditPanel(table);
    // Rows are loaded before the panel is added to the layout and packed.
    panel.updateData();

    Container cnt = getContentPane();

    cnt.add(panel, BorderLayout.CENTER);
    cnt.add(createButtonPanel(), BorderLayout.SOUTH);

    pack();
  }


 /**
  * Create panel with buttons, standard in this dialog
  */
  protected JPanel createButtonPanel()
  {
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    JButton okButton = createOKButton();
    // No cancel button is added; the relabeled OK button is the default button.
    okButton.setText(Messages.getString("DictViewDlg.close"));
    buttonPanel.add(okButton);
    getRootPane().setDefaultButton(okButton);
    return buttonPanel;
  }


 /**
  * Close data
  */
  public void closeData() throws Exception
  {
    panel.closeData();
  }

  /**
   * On the window-opened event, lets the panel decide whether to start with a search.
   */
  public void windowOpened(WindowEvent e)
  {
    panel.checkForSearchFirst();
  }


  public void saveState(Properties prop, String part)
  {
    panel.saveState(prop, part);
    super.saveState(prop, part);
  }

  public void restoreState(Properties prop, String part)
  {
    // Unlike saveState, restore applies panel state before the dialog's own.
    panel.restoreState(prop, part);
    super.restoreState(prop, part);
  }
}
