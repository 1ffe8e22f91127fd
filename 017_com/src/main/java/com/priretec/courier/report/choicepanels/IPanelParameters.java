package com.priretec.courier.report.choicepanels;

/**
 * Panel that supplies report parameter values and its own name.
 */
public interface IPanelParameters {
  public Object[] getParametersList();

  public String getPanelNameValue();
}
