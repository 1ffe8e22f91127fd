package com.priretec.courier.view.docview.link;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.link.Link;

import javax.swing.ImageIcon;

/**
 * Класс реализует информационную колонку <br> таблицы для показа значков, определяющих направление связи
 * {@linkplain Link}.
 * 
 */
public class FeedbackIconColumnInfo extends IconColumnInfo {
  private ImageIcon feedforwardIcon = Session.getImageIcon("linkFrw.gif"); 

  /**
   * Конструктор колонки
   * 
   * @param name
   * @param toolTip
   */
  FeedbackIconColumnInfo(String name, String toolTip) {
    // Built without a method name, so getValue must stay overridden; the cell icon marks feedback
    // links.
    super(name, null, toolTip, Session.getImageIcon("linkBack.gif"), Session.getImageIcon("linkDoc.gif"));
  }

  /*
   * Для обратной связи возвращает значок обратной связи, иначе значок прямой связи.
   */
  @Override
  public Object getValue(Link source) {
    // The base class holds only one cell icon, so the forward icon is kept here.
    return source.isFeedback() ? getIcon() : feedforwardIcon;
  }
}
