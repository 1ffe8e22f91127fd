/*
 * Edits a folder access list as a table with one row per folder, next to a vertical add/delete
 * toolbar. The panel listens to the table model built over the given list, and records only that
 * an event arrived; getACL returns the model's current data. Adding opens a folder picker and
 * appends a row for a folder not yet listed. Deleting removes the single selected row. Properties
 * passed to restoreState are kept and reused to restore and save the folder picker's layout.
 */
package com.priretec.courier.admin;

import com.priretec.courier.admin.action.AddEntryAction;
import com.priretec.courier.admin.action.DeleteEntryAction;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.view.foldertree.FolderSelectionDlg;
import com.priretec.ui.IStateable;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.table.AdvancedTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class FolderACLView
    extends JPanel
    implements IStateable, TableModelListener {

  private static final long serialVersionUID = 2348569288190204079L;

  protected AdvancedTable<FolderACL.AccessControl> acltable;
  protected FolderACLTableModel acldata;
  protected Action addAction = new AddAction();
  protected Action deleteAction = new DeleteAction();
  protected String stateName = "";
  protected Properties state;
  /**
   * Set by any model event and never cleared in this class, so it tells whether the list was
   * touched since construction, not whether it now differs from the original.
   */
  protected boolean dataChanged = false;

  public FolderACLView(List<FolderACL.AccessControl> _acl) {
    super(new BorderLayout());
    acldata = new FolderACLTableModel(_acl);
    acldata.addTableModelListener(this);
    acltable = new AdvancedTable<FolderACL.AccessControl>(acldata);
    // Column index 1 holds the access level as an Integer index into levels; it is shown by the
    // renderer and chosen through the combo editor below.
    TableColumn tc = acltable.getColumnModel().getColumn(1);
    tc.setCellRenderer(new AccessLevelRenderer());
    tc.setCellEditor(new AccessLevelEditor());
    acltable.setToolTipText("Права доступа к папкам");
    acltable.addMouseListener(new TableMouseListener());
    ListSelectionModel smodel = acltable.getSelectionModel();
    // With single selection, getSelectedRow in the delete action names exactly the row the user
    // sees highlighted, and one row is removed per delete.
    smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    smodel.addListSelectionListener(new TableSelectionListener());
    add(new JScrollPane(acltable), BorderLayout.CENTER);
    add(createButtonPanel(), BorderLayout.EAST);
  }

  List<FolderACL.AccessControl> getACL() {
    return acldata.getData();
  }

  /**
   * Labels for the access levels: a level is its index here, so 0, 1 and 2 map to these entries in
   * order. The renderer and the editor both rely on that order.
   */
  protected static String[] levels = {
      "Только свои", "Своей группы", "Все"};

  static class AccessLevelRenderer
      extends DefaultTableCellRenderer {

    private static final long serialVersionUID = -6991161296110514638L;

    @Override
    public void setValue(Object value) {
      // A non-Integer value throws ClassCastException, and an index outside 0..2 throws
      // ArrayIndexOutOfBoundsException. Both fall back to default rendering, so 2 shows the third
      // label while 5 shows plain "5".
      try {
        int i = ((Integer)value).intValue();
        setText(levels[i]);
      }
      catch (Exception e) {
        super.setValue(value);
      }
    }
  }

  static class AccessLevelEditor
      extends DefaultCellEditor {

    private static final long serialVersionUID = -7771004958110486915L;

    /**
     * Field initializers run after the super constructor, so editorComponent already holds the
     * combo built in the constructor when this cast runs.
     */
    private JComboBox cb = (JComboBox)editorComponent;

    public AccessLevelEditor() {
      super(new JComboBox(levels));
    }

    @Override
    public Object getCellEditorValue() {
      // The combo index is the level itself; -1 means nothing is chosen, and the editor then
      // yields null instead of a level.
      int i = cb.getSelectedIndex();
      if (i != -1) {
        return new Integer(i);
      }
      return null;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row,
                                                 int column) {
      super.getTableCellEditorComponent(table, value, isSelected, row, column);
      cb.setFont(table.getFont());
      int i = ( (Integer) value).intValue();
      if (i >= 0 && i < levels.length) {
        cb.setSelectedIndex(i);
      }
      return cb;
    }
  }

  class TableSelectionListener
      implements ListSelectionListener {

    public void valueChanged(ListSelectionEvent e) {
      int row = acltable.getSelectedRow();
      // Delete is enabled only while a row is selected; the constructor keeps it disabled until
      // the first selection.
      deleteAction.setEnabled(row >= 0);
    }
  }

  class TableMouseListener
      extends MousePopupAdapter {

    public void mousePopup(MouseEvent evt) {
      // Selecting the row under the pointer first makes the popup's delete act on that row. A
      // click below the last row keeps the previous selection.
      int row = acltable.rowAtPoint(evt.getPoint());
      if (row >= 0) {
        acltable.setRowSelectionInterval(row, row);
      }
      JPopupMenu menu = new JPopupMenu();
      menu.add(addAction);
      menu.add(deleteAction);
      menu.pack();
      menu.show(acltable, evt.getX(), evt.getY());
    }
  }

  class AddAction
      extends AddEntryAction {

    private static final long serialVersionUID = -4097280951970764017L;

    AddAction() {
      super("Добавить новое право доступа");
    }

    public void actionPerformed(ActionEvent e) {
      Window parent = UITools.getComponentOwner(FolderACLView.this);
      try {
        User user = Session.getSession().getCurrentUser();
        List<LocalOrg> orgs = Session.getCoreManager().getOrgManager().
            getLocalOrgsByUser(user);
        FolderSelectionDlg dlg = new FolderSelectionDlg(
            parent,
            orgs, "com.priretec.courier.view.foldertree.FolderSelectionDlg.1",
            HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
        // state stays null until restoreState is called. Until then the picker opens with its own
        // defaults and its layout is not saved.
        if (state != null) {
          dlg.restoreState(state, "FolderSelectionDlg");
        }
        dlg.setVisible(true);
        if (state != null) {
          dlg.saveState(state, "FolderSelectionDlg");
        }
        // RET_OK means the dialog was confirmed. Any other status adds nothing.
        if (dlg.getReturnStatus() != OKCancelDlg.RET_OK) {
          return;
        }
        Folder folder = dlg.getSelectedFolder();
        if (folder == null) {
          return;
        }
        // Each existing row's folder is compared by equals with the chosen one; a match ends the
        // action silently, so a folder is never listed twice through this action.
        for (Iterator<FolderACL.AccessControl> i = acldata.getData().
             iterator(); i.hasNext(); ) {
          FolderACL.AccessControl ac = i.next();
          if (ac.getFolder().equals(folder)) {
            return;
          }
        }
        FolderACL.AccessControl ac = new FolderACL.AccessControl(folder);
        acldata.addRow(ac);
      }
      catch (Exception ex) {
        // Any failure while looking up organisations, showing the picker or adding the row is
        // reported to the user in an error box.
        MsgBox.showErrorMessage(parent, "Ошибка при добавлении права на доступ:", ex);
      }
    }
  }

  class DeleteAction
      extends DeleteEntryAction {

    private static final long serialVersionUID = 467241981647515271L;

    DeleteAction() {
      super("Удалить выбранный доступ");
      setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
      int row = acltable.getSelectedRow();
      if (row >= 0) {
        // An active edit is stopped first so its value is committed while row indices still match;
        // after the deletion the editor's row could name another entry or none.
        if (acltable.isEditing()) {
          acltable.getCellEditor().stopCellEditing();
        }
        acldata.deleteRow(row);
      }
    }
  }

  private JComponent createButtonPanel() {
    IconToolBar bar = new IconToolBar(SwingConstants.VERTICAL);
    bar.setFloatable(false);
    bar.add(addAction);
    bar.add(deleteAction);
    return bar;
  }

  /**
   * Сохранение состояния окна в Properties
   * @param prop Properties - свойства, куда записывается состояние
   * @param part String - имя блока (раздела)
   */
  public void saveState(Properties prop, String part) {
    if (acltable != null) {
      acltable.saveState(prop, part + ".Table");
    }
  }

  /**
   * Восстановление настроек окна из Properties
   * @param prop Properties - свойства, из которых восстанавливается состояние
   * @param part String - имя блока (раздела)
   */
  public void restoreState(Properties prop, String part) {
    // The caller's Properties object itself is kept, so the folder picker later saves its layout
    // into that same object.
    state = prop;
    stateName = part;
    if (acltable != null) {
      acltable.restoreState(prop, part + ".Table");
    }
  }

  public boolean isDataChanged() {
    return dataChanged;
  }

  public void tableChanged(TableModelEvent e) {
    dataChanged = true;
  }
}
