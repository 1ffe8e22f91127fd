/*
 * Lays out a filter list beside a begin and an end date picker, and combines the three into one
 * document filter. A date picked and accepted by its checker is stored in currentDateBegin or
 * currentDateEnd. Both a new date and a new list choice then go through fireSelectedItemChange.
 * That method links the begin-date filter, the end-date filter and the chosen list filter with AND
 * operations and passes the head of the chain to the superclass; getFilter builds the same chain
 * on request. Between beginUpdate and stopUpdate no change is passed on. Saved state goes through
 * tempState under keys built from the prefix last given to restoreState.
 */
package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.filter.AbstractFilter;
import com.priretec.courier.filter.AdmitAllFilter;
import com.priretec.courier.filter.AndOperation;
import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.Filter;
import com.priretec.courier.filter.IFilter;
import com.priretec.courier.filter.ValueComparator;
import com.priretec.courier.filterui.FilterListPane;
import com.priretec.courier.filterui.StateableComboBox;
import com.priretec.ui.calendar.DateChecker;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.calendar.DateComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

public class TreeTableFilterListPane extends FilterListPane {

	private static final long serialVersionUID = 9012689478719821892L;
	private Calendar calendarInstance;
	/**
	 * Days the begin date lies before today; createPanel replaces this value with the
	 * DateFilterRollback property.
	 */
	protected int amountDateRollback = 30;
	private DateComboBox dateBegin;
	protected Date currentDateBegin;
	private DateComboBox dateEnd;
	protected Date currentDateEnd;
	/**
	 * While true, fireSelectedItemChange does nothing; beginUpdate sets it and stopUpdate clears
	 * it.
	 */
	protected boolean beginUpdate;
	
	// переменная для временного хранения состояния
	private Properties tempState = new Properties();
	
	/**
	 * Key prefix for tempState entries, set only by restoreState.
	 */
	private String statePart;	

	public TreeTableFilterListPane(Properties prop) throws Exception {
		super(prop, (IActionAccess) null);
		// The built list pane lays out only its own label and list; this pane lays out its
		// label, list and period instead.
		removeAll();
		createPanel("Документы: ");

	}

