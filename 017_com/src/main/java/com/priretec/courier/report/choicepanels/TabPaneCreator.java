/*
 * Builds a tabbed pane of report-parameter choosers from a list of parameter definitions: a period
 * tab, a text-field tab, and then one tab per remaining visible definition, filled from domain
 * lists, a fixed list or a database query. Every chooser is appended to componentList in the same
 * order as its tab, and that shared order drives tab enabling, the per-tab and overall completion
 * checks, and copying the chosen values back into ReportParameter objects. Change events from
 * every chooser are re-fired as ParametersChangeEvents to listeners registered here. next and back
 * step through the tabs and enable the tab they reach.
 */
package com.priretec.courier.report.choicepanels;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.report.ReportParameter;
import com.priretec.report.definitions.parameter.ListParameterDefinition;
import com.priretec.report.definitions.parameter.ParameterDefinition;
import com.priretec.report.definitions.parameter.SQLParameterDefinition;
import com.priretec.report.definitions.parameter.TableFieldParameterDefinition;
import com.priretec.report.event.FolderChangeEvent;
import com.priretec.report.event.FolderChangeListener;
import com.priretec.report.event.ParametersChangeEvent;
import com.priretec.report.event.ParametersChangeListener;
import com.priretec.report.event.PeriodChangeEvent;
import com.priretec.report.event.PeriodChangeListener;
import com.priretec.report.event.SingleChooseEvent;
import com.priretec.report.event.SingleChooseListener;
import com.priretec.report.event.TextChangeEvent;
import com.priretec.report.event.TextChangeListener;
import com.priretec.ui.event.SubVectorPanelChangeEvent;
import com.priretec.ui.event.SubVectorPanelChangeListener;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabPaneCreator extends JTabbedPane implements IBackContinue 
{
	/**
	 * Every chooser built here, in creation order; entries are cast to IState for completion
	 * checks and to IPanelParameters for value lookup, and only entries whose isShowParams is true
	 * own a tab.
	 */
	private List                 componentList;
	/**
	 * Subset of componentList holding only the range choosers, searched before the full list when
	 * values are copied out.
	 */
	private List                 rangedComponentList;
	/**
	 * Stays null when no definition has type code 1, and updateParameterValue checks for that.
	 */
	private PeriodPanel          periodPanel;
	/**
	 * Stays null when no definition has type code 0.
	 */
	private TextFieldPanel       textFieldPanel;

	private Dialog  parent;

	public TabPaneCreator(Dialog _parent, List parameterDefintions) throws Exception
	{
		parent = _parent;
		componentList = new ArrayList();
		rangedComponentList = new ArrayList();

		// The order matters: period, then text, then the rest, so the order of componentList
		// matches the order of the tabs that isTabDone and the loop below depend on.
		createDatesPanel(parameterDefintions);
		createStringPanel(parameterDefintions);
		createRestTabs(parameterDefintions);

		// Registered only after the tabs exist, so selection changes caused by adding them are not
		// delivered.
		addChangeListener(new TabChangeListener());

		// Tab indices count only shown components. With components [period shown, text hidden,
		// folder shown], the folder is tab 1, not 2.
		int numTab = 0;

		for (int i = 0; i < componentList.size(); i++)
		{
			IState state = (IState)componentList.get(i);
			if (state.isShowParams())
			{
				setEnabledAt(numTab, state.getState());
				numTab++;
			}
		}

		checkForDone();
	}

	/**
	 * Definitions that are hidden are skipped entirely, so they get no chooser and no
	 * componentList entry.
	 */
	private void createRestTabs(List parametersDefinitions) throws Exception {
		Iterator iterator = parametersDefinitions.iterator();
		while (iterator.hasNext()) {
			ParameterDefinition parameterDefinition = (ParameterDefinition) iterator.next();
			int parameterType = parameterDefinition.getParameterType();
			// date and text parameters have their own panels
			boolean isProperDefinition = parameterType != ParameterDefinition.DATE
					&& parameterType != ParameterDefinition.TEXT
					&& parameterDefinition.isVisible();
			if (isProperDefinition) {
				makeTab(parameterDefinition);
			}
		}
	}

	private void createDatesPanel(List parametersDefinitions) {
		// Collects the definitions whose type code is 1 and gives them all to a single
		// PeriodPanel.
		List dateDefinitions = getParameterDefinitions(parametersDefinitions,
				1);
		if (dateDefinitions.size() != 0) {
			periodPanel = new PeriodPanel(parent, dateDefinitions);
			periodPanel.addPeriodChangeListener(new PeriodListener());
			componentList.add(0, periodPanel);

			if (periodPanel.isShowParams()) {
				// Inserted at index 0, so the period tab comes first, ahead of anything added
				// later.
				insertTab("Период", null, new JScrollPane(periodPanel),
						"Период создания отчета", 0);
			}
		}
	}

	private void createStringPanel(List parametersDefinitions) {
		// Collects the definitions whose type code is 0 into one TextFieldPanel that shares a
		// single tab.
		List textDefinitions = getParameterDefinitions(parametersDefinitions,
				0);
		if (textDefinitions.size() != 0) {
			textFieldPanel = new TextFieldPanel(textDefinitions);
			textFieldPanel
					.addTextChangeListener(new TextFieldsChangeListener());
			componentList.add(textFieldPanel);
			if (textFieldPanel.isShowParams()) {
				this.addTab("Текстовые поля", null,
						new JScrollPane(textFieldPanel),
                                                "Ввод текстовых значений");
			}
		}
	}
	/**
	 * Linear filter that keeps the input order; it returns an empty list when nothing matches, and
	 * the callers test for that.
	 */
	private List getParameterDefinitions(List parametersDefinitions, int paramType) {
		List result = new ArrayList();
		Iterator iterator = parametersDefinitions.iterator();
		while (iterator.hasNext()) {
			ParameterDefinition parameterDefinition = (ParameterDefinition) iterator
					.next();
			if (parameterDefinition.getParameterType() == paramType) {
				result.add(parameterDefinition);
			}
		}
		return result;
	}

	private void makeTab(ParameterDefinition parameterDefinition)
			throws Exception {
		// Stays empty for a type matched by no branch below.
		String toolTipText = "";
		JComponent panel = null;
		String label = parameterDefinition.getLabel();
		String setName = parameterDefinition.getParameterName();
		boolean multi = parameterDefinition.isMultiplyValuesAllowed();
		boolean range = parameterDefinition.isRange();
		int parameterType = parameterDefinition.getParameterType();
		String defValue = parameterDefinition.getDefaultDefinition();

		List list = new ArrayList();

		if (parameterType == ParameterDefinition.EXTERNAL_ORG) {
			// The entries of the domain lists are turned into strings with toString, while the
			// TABLE_FIELD and SQL branches keep the raw column objects.
			Vector tmpList = ExternalOrg.getExternalOrgList();
			Iterator it = tmpList.iterator();
			while (it.hasNext()) {
				list.add(it.next().toString());
			}

			toolTipText = "Выбор корреспондентов";
			String title = "Корреспонденты";
			panel = createListPanel(list, multi, range, title, defValue,
					setName);

		} else if (parameterType == ParameterDefinition.DOC_TYPE) {
			List tmpList = DocType.getFullTypeList();
			Iterator it = tmpList.iterator();
			while (it.hasNext()) {
				list.add(it.next().toString());
			}

			toolTipText = "Выбор типа документа";
			String title = "Тип документа";
			panel = createListPanel(list, multi, range, title, defValue,
					setName);

		} else if (parameterType == ParameterDefinition.DOC_STATE) {
			Vector tmpList = DocState.getDocStateList();
			Iterator it = tmpList.iterator();
			while (it.hasNext()) {
				list.add(it.next().toString());
			}

			toolTipText = "Выбор статуса документа";
			String title = "Статус документа";
			panel = createListPanel(list, multi, range, title, defValue,
					setName);

		} else if (parameterType == ParameterDefinition.FOLDER) {
			toolTipText = "Выбор папки";
			String title = "Папки";
			FolderPanel folderPanel = new FolderPanel(title);
			folderPanel.addFolderChangeListener(new FolderListener());
			folderPanel.setName(setName);
			// A folder chooser is added to componentList directly, since it is not built through
			// createListPanel.
			componentList.add(folderPanel);
			panel = new JScrollPane(folderPanel);
		} else if (parameterType == ParameterDefinition.TABLE_FIELD) {
			TableFieldParameterDefinition definition = (TableFieldParameterDefinition) parameterDefinition;
			String fieldName = definition.getFieldName();
			String tableName = definition.getTableName();
			toolTipText = "Выбор значения поля таблицы";
			list = createFieldValues(tableName, fieldName, definition
					.getSortingKeyWord());
			panel = createListPanel(list, multi, range, "Поле таблицы",
					defValue, setName);

		} else if (parameterType == ParameterDefinition.SQL) {
			toolTipText = "Выбор значения поля полученного из запроса";
			SQLParameterDefinition definition = (SQLParameterDefinition) parameterDefinition;
			list = executeQuery(definition.getQuery(),
					definition.isShowEmpty(), definition.getConfigFileName());
			panel = createListPanel(list, multi, range, "Запрос", defValue,
					setName);
		} else if (parameterType == ParameterDefinition.LIST) {
			toolTipText = "Выбор значения из списка";
			String title = "Значения из списка";
			ListParameterDefinition listdefinition = (ListParameterDefinition) parameterDefinition;
			list = listdefinition.getValuesList();
			panel = createListPanel(list, multi, range, title, defValue,
					setName);
		}
		if (parameterDefinition.isVisible()) {
			addTab(label, null, panel, toolTipText);
		}
		// Assumes the branch above has just appended its chooser, so the last entry belongs to
		// this definition.
		IState state = (IState) componentList.get(componentList.size() - 1);
		state.setShowParams(parameterDefinition.isVisible());
	}

	private List createFieldValues(final String tableName,
			final String fieldName, final String tableSort) throws Exception {
		// tableSort must not be null. With field F, table T and sort "DESC", the query becomes
		// "SELECT F FROM T ORDER BY F DESC"; an empty sort leaves out ORDER BY.
		StringBuffer orderString = (!tableSort.equals("")) ? new StringBuffer(
				" ORDER BY ").append(fieldName).append(" ").append(tableSort)
				: new StringBuffer("");
		StringBuffer query = new StringBuffer("SELECT ").append(fieldName)
				.append(" FROM ").append(tableName)
				.append(orderString.toString());
		// No config file is given, so the query runs on the shared connection.
		return executeQuery(query.toString(), false, null);
	}

	private List executeQuery(String query, boolean showEmptyValues,
			String configFileName) throws Exception {
		// Reads only the first column of each row. Resources are released in finally, so they are
		// freed even when the query throws.
		List result = new ArrayList();
		DBMS dbms = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			dbms = getDBMS(configFileName);
			statement = dbms.prepareStatement(query);
			resultSet = statement.executeQuery();
			fillParametersList(resultSet, result, showEmptyValues);
		} finally {
			closeDBResources(resultSet, statement, dbms, configFileName);
		}
		return result;
	}

	private DBMS getDBMS(String configFileName) throws Exception {
		DBMS result;
		// A non-empty config file name opens a private connection; otherwise the shared DBMSObject
		// connection is used. closeDBResources applies the same test, so only the private one is
		// closed.
		if (configFileName != null && configFileName.length() > 0) {
			ConfigProp configProp = new ConfigProp(configFileName);
			result = new DBMS(configProp);
			result.openConnection();
		} else {
			result = DBMSObject.getDBMS();
		}
		return result;
	}

	private void fillParametersList(final ResultSet resultSet,
			final List parametersList, final boolean showEmptyValues)
			throws SQLException {
		while (resultSet.next()) {
			Object object = resultSet.getObject(1);
			// A null value becomes "" when empty values are shown; otherwise the row is dropped.
			// The list can therefore be shorter than the result set.
			object = showEmptyValues && object == null ? "" : object;
			if (object != null)
				parametersList.add(object);
		}
	}

	private void closeDBResources(final ResultSet resultSet,
			final PreparedStatement statement, final DBMS dbms,
			final String configFileName) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException ignoredException) {
			}
		}
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException ignoredException) {
			}
		}
		// Repeats getDBMS's test so that the shared connection stays open for other users.
		final boolean isNewConnection = configFileName != null
				&& configFileName.length() > 0;
		if (isNewConnection && dbms != null) {
			try {
				dbms.closeConnection();
			} catch (SQLException ignoredException) {
			}
		}
	}

	private JComponent createListPanel(List avList, boolean multi,
			boolean range, String title, String defValue, String name) {
		JPanel p = new JPanel();
		p.setBorder(new TitledBorder(new EtchedBorder(), title));

		// A range chooser starts with defValue as both its lower and its upper bound. It is
		// recorded in both lists.
		if (range) {
			p.setLayout(new BorderLayout());
			RangeValueChooser rangeChooser = new RangeValueChooser(avList,
					defValue, defValue);
			rangeChooser.addValueChangeListener(new SingleValueListener());
			rangeChooser.setName(name);
			p.add(rangeChooser, BorderLayout.CENTER);
			componentList.add(rangeChooser);
			rangedComponentList.add(rangeChooser);
		} else {
			if (multi) {
				p.setLayout(new BorderLayout());
				List setList = new ArrayList();
				// defValue must not be null here. "a;b" preselects a and b; StringTokenizer drops
				// empty tokens, so "a;;b" gives the same two values, and "" preselects nothing.
				if (!defValue.equals("")) {
					StringTokenizer st = new StringTokenizer(defValue, ";");
					while (st.hasMoreTokens()) {
						setList.add(st.nextToken());
					}
				}
				MultiValueChooser mvc = new MultiValueChooser("Доступные",
						"Выбранные", avList, setList);
				mvc.addSelectedChangeListener(new SelectedChangeListener());
				mvc.setName(name);
				p.add(mvc, BorderLayout.CENTER);
				componentList.add(mvc);
			} else {
				if (!multi) {
					// With zero weights and the default anchor, GridBagLayout keeps the chooser at
					// its preferred size, centred in the panel.
					GridBagConstraints c = new GridBagConstraints();
					p.setLayout(new GridBagLayout());
					c.weightx = 0.0;
					c.weighty = 0.0;
					SingleValueChooser svc = new SingleValueChooser(avList,
							defValue);
					svc.addValueChangeListener(new SingleValueListener());
					svc.setName(name);
					p.add(svc, c);
					componentList.add(svc);
				}
			}
		}
		return p;
	}

	private boolean checkForDone() {
		// ANDs the state of every component, including those without a visible tab; an empty list
		// yields true.
		boolean value = true;

		for (int i = 0; i < componentList.size(); i++) {
			value &= ((IState) componentList.get(i)).getState();
		}

		return value;
	}

	public void updateParameterValues(List parameters) {
		if (parameters != null) {
			Iterator iterator = parameters.iterator();
			while (iterator.hasNext()) {
				ReportParameter reportParameter = (ReportParameter) iterator
						.next();
				updateParameterValue(reportParameter);
			}
		}
	}

	private boolean updateParameterValue(ReportParameter reportParameter) {
		// The checks stop at the first true result in this order: period panel, text panel, range
		// choosers, then all components.
		boolean result = (periodPanel != null) ? periodPanel
				.updateParameterValue(reportParameter) : false;
		result = result
				|| (textFieldPanel != null ? textFieldPanel
						.updateParameterValue(reportParameter) : false);
		// Range choosers also sit in componentList, so checking them first means a name shared
		// with a non-range chooser resolves to the range one.
		result = result || updateParameterFromList(reportParameter,
				rangedComponentList);
		result = result || updateParameterFromList(reportParameter,
				componentList);
		return result;
	}

	private boolean updateParameterFromList(ReportParameter reportParameter,
			List compList) {
		// The first component whose panel name equals the parameter name supplies the value array,
		// and the search stops there; when nothing matches, the parameter is left untouched and
		// false is returned.
		boolean result = false;
		Iterator it = compList.iterator();
		while (it.hasNext()) {
			IPanelParameters c = (IPanelParameters) it.next();
			String paramName = c.getPanelNameValue();
			result = paramName != null
					&& paramName.equals(reportParameter.getName());
			if (result) {
				Object[] value = c.getParametersList();
				reportParameter.setValue(value);
				break;
			}
		}
		return result;
	}

	public List getComponentList() {
		return componentList;
	}

	public boolean isDone() {
		return checkForDone();
	}

	/**
	 * Maps the selected tab index to its componentList entry, skipping components without a
	 * visible tab. With no tab selected the state of all components is reported.
	 */
	public boolean isTabDone() {
		// With components [period shown, text hidden, folder shown] and tab 1 selected, the method
		// returns the folder's state.
		int i = this.getSelectedIndex();
		int numTab = 0;
		for (int j = 0; j < getComponentList().size(); j++) {
			IState state = (IState) getComponentList().get(j);
			if (state.isShowParams()) {
				if (numTab == i) {
					return state.getState();
				}
				numTab++;
			}
		}
		return checkForDone();
	}

	public void addParametersChangeListener(ParametersChangeListener l) {
		// Uses the listenerList inherited from JComponent, keyed by the listener interface class,
		// which is loaded on first use and cached.
		listenerList.add(parametersChangeListenerClass == null ? (parametersChangeListenerClass = loadClass("com.priretec.report.event.ParametersChangeListener"))
				: parametersChangeListenerClass, l);
	}

	public void removeParametersChangeListener(ParametersChangeListener l) {
		listenerList.remove(parametersChangeListenerClass == null ? (parametersChangeListenerClass = loadClass("com.priretec.report.event.ParametersChangeListener"))
				: parametersChangeListenerClass, l);
	}

	public void fireParametersContentChanged() {
		fireParametersContentChanged(new ParametersChangeEvent(this));
	}

	public void fireParametersContentChanged(ParametersChangeEvent e) {
		// The array holds pairs of class and listener, so the loop steps by two from the end and
		// notifies the most recently added listener first.
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == (parametersChangeListenerClass == null ? (parametersChangeListenerClass = loadClass("com.priretec.report.event.ParametersChangeListener"))
					: parametersChangeListenerClass))
				((ParametersChangeListener) listeners[i + 1])
						.parametersContentChanged(e);
		}
	}

	/**
	 * Shared by all instances; it is filled lazily by the first add, remove or fire.
	 */
	static Class parametersChangeListenerClass;

	public void next() {
		// The selection stays put on the last tab, but that tab is still enabled. For example,
		// with 3 tabs and tab 2 selected, next leaves tab 2 selected.
		if (this.getTabCount() > 0) {
			if (!isLastTab()) {
				setSelectedIndex(getSelectedIndex() + 1);
			}
			// This enabling is what makes tabs that the constructor disabled reachable as the user
			// moves through the tabs.
			setEnabledAt(getSelectedIndex(), true);
		}
	}

	public void back() {
		if (this.getTabCount() > 0) {
			// On the first tab the selection stays where it is, but the tab is still enabled.
			if (!isFirstTab()) {
				setSelectedIndex(getSelectedIndex() - 1);
			}
			setEnabledAt(getSelectedIndex(), true);
		}
	}

	public boolean isFirstTab() {
		// Also true when the selected index is 0 of a single tab, the same tab that isLastTab sees
		// as last.
		return (getSelectedIndex() == 0);
	}

	private boolean isLastTab() {
		return (getSelectedIndex() == getTabCount() - 1);
	}

	class TabChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			checkForDone();
		}
	}

	class TextFieldsChangeListener implements TextChangeListener {
		public void textChanged(TextChangeEvent ev) {
			// Each chooser's own event is re-sent with the chooser as its source, so listeners can
			// tell which tab changed.
			fireParametersContentChanged(new ParametersChangeEvent(ev
					.getSource()));
		}
	}

	class SelectedChangeListener implements SubVectorPanelChangeListener {
		public void selectedChanged(SubVectorPanelChangeEvent ev) {
			fireParametersContentChanged(new ParametersChangeEvent(ev
					.getSource()));
		}
	}

	class SingleValueListener implements SingleChooseListener {
		public void valueChanged(SingleChooseEvent ev) {
			fireParametersContentChanged(new ParametersChangeEvent(ev
					.getSource()));
		}
	}

	class FolderListener implements FolderChangeListener {
		public void folderChanged(FolderChangeEvent ev) {
			fireParametersContentChanged(new ParametersChangeEvent(ev
					.getSource()));
		}
	}

	class PeriodListener implements PeriodChangeListener {
		public void periodChanged(PeriodChangeEvent ev) {
			fireParametersContentChanged(new ParametersChangeEvent(ev
					.getSource()));
		}
	}

	// Resolves a class by name; a missing class becomes a NoClassDefFoundError
	static Class loadClass(String className) {
		// The outer catch sends every throwable, including the wrapped error, through
		// rethrowUnchecked, so callers need no throws clause.
		try {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw (NoClassDefFoundError) new NoClassDefFoundError()
						.initCause(e);
			}
		} catch (final Throwable t) {
			throw rethrowUnchecked(t);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable t) throws T {
		// Because T is erased, the cast is not checked at run time, and the original throwable is
		// thrown unchanged; the return type only lets callers write throw before the call.
		throw (T) t;
	}
}
