package com.priretec.ui.table;

import com.priretec.ui.IStateable;
import com.priretec.ui.StateableUtils;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Переопределенный javax.swing.JTable:
 *
 * AdvancedTableHeaderUI у заголовка таблицы;
 *
 * нет авторасширения колонок;
 *
 * настраиваемый цвет при если enabled == false;
 *
 * тултип дополняется количеством выделенных строк
 * и количеством записей модели;
 *
 * сохранено состояние таблицы до и после
 * обновления структуры таблицы;
 *
 * дефолтовые рендереры для java.util.Date, java.sql.Date,
 * java.sql.Time, java.sql.Timestamp, javax.swing.ImageIcon
 */
public class StateableJTable extends JTable
				implements IStateable
{
	private static final long serialVersionUID = -8897653094473783085L;


	protected Properties state;
	protected String statePart;


	/** Базовый конструктор. */
	public StateableJTable()
	{
		// A null model makes JTable create its own default model.
		this(null);
	}

	/** Основной конструктор.
	 *
	 *  @param model модель данных таблицы
	 */
	public StateableJTable(TableModel model)
	{
		// Columns are built inside the super constructor, while state is still null, so the
		// overridden createDefaultColumnsFromModel neither saves nor restores there.
		super(model, null);

		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		configureTableHeader();
	}

	protected void configureTableHeader()
	{
		JTableHeader header = getTableHeader();

		// при перетаскивании в заголовке сохраняем состояние таблицы
		header.addMouseMotionListener(new MouseMotionListener() {
		  public void mouseDragged(MouseEvent e) {
		    // Saves to the Properties and part last given to restoreState; both stay null until
		    // restoreState has been called.
		    saveState(state, statePart);
		  }
			public void mouseMoved(MouseEvent e) {
			}
		});
		header.setUI(new AdvancedTableHeaderUI());
	}


	@Override
	protected void createDefaultRenderers()
	{
		super.createDefaultRenderers();
		setDefaultRenderer(Date.class, new DateCellRenderer());
		setDefaultRenderer(java.sql.Date.class, new DateCellRenderer());
		setDefaultRenderer(Time.class, new TimeCellRenderer());
		setDefaultRenderer(Timestamp.class, new TimestampCellRenderer());
		setDefaultRenderer(ImageIcon.class, new IconCellRenderer());
	}


	/**
	 * Определить список идентификаторов колонок,
	 * только уникальные значения
	 *
	 * @return		список идентификаторов колонок
	 */
	protected List<Object> getColumnNames()
	{
		// Keeps the first occurrence of each identifier in column order; duplicates are detected
		// with equals.
		List<Object> result = new LinkedList<Object>();
		TableColumnModel cm	= getColumnModel();

		Enumeration<TableColumn> enumeration = cm.getColumns();
		while(enumeration.hasMoreElements()) {
			TableColumn tc = enumeration.nextElement();
			Object id = tc.getIdentifier();
			if(!result.contains(id)) {
				result.add(id);
			}
		}

		return result;
	}


	private Color enabledColor;
	private Color disabledColor;

	public void setForeground(Color fg)
	{
		enabledColor  = fg;
		// The color given here is kept as the enabled color and shown only while the table is
		// enabled.
		super.setForeground(isEnabled() ? enabledColor : disabledColor);
	}

	public void setBackground(Color bg)
	{
		// The disabled foreground is derived from the background, e.g. white (255,255,255) gives
		// (178,178,178). A null background throws NullPointerException here.
		disabledColor = bg.darker();
		super.setBackground(bg);
		super.setForeground(isEnabled() ? enabledColor : disabledColor );
	}

	/** Тултип дополнен количеством выделенных
	 * строк и количеством строк модели.
	 */
	public String getToolTipText()
	{
		// A suffix is added only when a tooltip exists, e.g. "Name (3 из 120)" with a selection,
		// or "Name (120)" without one.
		String toolTipText = super.getToolTipText();
		if (toolTipText != null) {
			StringBuffer sb = new StringBuffer(toolTipText);
			sb.append(" (");
			int selectedRowCount = getSelectedRowCount();
			if (selectedRowCount > 0) {
				sb.append(selectedRowCount).append(" из ");
			}
			sb.append(getModel().getRowCount()).append(')');
			toolTipText = sb.toString();
		}
		return toolTipText;
	}

	/** Отключить таблицу.
	 * Сменить цвет на более тусклый. */
	public void setEnabled(boolean enabled)
	{
		// Clears the selection before switching state, so a disabled table shows no selected rows.
		clearSelection();
		super.setEnabled(enabled);
		// disabledColor stays null until setBackground has been called.
		super.setForeground(enabled ? enabledColor : disabledColor);
	}


	public void saveState(Properties prop, String part)
	{
		StateableUtils.saveTableState(prop, part, this);
	}

	public void restoreState(Properties prop, String part)
	{
		StateableUtils.restoreTableState(prop, part, this);
		// Remembers where the state lives, so later column rebuilds and header drags save to the
		// same place.
		state     = prop;
		statePart = part;
		revalidate();
	}

	/** Для автоматического вызова restoreState
	 */
	@Override
	public void createDefaultColumnsFromModel()
	{
		// Saves the layout before super discards the old columns and restores it onto the new
		// ones; reversing this order would lose widths and order.
		if (state == null == false) {
			saveState(state, statePart);
		}
		super.createDefaultColumnsFromModel();
		if (state == null == false) {
			restoreState(state, statePart);
		}
	}

	/**
	 * Завершает редактирование ячейки таблицы, если оно идет.
	 */
	public void completeEditing()
	{
		if (isEditing()) {
			TableCellEditor	editor  = getCellEditor();
			if (editor != null) {
				// removeEditor runs whatever stopCellEditing returns, so the editor is always
				// closed.
				editor.stopCellEditing();
				removeEditor();
			}
		}
	}

	/**
	 * Cancelling an edit is handled as stopping it, so the editor's current value is still
	 * committed.
	 */
	@Override
	public void editingCanceled(ChangeEvent e)
	{
		// Take in the new value
		editingStopped(e);
	}
}
