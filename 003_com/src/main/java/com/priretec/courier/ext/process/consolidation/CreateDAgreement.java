package com.priretec.courier.ext.process.consolidation;

/**
 * Same flow as CreateAgreement, with demand-agreement messages and CreateDAgreementProcess.
 */
public class CreateDAgreement extends CreateAgreement {
  /**
   * Получить префикс сообщений
   * 
   * @return префикс сообщений
   */
  @Override
  protected String getPrefixMessage(){
    return "process.consolidation.CreateDemandAgreement.";
  }
  /**
   * Создать процесс создания протокола согласования объединения. <p>
   * Для расширяемости.
   * 
   * @param parameters - параметры
   * @return - процесс создания протокола согласования объединения
   */
  @Override 
  protected CreateAgreementProcess createProcess(IProcessParameters parameters) {
    return new CreateDAgreementProcess(parameters);
  }
}
