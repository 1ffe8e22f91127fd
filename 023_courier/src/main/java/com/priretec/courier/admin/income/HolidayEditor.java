/*
 * Panel that wraps a HolyDayListEditor table of the current year's holidays, with change, add and
 * remove actions offered by a popup menu; a double-click runs the change action. The actions open
 * a HolidayPropertyDlg or ask to confirm a deletion, then edit the table and set the changed flag.
 * restoreState must run before the add or change dialogs, because it stores the Properties and
 * section name they reuse. saveState writes the table state and, when the flag is set, saves the
 * list through HolydayFactory.
 */
package com.priretec.courier.admin.income;

import com.priretec.courier.admin.AdminSystemProperties;
import com.priretec.courier.admin.action.AddEntryAction;
import com.priretec.courier.admin.action.DeleteEntryAction;
import com.priretec.courier.util.ConfigHelper;
import com.priretec.ui.AdvancedPopupMenu;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.calendar.HolyDayListEditor;
import com.priretec.ui.calendar.model.Holyday;
import com.priretec.ui.calendar.model.HolydayFactory;
import com.priretec.ui.calendar.model.HolydayList;
import com.priretec.ui.help.HelpManager;
import com.priretec.util.Msg;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Таблица для редактирования праздников
 *
 */
public class HolidayEditor extends JPanel implements IStateable,
		IReactionContent {

	private static final long serialVersionUID = 5687611169582081049L;

	/**
	 * These are captured by restoreState and reused by saveState and by both property dialogs.
	 */
	private Properties state;
	private String part;
	
    
    /**
     * Дейтсвие удаления
     */
    private Action removeAction = new RemoveAction();

    /**
     * Дейтсвие добавления
     */
    private Action addAction = new AddAction();

    /**
     * Дейтсвие изменения узла дерева праздников
     */
    private Action changeAction = new ChangeAction();

    /** список дейтсвий по работе с табоицей как сервисом */
    private ActionList actionList = new ActionList();
    
    private HolyDayListEditor holidayListEditor;
    
    private HolydayFactory holydayFactory;
    
    
    /** флаг внесения изменений */
    private boolean changed;
    
    
	/**
	 * The table and actions are built first. The shared factory then gets the configured holiday
	 * file path, which later loads and saves go through.
	 */
	public HolidayEditor() {
		init();
    	initActions();
    	
    	holydayFactory = HolydayFactory.getInstance();
    	
        String configFilePath = ConfigHelper.getInstance()
        		.getConfigFile("HolidayConfigFilePath", "Config").getAbsolutePath();

    	holydayFactory.setFilePath(configFilePath);
	}

	
	private void init() {
        setLayout(new GridBagLayout());
        
        holidayListEditor = new HolyDayListEditor();
        holidayListEditor.addMouseListener(new TableMouseListener());
        holidayListEditor.addSelectionListener(new TableSelectionListener());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        add(holidayListEditor, gbc);

	}
	
	
	/** Сохраняет состояние	*/
	public void saveState(Properties properties, String part) {
		if (holidayListEditor == null) return;
		// This uses the section name stored by restoreState, not the part argument. Unsaved edits
		// are written to the file at this point.
		holidayListEditor.saveState(properties, this.part);
		if (changed) {
			save();
		}
	}
	
    /** Восстанавливает состояние */
    public void restoreState(Properties properties, String part) {
    	// The Properties and section are kept even when there is no table, so the dialogs can
    	// still use them.
    	state = properties;
    	this.part = part;
		if (holidayListEditor == null) return;
		holidayListEditor.restoreState(properties, part);
    	
    }
	
	 /**
     * Возвращает список действий для таблицы
     */
    public ActionList getActionList() {
        return actionList;
    }

    
    /** Определяет список действий */
    private void initActions() {

    	// добавляем в список действий
    	actionList.addAction(changeAction);
    	actionList.addAction(addAction);
    	actionList.addAction(removeAction);

    	// запрещаем события
        changeAction.setEnabled(false);
        // Change and remove need a current row, so they start disabled until updateState sees a
        // selection. Add is always available.
        removeAction.setEnabled(false);
    	
    	
	}
    
    /** Устанавливает флаг внесения изменений */
	private void change(boolean change) {
		changed = change;		
	}
    
    
    private void save() {
    	try {
			// The whole table is saved as the list for the current calendar year. On success the
			// flag is cleared. On failure it stays set, so the next saveState tries again.
			holydayFactory.saveList(new HolydayList(holidayListEditor.getHolydayList()), Calendar.getInstance()
		    	      .get(Calendar.YEAR));
			change(false);
		} catch (Exception ex) {
			Msg.logStackTrace(ex);
			Msg.message(Msg.ALERT, ex.toString());
		}
    }
    
    
    public void load() throws Exception {
        // The year comes from the system clock, the same way save picks the year it writes.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR); 
        HolydayList thisYearHolidaysList = holydayFactory.getHolydayList(thisYear);
        holidayListEditor.setHolydayList(thisYearHolidaysList.getHolydayList());
    }    
    
    
    
    /**
     * Обновление состояния редактора
     */
    private void updateState() {
        // Change and remove are enabled only while the table has a current holiday.
        boolean enabled = holidayListEditor.getCurrent() != null;
        changeAction.setEnabled(enabled);
        removeAction.setEnabled(enabled);     	
    }
    
	/**
	 * Возвращает имя раздела для сохранения состояния диалога
	 */
	private String getStatePart() {
		// For example, part "holidays" gives "holidays.HolidayPropertyDlg". Both the add and
		// change dialogs share this section.
		return new StringBuffer(part).append(".HolidayPropertyDlg").toString();
	}
	
	
	
	class RemoveAction extends DeleteEntryAction {

    	private static final long serialVersionUID = -5383781624074661103L;
		
		RemoveAction() {
            super("Удалить выбранный день из списка");
        }
        
        public void actionPerformed(ActionEvent ae) {
        	
        	// подтверждение удаления
            String msg = "Вы действительно хотите удалить выделенный элемент?";
            // Any answer other than Yes, including closing the dialog, cancels the removal.
            int res = JOptionPane.showConfirmDialog(null, msg, "Подтверждение", 
        		JOptionPane.YES_NO_OPTION);
            if (res != JOptionPane.YES_OPTION) {
                return;
            }
        	
            // удаление из модели
            int row = holidayListEditor.removeCurrent();
            
            // removeCurrent returns -1 when nothing was removed, and then the flag is left alone.
            // updateState runs in every case after confirmation and disables change and remove if
            // no row is current any more.
            if (row != -1) {
            	change(true);
            }        	
        	
        	updateState();
        }
        
    }

	class AddAction extends AddEntryAction {

		private static final long serialVersionUID = 6619426527298183383L;

		AddAction() {
            super("Добавить выбранный день как новый");
        }

        public void actionPerformed(ActionEvent ae) {

            Window parent = UITools.getComponentOwner(HolidayEditor.this);
            HolidayPropertyDlg dlg = new HolidayPropertyDlg(parent, null, true,
        		    "com.priretec.courier.admin.income.HolidayPropertyDlg.1", 
        		    HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
            // The dialog's state is restored from the shared section before it is shown and saved
            // back right after setVisible returns.
            String statePart = getStatePart();
            dlg.restoreState(state, statePart);
            dlg.setVisible(true);
            dlg.saveState(state, statePart);
            // RET_OK means the user confirmed. Otherwise the list and the changed flag
            // stay as they were.
            if (dlg.getReturnStatus() == OKCancelDlg.RET_OK) {
                Holyday holyday = dlg.getHolyday();
                holidayListEditor.add(holyday);
                change(true);
            }
        }
    }

	class ChangeAction extends IconAction {

		private static final long serialVersionUID = 4018890360978714298L;

		ChangeAction() {
            super("Изменить",
                "Добавить выполненные изменения в список",
                "com/priretec/ui/image/", 
                "property.gif");
        }

        public void actionPerformed(ActionEvent ae) {
            
            Window parent = UITools.getComponentOwner(HolidayEditor.this);
            Holyday holyday = holidayListEditor.getCurrent();
            // The current holiday object itself is passed to the dialog. On OK nothing is copied
            // back: update() only refreshes the table and the flag is set.
            HolidayPropertyDlg dlg = new HolidayPropertyDlg(parent, 
        		holyday, 
        		false,
        		    "com.priretec.courier.admin.income.HolidayPropertyDlg.2", 
        		    HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
            String statePart = getStatePart();
            dlg.restoreState(state, statePart);
            dlg.setVisible(true);
            dlg.saveState(state, statePart);
            if (dlg.getReturnStatus() == OKCancelDlg.RET_OK) {
            	holidayListEditor.update();
                change(true);
            }
        }

    }

	class TableMouseListener extends MousePopupAdapter {
		
		public void mousePopup(MouseEvent evt) {
			
			JTable table = (JTable)evt.getSource();
			int row = table.rowAtPoint(evt.getPoint());
			
	    	
			// The popup appears only when the pointer is over a row and some row is already
			// current. It then selects the row under the pointer before showing the menu.
			if (row != -1 && holidayListEditor.getCurrent() != null) {
				table.setRowSelectionInterval(row, row);
				JPopupMenu menu = new AdvancedPopupMenu();
				actionList.addToPopupMenu(menu);
				menu.pack();
				menu.show(table, evt.getX(), evt.getY());
			}
			
		}
		
		public void mouseDoubleClicked(MouseEvent evt) {
			if (holidayListEditor.getCurrent() == null) {
				return;
			}
			
			// A double-click on a current row runs the change action directly, as if chosen from
			// the menu, with the command "open".
			ActionEvent e = new ActionEvent(evt.getSource(), 
					ActionEvent.ACTION_PERFORMED, "open", evt.getModifiers());
			changeAction.actionPerformed(e);

		}
		
	}

	class TableSelectionListener implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			// Every selection change recomputes whether change and remove are enabled.
			updateState();

		}
		
	}
	
}
