/*
 * Shows the final result of one branch of a multi-part filter as a rounded box labelled with that
 * branch's operation description. Its menu can insert a new condition, or toggle a `TRUE`/`FALSE`
 * result between showing and hiding the document. Inserting builds a new `Filter`, joins it with
 * AND on the owner `FilterUI`'s filter, and asks the owner to put it in place of this box.
 * Toggling flips the type of a `BoolOperation`, then relayouts and repaints because the
 * description and size can change.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.filter.AllComparator;
import com.priretec.courier.filter.AndOperation;
import com.priretec.courier.filter.BoolOperation;
import com.priretec.courier.filter.Filter;
import com.priretec.courier.filter.IBoolOperation;
import com.priretec.courier.filter.IFilter;
import com.priretec.ui.MsgBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/**
 * Окончательный результат многкомпонентного фильтра
 * Может быть с + или без, может быть расширться.
 */
public class ResultUI extends FocusableUI {

  IBoolOperation operation;
  FilterUI filter;

  boolean op;


  /**
   * Конструктор
   */
  public ResultUI(FilterUI f, boolean op) {
    filter = f;
    this.op = op;
    // The operation object is read once here. If the filter's branch operation is replaced later,
    // this field still holds the earlier object.
    operation = filter.getFilter().getOperation(op);
    insets = new Insets(5, 5, 5, 5);
  }

  /**
   * Нарисовать
   */
  public void paint(Graphics gr) {
    super.paint(gr);
    Dimension d = getSize();
    // The corner arc is r wide and 2r high, with r half the inner height, so the ends are round.
    // For a height of 24: r=10, giving 10x20 arcs.
    int r = (d.height - 4) / 2;
    gr.setColor(color);
    gr.fillRoundRect(2, 2, d.width - 4, d.height - 4, r, 2 * r);
    gr.setColor(Color.black);
    gr.drawRoundRect(2, 2, d.width - 4, d.height - 4, r, 2 * r);
    // Нарисовать текст
    putString(gr, getDescriptor());
  }

  /**
   * Получить текст
   */
  public String getDescriptor() {
    return operation.getDescription();
  }

  /**
   * Показать ментю
   */
  public void showMenu(Point p) {
    JPopupMenu menu = new JPopupMenu();
    menu.add(new NewAction());
    // `TRUE` offers hiding, `FALSE` offers showing, and any other code offers only insertion.
    int code = operation.getOpCode();
    // Пункт меню зависит от кода операции
    if (code == IBoolOperation.TRUE)
      menu.add(new HideAction());
    else if (code == IBoolOperation.FALSE)
      menu.add(new ShowAction());

    menu.show(this, (int) p.getX(), (int) p.getY());
  }

  /**
   * Получить нормальный размер. Зависит он текста
   */
  public Dimension getNormalSize() { // Допустимый размер
    String s = getDescriptor();
    double dx = 0.0;
    double dy = 0.0;
    // Each word or line of the description is stacked as its own row. The width is the widest
    // token and the height is the sum of token heights. An empty description leaves just the
    // insets, 10x10.
    StringTokenizer st = new StringTokenizer(s, "\n ");
    Graphics gr = getGraphics();
    if (gr == null)
      return new Dimension(10, 10);
    gr.setFont(font);
    FontMetrics fm = gr.getFontMetrics();
    while (st.hasMoreTokens()) {
      Rectangle2D d = fm.getStringBounds(st.nextToken(), gr);
      if (d.getWidth() > dx)
        dx = d.getWidth();
      dy = dy + d.getHeight();
    }
    gr.dispose();
    return new Dimension((int) dx + insets.left + insets.right, (int) dy + insets.top + insets.bottom);
  }

  /**
   * Доабвить фильтр
   */
  public void addFilter() {
    try {
      Filter f = new Filter(new AllComparator());
      IFilter main = filter.getFilter();
      // The branch operation becomes AND before the new filter is attached. Then the owner view
      // swaps this result box for the new filter.
      main.setOperation(op, AndOperation.getInstance());
      main.setFilter(op, f);
      filter.setFilter(this, f);
      fireChange(filter);
    } catch (Exception ex) {
      MsgBox.showErrorMessage("Не добавить фильтр ", ex);
    }
  }

  /**
   * Установить операцию
   */
  public void setOperation(boolean type) {
    // Only a `BoolOperation` can be toggled; any other operation just triggers the report and
    // repaint.
    if (operation != null && operation instanceof BoolOperation)
      ((BoolOperation) operation).setType(type);
    fireChange(this);
    revalidate();
    repaint();
  }

  /**
   * Действие над фильтром
   */
  private class NewAction extends AbstractAction {
    public NewAction() {
      super("Вставить условие");
    }

    public void actionPerformed(ActionEvent e) {
      addFilter();
    }

  }

  /**
   * Операция с фильтром
   */

  private class ShowAction extends AbstractAction {
    public ShowAction() {
      super("Показать документ");
    }

    public void actionPerformed(ActionEvent e) {
      setOperation(true);
    }

  }

  /**
   * Операция с фильтром
   */
  private class HideAction extends AbstractAction {
    public HideAction() {
      super("Скрыть документ");
    }

    public void actionPerformed(ActionEvent e) {
      setOperation(false);
    }

  }
}
