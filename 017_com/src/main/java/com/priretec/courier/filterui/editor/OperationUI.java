/*
 * Draws the connector from a filter to one of its two outcome branches and edits the boolean
 * operation on that branch. `opType` picks the branch. True draws from the left edge with the
 * label "Да" and false from the right edge with "Нет". Both bend down at a center taken from the
 * parent, and the operation's description is written at the bend. The popup menu calls `setType`,
 * which reports the change, stores an OR or AND singleton on the filter, and repaints. The fonts
 * are static, so every instance shares them; the first `setFont` call, normally from `updateUI`,
 * sets them.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.filter.AdmitAllFilter;
import com.priretec.courier.filter.AndOperation;
import com.priretec.courier.filter.BoolOperation;
import com.priretec.courier.filter.IBoolOperation;
import com.priretec.courier.filter.IFilter;
import com.priretec.courier.filter.OrOperation;
import com.priretec.ui.MsgBox;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/**
 *  Компонент для отображения операции между двумя фильтрами
 *
 */
public class OperationUI extends FocusableUI {

  /**     ИЛИ */
  static public final int OR = 0;
  /**     И */
  static public final int AND = 1;
  /**    Разорвать */
  static public final int DEL = 2;

  /**
   * Текст меню
   */
  static public final String OP[] = { "OR", "AND", "X" };

  /** Полужирный шрифт. */
  private static Font bold = null;
  
  /** Обычный шрифт. */
  private static Font normal = null;

  /**
   * Filter whose operation for branch `opType` is shown and edited; when null, no operation text
   * is drawn and no menu opens.
   */
  IFilter filter;
  boolean opType;

  /**
   * Конструктор
   */
  public OperationUI(boolean type, IFilter filter) {
    opType = type;
    this.filter = filter;
  }

  /**
   * Установить тип
   */
  public void setType(int type) {
    // The change is reported before the filter is touched. A type other than OR or AND matches no
    // case, so it only reports and repaints.
    fireChange(this);
    try {
      switch (type) {
      case OperationUI.OR:
        filter.setOperation(opType, OrOperation.getInstance());
        break;
      case OperationUI.AND:
        filter.setOperation(opType, AndOperation.getInstance());
        break;
      }
    } catch (Exception ex) {
      // A failure in `setOperation` is shown to the user instead of being thrown, and the repaint
      // below still runs.
      MsgBox.showErrorMessage("Не установить операцию", ex);
    }
    repaint();
  }

  /**
   * Нарисовать
   */
  public void paint(Graphics gr) {
    super.paint(gr);
    if (opType)
      paintTrue(gr);
    else
      paintFalse(gr);
  }

  /**
   * Показать меню
   */
  public void showMenu(Point p) {
    // The menu opens only when the branch leads to a real filter. A null filter, a missing branch
    // filter or the admit-all singleton leave nothing to combine, so the empty statement does
    // nothing.
    if (filter == null || filter.getFilter(opType) == null || filter.getFilter(opType)==AdmitAllFilter.getInstance())
      ;
    else {
      JPopupMenu menu = new JPopupMenu();
      menu.add(new OrAction());
      menu.add(new AndAction());
      menu.show(this, (int) p.getX(), (int) p.getY());
    }
  }

  /**
   *  Даже не пытаемся отвечать за фокус
   */
  public boolean setFocus() {
    return false;
  }

  /**
   *  Неправильно сработала операция.
   * @param gr
   */
  private void paintFalse(Graphics gr) {
    Dimension d = getSize();
    // Цвет
    gr.setColor(Color.black);
    // Координаты
    int x1 = (int) d.getWidth(); // Исходная точка
    int y1 = (int) (d.getHeight() / 2);
    int x2 = getCenter((int) (d.getWidth() / 2)); // Средина связки
    int y2 = (int) (d.getHeight());
    // Нарисовать кавычки
    gr.drawLine(x1, y1, x2, y1);
    gr.drawLine(x2, y1, x2, y2);
    // Подпись
    gr.setFont(OperationUI.normal);
    // The label is right-aligned to end 5 px before the right edge, with its baseline 5 px above
    // the horizontal line.
    gr.drawString("Нет", x1 - (int) getStringLength(gr, "Нет") - 5, y1 - 5);
    // Изобразить операцию
    paintOperation(gr, x2, y1);
  }

  /**
   *  Правильно сработала операция.
   * @param gr
   */
  private void paintTrue(Graphics gr) {
    Dimension d = getSize();
    // Цвет
    gr.setColor(Color.black);
    // Координаты
    int x1 = getCenter((int) (d.getWidth() / 2));
    int y1 = (int) (d.getHeight() / 2);
    int x2 = (int) (d.getWidth()); // Исходная точка
    int y2 = (int) (d.getHeight());
    // Нарисовать кавычки
    gr.drawLine(0, y1, x1, y1);
    gr.drawLine(x1, y1, x1, y2);
    // Подпись
    gr.setFont(OperationUI.normal);
    gr.drawString("Да", x1 - (int) getStringLength(gr, "Да") - 5, y1 - 5);
    // Изобразить операцию
    paintOperation(gr, x1, y1);
  }

