/*
 * Template for one table column. It parses header text, header style and border, width,
 * visibility, fill behaviour and the data source. `addViewTo` then appends a matching column to a
 * JTable and, when the model is a TypedTableModel, registers name, header, value class and
 * editability at the same index. Width is stored unscaled and multiplied by `scale` whenever it is
 * read. Print tables switch that scale from 1 to 72/25.4.
 */
package com.priretec.courier.view.docview.form.template;

import com.priretec.courier.view.docview.comp.table.AbstractTableColumn;
import com.priretec.courier.view.docview.form.PrintTable;
import com.priretec.courier.view.docview.form.ViewStyle;
import com.priretec.parser.EParseError;
import com.priretec.parser.Parser;
import com.priretec.ui.table.ExtendedTable;
import com.priretec.ui.table.IValueConverter;
import com.priretec.ui.table.TableColumnInfo;
import com.priretec.ui.table.TypedTableModel;

import java.io.IOException;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableModel;

/**
 * Шаблон колонки таблицы
 */
public class ColumnViewTemplate extends FieldViewTemplate {
	public void addViewTo(JTable table) {
		// The new column goes after the existing ones, and the model entry uses the same index so
		// view and model stay aligned.
		int index = table.getColumnCount();
		AbstractTableColumn column = null;
		// Type "No" adds a row header instead of a column, and does nothing on tables that are not
		// an ExtendedTable.
		if (getType().equals("No")) {
			if (table instanceof ExtendedTable)
				((ExtendedTable)table).addRowHeader();
			return;
		}
		if (table instanceof PrintTable) {
			column = AbstractTableColumn.printColumnFor(this, index);
			// The scale stays on the template, so `getWidth()` also returns the scaled value
			// afterwards. For example, Width 50 gives (int)(50 × 2.835) = 141.
			scale = 72/25.4d;
		} else {
			column = AbstractTableColumn.columnFor(this, index);
		}
		
		if (column != null) {
			TableModel model = table.getModel();
			
			column.setHidden(hidden);
			// Width -1 (unset or unparsable) or 0 keeps the column's default width.
			if (width > 0) {
				column.setWidth((int)(width * scale));
				column.setPreferredWidth((int)(width * scale));
			}
			
			TableColumnInfo columnInfo = new TableColumnInfo(
				getName(), getHeader(), column.getColumnClass(), editable);
			
			if (column instanceof IValueConverter) {
				columnInfo.setConverter((IValueConverter)column);
			}
			
			// With any other model type only the view column is added, and no column info is
			// registered.
			if (model instanceof TypedTableModel) {
				((TypedTableModel)model).addColumn(index, columnInfo);
			}
			table.addColumn(column);
		}
	}
	
	public void parseAttrib(String name, IContainerTemplate owner, Parser p) throws IOException, EParseError {
		if (name.equals("Header")) {
			header = parseText(p);
		} else if (name.equals("HeaderType")) {
			try {
				// Any failure here leaves `multiLine` unchanged.
				String ht = p.currToken().word.trim();
				multiLine = ht.equalsIgnoreCase("MULTILINE");
			} catch (Exception ef) {}
		} else if (name.equals("HeaderBorder")) {
			headerBorder = parseBorder(p);
		} else if (name.equals("HeaderStyle")) {
			// Each HeaderStyle attribute replaces the previous header style with a freshly parsed
			// one.
			headerStyle = new StyleTemplate();
			headerStyle.parse(null, p);
		} else if (name.equals("FillWidth")) {
			String b = p.currToken().word.trim();
			fillToWidth = b.equalsIgnoreCase("true");
		} else if (name.equals("Hidden")) {
			String b = p.currToken().word.trim();
			hidden = b.equalsIgnoreCase("true");
		} else if (name.equals("Width")) {
			String rh = p.currToken().word.trim();
			try {
				width = Integer.parseInt(rh);
			} catch (Exception es) {
				width = -1;
			}
		} else if (name.equals("Source")) {
			// A type-2 token is taken as the source directly. Otherwise a braced reference list is
			// expected, in the syntax read by ComboBoxViewTemplate.parseRefer.
			if (p.currToken().type == 2)
				getArgs().setSource(p.currToken().word);
			else {
				ComboBoxViewTemplate.parseRefer(p, getArgs());
			}
		} else {
			super.parseAttrib(name, owner, p);
		}
		// This runs after every attribute, so the header falls back to the column name as soon as
		// a Name has been read. An explicit Header set before or after Name takes precedence.
		if (header == null)
			header = getName();
	}
	
	public String getHeader() {
		return header;
	}
	
	public Border getCellBorder() {
		if (getBorder() == null) return null;
		return super.getBorder().getBorder();
	}
	
	public Border getHeaderBorder() {
		if (headerBorder == null) return null;
		return headerBorder.getBorder();
	}
	
	public ViewStyle getCellStyle() {
		if (getStyle() == null) return null;
		return super.getStyle().getViewStyle();
	}
	
	public ViewStyle getHeaderStyle() {
		if (headerStyle == null) return null;
		return headerStyle.getViewStyle();
	}
	
	public boolean isMultiLineHeader() {
		return multiLine;
	}
	
	public int getWidth() {
		// An unset width reads as -1 at scale 1, but as -2 at print scale, because (int)(-2.835) =
		// -2.
		return (int)(width * scale);
	}
	
	public boolean isFillWidth() {
		return fillToWidth;
	}
	
	public void setScale(double d) {
		this.scale = d;
	}
	
	private String header = null;
	private BorderTemplate headerBorder = null;
	private StyleTemplate headerStyle = null;
	
	private boolean multiLine = false;
	private boolean fillToWidth = false;
	private boolean hidden = false;
	private int width = -1;
	private double scale = 1;

	public double getScale() {
		return scale;
	}
}
