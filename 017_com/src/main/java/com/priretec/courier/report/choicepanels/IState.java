package com.priretec.courier.report.choicepanels;

/**
 * Panel that reports whether its input is set, plus a show-parameters flag.
 */
public interface IState {
  public boolean getState();

  public boolean isShowParams();

  public void setShowParams(boolean show);
}
