package com.priretec.ui.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * ExtendedTable расширяет возможности стандартной JTable (такие, как сохранение
 * состояния и добавление header-а для строк) и предоставляет элемент TableRowHeader.
 * 
 * Header строк создаётся в невидимом состоянии. Чтобы header появился, используется
 * метод addRowHeader(). Чтобы убрать header, используется метод removeRowHeader().
 */
public class ExtendedTable extends StateableJTable implements FocusListener {
	private static final long serialVersionUID = -4466521435768003519L;
	/**
	 * Shared by every table; the same stroke is used as the key when the binding is added and when
	 * it is removed.
	 */
	private static KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

	/**
	 * Built in init() after the row header, so it exists once the constructor returns.
	 */
	protected TableRowModel rowModel;

	/**
	 * Элемент, который является header-ом строк.
	 */
	private TableRowHeader rowHeader;

	/**
	 * Строка редактора, сохранённая при потере фокуса.
	 */
	private int safeRow;

	/**
	 * Колонка редактора, сохранённая при потере фокуса.
	 */
	private int safeColumn;

	/**
	 * Позиция курсора редактора, сохранённая при потере фокуса.
	 */
	private Point safePos;

	/**
	 * Компонент редактора, сохранённый при потере фокуса.
	 */
	private Component safeEditor = null;

	/**
	 * Created on first use and reused for every later text-field editor.
	 */
	private AbstractAction enterAction;

	public ExtendedTable() {
		super();
		init();
	}

	public ExtendedTable(TableModel dm) {
		super(dm);
		init();
	}

	@Override
	public boolean editCellAt(int row, int column, final EventObject e) {
		// Only a successful edit start has an editor component to bind ENTER on.
		boolean result = super.editCellAt(row, column, e);

		if (result) {
			registerEnterAction();
		}

		return result;
	}

	@Override
	public void removeEditor() {
		// Must run before super.removeEditor(), which clears the editor component; afterwards
		// getEditorComponent() returns null and the binding could not be removed.
		unregisterEnterAction();

		super.removeEditor();
	}

	/**
	 * Registers an action for ENTER in the cell editor
	 */
	private void registerEnterAction() {
		// Only JTextField editors get the binding; other editors keep their own ENTER handling.
		Component editorComponent = getEditorComponent();
		if (editorComponent instanceof JTextField) {
			InputMap inputMap = ((JComponent) editorComponent).getInputMap(JComponent.WHEN_FOCUSED);
			ActionMap actionMap = ((JComponent) editorComponent).getActionMap();

			if (inputMap != null && actionMap != null) {
				if (enterAction == null) {
					enterAction = new EnterAction();
				}

				// The action name must match the one removed in unregisterEnterAction().
				inputMap.put(enter, "ENTER_TABLE_FIELD");
				actionMap.put("ENTER_TABLE_FIELD", enterAction);
			}
		}
	}

	/**
	 * Удаляет действие для ENTER
	 */
	private void unregisterEnterAction() {
		Component editorComponent = getEditorComponent();
		if (editorComponent instanceof JTextField) {
			InputMap inputMap = ((JComponent) editorComponent).getInputMap(JComponent.WHEN_FOCUSED);
			ActionMap actionMap = ((JComponent) editorComponent).getActionMap();

			if (inputMap != null && actionMap != null) {
				inputMap.remove(enter);
				actionMap.remove("ENTER_TABLE_FIELD");
			}
		}
	}

	/**
	 * @return Возвращает header строк, связанный с таблицей
	 */
	public TableRowHeader getRowHeader() {
		return rowHeader;
	}

	/**
	 * Добавляет header строк к таблице. По умолчанию header в невидимом состоянии,
	 * поэтому до первого использования этого метода header-а не видно.
	 */
	public void addRowHeader() {
		// Only shows the header again. After removeRowHeader() the field is null, so this does
		// nothing for the rest of the table's life.
		if (rowHeader != null) {
			rowHeader.setVisible(true);
		}
	}

	/**
	 * Удаляет заголовок из JScrollPane, если этот компонент находится в ней.
	 */
	public void removeRowHeader() {
		if (rowHeader == null) {
			return;
		}

		// Takes the header out of the enclosing container first, then detaches it from the table.
		setHeaderToRow(null);
		rowHeader.setTable(null);
		rowHeader = null;
	}

	@Override
	public void setRowHeight(int row, int rowHeight) {
		// The old height is read before the change. IntPair has no equals(), so old and new never
		// compare equal and the event fires even when the height is unchanged.
		IntPair old = new IntPair(row, getRowHeight(row));

		super.setRowHeight(row, rowHeight);
		// "rowHeightExt" carries the row index together with its height, for example (3, 16) to
		// (3, 24).
		firePropertyChange("rowHeightExt", old, new IntPair(row, rowHeight));
	}

	/**
	 * Устанавливает разрешение на изменение высоты строк для заголовка.
	 * 
	 * @param resizible boolean
	 *                  Если true, то на изменение высоты - разрешено.
	 */
	public void setRowResizible(boolean resizible) {
		if (rowHeader != null) rowHeader.setResizible(resizible);
	}

	/**
	 * Устанавливает разрешение на перемещение строк.
	 * 
	 * @param moveable boolean
	 *                 Если true, то на перемещение - разрешено.
	 */
	public void setRowMoveable(boolean moveable) {
		if (rowHeader != null) rowHeader.setMoveable(moveable);
	}

