package com.priretec.courier.view.docview.form;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.print.PageFormat;

/**
 * Класс, реализующий содержимое страницы.
 */
public class DocPageView extends DocContentView implements IDocPageView
{
  private PageFormat pageFormat;
  
  /**
   * Создаёт новый пустой объект.
   */
  public DocPageView()
  {
    super();
    getComponent().setForeground(Color.black);
    getComponent().setBackground(Color.white);
    getComponent().addNotify();
  }
  
  /**
   * Создаёт новый объект с форматом страницы исходного объекта.
   */
  public DocPageView(DocPageView src)
  {
    this();
    setPageFormat(src.getPageFormat());
  }
  
  /**
   * Возвращает значение формата страницы.
   */
  public PageFormat getPageFormat()
  {
    return pageFormat;
  }
  
  /**
   * Устанавливает значение формата страницы.
   */
  public void setPageFormat(PageFormat pf)
  {
    pageFormat = pf;
    int width = (int)pf.getImageableWidth();
    int height = (int)pf.getImageableHeight();
    updateSize(new Dimension(width, height));
    updateTree(getComponent());
    getComponent().revalidate();
  }
  
  /**
   * Обновляет параметры размера содержимого страницы.
   */
  public void updateSize(Dimension size)
  {
    getComponent().setPreferredSize(size);
    getComponent().setSize(size);
  }
  
  /**
   * Обновляет дерево компонентов этого вью.
   */
  private void updateTree(Container c)
  {
    c.doLayout();
    Component[] cs = c.getComponents();
    for (int i=0; i<cs.length; i++)
    {
      cs[i].doLayout();
      if (cs[i] instanceof Container) updateTree((Container)cs[i]);
    }
  }
}
