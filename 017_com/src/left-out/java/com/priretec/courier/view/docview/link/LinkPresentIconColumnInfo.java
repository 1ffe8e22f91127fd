package com.priretec.courier.view.docview.link;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.link.Link;

/**
 * Класс реализует информационную колонку <br> таблицы для показа значков, определяющих существование {@linkplain Doc}
 * на который установлена связь.
 * 
 */
public class LinkPresentIconColumnInfo extends IconColumnInfo {

  /**
   * Конструктор колонки
   * 
   * @param name
   * @param toolTip
   */
  LinkPresentIconColumnInfo(String name, String toolTip) {
    // No method name is passed, so values come only from getValue below; the cell icon is
    // small/check.gif.
    super(name, null, toolTip, Session.getImageIcon("small/check.gif"), Session.getImageIcon("linkNotFound.gif"));
  }

  /*
   * Возвращает значок, только если связанный документ отсутствует.
   */
  @Override
  public Object getValue(Link source) {
    // An empty cell means the linked document is present.
    return source.isPresentLinkDoc() ? null : getIcon();
  }
}
