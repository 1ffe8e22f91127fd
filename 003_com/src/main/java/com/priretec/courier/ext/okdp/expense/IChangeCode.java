package com.priretec.courier.ext.okdp.expense;

import com.priretec.ui.action.IActionAccess;

import javax.swing.text.JTextComponent;

/**
 * Возможность изменения кода статьи затрат.
 */
public interface IChangeCode {

  /**
   * Изменить код статьи
   * @param code - код статьи
   * @param column - колонка
   */
  void setCode(String code, int column) throws Exception;


  /**
   * Попробовать найти код в редакторе
   * @param access - доступ к редактору
   * @param cell - само поле, чтобы обновлять его значение
   */
  boolean findCode(IActionAccess access, JTextComponent cell) throws Exception;

}
