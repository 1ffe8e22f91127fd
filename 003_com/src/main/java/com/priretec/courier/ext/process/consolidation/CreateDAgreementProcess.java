package com.priretec.courier.ext.process.consolidation;

/**
 * Differs from the base process only in the registered step-four process name.
 */
public class CreateDAgreementProcess extends CreateAgreementProcess {

  public CreateDAgreementProcess(IProcessParameters parameters) {
    super(parameters);
  }

  /**
   * Имя процесса, для которого возможно прервать действие (нажать кнопку "отмена").
   * 
   * @return имя процесса, для которого возможно прервать действие 
   */
  @Override
  protected String getProcessNameForStepFour(){
    return "CreateDemandAgreement.organizer.stepFour";
  }
}
