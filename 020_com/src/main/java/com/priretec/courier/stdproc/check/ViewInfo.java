package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

/**
 * Описание компонента: проверка, которая всегда завершается неудачей
 * с пустым сообщением.
 */
public class ViewInfo extends AbstractCheckProc
{
  /**
   * Конструктор
   */
  public ViewInfo()
  {
    // The fixed procedure name is passed to AbstractCheckProc.
    super("Вывод информации");
  }

  /**
   * Инициализация объекта
   * @param xnode - xml-описание
   */
  public void init(Element xnode)
  {
    super.init(xnode);
  }

  /**
   * Выполнение компонентом своей работы.
   * @throws ECheckFailed - всегда
   */
  public void checkDoc(DocContent dc)throws ECheckFailed
  {
    // Every document is reported as failed with an empty message, whatever its content.
    fail(dc, "");
  }
}
