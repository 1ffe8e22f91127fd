package com.priretec.courier.ext.okdp.expense.table;

import com.priretec.ui.table.TableMap;
import com.priretec.ui.table.TableMultiFont;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Обработчик раскрашивания и шрифтов ячейки таблицы
 */
public class ColorCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = -6755455887122014429L;

	/** флаг выравнивания чисел */
	private boolean autoAlignment = true;

	/**
	 * Alignment is chosen before super renders the value. Colour and font then come from the
	 * innermost model beneath any TableMap wrappers, if that model is a TableMultiFont.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// проверить флаг выравнивания чисел
		if (autoAlignment)
		{
			// определить выравнивание
			changeAlignment(value);
		}

		// получить отрисовываемый компонент
		Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// получить модель данных таблицы
		TableModel model = table.getModel();
		Color color = null;

		// найти модель с интерфейсом
		while (model instanceof TableMap)
			model = ((TableMap) model).getModel();

		// вытащить цвет и шрифт
		if (model instanceof TableMultiFont)
		{
			// A model without a default font gets the table's font on the first render.
			TableMultiFont multiFont = (TableMultiFont) model;

			// шрифт по умолчению
			if (multiFont.getDefaultFont() == null)
				multiFont.setDefaultFont(table.getFont());

			// цвет
			color = multiFont.getColor(row, column);

			// шрифт
			renderer.setFont(multiFont.getFont(row, column));
		}

		// Without a model colour, the table's own foreground is used, or its selection foreground
		// for selected cells.
		if (color == null)
			color = isSelected ? table.getSelectionForeground() : table.getForeground();

		// проверить на выделение
		if (isSelected)
		{
			// цвета выделенной ячейки
			renderer.setForeground(color);
			// The background always comes from the table. Only the foreground follows the model.
			renderer.setBackground(table.getSelectionBackground());
		}
		else
		{
			renderer.setForeground(color);
			renderer.setBackground(table.getBackground());
		}
		return renderer;
	}

	/**
	 * Установить или убрать флаг выравнивания чисел
	 * 
	 * @param autoAlignment
	 *            флаг
	 */
	public void setAutoAlignment(boolean autoAlignment)
	{
		this.autoAlignment = autoAlignment;
	}

	/**
	 * Определить выравнивание
	 * 
	 * @param value
	 *            значение ячейки
	 */
	protected void changeAlignment(Object value)
	{
		if (value instanceof Number)
			setHorizontalAlignment(RIGHT);
		else
			setHorizontalAlignment(LEADING);
	}
}
