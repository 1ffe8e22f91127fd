package com.priretec.courier.action.rule;

public class RuleRoute {

  /**
   * Конструктор по умолчанию
   */
  public RuleRoute() {
  }

}
