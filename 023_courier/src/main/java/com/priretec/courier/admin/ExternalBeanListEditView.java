package com.priretec.courier.admin;

import com.priretec.beans.BeanListEditView;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.help.HelpManager;
import com.priretec.util.DBMS;

import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;

/**
 * Base list view that opens dialogs with the owner window and the admin help broker. Subclasses
 * override the three-argument create methods to supply their own dialogs.
 */
public class ExternalBeanListEditView<T> extends BeanListEditView<T>
{
  private static final long serialVersionUID = -5650200678315361809L;
  
  public ExternalBeanListEditView(Class<T> cls, DBMS dbms) throws Exception
  {
    super(cls, dbms);
  }
  
  public ExternalBeanListEditView(Class<T> cls, boolean ordered, DBMS dbms) throws Exception
  {
    super(cls, ordered, dbms);
  }

  public ExternalBeanListEditView(Class<T> bc, List<T> list, DBMS dbms) throws Exception
  {
    // A view built from a ready list is always unordered (false).
    super(bc, false, list, dbms);
  }

  /**
   * Создание диалога редактирования свойств.
   * @param bean запись, инициализирующая диалог
   * @param parent владелец диалога
   * @param HB система помощи, используемая диалогом
   * @return диалог редактирования записи
   * @throws Exception
   */
  protected OKCancelDlg createEditDlg(Window parent, T bean, HelpBroker HB) throws Exception 
  {
    // Default edit dialog, keyed by the shared AdminBeanListEditView help ID unless a subclass
    // overrides this method.
    return createEditDlg(parent, bean, "com.priretec.courier.admin.AdminBeanListEditView.Edit", HB);
  }// createEditDlg
  
  protected OKCancelDlg createEditDlg(T bean) throws Exception
  {
    // The owner window is taken from the component hierarchy, and the help broker comes from the
    // admin help set.
    Window parent = UITools.getComponentOwner(this);
    return createEditDlg(parent, bean, HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
  }// createEditDlg  

  /**
   * Создание диалога добавления записи.
   * @param bean запись, инициализирующая диалог
   * @param parent владелец диалога
   * @param HB система помощи, используемая диалогом
   * @return диалог добавления записи
   * @throws Exception
   */
  protected OKCancelDlg createAddDlg(Window parent, T bean, HelpBroker HB) throws Exception
  {
    return  createAddDlg(parent, bean, "com.priretec.courier.admin.AdminBeanListEditView.Add", HB);
  }// createAddDlg  

  
  protected OKCancelDlg createAddDlg(T bean) throws Exception
  {
    Window parent = UITools.getComponentOwner(this);
    return createAddDlg(parent, bean, HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
  }
  
}
