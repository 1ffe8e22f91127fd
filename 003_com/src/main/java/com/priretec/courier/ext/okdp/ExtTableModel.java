package com.priretec.courier.ext.okdp;

import com.priretec.courier.app.Session;
import com.priretec.ui.table.TableMultiFont;
import com.priretec.util.Msg;
import com.priretec.util.xml.DOMTools;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.table.AbstractTableModel;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Two-column code/name table whose row colour and font depend on the row element's type, styled
 * from the dialog style file.
 */
abstract class ExtTableModel extends AbstractTableModel implements TableMultiFont {

  private static final long serialVersionUID = 7364104445070638294L;

  private final String nameModel;

  static final int COLUMN_CODE = 0;
  static final int COLUMN_NAME = 1;
  static final int COLUMN_COUNT = 2;

  protected class Style {
    final int style;
    final Color color;
    Font font;

    Style(int style, Color color) {
      this.style = style;
      this.color = color;
    }

    void initFont(String nameFont, int sizeFont) {
      font = new Font(nameFont, style, sizeFont);
    }
  }

  protected Map<Integer, Style> style = new HashMap<Integer, Style>();
  Font defaultFont = null;

  List<ExtData> listData;
  private Class<?>[] colClass;
  private String[] colNames;

  public ExtTableModel(String name) {
    nameModel = name;
    style = new HashMap<Integer, Style>();
    // init() runs inside this constructor, so a subclass override runs before that subclass's own
    // field initializers.
    init();
  }

  protected void init() {}
  protected void addStyle(int indexStyle, int fontStyle, Color fontColor) {
    style.put(indexStyle, new Style(fontStyle, fontColor));
  }
  protected void setColClass(Class<?>[] colClass) {
    this.colClass = colClass;
  }
  protected void setColNames(String[] colNames) {
    this.colNames = colNames;
  }

  public List<ExtData> getData() {
    return listData;
  }

  public void setData(List<ExtData> newListData) {
    int oldRows = listData != null ? listData.size() : 0;
    int newRows = newListData != null ? newListData.size() : 0;
    // Example: going from 5 to 3 rows reports rows 3..4 deleted; going from 0 to 3 rows reports
    // rows 0..2 inserted.
    int firstRow = Math.min(oldRows, newRows);
    int lastRow = Math.max(oldRows - 1, newRows - 1);
    if (firstRow < 0) firstRow = 0;
    if (lastRow < 0) lastRow = 0;
    if (oldRows < newRows) {
      listData = newListData;
      fireTableRowsInserted(firstRow, lastRow);
    } else
    if (oldRows > newRows) {
      // The deletion is reported while the old list is still in place, so listeners can still see
      // the rows being removed.
      fireTableRowsDeleted(firstRow, lastRow);
      listData = newListData;
    } else {
      listData = newListData;
    }
    // Always sent last, so views rebuild even when the row count is unchanged.
    fireTableStructureChanged();
  }

  @Override
  public int getColumnCount() {
    return COLUMN_COUNT;
  }

  @Override
  public int getRowCount() {
    return listData != null ? listData.size() : 0;
  }

  @Override
  public String getColumnName(int column) {
    return colNames[column];
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return colClass[column];
  }

  @Override
  public Object getValueAt(int row, int column) {
    if (listData == null) return null;
    if (row >= 0 && row < getRowCount()) {
      return getValueFromData(listData.get(row), column);
    }
    return null;
  }

  protected Object getValueFromData(ExtData data, int column) {
    switch (column) {
      case COLUMN_CODE: return data.getCode();
      case COLUMN_NAME: return data.getName();
    }
    return null;
  }

  @Override
  public Color getColor(int row, int column) {
    if (listData == null) return Color.black;
    ExtData data = listData.get(row);
    int type = data.getType();
    // Black is used when the row's type has no style.
    Style st = style.get(new Integer(type));
    return st != null ? st.color : Color.black;
  }

