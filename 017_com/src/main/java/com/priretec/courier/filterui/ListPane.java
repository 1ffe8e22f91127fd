/*
 * Base pane holding a label and a StateableComboBox. The constructor asks the subclass first for
 * the combo box and then for its data, and folder changes and state saving are forwarded to the
 * box. Selections in the box and finished edits reach the ChangeListeners as ChangeEvents whose
 * source is the currently selected object.
 */
package com.priretec.courier.filterui;

import com.priretec.courier.app.event.FolderSelectionEvent;
import com.priretec.courier.app.event.FolderSelectionListener;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.filterui.editor.AbstractDialog;
import com.priretec.ui.IStateable;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.Msg;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class ListPane extends JPanel implements ActionListener, IStateable, FolderSelectionListener
{
  protected StateableComboBox comboBox;
  /**
   * Created on the first addChangeListener; while it is null, no events go out.
   */
  private List listeners;
  private IActionAccess acc;
  protected Properties prop;
  protected ListPane(Properties _prop, IActionAccess _acc, String label)
    throws Exception
  {
    super(new FlowLayout(FlowLayout.LEFT));
    acc = _acc;
    // prop is set before createComboBox because a subclass may read it there, as FilterListPane
    // does.
    prop = _prop;
    add(new JLabel(label));
    add(comboBox = createComboBox());
    // The loaded list replaces the model's lists, and the action listener is attached only
    // afterwards.
    comboBox.setData(loadData(prop));
    comboBox.addActionListener(this);
  }
  protected abstract StateableComboBox createComboBox() throws Exception;
  protected abstract List loadData(Properties prop) throws Exception;
  public String getStateKey()
  {
    return comboBox.getStateKey();
  }

  public void addChangeListener(ChangeListener l)
  {
    if (listeners == null)
      listeners = new ArrayList();
    listeners.add(l);
  }
  public void removeChangeListener(ChangeListener l)
  {
    if (listeners != null)
      listeners.remove(l);
  }
  public void actionPerformed(ActionEvent e)
  {
    // Exceptions from listeners are reported here and not propagated.
    try{fireChange(e);}catch(Exception ex){Msg.logStackTrace(ex);}
  }
  public void saveState(Properties prop, String part)
  {
    comboBox.saveState(prop, part);
  }
  public void restoreState(Properties prop, String part)
  {
    comboBox.restoreState(prop, part);
  }
  public void edit(List docTypes, List folderTypes) throws Exception
  {
    AbstractDialog ad = createDialog(acc, folderTypes, docTypes);
    ad.show();
    // Listeners are notified after show() returns; nothing fires if no change listener was ever
    // added.
    fireChange(new ActionEvent(comboBox, ActionEvent.ACTION_FIRST, "edit"));
  }
  private void fireChange(ActionEvent e) throws Exception
  {
    // The event source must be a StateableComboBox. The object is looked up by the selected name
    // in the model's filtered items, and a null result sends nothing.
    Object source = ((StateableComboBox)e.getSource()).getCurrentObject();

    if(source == null || listeners == null)
      return;

    ChangeEvent evt = new ChangeEvent(source);
    for (int i = 0; i < listeners.size(); i++)
      ((ChangeListener)listeners.get(i)).stateChanged(evt);
  }
  /**
   * Tells the change listeners that item is the chosen object; nothing fires for null.
   */
  public void fireSelectedItemChange(Object item) throws Exception
  {
    if (item == null || listeners == null)
      return;
    ChangeEvent evt = new ChangeEvent(item);
    for (int i = 0; i < listeners.size(); i++)
      ((ChangeListener)listeners.get(i)).stateChanged(evt);
  }
  /**
   * The event source is taken to be the newly selected Folder.
   */
  public void folderSelectionChanged(FolderSelectionEvent evt)
  {
    comboBox.selectFolder((Folder)evt.getSource());
  }

  protected abstract AbstractDialog createDialog(IActionAccess acc, List folderTypes, List docTypes);

  /**
   * Inner class that subclasses use to list their saved object files by extension.
   */
  class ObjectFilenameFilter implements FilenameFilter
  {
    private String ext;
    ObjectFilenameFilter(String extension)
    {
      ext = extension;
    }
    public boolean accept(File dir, String name)
    {
      // Only the file name is lowercased, so ".CMP" and ".cmp" both match, but the extension must
      // be passed in lower case.
      return name.toLowerCase().endsWith(ext);
    }
  }
  public void setComboBoxEnabled(boolean enable)
  {
    comboBox.setEnabled(enable);
  }
}
