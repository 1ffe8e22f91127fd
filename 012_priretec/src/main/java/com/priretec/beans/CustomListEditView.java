/*
 * Edits a list of arbitrary objects by wrapping each one in a Shell and showing the shells through
 * the generic bean list editor. Wrapping happens in setList and unwrapping in getList, so callers
 * only ever see the underlying objects. Adding runs a creation dialog over a ClassMaker for the
 * new shell, then continues to the normal edit dialog. Shells without a core class are not added.
 */
package com.priretec.beans;

import com.priretec.beans.maker.ClassMaker;
import com.priretec.beans.maker.Shell;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.OKCancelDlg;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JTable;

public class CustomListEditView extends BeanListEditView
{
  protected static final Class<Shell> beanClass = Shell.class;

  public CustomListEditView()
    throws Exception
  {
    this(beanClass);
  }

  public CustomListEditView(Class bc)
    throws Exception
  {
    this(beanClass, false);
  }

  public CustomListEditView(Class bc, List list)
    throws Exception
  {
    this(beanClass, false, list);
  }

  public CustomListEditView(Class bc, boolean ordered, List list)
    throws Exception
  {
    this(beanClass, ordered);
    setList(list);
  }

  /**
   * Every constructor chain ends here, so the superclass always receives Shell.class as the bean
   * class.
   */
  public CustomListEditView(Class bc, boolean ordered)
    throws Exception
  {
    super(beanClass, ordered, null);
    init();
  }

  /**
   * Makes the columns share the table width instead of scrolling horizontally.
   */
  protected void init() {
    listView.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
  }

  /**
   * When a state store is set, dialog geometry is restored and saved under stateName + ".AddDlg".
   * Cancelling the creation step throws EUserCancelled. Otherwise the method returns the edit
   * dialog that createEditDlg(bean) builds for the same shell.
   */
  protected OKCancelDlg createAddDlg(Window parent, Object bean, HelpBroker HB) throws Exception
  {
    OKCancelDlg dialog = new ExBeanEditDlg(parent, new ClassMaker((Shell)bean), true, true, "com.priretec.beans.ExBeanEditDlg.Add", HB);

    if (this.state != null) {
      dialog.restoreState(this.state, this.stateName + ".AddDlg");
    }
    dialog.setVisible(true);
    if (this.state != null) {
      dialog.saveState(this.state, this.stateName + ".AddDlg");
    }
    if (dialog.getReturnStatus() != OKCancelDlg.RET_OK)
      throw new EUserCancelled();
    return createEditDlg(bean);
  }

  protected OKCancelDlg createEditDlg(Window parent, Object bean, HelpBroker HB) throws Exception
  {
    return new ExBeanEditDlg(parent, bean, true, "com.priretec.beans.ExBeanEditDlg.Edit", HB);
  }

  /**
   * Each element is wrapped in a new Shell before being passed on. The argument must be non-null,
   * since its size is read first.
   */
  public void setList(List list)
  {
    List newList = new ArrayList(list.size());
    for (int i = 0; i < list.size(); i++)
      newList.add(new Shell(list.get(i)));
    list = newList;
    super.setList(list);
  }

  /**
   * Unwraps each row back to the object held by its Shell, building a new list in row order.
   */
  public List getList()
  {
    List list = super.getList();
    List newList = new ArrayList(list.size());
    Iterator i = list.iterator();
    while (i.hasNext())
      newList.add(((Shell)i.next()).getObject());
    return newList;
  }

  /**
   * A shell whose getCore returns null is silently skipped.
   */
  protected void addBean(Object bean)
    throws Exception
  {
    Class core = ((Shell)bean).getCore();
    if (core != null)
      super.addBean(bean);
  }
}
