package com.priretec.ui.calendar;

import com.priretec.ui.IStateable;
import com.priretec.ui.calendar.model.CalendarResourses;
import com.priretec.ui.calendar.model.Holyday;
import com.priretec.ui.table.AdvancedTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class provides UI components to customize
 * the {@code List} of {@link com.priretec.ui.calendar.model.Holyday Holyday}
 * objects via GUI. The use of this {@code Compound} is very similar to use
 * a table with the {@link HolydayTableModel model}.
 */
public class HolyDayListEditor extends JPanel implements IStateable {
	/**
	 * Suffix for the state key: part "main" is saved and restored under "main.HolydayTable".
	 */
	private static String partName = "HolydayTable"; //$NON-NLS-1$

    private static Color NONE_COLOR = Color.gray;
    private static Color WORK_COLOR = Color.black;
    private static Color MOVE_COLOR = Color.orange;
    private static Color OFF_COLOR = new Color(0,128,0);
    private static Color HOLY_COLOR = new Color(0,0,128);


	private AdvancedTable tableView;
	private HolydayTableModel tableModel;


	/**
	 * Default constructor calls {@link #init()} method.
	 */
	public HolyDayListEditor() {
        super();
        init();
    }

    /**
     * Sets the whole list to the editor.
     *
     * @param hdl the list of {@link Holyday} objects
     */
    public void setHolydayList(List hdl) {
        tableModel.setList(hdl);
    }

    /**
     * Retrieves the whole list from the editor.
     *
     * @return {@code List} of {@link Holyday} objects.
     */
    public List getHolydayList() {
        return tableModel.getList();
    }

    /**
     * Updates all the edited {@link Holyday} objects.
     */
    public void update() {
    	int row = tableView.getSelectedModelRow();
    	tableModel.fireTableDataChanged();
    	select(row);
    }

    /**
     * Add the {@code hd} to the list.
     *
     * @return the added row index
     */
    public int add(Holyday hd) {
    	// -1 when no row is selected; select(-1) then does nothing. The returned index is the row
    	// selected before the insert.
    	int row = tableView.getSelectedModelRow();
    	tableModel.addHolyday(row, hd);
    	select(row);
		return row;
    }

    /**
     * Remove current selected day.
     *
     * @return removed row index
     */
    public int removeCurrent() {
    	// -1 when no row is selected; that value is passed on to the model unchanged.
    	int row = tableView.getSelectedModelRow();
    	tableModel.removeHolyday(row);

    	return row;
    }

    public Holyday getCurrent() {
    	return tableModel.getHolyday(tableView.getSelectedModelRow());
    }

    public void select(int row) {
    	// -1 means no selection; setRowSelectionInterval rejects negative rows.
    	if (row != -1)
    		row = tableView.convertRowIndexToView(row);
    	if (row != -1)
    		tableView.setRowSelectionInterval(row, row);
    }

    public void addSelectionListener(ListSelectionListener l) {
    	tableView.getSelectionModel().addListSelectionListener(l);
    	select(tableView.getSelectedModelRow());
    }

    public void removeSelectionListener(ListSelectionListener l) {
    	tableView.getSelectionModel().removeListSelectionListener(l);
    }

	@Override
    public void saveState(Properties prop, String part) {
		if (tableView != null) {
	        tableView.saveState(prop, part + "." + getPart()); //$NON-NLS-1$
		}
    }

	@Override
    public void restoreState(Properties prop, String part) {
		if (tableView != null) {
	        tableView.restoreState(prop, part + "." + getPart()); //$NON-NLS-1$
		}
    }

    private String getPart() {
        return partName;
    }

    /**
     * Used in constructor and configures all necessary components.
     */
	private void init() {
    	// Assigned inline so the renderer and every method use the same model instance the table
    	// shows.
    	tableView = new AdvancedTable<>(tableModel = new HolydayTableModel());
		tableView.setDefaultRenderer(Object.class, new ColoredTableCellRenderer());
		// Single selection keeps exactly one current row for getCurrent() and removeCurrent().
		tableView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableView.clearSelection();

		super.setLayout(new BorderLayout());
		super.add(new JScrollPane(tableView));
	}

	@Override
	public synchronized void addMouseListener(MouseListener l) {
		super.addMouseListener(l);
		tableView.addMouseListener(l);
	}

	/**
	 * The companion {@link javax.swing.table.TableCellRenderer} class to fill
	 * colored table cells.
	 */
    class ColoredTableCellRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table,
		    Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = super.
			    getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The renderer gets a view row; converting to a model row keeps colors on the right
			// holiday when the table is sorted.
			row = tableView.convertRowIndexToModel(row);
    		Holyday hd = tableModel.getHolyday(row);

    		if (hd != null) {
        		int type = hd.getType();

        		// Each day type gets its own color; for HOLY_DAY a non-null getMoved() selects the
        		// moved color instead.
        		if (type == CalendarResourses.WORK_DAY) {
        			c.setForeground(WORK_COLOR);
        		} else if (type == CalendarResourses.OFF_DAY) {
        			c.setForeground(OFF_COLOR);
        		} else if (type == CalendarResourses.HOLY_DAY) {
        			if (hd.getMoved() != null) {
            			c.setForeground(MOVE_COLOR);
        			} else {
            			c.setForeground(HOLY_COLOR);
        			}
        		}
    		} else {
    			c.setForeground(NONE_COLOR);
    		}

			return c;
		}
    }
}
