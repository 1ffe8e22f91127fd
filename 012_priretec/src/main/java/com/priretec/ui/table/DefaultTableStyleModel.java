/*
 * Style model that colours cells flagged with an error red and returns no style for every other
 * cell.
 */
package com.priretec.ui.table;

import com.priretec.ui.IStyle;

import java.awt.Color;
import java.awt.Font;

import javax.swing.table.TableModel;

/**
 * Таблица выделяет ошибочными данными насыщенным красным цветом
 */
public class DefaultTableStyleModel extends AbstractStyleTableModel {
	protected IStyle errorStyle;
	
	public DefaultTableStyleModel() {
		super();
		errorStyle = new ErrorStyle();
	}
	
	public IStyle getStyle(int modelRow, int modelColumn, TableModel model, boolean selected, boolean atFocus, boolean withError) {
		IStyle style = null;
		if (withError) {
			style = errorStyle;  
		}
		return style;
	}
	
	/**
	 * Only the foreground is set; background and font are null and the font style is plain.
	 */
	class ErrorStyle implements IStyle {
		public Color getForeground() {
			return Color.red;
		}
		public Color getBackground() {
			return null;
		}
		public int getFontStyle() {
			return Font.PLAIN;
		}
		public Font getFont() {
			return null;
		}
	}
}
