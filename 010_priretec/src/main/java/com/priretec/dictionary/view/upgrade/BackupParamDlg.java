/*
 * Builds a modal parameter dialog for exporting dictionaries, with two tabs: one for the export
 * mode, an optional date period and the set of tables, and one for picking destinations. Toggling
 * the history radio button makes CheckHistory refill the table lists and enable or disable the
 * date editors. The lists tablesAll and tables are shared with the table model and shrink when
 * checks run. Pressing OK runs four checks in a fixed order, and the dialog closes only if all of
 * them pass. The caller then reads the mode, tables, dates and destinations through the getters.
 */
package com.priretec.dictionary.view.upgrade;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import ru.priretec.backup.utils.CalendarCustomEditor;
import ru.priretec.backup.utils.CalendarEditor;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.SubSetPanel;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.AdvancedTableColumnModel;
import com.priretec.ui.table.SubVectorTableModel;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

	/**
	 * Subclass of OKCancelDlg that swaps in its own OK button, so that closing through OK depends
	 * on the validation below.
	 */
	@SuppressWarnings("serial")
	public
	class BackupParamDlg extends OKCancelDlg {

		private static final long serialVersionUID = -7864826235919734819L;

		private final static String TITLE = 

	 					  Messages.getString("BackupParamDlg.dictionariesExport");

	 	/**
	 	 * Column titles and tooltips are parallel arrays in the same order; index 1 is the column
	 	 * that setAllTableSelected writes to.
	 	 */
	 	private static String []colNames = {
		     			  Messages.getString("BackupParamDlg.dictionaryName"),
		     			  Messages.getString("BackupParamDlg.export")
		     			  };

	 	private static String []colTips = {
		     			  Messages.getString("BackupParamDlg.dictionaryName"),
		     		      Messages.getString("BackupParamDlg.export")
		     			  };
	 	
		//label texts
		private static final String AVAILABLE_DESTINATIONS_TITLE = 

				  Messages.getString("BackupParamDlg.availableCorrespondentsTitle");

		private static final String SELECTED_DESTINATIONS_TITLE =

				  Messages.getString("BackupParamDlg.selectedCorrespondentsTitle");

		private static final String DICTIONARIES_TAB_TITLE =

				  Messages.getString("BackupParamDlg.dictionariesTabTitle");
		
		private static final String DESTINATIONS_TAB_TITLE =

				  Messages.getString("BackupParamDlg.destinationsTabTitle");
		
		/**
		 * Two-list chooser for destinations; setAvailableDestinations fills it and
		 * getSelectedDestinations reads it back.
		 */
		private SubSetPanel<UpgradeDestination> subVectorPanel;
		
		/**
		 * Uses a fixed help ID and no help broker.
		 */
		public static BackupParamDlg create(Window parent){
			
			return new BackupParamDlg(parent, "com.priretec.dictionary.view.upgrade.BackupParamDlg.1", null);
		}

		private CalendarEditor editDateFirst = new CalendarEditor();

		private CalendarEditor editDateLast	= new CalendarEditor();

		private JRadioButton fullUpgradeRadioButton;
		private JRadioButton historyUpgradeRadioButton;

		/**
		 * Every candidate table for the current mode; resetTables refills it in place.
		 */
		private List<Table> tablesAll;

		/**
		 * The tables chosen for export; the checks run from the OK button remove entries from it.
		 */
		private List<Table> tables;

		private AdvancedTable<Table> dictTablesView;

		private SubVectorTableModel<Table> dictTablesModel;
		
		/**
		 * Suffixes appended to the state prefix, so part "dlg" gives the key "dlg.dateFirst".
		 */
		private static final String EXTENTION_DATE_FIRST 	= ".dateFirst";

		private static final String EXTENTION_DATE_LAST 	= ".dateLast";
		
		private static final String EXTENTION_VIEW_TABLES	= ".viewTables";

		public static final String DEFAULT_HELP_ID = "com.priretec.dictionary.view.upgrade.BackupParamDlg.helpID";//$NON-NLS-1$
	/**
	 * Builds the whole UI at once; HB may be null, as create and main pass it.
	 */
	public BackupParamDlg( Window	parent, String helpID, HelpBroker HB ){

		super(parent,TITLE, helpID, HB);

		init();
	}

	/**
	 * Use constructor, that have helpID param.
	 * @param parent
	 * @deprecated
	 */
	@Deprecated
	public BackupParamDlg(Window parent){

		this(parent, DEFAULT_HELP_ID, null);
	}
	
	/**
	 * Replaces the available list and starts with a new empty selection, so any earlier choice is
	 * dropped.
	 */
	public void setAvailableDestinations(List<UpgradeDestination> destinations){
		
		subVectorPanel.setAvailList(destinations);
		
		List<UpgradeDestination> selected = new LinkedList<UpgradeDestination>();
		
		subVectorPanel.setDataList(selected);
	}
	
	public List<UpgradeDestination> getSelectedDestinations(){
		
		List<UpgradeDestination> result = subVectorPanel.getSelectedElements();
		
		return result;
	}

	/**
	 * Order matters: createDatePanel creates the radio buttons and labels, and createTablePanel
	 * creates the lists and model, before the reset calls read them. The explicit resets are
	 * needed because selecting the full button never changes the history button, so CheckHistory
	 * does not fire at startup.
	 */
	private void init(){
		
		JPanel firstPanel = new JPanel(new BorderLayout(0, 3));
		firstPanel.add(createDatePanel(), BorderLayout.NORTH);
		firstPanel.add(createTablePanel(), BorderLayout.CENTER);
		firstPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		
		resetDateEditors();
		resetTables();
		
		JPanel secondPanel = new JPanel(new BorderLayout());
		
		subVectorPanel = new SubSetPanel<UpgradeDestination>(AVAILABLE_DESTINATIONS_TITLE, SELECTED_DESTINATIONS_TITLE);
		
		secondPanel.add(subVectorPanel, BorderLayout.CENTER);
		secondPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		
		// The index passed to add must match the index used for each tooltip.
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add(firstPanel, DICTIONARIES_TAB_TITLE, 0);
		tabbedPane.setToolTipTextAt(0, Messages.getString("BackupParamDlg.dictionariesTab.Tooltip"));
		
		tabbedPane.add(secondPanel, DESTINATIONS_TAB_TITLE, 1);
		tabbedPane.setToolTipTextAt(1, Messages.getString("BackupParamDlg.destinationsTab.Tooltip"));
		
		Container contentPane = getContentPane();
		contentPane.add(tabbedPane, BorderLayout.CENTER);
		contentPane.add(createButtonPanel(), BorderLayout.SOUTH);

		pack();

	}

	/**
	 * Row one holds the radio panel across the full width (REMAINDER); row two holds the start
	 * label and editor, then the end label and editor. Only the last editor has weightx 1, so it
	 * takes any spare width. Both editors start at the current date.
	 */
	private Component createDatePanel(){
		GridBagLayout layout = new GridBagLayout();

		JPanel panelDate = new JPanel( layout );

		panelDate.setBorder( BorderFactory.createTitledBorder( Messages.getString("BackupParamDlg.dictionariesUpgradeTitle") ) );

		fullUpgradeRadioButton = new JRadioButton(Messages.getString("BackupParamDlg.fullUpgrade"));
		fullUpgradeRadioButton.setToolTipText(Messages.getString("BackupParamDlg.fullUpgrade.tooltip"));
		historyUpgradeRadioButton = new JRadioButton(Messages.getString("BackupParamDlg.usePeriod"));
		historyUpgradeRadioButton.setToolTipText(Messages.getString("BackupParamDlg.usePeriod.tooltip"));
	
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(fullUpgradeRadioButton);
		buttonGroup.add(historyUpgradeRadioButton);
		
		JPanel radioButtonPanel = new JPanel(new GridLayout(2, 1, 0, 0));
		radioButtonPanel.add(fullUpgradeRadioButton);
		radioButtonPanel.add(historyUpgradeRadioButton);
		
		// The listener is added before the full button is selected, but that selection leaves the
		// history button unselected and raises no event for it.
		historyUpgradeRadioButton.addItemListener(new CheckHistory());
		
		
		fullUpgradeRadioButton.setSelected(true);
		
		GridBagConstraints constraints = createGridBagConstraints();
		// The negative top inset pulls the radio panel up by 3 pixels into the titled border.
		constraints.insets = new Insets(-3, 6, 0, 0);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.WEST;
		panelDate.add(radioButtonPanel, constraints);
		constraints.insets = new Insets(0, 6, 0, 0);

		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		startPeriodLabel = new JLabel( Messages.getString("BackupParamDlg.periodStart") );
		panelDate.add( startPeriodLabel, constraints );
		
		constraints.insets = new Insets(0, 12, 3, 0);
		constraints.anchor = GridBagConstraints.WEST;
		CalendarCustomEditor editorDateFirst = (CalendarCustomEditor) editDateFirst.getCustomEditor();
		panelDate.add( editorDateFirst, constraints );
		
		constraints.anchor = GridBagConstraints.EAST;
		constraints.insets = new Insets(0, 12, 0, 0);
		endPeriodLabel = new JLabel( Messages.getString("BackupParamDlg.periodEnd") );
		endPeriodLabel.setAlignmentX(3.0F);
		panelDate.add( endPeriodLabel, constraints );

		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1.0;
		constraints.insets = new Insets(0, 5, 3, 0);
		CalendarCustomEditor editorDateLast = (CalendarCustomEditor) editDateLast.getCustomEditor();
		panelDate.add( editorDateLast, constraints );

		Date currentDate = Calendar.getInstance().getTime();

		editDateFirst.setValue( currentDate );
		editDateLast.setValue( currentDate );

		return panelDate;
	}

	/**
	 * Base constraints; callers change this one object between adds, which works because
	 * GridBagLayout keeps its own copy on each add.
	 */
	private GridBagConstraints createGridBagConstraints() {
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(0, 6, 0, 0);
		constraints.gridwidth = 1;
		return constraints;
	}
	
    private JLabel startPeriodLabel;
    
    private JLabel endPeriodLabel;

	/**
	 * Reads the mode from the radio button on each call instead of caching it.
	 */
	public boolean isEnableHistory() {
		return historyUpgradeRadioButton.isSelected();
	}

	/**
	 * Returns the live list, so the tables removed by the checks are gone from what the caller
	 * sees.
	 */
	public List<Table> getTables() {
		return tables;
	}

	public Date getDateFirst(){
		
		Date result = (Date) editDateFirst.getValue();

		return result;
	}
	
	public Date getDateLast(){
		Date result = null;
		Date date = (Date) editDateLast.getValue();
		if (date != null) {
			// Move the last date to the end of its day (23:59:59.999),
			// so that the whole last day is included in the period.
			result = rollDateToEndOfDay(date);
		}
		return result;
	}

	/**
	 * Adds one day, then subtracts one millisecond: an input at 00:00 of a day gives 23:59:59.999
	 * of that same day. An input that carries a time of day moves by 24 hours minus 1 ms.
	 */
	private Date rollDateToEndOfDay(Date date) {
		assert date != null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, 1);
		c.add(Calendar.MILLISECOND, -1);
		return c.getTime();
	}
	
	/**
	 * Dates are checked only in history mode. The && chain stops at the first failure, so at most
	 * one error dialog appears.
	 */
	protected boolean checkProperDates(){
		boolean result = true;
		if (isEnableHistory()) {
			Date dateFirst = getDateFirst();
			Date dateLast = getDateLast();

			// Example: both editors at 00:00 of the same day; the last date becomes 23:59:59.999,
			// the first is before it, and the check passes.
			result = checkFirstDateWasSet(dateFirst);
			result = result && checkLastDateWasSet(dateLast);
			result = result && checkStartBeforeEnd(dateFirst, dateLast);
		}
		return result;
	}

	/**
	 * Shows an error dialog and returns false when the date is null.
	 */
	private boolean checkFirstDateWasSet(Date dateFirst) {
		final boolean result;
		if( dateFirst == null ) {
			result = false;
			showErrorMessage("BackupParamDlg.dateErrorDialogMessage.FirstDateNotSet"//$NON-NLS-1$
							, "Dictionary.error");
		} else {
			result = true;
		}
		return result;
	}

	private boolean checkLastDateWasSet(Date dateLast) {
		final boolean result;
		if( dateLast == null ) {
			result = false;
			showErrorMessage("BackupParamDlg.dateErrorDialogMessage.LastDateNotSet"//$NON-NLS-1$
							, "Dictionary.error");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Uses a strict comparison, so equal instants fail.
	 */
	private boolean checkStartBeforeEnd(Date dateFirst, Date dateLast) {
		assert dateFirst != null;
		assert dateLast != null;
		final boolean result;
		result = dateFirst.before(dateLast);
		if( !result ) {
			showErrorMessage("BackupParamDlg.dateErrorDialogMessage.LastDateBeforeFirst"//$NON-NLS-1$
							, "Dictionary.error");
		}
		return result;
	}
	
	/**
	 * At least one destination is required in both modes.
	 */
	protected boolean checkDestinationsSelection(){
		
		boolean result = !getSelectedDestinations().isEmpty();
		
		if (!result) {
			showErrorMessage("BackupParamDlg.showNoDestinationsSelectedDialogMessage"//$NON-NLS-1$
					, "Dictionary.error");
		}
		return result;
	}
	
	/**
	 * If some user selected table in the tables view
	 * does not exists in data base, then show information about this
	 * and remove it from the selection.
	 * 
	 * @return <code>true</code> if at least one selected table remains,
	 * and false otherwise.
	 */
	protected boolean checkTablesExists() {

		// Side effect: tables missing from the database are removed from tables here.
		List<String> errors = getNotExistsTableNames();
		
		if(! errors.isEmpty()) {
			final String message;
			// Chooses the singular or plural message pattern by the count of missing tables.
			if( errors.size() == 1 ) {
				message = Messages.getString("BackupParamDlg.tableNotExist");
			} else {
				message = Messages.getString("BackupParamDlg.tablesNotExist");
			}
				
			JTextArea errs = new JTextArea();
			
			errs.setEditable(false);
			// Joins the names as quoted items separated by a comma and a newline, so A and B give
			// 'A',\n'B'. The result is passed as argument {0} and shown in a read-only text area
			// inside a scroll pane.
			StringBuffer sb = new StringBuffer(10);
			MessageFormat temp;
			temp = new MessageFormat(message);
			Iterator<String> it = errors.iterator();
			while(it.hasNext()) {
				sb.append('\'').append(it.next()).append('\'');
				if (it.hasNext()) {
					sb.append(",\n");
				}
			}
			errs.append(temp.format(new Object[] { sb }));
			Msg.logMessage(sb.toString());
			JOptionPane.showMessageDialog(this, new JScrollPane(errs),
					Messages.getString("Dictionary.error"),
					JOptionPane.ERROR_MESSAGE);
		}
		
		// The result reflects what is left after the removals, so if every selected table was
		// missing, both dialogs appear.
		boolean result = ! getTables().isEmpty();
		
		if( ! result ) {
			showErrorMessage("BackupParamDlg.noTablesSelectedDialogMessage"//$NON-NLS-1$
					, "Dictionary.error");
		}
		
		return result;
	}

	/**
	 * Returns the list of names of tables which contains in
	 * user's selected tables list and does not exists in
	 * the database. Such tables are removed from the selection.
	 * 
	 * @return list of names of table, that does not exists.
	 *  
	 */
	private List<String> getNotExistsTableNames() {
		// Any exception ends the loop: tables already removed stay removed, the unchecked ones
		// stay selected, and the names found so far are returned.
		List<String> errors = new ArrayList<String>(1);
		try {
			String pattern = Messages.getString("BackupParamDlg.forLogTableNotExist");
			MessageFormat fm = new MessageFormat(pattern);
			Iterator<Table> iterator = getTables().iterator();
			while(iterator.hasNext()) {
				Table table = iterator.next();
				
				if (!table.isTableExist()) {
					errors.add(table.getDisplayName());
					Msg.logMessage(fm.format(new Object[] { table.getDisplayName(), table.getTableName() }));
					// Uses the iterator's remove so the list can change during the walk without a
					// ConcurrentModificationException.
					iterator.remove();
				}
			}
		} catch (Exception e) {
			Msg.message(Msg.ALERT, Messages.getString("BackupParamDlg.errorIsTableExist"));
			Msg.logStackTrace(e);
		}
		
		return errors;
	}

	/**
	 * Removes tables that have no key column. It returns false whenever any were removed, even if
	 * others remain, so OK stops and the user sees the smaller selection; pressing OK again
	 * re-checks it.
	 */
	protected boolean checkTablesHaveKeyCells() {
		List<String> errors = new ArrayList<String>(1);
		boolean result = true;
		
		Iterator<Table> iterator = getTables().iterator();
		while(iterator.hasNext()) {
			Table table = iterator.next();
			if (table.getKeyColumn() == null) {
				errors.add(table.getDisplayName());
				result = false;
				iterator.remove();
			}
		}
			
		if (!result) {
			final String message;
			if( errors.size() == 1 ) {
				message = Messages.getString("BackupParamDlg.keyCellNotSet");
			} else {
				message = Messages.getString("BackupParamDlg.keyCellsNotSet");
			}
			// Each name becomes its own format argument ({0}, {1}, …), so the pattern decides how
			// many names appear.
			Object args[] = errors.toArray(new Object[errors.size()]);
			String msg = MessageFormat.format(message, args);
			Msg.logMessage(msg);
			JOptionPane.showMessageDialog(this,
					msg,
					Messages.getString("Dictionary.error"),
					JOptionPane.ERROR_MESSAGE);
		}
		return result;
	}

	/**
	 * Both arguments are resource keys resolved through Messages.
	 */
	private void showErrorMessage(String messagePropertyKey,
			String titlePropertyKey) {
		JOptionPane.showMessageDialog(this, 
				Messages.getString(messagePropertyKey), 
				Messages.getString(titlePropertyKey),
				JOptionPane.ERROR_MESSAGE );
	}
	/**
	 * Attached only to the history button, but the button group deselects it when the full button
	 * is chosen, so a switch in either direction fires it.
	 */
	class CheckHistory implements ItemListener{

		@Override
		public void itemStateChanged(ItemEvent e) {

			resetDateEditors();
			resetTables();
		}

	}
	/**
	 * The model is built over tablesAll and tables, and the view allows one selected row at a
	 * time.
	 */
	private Component createTablePanel(){

		JPanel panelTable = new JPanel( new BorderLayout() );

		panelTable.setBorder( BorderFactory.createCompoundBorder(
							BorderFactory.createTitledBorder( Messages.getString("BackupParamDlg.exportedDictionaries") ),
							BorderFactory.createEmptyBorder( -3, 3, 3, 3 ) ) );

		tablesAll = new ArrayList<Table>(1);

		tables = new ArrayList<Table>(1);

		dictTablesModel = new SubVectorTableModel<Table>( 
				colNames, colTips, tablesAll, tables);

		dictTablesView = new AdvancedTable<Table>(dictTablesModel);

		dictTablesView.setToolTipText( Messages.getString("BackupParamDlg.exportedDictionaries") );

		dictTablesView.setColumnModel( new AdvancedTableColumnModel(dictTablesModel.getColumnsInfo() ) );
		
		ListSelectionModel smodel = dictTablesView.getSelectionModel();
		smodel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

		JScrollPane scrollPane = new JScrollPane(dictTablesView);

		panelTable.add( scrollPane, BorderLayout.CENTER );

		return panelTable;
	}
	
	/**
	 * Rebuilds the candidates for the current mode. In history mode the selection is first cut
	 * down to the candidates, then every row is marked and the view is disabled, so every history
	 * table is exported. In full mode every row is cleared and the view can be edited. setData
	 * must run before the row loop, which walks the view's rows.
	 */
	protected void resetTables(){

		tablesAll.clear();
		tablesAll.addAll(getUpdateableTables());
		
		if (isEnableHistory()) {
		    //selected tables should be all updateables
			tables.retainAll(tablesAll);
		}

		dictTablesModel.setData(tablesAll, tables);
		
		if (isEnableHistory()) {
			setAllTableSelected(true);
			dictTablesView.setEnabled(false);
		} else {
			setAllTableSelected(false);
			dictTablesView.setEnabled(true);
		}
	}

	/**
	 * Writes the value into column 1 of every row currently in the view.
	 */
	private void setAllTableSelected(Boolean isSelected) {
		for (int i = 0; i < dictTablesView.getRowCount(); i++) {
			dictTablesView.setValueAt(isSelected, i, 1);
		}
	}

	/**
	 * The period editors and their labels are enabled only in history mode.
	 */
	protected void resetDateEditors(){
		
		boolean enableHistory = isEnableHistory();
		editDateFirst.getCustomEditor().setEnabled( enableHistory );
		editDateLast.getCustomEditor().setEnabled( enableHistory );
		
		startPeriodLabel.setEnabled(enableHistory);
		endPeriodLabel.setEnabled(enableHistory);
		
	}
	
	/**
	 * Keeps the registry order and takes only tables with isReplicate true; history mode also
	 * requires isHistory. Example: A (replicate, history), B (replicate), C (neither) give [A, B]
	 * in full mode and [A] in history mode.
	 */
	private List<Table> getUpdateableTables(){
		DictRegistry registry = DictRegistry.getInstance();
		List<Table> tableList = registry.getTableList();
		List<Table> list = new ArrayList<Table>(tableList.size());

		Iterator<Table> it  = tableList.iterator();
		while( it.hasNext() ){

			Table table = it.next();

			if( table.isReplicate() ){
				
				if (isEnableHistory() && !table.isHistory()) { // get only history tables for history upgrade
					continue;
				}
				
				list.add( table );
			
			}

		}

		return list;
	}

	/**
	 * Each date is stored as editor text only when it is set, under part plus the suffix; the
	 * table view saves its own state under part + ".viewTables".
	 */
	@Override
	public void saveState(Properties properties, String part) {
		
		super.saveState(properties, part);

		if( editDateFirst != null && editDateFirst.getValue() != null ){
			
			properties.setProperty( part + EXTENTION_DATE_FIRST, editDateFirst.getAsText() );
		}
		if( editDateLast != null && editDateLast.getValue() != null ){
			
			properties.setProperty( part + EXTENTION_DATE_LAST , editDateLast.getAsText()  );
		}
		if( dictTablesView != null ){
			
			dictTablesView.saveState( properties, part + EXTENTION_VIEW_TABLES );
		}
	}
	
	/**
	 * A missing or empty stored date leaves the editor at its current value, which is the current
	 * date set in createDatePanel.
	 */
	@Override
	public void restoreState(Properties properties, String part ) {
		
		super.restoreState(properties, part );
		
		if( editDateFirst != null ){
			
			String property = properties.getProperty( part + EXTENTION_DATE_FIRST, "" );
			if( property.length() > 0 ){
				editDateFirst.setAsText( property );
			}
		}
		if( editDateLast != null ){
			
			String property = properties.getProperty( part + EXTENTION_DATE_LAST, "" );
			if( property.length() > 0 ){
				editDateLast.setAsText( property );
			}
		}
		if( dictTablesView != null ){
			dictTablesView.restoreState( properties, part + EXTENTION_VIEW_TABLES );
		}
		
	}

	/**
	 * The checks run in order and stop at the first failure; the first two may remove tables
	 * before the dates and destinations are looked at. The base listener runs only when all pass.
	 */
	protected class ExtendedOKButtonListener extends OKCancelDlg.OKButtonListener {
		
		protected ExtendedOKButtonListener() {
			super();
		}

		@Override
		public void actionPerformed( ActionEvent evt ){
			
			if (  BackupParamDlg.this.checkTablesExists()
			   && BackupParamDlg.this.checkTablesHaveKeyCells()
			   && BackupParamDlg.this.checkProperDates()
			   && BackupParamDlg.this.checkDestinationsSelection()) {
				
				super.actionPerformed(evt);
			}
		}
	}
	
	/**
	 * Replaces the base OK button with one labelled "OK" that uses the validating listener.
	 */
	@Override
	protected JButton createOKButton() {
		
		JButton b = new JButton("OK");
		
		b.addActionListener(new ExtendedOKButtonListener());
		
		return b;
	}

	/**
	 * Opens the dialog alone with no parent window, for a manual check.
	 */
	public static void main(String[] args)
	{
	  BackupParamDlg testDialog = new BackupParamDlg(null, "com.priretec.dictionary.view.upgrade.BackupParamDlg.2", null);
	  testDialog.setVisible(true);
	}

}