	/**
	 * Устанавливает разрешение на автоматическое изменение высоты строк для
	 * заголовков.
	 * 
	 * @param autoHeight boolean
	 *                   Если true, то - разрешено.
	 */
	public void setAutoRowHeight(boolean autoHeight) {
		if (rowHeader != null) rowHeader.setAutoHeight(autoHeight);
	}

	@Override
	public void addRowSelectionInterval(int index0, int index1) {
		super.addRowSelectionInterval(index0, index1);
		toViewport();
	}

	@Override
	public void setRowSelectionInterval(int index0, int index1) {
		// Arguments are ordered and clamped to the existing rows. With 5 rows, (7, -2) becomes (0,
		// 4). With no rows nothing is selected, but the view is still scrolled.
		int rows = super.getRowCount();
		if (rows > 0) {
			int low = Math.min(index0, index1);
			int high = Math.max(index0, index1);
			index0 = low;
			index1 = high;
			if (index0 < 0) {
				index0 = 0;
			}
			if (index1 >= getRowCount()) {
				index1 = getRowCount() - 1;
			}

			super.setRowSelectionInterval(index0, index1);
		}

		toViewport();
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);

		// The JTable constructor calls tableChanged() before init() has run, so the header can
		// still be null here. The header gets each event only after the table has processed it.
		if (rowHeader != null) {
			rowHeader.tableChanged(e);
		}
	}

	/**
	 * Скроллирует на экран первую выбранную строку
	 */
	protected void toViewport() {
		int[] rows = getSelectedRows();
		if (rows != null && rows.length > 0) {
			int row = rows[0];

			// Column 0, with spacing included, so only vertical position matters. Only the first
			// selected row is brought into view.
			Rectangle rect = getCellRect(row, 0, true);
			super.scrollRectToVisible(rect);
		}
	}

	/**
	 * Вызывается из инициализации как часть создания таблицы.
	 */
	protected void init() {
		// The header starts hidden; see createRowHeader().
		rowHeader = null;
		createRowHeader();

		rowModel = new TableRowModel(this);
	}

	/**
	 * Устанавливает заданный header строк в окружающую JScrollPane
	 * или в родителя с BorderLayout
	 * 
	 * @param rh row header
	 */
	private void setHeaderToRow(TableRowHeader rh) {
		Container c = getParent();
		// A table in a scroll pane gets the header as the row header view, and the header's
		// getNoHeader() component fills the upper-left corner. A null header clears both.
		if (c instanceof JViewport) {
			Container parent = c.getParent();
			if (parent instanceof JScrollPane) {
				((JScrollPane) parent).setRowHeaderView(rh);
				((JScrollPane) parent).setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, rh == null ? null : rh.getNoHeader());

				// The scroll pane's own parent is invalidated so that the new row header width is
				// laid out.
				parent.getParent().invalidate();
				parent.getParent().repaint();
			}
		} else if (c != null && c.getLayout() instanceof BorderLayout) {
			if (rh != null) {
				c.add(rh, BorderLayout.WEST);
			} else if (rowHeader != null) {
				c.remove(rowHeader);
			}

			c.invalidate();
			c.repaint();
		}
	}

	/**
	 * Создает header строк.
	 */
	protected void createRowHeader() {
		rowHeader = new TableRowHeader();

		rowHeader.setVisible(false);
		rowHeader.setTable(this);
	}

	@Override
	protected void configureEnclosingScrollPane() {
		// JTable calls this when the table is added to a scroll pane. The header is installed
		// then, even while it is hidden.
		super.configureEnclosingScrollPane();

		setHeaderToRow(rowHeader);
	}

	/**
	 * Пара целых чисел: номер строки и её высота.
	 */
	class IntPair {
		/**
		 * i1 is the row index and i2 its height.
		 */
		public int i1, i2;

		public IntPair() {
			this(0, 0);
		}

		public IntPair(int i1, int i2) {
			this.i1 = i1;
			this.i2 = i2;
		}

		public int get1() {
			return i1;
		}

		public int get2() {
			return i2;
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		// The caret is restored only if the same editor is still editing the same cell that was
		// saved in focusLost().
		if (safeEditor == this.getEditorComponent() && safeRow == this.getEditingRow() && safeColumn == this.getEditingColumn() && safePos != null) {
			if (safeEditor instanceof JTextComponent) {
				((JTextComponent) safeEditor).getCaret().setMagicCaretPosition(safePos);
			}
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Editor, cell and magic caret position are saved before editing stops. Non-text editors
		// save a null position.
		if (this.isEditing()) {
			safeRow = this.getEditingRow();
			safeColumn = this.getEditingColumn();
			safeEditor = this.getEditorComponent();
			if (safeEditor instanceof JTextComponent) {
				safePos = ((JTextComponent) safeEditor).getCaret().getMagicCaretPosition();
			} else {
				safePos = null;
			}
			cellEditor.stopCellEditing();
		}
	}

	/**
	 * Завершает редактирование ячейки по ENTER.
	 */
	class EnterAction extends AbstractAction {
		private static final long serialVersionUID = 4910732822905501049L;

		@Override
		public void actionPerformed(final ActionEvent ae) {
			// The binding can outlive the edit, so this checks again before stopping.
			if (isEditing()) {
				getCellEditor().stopCellEditing();
			}
		}
	}
}
