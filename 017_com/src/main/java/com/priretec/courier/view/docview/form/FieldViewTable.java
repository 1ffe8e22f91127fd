/*
 * Base for document-form views that show a document table in a Swing table and turn model edits
 * and selection changes into action events on one link action. setLinkAction attaches inner
 * listeners to the model and to the row and column selection models. Each of these listeners ends
 * in fireEditLink, which maps view row and column to model indices, resolves a field name and
 * calls the link with an EditPosition and an event name such as OnEdit or OnSelectionChange. A
 * model edit reaches the link only after stopEdit has set the shared enableEvent flag, and the
 * flag drops again after one event. Plain table model events also go to registered
 * FieldViewListeners.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.doc.FieldSet;
import com.priretec.courier.doc.model.ObjectNotFoundException;
import com.priretec.courier.doc.model.Repository;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.event.FieldViewListener;
import com.priretec.courier.view.docview.form.event.TableViewEvent;
import com.priretec.courier.view.docview.form.field.ArgumentSet;
import com.priretec.ui.table.TypedTableModel;
import com.priretec.util.Msg;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.TableModel;

public abstract class FieldViewTable extends StyledTableView
    implements IDocFieldView, IObjectValue, TableModelListener,
    IStopEditListener
{
  protected EventListenerList fieldListenerList = new EventListenerList();

  /**
   * Set by stopEdit and cleared by LinkListener after it handles one model change, so only the
   * change that follows a stopped edit is reported as OnEdit.
   */
  boolean enableEvent = false;
  /**
   * The action every link event goes to; it stays null until setLinkAction runs, and
   * fireActivateContent and executeLink need it set.
   */
  private Action editLink = null;
  private String name;

  protected FieldViewTable()
  {
  }

  /**
   * The name is stored even when no table exists yet; the table and a DocTableModel only get it if
   * they exist at this point.
   */
  public void setName(String name)
  {
    this.name = name;

    JTable table = getTable();
    if (table==null) return;

    table.setName(name);

    TableModel tm = getModel();
    if (tm instanceof DocTableModel)
    {
      ((DocTableModel)tm).setName(name);
    }
  }

  public String getName()
  {
    return name;
  }

  /**
   * Always empty, and setContent ignores its value: table content is loaded through
   * setTableContent instead.
   */
  public String getContent()
  {
    return "";
  }

  public void setContent(String value)
  {
  }

  public void setEditingEnabled(boolean editingEnabled)
  {
    setEditable(editingEnabled);
  }

  public void setEditable(boolean editable)
  {
    TableModel tm = getModel();
    if (tm instanceof TypedTableModel)
    {
      ((TypedTableModel)tm).setEditable(editable);
    }
  }

  public void setArguments(ArgumentSet arguments)
  {
  }

  /**
   * Needs the table and model to exist already. The link listener is registered on the model
   * before this view, and row and column selection get separate listeners.
   */
  public void setLinkAction(Action action)
  {
    editLink = action;
    getModel().addTableModelListener(new LinkListener(action));
    getModel().addTableModelListener(this);
    getTable().getSelectionModel().addListSelectionListener(new RowListener(action));
    getTable().getColumnModel().getSelectionModel().addListSelectionListener(new ColumnListener(action));
  }

  public void addUndoableEditListener(UndoableEditListener listener)
  {
  }

  public void removeUndoableEditListener(UndoableEditListener listener)
  {
  }

  public void addFieldViewListener(FieldViewListener listener)
  {
    fieldListenerList.add(FieldViewListener.class, listener);
  }

  public void removeFieldViewListener(FieldViewListener listener)
  {
    fieldListenerList.remove(FieldViewListener.class, listener);
  }

   /**
    * Only events whose class is exactly TableModelEvent are relayed; subclasses are dropped. The
    * listener array holds class and listener pairs, so the loop steps by two from the end and the
    * most recently added listener is called first.
    */
   public void tableChanged(TableModelEvent e)
   {
     if (e.getClass()!= TableModelEvent.class)
       return;

     Object[] listeners = fieldListenerList.getListenerList();
     TableViewEvent tableViewEvent = new TableViewEvent(getTable(), e);
     for (int i = listeners.length - 2; i >= 0; i -= 2)
     {
       if (listeners[i] == FieldViewListener.class)
         ((FieldViewListener)listeners[i + 1]).fieldViewChanged(tableViewEvent);
     }
   }

  /**
   * The model must be a DocTableModel, as the cast requires.
   */
  public void setTableContent(IDocTable docTable)
  {
    DocTableModel model = (DocTableModel)getModel();
    model.setDocTable(docTable);
  }

  /**
   * Reports a model change as OnEdit when enableEvent is armed; locked stops a change made by the
   * link action itself from re-entering this handler.
   */
  public class LinkListener implements TableModelListener
  {
    Action link = null;
    boolean locked = false;

    public LinkListener(Action action)
    {
      link = action;
    }

    public void tableChanged(TableModelEvent e)
    {
      if (!locked && enableEvent==true)
      {
        locked = true;

        if (link!=null)
          try
          {
            // Only UPDATE events carry a row; for an insert or delete the row is -1, which
            // fireEditLink drops for OnEdit. A column of TableModelEvent.ALL_COLUMNS stays
            // negative after conversion, so the event is sent under the view name.
            int viewRow = e.getType() == TableModelEvent.UPDATE ? e.getFirstRow() : -1;
            int modelColumn = e.getColumn();
            int viewColumn = getTable().convertColumnIndexToView(modelColumn);
            fireEditLink(viewRow, viewColumn, "OnEdit");
          }
          catch (Exception el)
          {
            Msg.logStackTrace(el);
          }
        // Both flags are reset even when the link threw, because the exception is caught above.
        locked = false;
        enableEvent = false;
      }
    }
  }

  /**
   * Only arms the next model change; the OnEdit event itself comes from LinkListener.
   */
  public void stopEdit(int row, int col)
  {
    enableEvent = true;
  }

  /**
   * FocusLost is sent before OnEdit, so the link sees focus leave before it gets the edit.
   */
  public void editStopped(int row, int col)
  {
    fireEditLink(row, col, "FocusLost");
    fireEditLink(row, col, "OnEdit");
  }

  public void editStart(int r, int c)
  {
    fireEditLink(r, c, "FocusGain");
  }

  @Deprecated
  public void setObjectValue(Object value)
  {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  public Object getObjectValue()
  {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  public Object getObjectValue(Object key)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * The position carries only the view name, with no column or row.
   */
  public void fireActivateContent()
  {
    EditPosition ep = new EditPosition(getName());
    editLink.actionPerformed(new ActionEvent(ep,
      ActionEvent.ACTION_PERFORMED,"OnActivateContent"));
  }

// edit link


  void fireEditLink(int viewRow, int viewColumn, String where)
  {
    // A null event name does nothing, and a negative row goes on only for OnSelectionChange, which
    // fires even when no row is selected. A view row is mapped through getUnfilterRowIndex to the
    // row of the unfiltered document table; -1 passes through unchanged.
    if (where==null)
      return;
    if (viewRow<0 && !where.equals("OnSelectionChange"))
      return;

    DocTableModel tableModel = (DocTableModel)getModel();
    int modelRow = viewRow<0 ? viewRow : tableModel.getDocTable().getUnfilterRowIndex(viewRow);

    // With no column, the event is addressed to the whole view by its name.
    if (viewColumn<0)
      executeLink(getName(), modelRow, where);
    else
    {
      int modelColumn = getTable().convertColumnIndexToModel(viewColumn);
      String columnName = tableModel.getColumnID(modelColumn);
// true - если название уникально
      if (isUniqueColumnName(columnName))
        executeLink(columnName, modelRow, where);


      // The qualified name is always sent as well, so a unique column fires twice: for table Items
      // and column Price, first as Price, then as Items.Price.
      String fullName = tableModel.getDocTable().getName() + '.' + columnName;
      executeLink(fullName, modelRow, where);
    }
  }

  /**
   * Looks through every other field set of the document type for a field with this name; the
   * table's own field set is skipped. If the type has no field sets on record, the name counts as
   * not unique.
   */
  private boolean isUniqueColumnName(String columnName)
  {
    DocTableModel tableModel = (DocTableModel)getModel();
    int docTypeID = tableModel.getDocTable().getDocTableInfo().getContent().
        getDocTypeID();

    int fieldSetID = tableModel.getDocTable().getDocTableInfo().getContent().
        getFieldSetID();

    FieldSet[] fieldSets;

    try
    {
      fieldSets = Repository.getInstance().findFieldSetsByDocType(docTypeID);
    }
    catch (ObjectNotFoundException e)
    {
      return false;
    }

    for (int i = 0; i < fieldSets.length; i++)
    {
      FieldSet fieldSet = fieldSets[i];

      if (fieldSet.getID() != fieldSetID)
      {
        try
        {
          // Finding the field in another set makes the name shared; a not-found exception means
          // the search goes on.
          Repository.getInstance().findFieldByName(fieldSet.getID(), columnName);
          return false;
        }
        catch (ObjectNotFoundException ignore)
        {
        }
      }

    }

    return true;
  }

  /**
   * The position carries the resolved field name, the model row and this view's name, and where
   * becomes the action command.
   */
  private void executeLink(String columnName, int row, String where)
  {
    EditPosition ep = new EditPosition(columnName, row, getName());
    editLink.actionPerformed(new ActionEvent(ep,
        ActionEvent.ACTION_PERFORMED, where));
  }

  /**
   * Fires OnSelectionChange for the whole row on every row selection event, including adjusting
   * ones; locked blocks re-entry while the link runs.
   */
  class RowListener implements ListSelectionListener
  {
    Action link = null;
    boolean locked = false;

    RowListener(Action action)
    {
      link = action;
    }

    public void valueChanged(ListSelectionEvent e)
    {
      if (locked)
        return;
      locked = true;

      if (link != null)
        fireChangeSelect(-1);

      locked = false;
    }
  }

  class ColumnListener implements ListSelectionListener
  {
    Action link = null;
    boolean locked = false;

    ColumnListener(Action action)
    {
      link = action;
    }

    public void valueChanged(ListSelectionEvent evt)
    {
      // Adjusting events are skipped. When a column is selected, the event fires first for that
      // column and then once more for the whole row.
      if (evt.getValueIsAdjusting() || locked)
        return;
      locked = true;

      if (link != null)
      {
        int viewColumn = getTable().getSelectedColumn();
        if (viewColumn >= 0)
          fireChangeSelect(viewColumn);
        fireChangeSelect(-1);
      }

      locked = false;
    }
  }

  void fireChangeSelect(int viewColumn)
  {
    // The selected row is -1 when nothing is selected, and fireEditLink still passes that on for
    // this event.
    int viewRow = getTable().getSelectedRow();

    fireEditLink(viewRow, viewColumn, "OnSelectionChange");
  }


}
