/*
 * Styles rows of a key table by key state and builds a legend panel in the same styles. getStyle
 * maps a view row to its model row, takes the bean and, for an AbstractKey, passes its validate()
 * code and idle flag to mapStyle. The legend labels go through the same mapStyle, so their colors
 * match the table rows. A null style leaves the default look.
 */
package com.priretec.courier.crypto;

import com.priretec.beans.BeanTableModel;
import com.priretec.ui.IStyle;
import com.priretec.ui.table.DefaultTableStyleModel;
import com.priretec.ui.table.TableMap;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class KeyStyleModel extends DefaultTableStyleModel
{
  public static JComponent getStyleDescription()
  {
    JComponent descr = new JPanel();
    descr.setLayout(new BoxLayout(descr, BoxLayout.X_AXIS));
    descr.add(new JLabel("Обозначения ключей: "));
    descr.add(new JLabel(" рабочий, "));
    // Codes -1 and -2 give the early and overdue styles; code 1 falls to the default branch and
    // gives the locked style.
    descr.add(applyStyle(" не начал действие, ", -1));
    descr.add(applyStyle(" просроченный, ", -2));
    descr.add(applyStyle(" блокирован", 1));
    return descr;
  }
  static private JLabel applyStyle(String text, int state)
  {
    JLabel label = new JLabel(text);
    // Legend labels pass useable as true, so their style reports a plain font.
    IStyle style = mapStyle(state, true);
    if (style != null)
    {
      label.setFont(style.getFont());
      label.setForeground(style.getForeground());
      label.setBackground(style.getBackground());
    }
    return label;
  }
  // state: 0 -- working, -2 -- overdue, -1 -- early, anything else -- locked
  static private IStyle mapStyle(int state, boolean useable)
  {
    // A worked mapping: 0 gives null, -2 gives red and -1 gives green; any other value, such as 3
    // or -5, gives blue locked.
    switch(state)
    {
      case 0:
        return null;
      case -2:
        return new OverdueStyle(useable);
      case -1:
        return new EarlyStyle(useable);
        default:
        return new LockedStyle(useable);
    }
  }
  private JTable ownerTable;
	public KeyStyleModel(JTable ownerTable)
	{
		this.ownerTable = ownerTable;
	}
  public Object getBean(int row, BeanTableModel model)
  {
    return model.getBean(row);
  }
  public IStyle getStyle(int row, int column, TableModel tableModel, boolean isSelected, boolean hasFocus, boolean hasError)
  {
    int rowIndex = row;
    if (tableModel instanceof TableMap)
    {
      // In a sorted or filtered view the row index differs from the model index, so it is
      // converted before the bean is read.
      rowIndex = ((TableMap)tableModel).convertRowToModel(row);
      tableModel = ((TableMap)tableModel).getModel();
    }
    if (tableModel instanceof BeanTableModel)
    {
      Object value = getBean(rowIndex, (BeanTableModel)tableModel);
      if (value instanceof AbstractKey)
      {
        int valid = ((AbstractKey)value).getInfo().validate();
        // An idle key keeps its state color but is marked non-useable, which makes getFontStyle
        // report italic.
        boolean useable = !((AbstractKey)value).getInfo().isIdle();
        return mapStyle(valid, useable);
      }
    }
    // Other models, and rows whose bean is not an AbstractKey, get no special style.
    return null;
  }
  static abstract class BaseStyle implements IStyle
  {
    private boolean useable;
    public BaseStyle(boolean use)
    {
      useable = use;
    }
    public Color getBackground()
    {
      return null;
    }
    public Font getFont()
    {
      return null;
    }
    public int getFontStyle()
    {
      return useable ? Font.PLAIN : Font.ITALIC;
    }
  }
  static class LockedStyle extends BaseStyle
  {
    public LockedStyle(boolean use)
    {
      super(use);
    }
    public Color getForeground()
    {
      return Color.blue;
    }
  }
  static class OverdueStyle extends BaseStyle
  {
    public OverdueStyle(boolean use)
    {
      super(use);
    }
    public Color getForeground()
    {
      return Color.red;
    }
  }
  static class EarlyStyle extends BaseStyle
  {
    public EarlyStyle(boolean use)
    {
      super(use);
    }
    public Color getForeground()
    {
      return Color.green;
    }
  }
}
