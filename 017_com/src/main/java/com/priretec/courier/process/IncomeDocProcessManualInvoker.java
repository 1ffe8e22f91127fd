/*
 * Gives an income document process invoker fixed to the manual process identifier.
 */
package com.priretec.courier.process;

public class IncomeDocProcessManualInvoker extends IncomeDocProcessInvoker {
  public IncomeDocProcessManualInvoker() throws Exception {
    // Any exception from the parent constructor propagates to the caller.
    super(IncomeDocProcess.MANUAL_ID);
  }
}
