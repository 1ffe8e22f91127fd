/*
 * Closes the consolidation stage of a purchase according to the current consolidation step, using
 * parameters prepared by the caller. Only steps 2 and 3 proceed, and only for the organizer; every
 * other step or role ends in ECheckFailed with a prefixed message. Closing requires the
 * DateEndCons date to have passed, an explicit user confirmation at step 2, and a father purchase
 * reachable through a VEDCOPY link. It then sets the step to 4, saves, and runs RegisterProcess
 * with the same rule, repository and bean.
 */
package com.priretec.courier.ext.process.consolidation;

import com.priretec.courier.action.rule.IRule;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Date;

import javax.swing.JOptionPane;

public class ClosePurchase extends AbstractProcess{
  
  private IRule rule;
  /**
   * Caches the VEDCOPY father lookup; a null result is not cached, so a failed lookup repeats on
   * the next call.
   */
  private Document fatherPurchase;
  
  
  public ClosePurchase(IProcessParameters parameters){
    setParameters(parameters);
  }
  
  
  IRule getRule() {
    return rule;
  }

  /**
   * The rule must be set before close at step 2, because the confirmation dialog takes its parent
   * component from it.
   */
  void setRule(IRule rule) {
    this.rule = rule;
  }


  public void close(Document purchase) throws Exception {
      switch(getStepCons()){
      case 1:
        throw new ECheckFailed(getMessage("errorStepOne"));
      case 2:
      case 3:
        if (isOrganizer()){
          checkCloseDate(purchase);
          // Step 3 closes without asking; only step 2 requires the user to confirm.
          if(getStepCons() == 2 && !confirmClose()) {
            throw new ECheckFailed(getMessage("errorBreak"));
          }
          closeConsolidation(purchase);
        } else {
          throw new ECheckFailed(getMessage("errorOrganizer"));
        }
        break;
      case 4:
        throw new ECheckFailed(getMessage("errorStepFour"));
      default:
        throw new ECheckFailed(getMessage("error"));
    }
  }
  
  private boolean confirmClose(){
    int result= JOptionPane.showConfirmDialog(getRule().getActionAccess().getParentComponent(), getMessage("messageStepTwo"), getMessage("messageTitleClose"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    // OK_OPTION and YES_OPTION share the same value in Swing, so a Yes answer counts as
    // confirmation and No or closing the dialog does not.
    return result==JOptionPane.OK_OPTION;
  }
  
  private void closeConsolidation(Document purchase) throws Exception{
    
    if(isChildPurchase(purchase)) {
      // The step is saved as 4 before registration runs, so RegisterProcess sees the purchase as
      // already closed.
      getBean().setStepConsideration(purchase, 4);
      purchase.save();
      RegisterProcess registerProcess = new RegisterProcess();
      registerProcess.setRule(getRule());
      registerProcess.setRepository(getBean().getRepository());
      registerProcess.setBean(getBean());
      registerProcess.execute(purchase);
    } 
    else {
      throw new ECheckFailed(getMessage("errorNotCloseDepartment"));
    }
  }
  
  private boolean isChildPurchase(Document purchase) throws Exception{
    return findFatherPurchase(purchase) != null;
  }
  
  private Document findFatherPurchase(Document purchase) throws Exception{
    if(fatherPurchase==null){
      fatherPurchase=ToolsOAPI.getFatherDocument(purchase, "VEDCOPY", purchase.getType());
    }
    return fatherPurchase;
  }
  
  private void checkCloseDate(Document purchase) throws Exception{
    Date closeDate= purchase.field("DateEndCons").getDateValue();
    Date now= new Date();
    // Closing is refused while the current time is before DateEndCons; at or after that moment it
    // passes.
    if(now.before(closeDate)) throw new ECheckFailed(getMessage("errorDateConsolidation"));
  }
}