	protected void createPanel(String labelText) {
		JLabel label = new JLabel(labelText);

		// A missing property gives "180", so the period starts 180 days back by default; a value
		// that is not a whole number makes Integer.valueOf throw and the constructor fail.
		String sDateFilterRollback = prop.getProperty("DateFilterRollback", "180");
				
		if (sDateFilterRollback != null)
			amountDateRollback = Integer.valueOf(sDateFilterRollback);
		
		java.util.Date currentDate = new java.util.Date();
		// The begin date is today minus the rollback, cut to the start of that day.
		currentDateBegin = createDate(currentDate, -amountDateRollback, 0, 0, 0, 0);
		JLabel dateBeginLabel = new JLabel("Период с");
		dateBegin = new DateComboBox(currentDateBegin);
		dateBegin.setDate(currentDateBegin);
		dateBegin.addItemListener(new DateBeginItemListener());
		// DateBeginChecker refuses a begin date later than currentDateEnd.
		dateBegin.setDateChecker(new DateBeginChecker());

		// The end date is one week ahead: 7*24*60*60*1000 is 604,800,000 ms, which still fits in
		// an int, and createDate then drops the time of day.
		currentDate = new java.util.Date(currentDate.getTime() + 7*24*60*60*1000);
		currentDateEnd = createDate(currentDate, 0, 0, 0, 0, 0);
		JLabel dateEndLabel = new JLabel("по");
		dateEnd = new DateComboBox(currentDateEnd);
		dateEnd.setDate(currentDateEnd);
		dateEnd.addItemListener(new DateEndItemListener());
		dateEnd.setDateChecker(new DateEndChecker());
        // Label, list, the two period labels and the two pickers share one row; only the list can
        // stretch beyond its preferred 120 pixels, while each picker is held at 100.
        GroupLayout mainPanelLayout = new GroupLayout(this);
        this.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(label)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(comboBox, 0, 120, Short.MAX_VALUE)
				.addGap(18, 18, 18)
                .addComponent(dateBeginLabel)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(dateBegin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(dateEndLabel)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(dateEnd, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
        );
        // Vertically all six components are centred in one row between 18-pixel gaps.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addGap(18, 18, 18)
                .addComponent(label)
				.addComponent(comboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(dateBeginLabel)
				.addComponent(dateBegin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(dateEnd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(dateEndLabel)
				.addGap(18, 18, 18))
        );
	}

	protected StateableComboBox createComboBox() throws Exception {
		return new TreeTableFilterList(prop);
	}
	
	/**
	 * The list is seeded with the single AdmitAllFilter instance; prop is not read here.
	 */
	protected List<AbstractFilter> loadData(Properties prop) throws Exception {
		List<AbstractFilter> result = new ArrayList<>(1);
		result.add(AdmitAllFilter.getInstance());
		return result;
	}

	/**
	 * Created once and reused by every createDate call, so each call overwrites the same
	 * calendar's fields.
	 */
	public Calendar getCalendar() {
		if (calendarInstance == null)
			calendarInstance = new GregorianCalendar(new Locale("ru", "RU"));
		return calendarInstance;
	}

	protected Timestamp getDateBegin() {
		// The last millisecond of the day before the chosen begin date; for example, a begin of 10
		// March gives 9 March 23:59:59.999.
		return createDate(currentDateBegin, -1, 23, 59, 59, 999);
	}
	
	protected void setCurrentDateBegin(Date date) {
		currentDateBegin = date;
	}

	protected Timestamp getDateEnd() {
		// The last millisecond of the chosen end day itself.
		return createDate(currentDateEnd, 0, 23, 59, 59, 999);
	}

	protected void setCurrentDateEnd(Date date) {
		currentDateEnd = date;
	}
	
	/**
	 * Keeps only the calendar date, shifts it by amount days and applies the given time fields.
	 * clear() drops the input's time, and adding to DAY_OF_YEAR carries into month and year, so 1
	 * January with amount -1 gives 31 December of the year before.
	 */
	protected Timestamp createDate(java.util.Date date, int amount, int hour, int minute, int second, int millisecond) {
		Calendar calendar = getCalendar();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_YEAR, day);
		calendar.add(Calendar.DAY_OF_YEAR, amount);
		calendar.set(Calendar.HOUR, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, millisecond);
		return new Timestamp(calendar.getTimeInMillis());
	}

	/**
	 * The chain runs begin filter, then end filter, then itemObject, with the begin filter as its
	 * head. With the begin picker disabled, itemObject goes up alone; with only the end picker
	 * disabled, the begin filter goes up without the item. The date filters are built fresh on
	 * every call, so earlier chains are not extended.
	 */
	public void fireSelectedItemChange(Object itemObject) throws Exception {
		if (!beginUpdate) {
			IFilter beginDateFilter = getBeginDateFilter();
			if (beginDateFilter != null) {
				IFilter endDateFilter = getEndDateFilter();
				if (endDateFilter != null) {
					beginDateFilter.setOperation(true, AndOperation.getInstance());
					beginDateFilter.setFilter(true, endDateFilter);
					if (itemObject != null) {
						endDateFilter.setOperation(true, AndOperation.getInstance());
						endDateFilter.setFilter(true, (AbstractFilter) itemObject);
					}
				}
			}

			IFilter result = beginDateFilter;
			if (result == null) {
				result = (IFilter) itemObject;
			}
			super.fireSelectedItemChange(result);
		}
	}

	/**
	 * Builds the same chain as fireSelectedItemChange from the current list item, with no
	 * beginUpdate check.
	 */
	public IFilter getFilter() throws EBadCondition {
		IFilter result = getBeginDateFilter();
		if (result != null) {
			result.setOperation(true, AndOperation.getInstance());
			IFilter endDateFilter = getEndDateFilter();
			if (endDateFilter != null) {
				result.setFilter(true, endDateFilter);
				Object item = comboBox.getCurrentObject();
				if (item != null) {
					endDateFilter.setOperation(true, AndOperation.getInstance());
					endDateFilter.setFilter(true, (AbstractFilter) item);
				}
			}
		}
		if (result == null) {
			result = (IFilter) comboBox.getCurrentObject();
		}
		return result;
	}

	private IFilter getBeginDateFilter() throws EBadCondition {
		Filter result = null;
		if (dateBegin != null && dateBegin.isEnabled()) {
			// Compares getCreateDate with comparator code 1 against the end of the day before the
			// begin date; a disabled picker yields null, and callers then fall back to the list
			// item.
			result = new Filter(new ValueComparator("getCreateDate", 1, getDateBegin()));
			result.setName("Дата начала периода");
		}
		return result;
	}

	private IFilter getEndDateFilter() throws EBadCondition {
		Filter result = null;
		if (dateEnd != null && dateEnd.isEnabled()) {
			// Compares getCreateDate with comparator code -1 against the last millisecond of the
			// end day.
			result = new Filter(new ValueComparator("getCreateDate", -1, getDateEnd()));
			result.setName("Дата окончания периода");
		}
		return result;
	}

	/**
	 * While gathering runs, the list and both pickers are disabled, and because the date filter
	 * getters check isEnabled, any filter built then carries no period.
	 */
	public void updateComponents(boolean gatheringRunning) {
		setComboBoxEnabled(!gatheringRunning);
		dateBegin.setEnabled(!gatheringRunning);
		dateEnd.setEnabled(!gatheringRunning);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		dateBegin.setEnabled(enabled);
		dateEnd.setEnabled(enabled);
	}
	
	/**
	 * Routes a picked begin date into currentDateBegin; DateEndItemListener does the same for the
	 * end date.
	 */
	class DateBeginItemListener extends DateItemListener {
		protected void setDate(java.util.Date date) {
			setCurrentDateBegin(date);
		}
	}

	class DateEndItemListener extends DateItemListener {
		protected void setDate(java.util.Date date) {
			setCurrentDateEnd(date);
		}
	}

	/**
	 * On SELECTED events only, stores the picked date and fires the chain again with the current
	 * list item; deselection events are ignored so that one pick fires once. Checked exceptions
	 * are rethrown unchecked because itemStateChanged cannot declare them.
	 */
	abstract class DateItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent evt) {
			if (evt.getStateChange() == ItemEvent.SELECTED) {
				try {
					setDate(((DateComboBox) evt.getSource()).getDate());
					fireSelectedItemChange(comboBox.getCurrentObject());
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			}
		}

