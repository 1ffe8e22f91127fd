/*
 * Paints table cell text itself and wraps it into a chain of TextSegment lines.
 * getTableCellRendererComponent records the column, applies colors and border, runs the optional
 * IFormater and rewraps the text. textSize limits the output in characters and lines, where zero
 * means no limit, and both getPreferredSize and paintComponent apply it. The overridden setBorder,
 * setForeground and setBackground remember default values, which setup restores after selection or
 * focus changed them through the super setters.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.ui.TextSegment;
import com.priretec.ui.TextTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.text.DecimalFormat;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

//--------------------------------------------------------------------
public class TextCellRenderer extends JComponent implements TableCellRenderer {
  private final static Border EMPTY_BORDER = new EmptyBorder(1, 1, 1, 1);
  private final static Insets NULL_INSETS = new Insets(1, 1, 1, 1);

  String textValue = "";
  Insets textInsets = new Insets(2,2,2,2);
  /**
   * Width in characters and height in lines; the constructors take these as w and h.
   */
  Dimension textSize = new Dimension(0,0);
  Border border = EMPTY_BORDER;
  Color background;
  Color foreground;
  /**
   * Number of wrapped lines produced by the last recountSize.
   */
  int rowCount = 0;
  String maxRow = textValue;
  TableColumn parentColumn = null;
  IFormater formater = null;
  boolean fillWidth = false;
  int alignmentX = 0;
  int alignmentY = 0;
  int _col = -1;
  int _row = -1;
  boolean dblBuffered = true;
  /**
   * When false, createDrawText passes a character width one longer than the text, so the text is
   * not broken by character count.
   */
  boolean wrapped = true;
  TextSegment lines = null;

  public TextCellRenderer() {
    this(0, 0);
  }

  public TextCellRenderer(int w, int h) {
    this(new Dimension(w, h));
  }

  public TextCellRenderer(Dimension d) {
    super();
    textSize = d;
    setFont(new Font("Dialog", Font.PLAIN, 12));
    // The floats are cast to int: 2 and 1 equal SwingConstants.LEFT and TOP.
    setAlignmentX(2.0f);
    setAlignmentY(1.0f);
  }

  public void setWrapped(boolean b) {
    wrapped = b;
  }

  /**
   * Remembers the border so that setup can restore it after a focus border was set through
   * super.setBorder.
   */
  public void setBorder(Border b) {
    super.setBorder(b);
    border = b;
  }

  public void setForeground(Color c) {
    super.setForeground(c);
    foreground = c;
  }

  public void setBackground(Color c) {
    super.setBackground(c);
    background = c;
  }

  public void setFormater(IFormater f) {
    formater = f;
  }

  public void setTextInsets(Insets txtInsets) {
    textInsets = txtInsets;
    update();
  }

  public void setTextSize(Dimension d) {
    textSize = d;
  }

  public int getHorizontalAlignment() {
    return alignmentX;
  }

  public void setHorizontalAlignment(int a) {
    alignmentX = a;
  }

  public void setAlignmentX(int a) {
    setHorizontalAlignment(a);
  }

  /**
   * The cast truncates, so 0.5f becomes 0, which is SwingConstants.CENTER.
   */
  public void setAlignmentX(float a) {
    setHorizontalAlignment((int)a);
  }

  public int getVerticalAlignment() {
    return alignmentY;
  }

  public void setVerticalAlignment(int a) {
    alignmentY = a;
  }

  public void setAlignmentY(int a) {
    setVerticalAlignment(a);
  }

  public void setAlignmentY(float a) {
    setVerticalAlignment((int)a);
  }

  /**
   * Measures the cell without painting it. If the value can't be read, the text already held is
   * kept. Passing a 0 by 0 limit returns the natural wrapped size plus border and text insets.
   */
  public Dimension getCellBounds(JTable table, int rowIndex, int columnIndex) {
    if (table != null) {
      setupCell(table.getBackground());
      try {
        textValue = new String(table.getValueAt(rowIndex, columnIndex).toString().toCharArray());
      } catch (Exception et) {
      }
    }
    if (formater != null) {
      textValue = formater.formatString(textValue);
    }
    return getPreferredSize(new Dimension(0,0));
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
                 boolean isSelected, boolean hasFocus, int row, int column) {
    if (table != null && table.getParent() != null) {
      dblBuffered = table.getParent().isDoubleBuffered();
    }
    _col = column;
    _row = row;
    if (table != null) {
      try {
        parentColumn = table.getColumnModel().getColumn(column);
      } catch (Exception ec) {
      }
      setup(table, isSelected, hasFocus, table.isCellEditable(row, column));
    }
    // A null value becomes a single space, so paintComponent still fills and draws the cell.
    textValue = (value == null) ? " " : value.toString();
    if (formater != null) {
      textValue = formater.formatString(textValue);
    }
    recountSize();
    return this;
  }

  public Dimension getPreferredSize() {
    return getPreferredSize(textSize);
  }

  /**
   * Converts the limit in characters to pixels and clamps the wrapped text bounds to it where it
   * is positive, then adds border and text insets. Example: limit 10 by 2, 'W' of 8 px, line
   * height 14 gives 80 by 28. Bounds of 120 by 14 become 80 by 14 before the insets.
   */
  public Dimension getPreferredSize(Dimension size) {
    super.getSize();
    recountSize();
    FontMetrics fm = getFontMetrics(getFont());
    Dimension setSize = new Dimension(size.width * fm.charWidth('W'),
                                      size.height * fm.getHeight());
    Dimension segSize = setSize;
    if (lines != null) {
      segSize = TextTools.segmentBounds(lines, fm);
    }
    int w = segSize.width;
    if (setSize.width > 0) {
      w = segSize.width > setSize.width ? setSize.width : segSize.width;
    }
    int h = segSize.height;
    if (setSize.height > 0) {
      h = segSize.height > setSize.height ? setSize.height : segSize.height;
    }
    Border b = getBorder();
    if (b != null) {
      Insets insets = b.getBorderInsets(this);
      w += insets.left + insets.right;
      h += insets.top + insets.bottom;
    }
    return new Dimension(w + textInsets.left + textInsets.right,
                                  h + textInsets.top+ textInsets.bottom);
  }

  public void paintComponent(Graphics gr) {
    Rectangle r = getBounds();
    Dimension size = r.getSize();
    if (size.width < 2) {
      return;
    }
    // Never paints wider than the column, even when the component bounds are wider.
    if (parentColumn != null) {
      int w = parentColumn.getWidth();
      size.width = (size.width > w) ? w : size.width;
    }
    gr.setColor(getBackground());
    Border b = getBorder();
    // With no border, 1 px insets on every side keep the fill off the edges.
    Insets insets = NULL_INSETS;
    if (b != null) {
      insets = b.getBorderInsets(this);
    }
    gr.fillRect(insets.left, insets.top, size.width - insets.left - insets.right - 1,
                size.height - insets.top - insets.bottom - 1);

    if (textValue == null || textValue.equals("")) {
      return;
    }
    FontMetrics fm = getFontMetrics(getFont());
    int a = fm.getAscent();
    int h = fm.getHeight();

    int y = insets.top + textInsets.top;
    TextSegment text = createDrawText();
    // A fixed textSize height sets the line count; otherwise every wrapped line is used.
    int rows = (textSize.height == 0) ? rowCount : textSize.height;
    int dh = h * rows;
    // Free space below the text block. TOP uses none of it, CENTER uses half, and any other
    // alignment uses all of it. Example: height 50, 2 lines of 15, y of 3 gives 17, which CENTER
    // halves to 8.
    int dy = size.height - dh  - y;
    if (dy > 0) {
      if (getVerticalAlignment() == SwingConstants.TOP) {
        dy = 0;
      } else if (getVerticalAlignment() == SwingConstants.CENTER) {
        dy /= 2;
      }
    } else {
      dy = 0;
    }
    y += dy + a - fm.getLeading();
    int x = insets.left + textInsets.left;
    int width = size.width - x - insets.right - textInsets.right;
    gr.setFont(getFont());
    gr.setColor(getForeground());
    for (TextSegment paintText = text; paintText != null && rows > 0; paintText = paintText.next()) {
      rows--;
      String s = paintText.toString().trim();
      // Each trimmed line is cut to textSize.width characters when that width is set.
      if ((textSize.width != 0) && (textSize.width < s.length())) {
        s = s.substring(0, textSize.width);
      }
      // With fillWidth, alignment -1 is passed to stretch every line but the last, or every line
      // when centered.
      if (fillWidth && (rows > 0 || getHorizontalAlignment() == SwingConstants.CENTER)) {
        // stretch the line over the full width
        TextTools.paintTextLine(gr, s, -1, x, y, width, fm);
      } else {
        TextTools.paintTextLine(gr, s, getHorizontalAlignment(), x, y, width, fm);
      }
      y += h;
    }
  }

  private void recountSize() {
    lines = createDrawText();
    rowCount = lines.count();
  }

  /**
   * formatText returns two segment chains. The second is used when the first has more lines than
   * textSize.height allows.
   */
  private TextSegment createDrawText() {
    int width = getColumnWidth();
    FontMetrics fm = getFontMetrics(getFont());
    int textWidth = textSize.width;
    if (!wrapped) {
      textWidth = textValue.length() + 1;
    }
    TextSegment[] texts = TextTools.formatText(textValue, textWidth, width, fm, " \n");
    if ((textSize.height != 0) && (textSize.height < texts[0].count())) {
      return texts[1];
    }
    return texts[0];
  }

  /**
   * Usable text width: the column width less border and text insets on both sides. Example: 100 -
   * 1 - 2 - 1 - 2 = 94 with the default border and insets. Without a parent column the width is 1.
   */
  private int getColumnWidth() {
    if (parentColumn == null) {
      return 1;
    }
    Insets insets = NULL_INSETS;
    Border b = getBorder();
    if (b != null) {
      insets = b.getBorderInsets(this);
    }
    return parentColumn.getWidth() - insets.right - textInsets.right - insets.left - textInsets.left;
  }

  private void update() {
    // refresh the layout
    revalidate();
  }

  /**
   * Uses the super setters so that the remembered colors and border stay unchanged. An unselected
   * cell gets them back. A selected, focused and editable cell takes the focus-cell colors.
   */
  protected void setup(JTable table, boolean isSelected, boolean hasFocus, boolean isEditable) {
    if (table != null) {
      setupCell(table.getBackground());
      if (isSelected) {
        super.setForeground(table.getSelectionForeground());
        super.setBackground(table.getSelectionBackground());
        if (hasFocus) {
          super.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
          if (isEditable) {
            super.setForeground(UIManager.getColor("Table.focusCellForeground"));
            super.setBackground(UIManager.getColor("Table.focusCellBackground"));
          }
        } else {
          super.setBorder(border);
        }
      } else {
        super.setForeground(foreground);
        super.setBackground(background);
        super.setBorder(border);
      }
    }
  }

  /**
   * Reads the fill-width flag from the parent column.
   */
  protected void setupCell(Color bkColor) {
    if (parentColumn instanceof AbstractTableColumn) {
      fillWidth = ((StyledTableColumn)parentColumn).isFillWidth();
    }
  }

  public String getText() {
    return textValue;
  }

  public void setParent(AbstractTableColumn c) {
    parentColumn = c;
  }

  private void printSize(FontMetrics fm) {
    if (!textValue.equals("1.0000")) {
      return;
    }
    DecimalFormat f = new DecimalFormat("###0");
    f.setMinimumIntegerDigits(5);
    int[] s = fm.getWidths();
    System.out.println("Size "+fm.getHeight());
    for (int i=32; i < 125; i++) {
      System.out.print("" + ((char)i) + ":" + f.format(s[i]) + " ");
    }
    System.out.println("\n-----------------------------------------------------");
  }
}
