/*
 * Rule process that creates an agreement protocol for a CONSPURCHASE document. init optionally
 * loads DispatchBean configuration from the route script file. execute builds parameters with an
 * overridable message prefix, lets an overridable factory create the agreement process, runs it,
 * and then moves the purchase by register. CreateDAgreement overrides both hooks to reuse this
 * flow for demand agreements.
 */
package com.priretec.courier.ext.process.consolidation;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.process.AbstractDocumentProcess;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;

import java.io.FileInputStream;

public class CreateAgreement extends AbstractDocumentProcess implements IRuleProcess{
  private DispatchBean bean;

  @Override
  public void init(RouteScript script) throws Exception {
    if(script.isFileExists()){
      FileInputStream inputStream= new FileInputStream(script.getFile());
      try{
        getBean().initConfig(inputStream);
      }finally{
        inputStream.close();
      }
    }
  }

  @Override
  public void execute(Document document) throws Exception {
    // Documents of any other type are ignored without setting a result.
    if(isConsPurchase(document)) {
      createAgreement(document);
    }
  }
  
  private DispatchBean getBean(){
    // The bean is built on first use from the current rule and repository and is reused
    // afterwards, including by init.
    if(bean==null){
      bean=new DispatchBean(getRule(), getRepository());
    }
    return bean;
  }
  
  /**
   * Получить префикс сообщений
   * 
   * @return префикс сообщений
   */
  protected String getPrefixMessage(){
    return "process.consolidation.CreateAgreement.";
  }
  
  private void createAgreement(Document purchase) throws Exception{
    IProcessParameters parameters= new ProcessParameters(getBean(), getPrefixMessage());
    parameters.initByPurchase(purchase);
    CreateAgreementProcess process= createProcess(parameters);
    MoveProcess moveProcess= new MoveProcess(parameters);
    
    process.setRule(getRule());
    // The move runs only if creation returned normally; any ECheckFailed from create skips it.
    process.create(purchase);
    moveProcess.setRule(getRule());
    moveProcess.moveByRegister(purchase);
  }
  
  /**
   * Создать процесс создания протокола согласования объединения. <p>
   * Для расширяемости.
   * 
   * @param parameters - параметры
   * @return - процесс создания протокола согласования объединения
   */
  protected CreateAgreementProcess createProcess(IProcessParameters parameters) {
    return new CreateAgreementProcess(parameters);
  }
  
  private boolean isConsPurchase(Document document){
    return "CONSPURCHASE".equals(document.getType());                                        
  }
}
