package com.priretec.courier.action.rule;

import com.priretec.courier.rule.RuleHandler;

/**
 * Обработчик правила
 *
 */
public class Rule
    extends RuleHandler {

  /**
   * Конструктор по умолчанию
   */
  public Rule() {
  }

}
