package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.DBMS;
import com.priretec.util.Utility;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

/**
 * List of exchange agreements. Add and edit both open ExchangeAgreementPropertyDlg, told apart
 * only by the help ID suffix.
 */
public class ExchangeAgreementListView extends ExternalBeanListEditView<ExchangeAgreement>
{
  
private static final long serialVersionUID = -329257764073190646L;

public ExchangeAgreementListView(DBMS dbms) throws Exception
  {
    super(ExchangeAgreement.class, dbms);
  }  
  
  /**
   * Создание диалога редактирования свойств соглашения об обмене.
   * @param parent владелец диалога
   * @param bean соглашение об обмене, свойства которого редактируются
   * @param HB система помощи, используемая диалогом
   * @return диалог редактирование свойств соглашения об обмене
   * @throws Exception
   */
  protected OKCancelDlg createEditDlg(Window parent, ExchangeAgreement bean, HelpBroker HB) throws Exception 
  {
    // The ".Edit" suffix gives the edit dialog a help topic separate from the ".Add" one.
    return new ExchangeAgreementPropertyDlg(parent, bean, ExchangeAgreementPropertyDlg.class.getName()+".Edit",HB);
  }// createEditDlg

  /**
   * Создание диалога добавления соглашения об обмене.
   * @param parent владелец диалога
   * @param bean соглашение об обмене, свойства которого редактируются
   * @param HB система помощи, используемая диалогом
   * @return диалог добавления соглашения об обмене
   * @throws Exception
   */
  protected OKCancelDlg createAddDlg(Window parent, ExchangeAgreement bean, HelpBroker HB) throws Exception
  {
    return new ExchangeAgreementPropertyDlg(parent, bean, ExchangeAgreementPropertyDlg.class.getName()+".Add",HB);
  }// createAddDlg  
  
  /**
   * Удаляет запись из списка.
   * @param bean удаляемая запись
   * @throws Exception
   */
  protected boolean deleteBean(ExchangeAgreement bean) throws Exception 
  {
    // The agreement with system name "Default" can never be deleted. The system name must be
    // non-null here, since equals is called on it.
    if(bean.getSystemName().equals("Default")) 
    {
      JOptionPane.showMessageDialog(this,
                                    "Нельзя удалить этот формат обмена!",
                                    "Ограничение", 
                                    JOptionPane.ERROR_MESSAGE);      
      return false;
    }
    else
    {
      // проверяем используется ли это соглашение в других организациях
      List<Org> orgList = new ArrayList<Org>();
      // Both external and local organisations are collected, because a reference from either kind
      // blocks deletion.
      orgList.addAll(Session.getCoreManager().getOrgManager().getExternalOrgsByExchangeAgreement(bean));
      orgList.addAll(Session.getCoreManager().getOrgManager().getLocalOrgsByExchangeAgreement(bean));
      if(orgList.size()>0) 
      {
        String msg = "Удаление невозможно!\nОдна или несколько организаций используют этот формат обмена:\n\n"+
                     Utility.makeFailedMessage(orgList);
        JOptionPane.showMessageDialog(this,msg,"Ошибка",JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } 
    // Reached only when the agreement is not "Default" and no organisation uses it.
    return super.deleteBean(bean); 
  }
  
}// class ExchangeAgreementListView
