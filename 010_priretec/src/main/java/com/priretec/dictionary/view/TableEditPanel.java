/*
 * Shows one table's rows in a scrollable grid, with a vertical toolbar holding the actions and a
 * right-click popup offering them, and exposes selection, filtering and row edits to those actions
 * through ExtractTableModel. A panel built with a parent panel and a parent column is a sub-view:
 * it listens to the parent's selection and, on each change, reloads a subset keyed by the parent's
 * selected record, disabling itself when the parent has none. A top-level panel extracts the whole
 * table and loads it at once unless the table is search-first. For a search-first table, showing
 * the panel runs the search action.
 */
package com.priretec.dictionary.view;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.ui.AdvancedToolBar;
import com.priretec.ui.IStateable;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.table.DefaultTablePopupHandler;
import com.priretec.ui.table.StateableJTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.Format;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Provides Table view and CRUD actions
 */
class TableEditPanel extends JPanel
    implements IStateable, ListSelectionListener, IDictActionAccess {
  private Table table;
  private TableEditPanel parentPanel;
  private TableColumn parentRef;

  private StateableJTable atable;
  private ExtractTableModel tableModel;
  private ActionList alist;

  /**
   * Null until restoreState is called; from then on it holds the properties passed to the last
   * restoreState call.
   */
  private Properties state;

  /**
   * Starts empty, so openSearch hands no default values to the search action unless
   * setDefaultSearchValues has replaced the map.
   */
  private Map searchValuesMap = new HashMap();

  TableEditPanel(Table _table) throws Exception {
    this(_table, null, null);
  }


  /**
   * Order matters: the action list must exist before the popup handler and toolbar use it, and the
   * table must exist before the parent can register this panel on it.
   */
  TableEditPanel(Table _table, TableColumn _parentRef, TableEditPanel _parentPanel)
      throws Exception {
    super(new BorderLayout());
    table = _table;
    parentRef = _parentRef;
    parentPanel = _parentPanel;

    String tableName = table.toString();
    setName(tableName);

    DictActionFactory actionFactory = DictActionFactory.getInstance(table);
    alist = actionFactory.createActionList(this, table);

    tableModel = new ExtractTableModel(getRelation());
    atable = new ViewTable(tableModel);
    atable.setToolTipText(tableName);

    atable.addMouseListener(new DefaultTablePopupHandler(atable, alist));
    ListSelectionModel smodel = atable.getSelectionModel();
    smodel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // Keeps each action's enabled state in line with the number of selected rows.
    smodel.addListSelectionListener(new TableSelectionListener());

    if (parentPanel != null) {
      // Every selection event on the parent now calls valueChanged here, which reloads this
      // sub-view's data.
      parentPanel.addListSelectionListener(this);
    }

    add(new JScrollPane(atable), BorderLayout.CENTER);

    // Sets the enabled state of the actions before the toolbar is built from them, while no row is
    // selected yet.
    alist.syncEnabled();
    add(createRightButtonPanel(), BorderLayout.EAST);
    // componentShown runs checkForSearchFirst, so a search-first table asks for a filter when it
    // first appears.
    addComponentListener(new ComponentHandler());
  }


  /**
   * A top-level panel has no parent column, so the model gets a null relation.
   */
  Relation getRelation() {
    return parentRef != null ? parentRef.getRelation() : null;
  }


  /**
   * Runs on parent selection changes. A listener cannot throw checked exceptions, so load errors
   * are shown in an error dialog instead.
   */
  public void valueChanged(ListSelectionEvent e) {
    try {
      updateData();
    } catch (Exception ex) {
      MsgBox.showErrorMessage(this, Messages.getString("TableEditPanel.errorGettingData"), ex);
    }
  }


  void addListSelectionListener(ListSelectionListener listener) {
    atable.getSelectionModel().addListSelectionListener(listener);
  }


  void removeListSelectionListener(ListSelectionListener listener) {
    atable.getSelectionModel().removeListSelectionListener(listener);
  }


  /**
   * Three cases: top-level and not search-first extracts and reloads everything; top-level
   * search-first extracts without reloading and waits for a filter; a sub-view with no selected
   * parent row passes a null extraction and disables itself.
   */
  void updateData() throws Exception {
    ExtractionFactory factory = ExtractionFactory.getInstance();
    Extraction extr = null;

    if (parentPanel == null) {
      extr = factory.extractAll(table);
      if (!table.isSearchFirst()) {
        extr.reload();
      }
    } else {
      TableRecord currentRow = parentPanel.getSelectedRow();
      if (currentRow != null) {
        extr = factory.extractSubSet(table, parentRef, currentRow);
        extr.reload();
      }
      setEnabled(currentRow != null);
    }

    tableModel.setExtraction(extr);
  }


  void closeData() throws Exception {
    tableModel.close();
  }


  /**
   * JTable reports -1 when no row is selected, so any index of zero or more means a selection
   * exists.
   */
  boolean hasSelection() {
    return atable.getSelectedRow() >= 0;
  }


  private JComponent createRightButtonPanel() {
    JToolBar bar = new AdvancedToolBar(SwingConstants.VERTICAL);
    bar.setFloatable(false);
    alist.addToToolBar(bar);
    return bar;
  }


  public void setDefaultSearchValues(Map searchValuesMap) {
    this.searchValuesMap = searchValuesMap;
  }


  class TableSelectionListener implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent e) {
      alist.syncEnabled();
    }

  }


  class ComponentHandler extends ComponentAdapter {
    public void componentShown(ComponentEvent evt) {
      checkForSearchFirst();
    }

  }


  /**
   * Opens the search only for a top-level, search-first panel that has no filter yet, so showing
   * the panel again after a search does not reopen the dialog.
   */
  void checkForSearchFirst() {
    if (parentPanel != null) {
      // not for sub-views
    } else if (!table.isSearchFirst()) {
      // not applicable for table
    } else if (tableModel.isFilterSet()) {
      // filter already set
    } else {
      openSearch();
    }
  }


  /**
   * Runs only the first action flagged InvokeOnSearchFirst. If the map is non-empty, that action
   * is cast to SearchAction to receive the defaults before it fires.
   */
  void openSearch() {
    for (Iterator i = alist.getActions(); i.hasNext();) {
      Action action = (Action)i.next();
      if (action == null) {
        // skip missing actions
      } else if (!Boolean.TRUE.equals(action.getValue("InvokeOnSearchFirst"))) {
        continue;
      } else {

        if (!searchValuesMap.isEmpty()) {
          SearchAction searchAction = (SearchAction)action;
          searchAction.setDefaultSearchValues(searchValuesMap);
        }

        action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "open"));
        break;
      }
    }
  }


  // implementation of IDictActionAccess
  public Table getTable() {
    return table;
  }


  public TableRecord getFilterRow() {
    return tableModel.getFilterRow();
  }


  public TableRecord getInsertRow() {
    return tableModel.getInsertRow();
  }


  public int getSelectedRowCount() {
    return atable.getSelectedRowCount();
  }


  /**
   * JTable.getSelectedRow gives the first selected index. That index is passed straight to the
   * model.
   */
  public TableRecord getSelectedRow() throws Exception {
    int selectedRow = atable.getSelectedRow();
    if (selectedRow < 0)
      return null;

    return tableModel.getRow(selectedRow);
  }


  /**
   * The selected indices are captured now, so later selection changes do not affect this
   * iteration.
   */
  public Iterator getSelectedRows() throws Exception {
    return new SelectedRowsIterator(atable.getSelectedRows());
  }


  /**
   * Iterates over records for a fixed array of row indices. A record is fetched from the model
   * only when next is called.
   */
  class SelectedRowsIterator implements Iterator {
    private int[] rows;
    private int index;

    SelectedRowsIterator(int[] _rows) {
      rows = _rows;
    }


    public boolean hasNext() {
      return index < rows.length;
    }


    public Object next() {
      if (!hasNext())
        throw new NoSuchElementException();

      try {
        // Iterator.next cannot throw checked exceptions, so model failures are wrapped in
        // RuntimeException.
        return tableModel.getRow(rows[index++]);
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    }


    public void remove() {
      throw new UnsupportedOperationException("remove()");
    }

  }


  public void setFilterRow(TableRecord filterRow) throws Exception {
    tableModel.setFilterRow(filterRow);
  }


  public void updateSelectedRow(TableRecord row) throws Exception {
    // With several rows selected, only the first selected row is replaced.
    tableModel.updateRow(atable.getSelectedRow(), row);
  }


  public void deleteSelectedRows() throws Exception {
    tableModel.deleteRows(atable.getSelectedRows());
  }


  public void addRow(TableRecord row) throws Exception {
    tableModel.addRow(row);
  }


  /* (non-Javadoc)
   * @see com.priretec.dictionary.view.IDictActionAccess#getParentComponent()
   */
  public Component getParentComponent() {
    return this;
  }


  public Properties getStateHolder() {
    return state;
  }


  /* (non-Javadoc)
   * @see com.priretec.ui.IStateable#saveState(java.util.Properties, java.lang.String)
   */
  public void saveState(Properties prop, String prefix) {
    // The key combines the caller's prefix and the table's system name. For example, prefix "main"
    // with system name "ORDERS" gives "main.ORDERS.Table".
    atable.saveState(prop, prefix + '.' + table.getSystemName() + ".Table");
  }


  /* (non-Javadoc)
   * @see com.priretec.ui.IStateable#restoreState(java.util.Properties, java.lang.String)
   */
  public void restoreState(Properties prop, String prefix) {
    // Keeps the restored properties so actions can reach them through getStateHolder.
    state = prop;
    atable.restoreState(prop, prefix + '.' + table.getSystemName() + ".Table");
  }


  /**
   * Returns if this view is empty. Needed and used for SingleChoice dialog invocation
   * @return true if table (view) is empty
   */
  public boolean isEmpty() {
    return tableModel.getRowCount() == 0;
  }


  /**
   * Checks if table view has only one element and (if so) sets selection on that element.
   * Needed and used for SingleChoice dialog invocation
   *
   * @return true if there is only one element
   */
  public boolean selectSingleChoice() {
    if (tableModel.getRowCount() == 1) {
      // With exactly one row, selectAll selects just that row.
      atable.selectAll();
      return true;
    } else {
      return false;
    }
  }


  class ViewTable extends StateableJTable {
    ExtractTableModel model;


    ViewTable(ExtractTableModel _model) {
      super(_model);
      model = _model;
    }


    /**
     * Every column added to the view gets a renderer for its model column. The model index is
     * used, so the renderer stays with its data after columns are reordered.
     */
    @Override
    public void addColumn(javax.swing.table.TableColumn aColumn) {
      super.addColumn(aColumn);

      int i = aColumn.getModelIndex();
      aColumn.setCellRenderer(new ColumnRenderer(model.columns[i]));
    }

  }


  class ColumnRenderer extends DefaultTableCellRenderer {
    TableColumn column;

    ColumnRenderer(TableColumn column) {
      this.column = column;

      // Numbers align right, dates centre and everything else left.
      if (Number.class.isAssignableFrom(column.getClassType())) {
        setHorizontalAlignment(RIGHT);
      } else if (Date.class.isAssignableFrom(column.getClassType())) {
        setHorizontalAlignment(CENTER);
      } else {
        setHorizontalAlignment(LEFT);
      }
    }


    @Override
    protected void setValue(Object value) {
      // Null values skip formatting. Otherwise the column's Format, if it has one, turns the value
      // into text before display.
      if (value != null) {
        Format f = column.getFormat();
        if (f != null) {
          value = f.format(value);
        }
      }

      super.setValue(value);
    }

  }

}
