package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.license.IllegalLicenseException;
import com.priretec.ui.FilterAction;
import com.priretec.ui.FilterConditionInputPanel;
import com.priretec.ui.FilteredList;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.DBMS;
import com.priretec.util.sum2str.Sum2Str;

import java.awt.Window;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

/**
 * Панель со списком и возможностью редактирования 
 * остальных организаций.
 *  
 */
public class ExternalOrgListView extends ExternalBeanListEditView<ExternalOrg> implements FilteredList
{
  private static final long serialVersionUID = 2518460826368654693L;

  private FilterConditionInputPanel filterPanel;

  public ExternalOrgListView(DBMS dbms) throws Exception
  {
    super(ExternalOrg.class,dbms);
  }
  
  /**
   * Создание диалога редактирования свойств.
   * @param bean запись, инициализирующая диалог
   * @param parent владелец диалога
   * @param HB система помощи, используемая диалогом
   * @return диалог редактирования записи
   * @throws Exception
   */
  protected OKCancelDlg createEditDlg(Window parent, ExternalOrg bean, HelpBroker HB) throws Exception 
  {
    return new ExternalOrgPropertyDlg(parent, bean, false,ExternalOrgPropertyDlg.class.getName()+".Edit",HB);
  }// createEditDlg
  
  /**
   * Создание диалога добавления записи.
   * @param bean запись, инициализирующая диалог
   * @param parent владелец диалога
   * @param HB система помощи, используемая диалогом
   * @return диалог добавления записи
   * @throws Exception
   */
  protected OKCancelDlg createAddDlg(Window parent, ExternalOrg bean, HelpBroker HB) throws Exception
  {
    // When the licence limit is reached, an OrgLimitDlg is returned instead, so the caller still
    // gets a dialog to show. Only IllegalLicenseException is converted this way; other exceptions
    // propagate.
    OKCancelDlg result;
    try 
    {
      checkLicense();
      result = new ExternalOrgPropertyDlg(parent, bean, true,ExternalOrgPropertyDlg.class.getName()+".Add",HB);        
    } 
    catch (IllegalLicenseException ex) 
    {
      result = new OrgLimitDlg(parent, ex.getMessage(),OrgLimitDlg.class.getName()+".2",HB);
    }    
    return result;
  }// createAddDlg

  /**
   * Проверяет лицензии касательно количества других организаций.
   * @throws Exception
   */
  private void checkLicense() throws Exception
  {
    // проверяем лицензии на количество остальных организаций
    List<ExternalOrg> orgList = Session.getCoreManager().getOrgManager().getExternalOrgList();
    int limit = Session.getLicenseManager().getExternalOrgLimit();
    // The limit counts as reached at equality. For example, with limit 10 and 10 organisations,
    // adding an 11th is refused. A null list skips the check.
    if(orgList!=null && orgList.size() >= limit)
    {
      throw new IllegalLicenseException("Превышено число лицензий ("+limit+") .");
    }    
  }  
  
  /**
   * Создает редактируему запись.
   * @return вновь созданная запись
   * @throws Exception
   */
  protected ExternalOrg createBean() throws Exception
  {
    // A new organisation is built by NewOrg.readXML(true) and cast to ExternalOrg.
    return (ExternalOrg)NewOrg.readXML(true);
  } 
  
  /**
   * Удаляет запись из списка.
   * @param org удаляемая запись
   * @throws Exception
   */
  protected boolean deleteBean(ExternalOrg org) throws Exception 
  {
    // проверяем есть ли созданные этой организацией документы
    int created = Session.getCoreManager().getOrgManager().getNumOfCreatedDocs(org);
    boolean result;
    // An organisation that has created documents cannot be deleted. The verb is singular only when
    // created is 1, and Sum2Str picks the word form for the count from desc.
    if( created > 0 )
    {
      String desc = "1,документ,документа,документов";
      Sum2Str sumToStr = Sum2Str.getInstance(desc,new Locale("ru","RU"));

      JOptionPane.showMessageDialog(this,
                                    "Данной организации" 
                                    + (created == 1 ? " принадлежит " : " принадлежат ") 
                                    + sumToStr.format(created) + ".\n" +
                                    "Для удаления организации необходимо удалить эти документы.",
                                    "Ошибка", 
                                    JOptionPane.ERROR_MESSAGE);      
      result = false;
    }// if
    else
    {
      result = super.deleteBean(org);
    }//else
    return result;
  } 

  public boolean isFilterAble()
  {
    return true;
  }
  
  public FilterConditionInputPanel getFilterPanel()
  {
    // The panel is created once, on first request, and registered under "FilterPanel" for state
    // saving. applyFilter reads the field directly, so this method must have been called first.
    if (filterPanel == null) 
    {
      filterPanel = new FilterConditionInputPanel(new FilterAction(this));
      stateableHolder.registryStateable(filterPanel,"FilterPanel");
    }
    return filterPanel; 
  }  

  
  public void applyFilter() 
  {
    // Получаем строку с условием фильтрации и применяем его 
    String filterValue = filterPanel.getFilterCondition();       
    try
    { 
      String format = Session.getCoreManager().getDBMS().getQuery("DBMS.EscapeFormat");
      // "/", "_" and "%" are escaped with the DBMS-specific format, then the text is wrapped in
      // "%" for a substring match. For example, "a_b" becomes "%a" + escaped "_" + "b%". The slash
      // is replaced first, so if the escape format itself contains "/", the escapes added for "_"
      // and "%" are not rewritten.
      filterValue = '%' + filterValue.replace("/", MessageFormat.format(format, "/"))
                                     .replace("_", MessageFormat.format(format, "_"))
                                     .replace("%", MessageFormat.format(format, "%")) + '%';
      
      List<ExternalOrg> values = Session.getCoreManager().getOrgManager().getFilteredExternalOrgList(filterValue);
      
      setList(values);
    } 
    catch (Exception e) 
    {
      // On any failure the error is shown and the current list is left unchanged.
      MsgBox.showErrorMessage(this,"Ошибка при попытке отображения списка: ",e);
    }
    
  }

}// class ExternalOrgListView
