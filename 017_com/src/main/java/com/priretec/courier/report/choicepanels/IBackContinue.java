package com.priretec.courier.report.choicepanels;

/**
 * Navigation through tabbed steps: forward, back, first-tab and completion checks.
 */
public interface IBackContinue {
  void next();
  void back();
  boolean isFirstTab();
  boolean isDone();
  boolean isTabDone();
}
