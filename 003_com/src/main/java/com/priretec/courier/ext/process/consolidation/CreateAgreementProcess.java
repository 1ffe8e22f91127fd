/*
 * Validates that the organizer may create an agreement protocol at the current consolidation step
 * and advances the step where needed. Steps 3 and 4 are accepted once the DateEndCons date has
 * passed; at step 3 the step is raised to 4 and saved. At either step a process name is then
 * registered so its action can be cancelled. Other steps and non-organizers end in ECheckFailed
 * with a prefixed message.
 */
package com.priretec.courier.ext.process.consolidation;

import com.priretec.courier.action.rule.IRule;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Date;

class CreateAgreementProcess extends AbstractProcess{
  
  private IRule rule;
  
  CreateAgreementProcess (IProcessParameters parameters){
    setParameters(parameters);
  }
  
  IRule getRule() {
    return rule;
  }

  void setRule(IRule rule) {
    this.rule = rule;
  }


  void create(Document purchase) throws Exception{
    if(isOrganizer()){
      switch(getStepCons()){
        case 1:
          throw new ECheckFailed(getMessage("errorStepOne"));
        case 2:
          throw new ECheckFailed(getMessage("errorStepTwo"));
        case 3:
        case 4:
          validateDateEndConsolidation(purchase);
          // Only step 3 is advanced; a purchase already at step 4 is left unchanged but still gets
          // the process name.
          if(getStepCons()==3) nextStepConsideration(purchase);
          // The name is recorded on the shared parameters, where later processes using the same
          // parameters can see it.
          addProcessName(getProcessNameForStepFour());
          break;
          default:
            throw new ECheckFailed(getMessage("errorStepNumber"));
      }
    } else {
      throw new ECheckFailed(getMessage("errorNoOrganizer"));
    }
  }
  
  /**
   * Имя процесса, для которого возможно прервать действие (нажать кнопку "отмена").
   * 
   * @return имя процесса, для которого возможно прервать действие 
   */
  protected String getProcessNameForStepFour(){
    return "CreateAgreement.organizer.stepFour";
  }
  
  private void nextStepConsideration(Document purchase) throws Exception{
    int step= getStepCons();
    // Example: step 3 becomes 4, and the purchase is saved at once so the new step persists.
    getBean().setStepConsideration(purchase, step+1);
    purchase.save();
  }
  
  private void validateDateEndConsolidation(Document purchase) throws Exception{
    Date date= purchase.getField("DateEndCons").getDateValue();
    Date now= new Date();
    // Creation is refused while the current time is before DateEndCons.
    if (now.before(date)) throw new ECheckFailed(getMessage("errorDateConsolidation"));
  }
}
