package com.priretec.courier.admin;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.app.Session;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.EDBObjectNotFound;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.sql.SQLException;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

/**
 * Диалог редактирования свойств соглашения об обмене. 
 */
public class ExchangeAgreementPropertyDlg extends OKCancelDlg
{
  private static final long serialVersionUID = -5725003186655631042L;

  /**
   * Базовый заголовок диалога
   */  
  static final String TITLE = "Свойства ";

  /**
   * Редактируемое соглашение об обмене
   */   
  private ExchangeAgreement agreement;
  
  /**
   * Панель ввода свойств
   */  
  private BeanPropertyPanel attribPanel; 

  public static final String DEFAULT_HELP_ID = ExchangeAgreementPropertyDlg.class.getName()+".helpID";

  /**
   * Конструктор
   * @param parent владелец диалога
   * @param exchangeAgreement соглашение, свойства которого редактируются
   * @param helpID ключ помощи
   * @param HB система помощи
   * @throws Exception
   */  
  public ExchangeAgreementPropertyDlg(Window parent, ExchangeAgreement exchangeAgreement, String helpID, HelpBroker HB) throws Exception
  {
    // The title is "Свойства " followed by the agreement's string form.
    super(parent,TITLE + exchangeAgreement, helpID, HB);
    agreement = exchangeAgreement;
    init();
    pack();
    setLocationRelativeTo(parent);  
  }// ExchangeAgreementPropertyDlg
  
  /**
   * Null names are turned into empty strings first, so the length checks here and in validate
   * never meet null.
   */
  private void init() throws Exception
  {

    // Пустые строки вместо незаданных имен
    if(agreement.getSystemName()==null) agreement.setSystemName("");
    if(agreement.getName()==null) agreement.setName("");     
    
    Container cnt = getContentPane();
    
    // Если соглашение новое
    final boolean creationTime = agreement.getSystemName().length()==0;
    
    // Панель с аттрибутами
    attribPanel = new BeanPropertyPanel(agreement,creationTime);
    // Registered under "Attributes" so stateableHolder keeps this panel's state.
    stateableHolder.registryStateable(attribPanel,"Attributes");

    cnt.add(attribPanel,BorderLayout.CENTER);
  
    // Панель с кнопками
    cnt.add(createButtonPanel(),BorderLayout.SOUTH);

  }// init
  
  
  /**
   * Carries the user-facing text of the first failed check. close shows it and keeps the dialog
   * open.
   */
  static class CheckFailed extends Exception
  {
    private static final long serialVersionUID = 886957668516824695L;

    CheckFailed(String msg)
    {
      super(msg);
    }
  }// class CheckFailed

  /**
   * Проверяет соглашение об обмене на корректность заполнения.
   * @param agreementToValidate проверяемое соглашение об обмене
   * @throws CheckFailed
   */
  private void validate(ExchangeAgreement agreementToValidate) throws CheckFailed, SQLException
  {
    // Checks run in this order, and only the first failing one is reported. Both names must be 1
    // to 255 characters long.
    if(agreementToValidate.getSystemName().length()==0)
    {
      throw new CheckFailed("Вы забыли указать Системное имя!");
    }
    
    if(agreementToValidate.getSystemName().length() > 255)
    {
      throw new CheckFailed("Поле \"Системное имя\" больше разрешенных 255 символов!");
    }
    
    if(agreementToValidate.getName().length()==0)
    {
      throw new CheckFailed("Вы забыли указать Наименование!");
    }
    
    if(agreementToValidate.getName().length() > 255)
    {
      throw new CheckFailed("Поле \"Наименование\" больше разрешенных 255 символов!");
    }
    
    // если это новое соглашение, то проверяем чтоб с таким системным именем не было другого
    if(agreementToValidate.getDBID() == 0)
    {
      try
      {
        Session.getCoreManager().getExchangeManager().getExchangeAgreement(agreementToValidate.getSystemName());
        throw new CheckFailed("Соглашение с наименованием '"+agreementToValidate.getSystemName()+"' уже существует.");
      }
      catch(EDBObjectNotFound ignore){}
    }
    
    if( agreementToValidate.getFileFormat() == null)
    {
      throw new CheckFailed("Не указан формат обмена.");
    }
    
    if( agreementToValidate.getSignFormat() == null)
    {
      throw new CheckFailed("Не указан формат подписи.");
    }
    
    if( agreementToValidate.getSignAlgorithm() == null)
    {
      throw new CheckFailed("Не указан алгоритм подписи.");
    }
    
    if( agreementToValidate.getCryptoFormat() == null)
    {
      throw new CheckFailed("Не указан формат шифрования.");
    }
    
    if( agreementToValidate.getCryptoAlgorithm()== null)
    {
      throw new CheckFailed("Не указан алгоритм шифрования.");
    }       
  }//validate
  

  /**
   * Метод вызывается когда в результате пользовательских действий диалог должен закрыться.
   * @see com.priretec.ui.OKCancelDlg#close(int)
   */
  protected void close(int retStatus)
  { 
    // Only RET_OK saves. Applying comes before validating because validate reads the bean, and
    // saving happens only after validation passes.
    if(retStatus==RET_OK)
    {
      try
      {
        // двигаем данные с панели свойств в бин
        attribPanel.applyChanges(agreement);

        // проверка введенных атрибутов на корректность
        validate(agreement); 

        // сохраняем бин
        Session.getCoreManager().save(agreement);

      }//try
      catch(CheckFailed ex)
      {
        JOptionPane.showMessageDialog(this,
                                      ex.getMessage(),
                                      "Ошибка", 
                                      JOptionPane.ERROR_MESSAGE);        

        // After a failed check, the panel is restored from the bean and the dialog stays open for
        // correction.
        try
        {
          // неудачно, двигаем данные обратно на панель
          attribPanel.rollbackChanges(agreement);
        }
        catch(Exception ignore){}        
        return;
      }//CheckFailed
      catch(Exception ex)
      {
        // Any other failure, including a failed save, shows the error and keeps the dialog open
        // without a rollback.
        MsgBox.showErrorMessage(this,"Ошибка при сохранении",ex);
        return;
      }//catch    
    }// if    
      
    // вызываем перегруженный метод, что бы закрыться
    super.close(retStatus);    
  }//close
  
}//class ExchangeAgreementPropertyDlg
