package com.priretec.ui.format;

import java.awt.Component;

/**
 * Абстрактная панель редактирования формата
 *
 */
public abstract class AbstractFormatEditPanel {

  /**
   * Возвращает компонент редактирования формата
   *
   * @return     компонент редактирования формата
   */
  public abstract Component getFormatEditComponent();

  /**
   * Возвращает сформированный шаблон формата
   *
   * @return     шаблон формата
   */
  public abstract String getFormatPattern();

  /**
   * Устанавливает шаблон формата
   *
   * @param      formatPattern шаблон формата
   */
  public abstract void setFormatPattern(String formatPattern);

  /**
   * Возвращает разделитель целой и десятичной частей
   *
   * @return      разделитель
   */
  public String getDecimalSeparator() {
    // Null means no decimal separator; the setter below ignores its argument unless a subclass
    // overrides it.
    return null;
  }

  /**
   * Устанавливает разделитель целой и десятичной частей
   *
   * @param       decimalSeparator разделитель
   */
  public void setDecimalSeparator(String decimalSeparator){
    // по умолчанию ничего не делает
  }
}