		protected abstract void setDate(java.util.Date date);
	}

	/**
	 * Shows an error dialog and rejects a begin date later than the end date; while no end date is
	 * set, every date passes.
	 */
	class DateBeginChecker extends DateChecker {
		public boolean checkDate(java.util.Date date) {
			if (currentDateEnd != null && date.after(currentDateEnd)) {
				JOptionPane.showMessageDialog(null, "Дата начала периода не может быть больше даты конца периода!",
						"Ошибка", JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * The mirror check: an end date before the begin date is rejected.
	 */
	class DateEndChecker extends DateChecker {
		public boolean checkDate(java.util.Date date) {
			if (currentDateBegin != null && date.before(currentDateBegin)) {
				JOptionPane.showMessageDialog(null, "Дата конца периода не может быть меньше даты начала периода!",
						"Ошибка", JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				return true;
			}
		}
	}
	
	
	/**
	 * Replaces the filters in the list, such as the single admit-all entry from loadData.
	 */
	public void setData(List<AbstractFilter> filters) {
		comboBox.setData(filters);
	}

	/**
	 * A filter chosen in the list is joined with the period like a changed date.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			fireSelectedItemChange(comboBox.getCurrentObject());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public void stopUpdate() {
		beginUpdate = false;
	}

	/**
	 * Call before a batch of changes and stopUpdate after it, so that only the final state is
	 * fired.
	 */
	public void beginUpdate() {
		beginUpdate = true;
	}
	
	/**
	 * With no selected item, an older .ComboBox entry stays in tempState unchanged.
	 */
	private void saveTempState() {
		// определяем данные
		Object selected = comboBox.getSelectedItem();
		if (selected != null)
			tempState.put(statePart + ".ComboBox", selected);
		
		dateBegin.saveState(tempState, statePart + ".DateBegin");
		dateEnd.saveState(tempState, statePart + ".DateEnd");
		
	}

	/**
	 * The list item comes back as a property string, and dates are restored only into enabled
	 * pickers, so pickers disabled during gathering keep the period they show.
	 */
	private void restoreTempState() {

		// восстанавливаем данные
		Object selected = tempState.getProperty(statePart + ".ComboBox");
		
		if (selected != null) {
			comboBox.setSelectedItem(selected);
		}
		
		if (dateBegin.isEnabled()) {
			dateBegin.restoreState(tempState, statePart + ".DateBegin");
		}
		if (dateEnd.isEnabled()) {
			dateEnd.restoreState(tempState, statePart + ".DateEnd");
		}
	}
	
	/**
	 * Both branches refresh tempState; with a target given, it is also copied into props before
	 * the superclass adds its own list state.
	 */
	public void saveState(Properties props, String iniprefix) {
		if (props == null) {
			saveTempState();
		} else {
			// сохраняем состояние во временную переменную
			saveTempState();
			
			// помещаем в пришедший Properties
			props.putAll(tempState);

			// сохранение состояния производится единым списком
			super.saveState(props, iniprefix);
		} 

	}

	@Override
	public void restoreState(Properties props, String iniprefix) {
		
		// Remembered so that later temp saves and restores use this prefix.
		statePart = iniprefix;

		if (props == null) {
			restoreTempState();
		} else {

			super.restoreState(props, iniprefix);

			// помещаем в переменную временного хранения
			for (Map.Entry<Object, Object> entry : props.entrySet()) {
				String key = entry.getKey().toString();
				if ((key.contains(this.getStateKey())) && (!key.contains(".DateEnd"))) {
					tempState.put(key, entry.getValue());
				}
			}
		}
	}	
	
}
