/*
 * Rule process that closes the consolidation step of a CONSPURCHASE document. init optionally
 * loads DispatchBean configuration from the route script file. execute builds shared
 * ProcessParameters with the CloseProcess message prefix, runs ClosePurchase and then
 * MoveProcess.moveByRegister on the purchase, and finally shows an optional information dialog.
 * Any document of another type gets a false result, and the repository is closed whatever happens.
 */
package com.priretec.courier.ext.process.consolidation;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.process.AbstractDocumentProcess;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;

import java.io.FileInputStream;

import javax.swing.JOptionPane;

import ru.priretec.clf.Log;

public class CloseProcess extends AbstractDocumentProcess implements IRuleProcess{
  
  private static final String DOC_CONSPURCHASE="CONSPURCHASE";
  
  
  private Log logger= Log.getLogger(this.getClass().getName());
  private DispatchBean bean;

  @Override
  public void init(RouteScript script) throws Exception {
    if(script.isFileExists()){
      // The stream is closed in finally so a failing config parse does not leave the file open.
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
    try{
      if(isConsPurchase(document)) {
        closeConsPurchase(document);
      }
      else {
        // Other document types are not processed; the false result is what the rule sees.
        setResult(false);
      }
    } finally {
      // The repository is closed even when closing or moving throws, so it cannot be reused after
      // execute.
      getRepository().close();  
    }
  }
  
  private boolean isConsPurchase(Document document){
    return DOC_CONSPURCHASE.equals(document.getType());                                        
  }
  
  private DispatchBean getBean(){
    if(bean==null){
      bean=new DispatchBean(getRule(), getRepository());
    }
    return bean;
  }
  
  private void closeConsPurchase(Document purchase) throws Exception {
    logger.finest("Consolidation: close register purchase");
    try{
      IProcessParameters parameters= new ProcessParameters(getBean(), "process.consolidation.CloseProcess.");
      parameters.initByPurchase(purchase);
      ClosePurchase closeProcess= new ClosePurchase(parameters);
      // Both processes share the same parameters object, so names and state recorded during
      // closing are visible to the move.
      MoveProcess moveProcess= new MoveProcess(parameters);
      
      closeProcess.setRule(getRule());
      closeProcess.close(purchase);
      moveProcess.setRule(getRule());
      // The move runs only if close returned normally; any ECheckFailed from close skips it and
      // the message dialog.
      moveProcess.moveByRegister(purchase);
      
      showMessages(parameters);
    }finally{
      logger.finest("Consolidation: stop register purchase");
    }
  }
  
  private void showMessages(IProcessParameters parameters){
    String title= parameters.getProperty("Message.CreateCopy.title");
    String message= parameters.getProperty("Message.CreateCopy.text");
    // The dialog appears only when both the title and text property keys are configured; the text
    // is formatted with the folder property as its single argument.
    if (title!=null&&message!=null){ 
      String textTitle= parameters.getMessage(title);
      String textMessage= parameters.getMessage(message, new Object[]{ parameters.getProperty("Message.CreateCopy.folder")});
      JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(), textMessage, textTitle, JOptionPane.INFORMATION_MESSAGE);
    }
  }
}