  @Override
  public Font getDefaultFont() {
    return defaultFont;
  }

  @Override
  public void setDefaultFont(Font newFont) {
    defaultFont = newFont;
    if (defaultFont == null) return;

    // Styles must be loaded before the loop below, so styles read from the file get fonts too. A
    // null font leaves the styles untouched.
    loadStyle();

    String nameFont = defaultFont.getName();
    int sizeFont = defaultFont.getSize();
    for (Style fontStyle : style.values()) {
      fontStyle.initFont(nameFont, sizeFont);
    }
  }

  @Override
  public Font getFont(int row, int column) {
    if (listData == null || row < 0 || row >= getRowCount()) return getDefaultFont();

    ExtData data = listData.get(row);
    int type = data.getType();
    Style st = style.get(new Integer(type));
    // Falls back to the default font when the type has no style or its font was never initialized.
    return st != null && st.font != null ? st.font : getDefaultFont();
  }

  protected void loadStyle() {
    Properties prop = Session.getSession().getConfig();
    // The path comes from the StyleDialog setting; if the file is missing, the styles stay as
    // init() set them.
    File file = new File(prop.getProperty("StyleDialog", "config/styleDialog.xml"));
    if (!file.exists()) return;

    Document xdoc;
    try {
      xdoc = DOMTools.createDocument(false, file);
    } catch (SAXException e) {
      // Parse failures are logged and leave the styles unchanged.
      Msg.logStackTrace(e);
      return;
    } catch (ParserConfigurationException e) {
      Msg.logStackTrace(e);
      return;
    } catch (IOException e) {
      Msg.logStackTrace(e);
      return;
    }

    NodeList xListDialog = xdoc.getElementsByTagName("dialog");
    for (int i = 0, numDialog = xListDialog.getLength(); i < numDialog; i++) {
      Element xDialog = (Element)xListDialog.item(i);
      // Only the first dialog element whose name matches this model, ignoring case, is used; see
      // the break below.
      if (!xDialog.getAttribute("name").equalsIgnoreCase(nameModel)) continue;

      NodeList xListType = xDialog.getElementsByTagName("line");
      for (int n = 0, numType = xListType.getLength(); n < numType; n++) {
        Element xLine = (Element)xListType.item(n);
        String typeName = xLine.getAttribute("type");
        String styleName = xLine.getAttribute("style");
        String rgbName = xLine.getAttribute("rgb");

        if (typeName == null) continue;
        int type = getEmptyData().getType(typeName);
        // Type 0 is skipped as unrecognized.
        if (type == 0) continue;

        int styleType = Font.PLAIN;
        Color colorType = Color.black;
        if (styleName != null) {
          styleName = styleName.toUpperCase();
          // Substring match, so "bold italic" gives BOLD|ITALIC.
          if (styleName.indexOf("BOLD") >= 0) styleType |= Font.BOLD;
          if (styleName.indexOf("ITALIC") >= 0) styleType |= Font.ITALIC;
        }
        if (rgbName != null) {
          try {
            int rgb[] = new int[3];
            // Components are split on spaces or commas, and missing ones stay 0: "255,128" gives
            // (255,128,0). Non-numeric text leaves the colour black.
            StringTokenizer st = new StringTokenizer(rgbName, " ,");
            for (int c = 0; c < rgb.length; c++) rgb[c] = 0;
            for (int c = 0; c < rgb.length && st.hasMoreTokens(); c++) rgb[c] = Integer.parseInt(st.nextToken());
            colorType = new Color(rgb[0], rgb[1], rgb[2]);
          } catch (java.lang.NumberFormatException e) {}
        }

        // A file entry replaces any style added for the same type; its font is set later by
        // setDefaultFont.
        style.put(new Integer(type), new Style(styleType, colorType));
      }
      break;
    }
  }

  protected abstract ExtData getEmptyData();
}
