/*
 * Two-list chooser that moves items from an available side to a selected side, where each side can
 * be narrowed by a text filter. Beside the visible models availList and setList it keeps
 * fullAvailList and fullSetList, the complete contents of each side. Each filter panel builds a
 * matching subset from its full list and loads it into the visible model. Moves update both the
 * models and the full lists, so items hidden by a filter are not lost.
 */
package com.priretec.ui;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class FilterAbleSubVectorPanel<T> extends SubVectorPanel<T> implements IStateable {

	private static final long serialVersionUID = -8485370144148283713L;

	/**
	 * Complete contents of each side, independent of any filter; the visible models may hold only
	 * a subset.
	 */
	protected List<T> fullAvailList;
	protected List<T> fullSetList;
	private boolean showRightFilter;
	private boolean showLeftFilter;

	private FilterPanel selFilterPanel;
	private FilterPanel availFilterPanel;

	/**
	 * Fields are assigned before init is called, because the filter panel constructors read the
	 * two flags and the model-based setters below read the full lists.
	 */
	public FilterAbleSubVectorPanel(String availName, String setName, boolean _showRightFilter, boolean _showLeftFilter) {
		showRightFilter = _showRightFilter;
		showLeftFilter  = _showLeftFilter;
		fullAvailList = new ArrayList<T>();
		fullSetList = new ArrayList<T>();
		init(availName, setName);
	}

	public FilterAbleSubVectorPanel(String availName, String setName,
									List<T> avail, List<T> set, boolean showRightFilter, boolean showLeftFilter) {
		this(availName, setName, showRightFilter, showLeftFilter);
		setDataList(set);
		setAvailList(avail);
	}

	public FilterAbleSubVectorPanel(String availName, String setName,
									DefaultListModel _availList, DefaultListModel _setList,
									List<T> avail, List<T> set, boolean showRightFilter, boolean showLeftFilter) {
		this(availName, setName, showRightFilter, showLeftFilter);
		setDataList(_setList, set);
		setAvailList(_availList, avail);
	}

	/**
	 * The selected side allows one selection at a time, and double-clicking the available view
	 * triggers the inherited addDoubleClickListener.
	 */
	protected void additionalSetsForLists() {
		setView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		availView.addMouseListener(addDoubleClickListener);
	}

	protected void initActionList() {
		actionList.addAction(getAddAction());
		actionList.addAction(getAddAllAction());
	}

	protected JComponent createLeftPanel(String availName) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(new JLabel(availName), BorderLayout.NORTH);
		// Assigns availFilterPanel as a side effect; saveState and restoreState dereference it and
		// selFilterPanel, so both panels must exist before state is saved or restored.
		p.add(availFilterPanel = new AvailableFilterPanel(), BorderLayout.CENTER);
		return p;
	}

	protected JComponent createRightPanel(String setName) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(new JLabel(setName), BorderLayout.NORTH);
		p.add(selFilterPanel = new SelectedFilterPanel(), BorderLayout.CENTER);
		return p;
	}

	protected void addInSelected() {
		// Nothing happens while the panel is disabled. Each non-null selected value leaves the
		// available model and full list and is appended to the selected model and full list; one
		// change notification follows all moves.
		if (isEnabled()) {
			Object [] sel = availView.getSelectedValues();
			if (sel == null) {
				return;
			}

			for (int i=0; i<sel.length; i++) {
				if (sel[i] != null) {
					availList.removeElement(sel[i]);
					setList.addElement(sel[i]);
					fullAvailList.remove(sel[i]);
					fullSetList.add((T) sel[i]);
				}
			}

			fireSelectedChanged();
		}

	}

	/**
	 * Moves whatever the available model currently shows and removes those items from the full available list.
	 */
	protected void addAllInSelected() {
		// Items filtered out of view stay in fullAvailList: with full list {a,b,c} and a filter
		// showing {a,b}, a and b move and fullAvailList keeps c.
		Object [] v = availList.toArray();
		if (v == null) {
			return;
		}

		availList.removeAllElements();
		for (int i=0; i<v.length; i++) {
			fullAvailList.remove(v[i]);
			setList.addElement(v[i]);
			fullSetList.add((T) v[i]);
		}
		fireSelectedChanged();
	}

	public void setDataList(DefaultListModel setList, List<T> set) {
		super.setDataList(setList, set);
		// The full list is copied from the model only while it is empty, so later loads of a
		// filtered subset leave it intact; once it is empty, whatever the model then holds becomes
		// the full list.
		if (fullSetList.size() == 0) {
			getFullList(setList, fullSetList);
		}
	}

	public void setAvailList(DefaultListModel availList, List<T> avail) {
		super.setAvailList(availList, avail);
		if (fullAvailList.size() == 0) {
			getFullList(availList, fullAvailList);
		}
	}

	private void getFullList(ListModel model, List<T> list) {
		for (int i=0; i<model.getSize(); i++) {
			list.add((T) model.getElementAt(i));
		}
	}

	/**
	 * Emptying the full lists lets the next model-based setter take a fresh snapshot.
	 */
	public void clearLists() {
		fullAvailList.clear();
		fullSetList.clear();
		super.clearLists();
	}

	/**
	 * Scrolled list view with an optional filter row on top; each subclass picks which full list
	 * is filtered and which setter receives the result.
	 */
	abstract class FilterPanel extends JPanel implements FilteredList, IStateable {

		private static final long serialVersionUID = -3400794538386370409L;

		FilterConditionInputPanel conditionPanel;

		protected FilterPanel(JList listView, boolean showFilter) {
			super(new BorderLayout());
			if (showFilter) {
				add(getFilterPanel(), BorderLayout.NORTH);
			}
			add(new JScrollPane(listView), BorderLayout.CENTER);
		}

		public boolean isFilterAble() {
			return true;
		}

		public FilterConditionInputPanel getFilterPanel() {
			// Each call creates a new input panel and replaces conditionPanel; when showFilter is
			// false this constructor never calls it, so conditionPanel stays null until another
			// caller asks for it.
			conditionPanel = new FilterConditionInputPanel(new FilterAction(this));
			return conditionPanel;
		}

		/**
		 * Expects filterValue already lower-cased and matches it as a substring of each item's
		 * lower-cased toString, so "ab" keeps "Table"; an empty value returns a copy of the whole
		 * list.
		 */
		List<T> getFilteredList(String filterValue, List<T> fullList) {
			List<T> result = new ArrayList<T>();
			if (filterValue.length() == 0) {
				result.addAll(fullList);
			} else {
				for (T o: fullList) {
					String str = o.toString().toLowerCase();
					if (str.indexOf(filterValue) != -1) {
						result.add(o);
					}
				}
			}
			return result;
		}

		public void saveState(Properties prop, String part) {
			if (conditionPanel != null) {
				conditionPanel.saveState(prop, part + ".FilterPanel");
			}
		}

		public void restoreState(Properties prop, String part) {
			if (conditionPanel != null) {
				conditionPanel.restoreState(prop, part + ".FilterPanel");
			}
		}
	}

	class AvailableFilterPanel extends FilterPanel {

		private static final long serialVersionUID = -4166485442469397513L;

		AvailableFilterPanel() {
			// Shows its filter row when showRightFilter is true.
			super(availView, showRightFilter);
		}

		public void applyFilter() {
			// Filters fullAvailList and loads the result through the inherited single-argument
			// setAvailList.
			List<T> result = getFilteredList(conditionPanel.getFilterCondition().toLowerCase(), fullAvailList);
			setAvailList(result);
		}
	}

	class SelectedFilterPanel extends FilterPanel {

		private static final long serialVersionUID = 5544374622653081865L;

		SelectedFilterPanel() {
			super(setView, showLeftFilter);
		}

		public void applyFilter() {
			// Filters fullSetList and loads the result through the inherited single-argument
			// setDataList.
			List<T> result = getFilteredList(conditionPanel.getFilterCondition().toLowerCase(), fullSetList);
			setDataList(result);
		}

	}

	public void saveState(Properties prop, String part) {
		// Prefixes nest, giving keys such as
		// part.SelectedFilterPanel.FilterPanel.FilterCondition.item0.
		selFilterPanel.saveState(prop, part + ".SelectedFilterPanel");
		availFilterPanel.saveState(prop, part + ".AvailableFilterPanel");
	}

	public void restoreState(Properties prop, String part) {
		selFilterPanel.restoreState(prop, part + ".SelectedFilterPanel");
		availFilterPanel.restoreState(prop, part + ".AvailableFilterPanel");
	}
}