  /**
   *  Получить центр для определённого типа фильтра
   */
  private int getCenter(int x) {
    // A `FilterUI` parent supplies its branch-specific center and is tested first. Any other
    // `FocusableUI` gives its single center. Otherwise the caller's half-width is used.
    Container c = getParent();
    if (c instanceof FilterUI) {
      FilterUI fp = (FilterUI) c;
      return fp.getCenter(opType);
    }
    if (c instanceof FocusableUI) {
      FocusableUI fp = (FocusableUI) c;
      return fp.getCenter();
    }
    return x;
  }

  /**
   *  Возвращает ширину строки
   */
  private double getStringLength(Graphics gr, String s) {
    FontMetrics fm = gr.getFontMetrics();
    return fm.getStringBounds(s, gr).getWidth();
  }

  /**
   *  Изобразить операцию в точке x y
   * @param gr
   */
  private void paintOperation(Graphics gr, int x, int y) {
    if (filter == null)
      return;
    gr.setFont(OperationUI.bold);
    IBoolOperation op = filter.getOperation(opType);
    String s = null;
    Color c = null;
    // A plain `BoolOperation` gets no text at the bend; only other operation types print their
    // description.
    if (op instanceof BoolOperation)
      return; 

    s = op.getDescription();
    c = Color.black;
    FontMetrics fm = gr.getFontMetrics();
    Rectangle2D r = fm.getStringBounds(s, gr);
    int w = (int) (r.getWidth() / 2); // Полуширина строки
    int h = (int) (r.getHeight() / 2); // Полувысота строки
    // A background-colored box starting 2 px below the bend covers the vertical stroke under the
    // text. For text 30x16: w=15, h=8, the box spans x-15..x+15 and y+2..y+18, and the baseline is
    // y+14.
    gr.setColor(getBackground());
    gr.fillRect(x - w, y + 2, 2 * w, 2 * h);
    gr.setColor(c);
    gr.drawString(s, x - w, y + 2 * h - 2);
  }

  /**
   *  Заглушка
   */
  public String getDescriptor() {
    return null;
  }

  /**
   * Нужен нормальный размер
   */
  public Dimension getNormalSize() { // Допустимый размер
    // Needs a graphics context, so the component must already be displayable. The size is one "W"
    // wide and three text lines high, plus the insets.
    Graphics gr = getGraphics(); // для определение шрифта
    gr.setFont(font);
    FontMetrics fm = gr.getFontMetrics();
    // В данном случае можно сразу узнать размер строки
    Rectangle2D d = fm.getStringBounds("W", gr);
    gr.dispose();
    return new Dimension((int) d.getWidth() + insets.left + insets.right, (int) (d.getHeight() * 3) + insets.top + insets.bottom);
  }
  
  /**
   * Установит шлифт
   */
  public void setFont(Font font) {
    // The shared fonts are derived only once: 12 pt plain and 14 pt bold of the first font given.
    // Later calls change nothing, and this override does not pass the font to the superclass.
    if ((OperationUI.normal == null) || (OperationUI.bold == null)) {
      OperationUI.normal = font.deriveFont(Font.PLAIN, 12);
      OperationUI.bold = OperationUI.normal.deriveFont(Font.BOLD, 14);
    }
  }
  
  /**
   * Операция с фильтром
   */
  private class OrAction extends AbstractAction {
    public OrAction() {
      super("Операция \"ИЛИ\"");
    }

    public void actionPerformed(ActionEvent e) {
      setType(OperationUI.OR);
    }
  }

  /**
   * Операция с фильтром
   */
  private class AndAction extends AbstractAction {
    public AndAction() {
      super("Операция \"И\"");
    }

    public void actionPerformed(ActionEvent e) {
      setType(OperationUI.AND);
    }
  }

  /**
   * Операция с фильтром
   */
  private class DelAction extends AbstractAction {
    public DelAction() {
      super("Разорвать");
    }

    public void actionPerformed(ActionEvent e) {
      // `DEL` matches no case in `setType`, so this action only reports a change and repaints.
      setType(OperationUI.DEL);
    }

  }

  public void updateUI() {
    // After a look-and-feel change, the current font is offered to `setFont`, but it takes effect
    // only if the shared fonts are still unset.
    super.updateUI();
    updateFont();
  }

  private void updateFont() {
      setFont(getFont());
  }
}
