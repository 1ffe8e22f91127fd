/*
 * Shows a dialog with the list of dictionaries on the left and, on the right, one shared
 * LargeDictView for the selected entry. Picking a row loads it into that view and attaches the
 * matching intermediator: DictIntermediator for a simple Dictionary, RelIntermediator for a
 * related Table. The view's actions are then refreshed. A card layout switches the right side to
 * an error label when the view cannot be built or a dictionary fails to load. Checkboxes choose
 * which kinds appear in the list, and the split-pane position is saved and restored with the
 * dialog state.
 */
package com.priretec.common.view;

import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.view.IDictActionAccess;
import com.priretec.qref.Dictionary;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.StateableSplitPane;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DictListViewDlg extends OKCancelDlg  {
	private static final String TITLE = "Справочники";
	public static final String PART = "DictListViewDlg";
	private static final String DICT = "DICT";
	private static final String ERROR = "ERROR";

	/**
	 * Card layout of dictPanel, switched between the DICT and ERROR cards.
	 */
	private CardLayout dictView;
	private JPanel dictPanel;
	private DictList dictList;
	/**
	 * Stays null when its constructor throws in init, and every use below checks for null first.
	 */
	private LargeDictView relDictView;
	private StateableSplitPane main;
	/**
	 * Both intermediators are created once in init and reused; each selection only rebinds one of
	 * them to the newly loaded data.
	 */
	private IActionIntermediator rel;
	private IActionIntermediator dict;
	
	public static final String DEFAULT_HELP_ID = "com.priretec.common.view.DictListViewDlg.helpID";

	public DictListViewDlg(Window parent, String helpID, HelpBroker HB) {
		super(parent, TITLE, helpID, HB);
		// init must run before setLocationRelativeTo, because it ends with pack() and centring
		// needs the final size.
		init();
		setLocationRelativeTo(parent);
	}

	@Deprecated
	public DictListViewDlg(Window parent) {
		this(parent, DEFAULT_HELP_ID, null);
	}

	/* (non-Javadoc)
	 * @see com.priretec.ui.OKCancelDlg#saveState(java.util.Properties, java.lang.String)
	 */
	@Override
	public void saveState(Properties prop, String part) {
		super.saveState(prop, part);
		// The split-pane state is stored under the caller's key with PART appended. For example,
		// "DictListViewDlg" passed by DictListViewHandler becomes
		// "DictListViewDlgDictListViewDlg".
		main.saveState(prop, part + PART);
	}

	/* (non-Javadoc)
	 * @see com.priretec.ui.OKCancelDlg#restoreState(java.util.Properties, java.lang.String)
	 */
	@Override
	public void restoreState(Properties prop, String part) {
		super.restoreState(prop, part);
		main.restoreState(prop, part + PART);
		// Passes the inherited stateHolder on to the view's actions.
		if (relDictView != null) relDictView.setStateHolder(stateHolder);
	}

	/* (non-Javadoc)
	 * @see com.priretec.ui.OKCancelDlg#createButtonPanel()
	 */
	@Override
	protected JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		// The only button is the cancel button. It is relabelled and made the default button, so
		// Enter closes the dialog.
		JButton button = createCancelButton();
		button.setText("Закрыть");
		getRootPane().setDefaultButton(button);
		buttonPanel.add(button);

		return buttonPanel;
	}

	private void init() {
		// Intermediators must exist before any selection event, since the listener binds one of
		// them to the chosen dictionary.
		rel = new RelIntermediator(this);
		dict = new DictIntermediator(this);

		JPanel checkPanel = new JPanel();
		checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.Y_AXIS));

		
		JCheckBox check;
		checkPanel.add(check = new JCheckBox(new RelDictAction()));
		// Both kinds start checked. setSelected does not fire the action, so dictList keeps its
		// own initial filter state.
		check.setSelected(true);
		checkPanel.add(check = new JCheckBox(new DictAction()));
		check.setSelected(true);
	

		dictList = new DictList();
		dictList.getSelectionModel().addListSelectionListener(new DictSelectionListener());
		// Single selection, so each event loads at most one dictionary.
		dictList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JPanel listPane = new JPanel(new BorderLayout());
		listPane.add(new JScrollPane(dictList));
		
		// The filter checkboxes are shown only when the list is not in simple mode.
		if (!dictList.isSimpleMode()) listPane.add(checkPanel, BorderLayout.NORTH);
		
		dictPanel = new JPanel(dictView = new CardLayout());
		
		JLabel err = new JLabel("Ошибка загрузки справочника");
		err.setHorizontalAlignment(SwingConstants.CENTER);
		dictPanel.add(ERROR, err);

		// If LargeDictView cannot be built, the error is logged and the ERROR card is shown.
		// relDictView then stays null, so selecting in the list does nothing.
		try {
			relDictView = new LargeDictView();
			dictPanel.add(DICT, relDictView);
			
			dictView.show(dictPanel, DICT);

		} catch (Exception ex) {
			Msg.logStackTrace(ex);
			dictView.show(dictPanel, ERROR);
		}

		Container cnt = getContentPane();
		
		main = new StateableSplitPane(JSplitPane.HORIZONTAL_SPLIT, listPane, dictPanel);
		cnt.add(main, BorderLayout.CENTER);
		
		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
		pack();

	}

	class DictSelectionListener implements ListSelectionListener {
		/**
		 * Column 1 of the selected row holds the dictionary object. A Dictionary is handled as
		 * simple; anything else is cast to Table.
		 */
		public void valueChanged(ListSelectionEvent e) {
			if (relDictView != null) {
				// DICT is shown first, so an earlier load error does not stay on screen after a
				// good selection.
				dictView.show(dictPanel, DICT);
				try {
					int index = dictList.getSelectedRow();
					// -1 means the selection was cleared; the view then keeps showing the last
					// dictionary.
					if (index != -1) {
						Object selectedDict = dictList.getValueAt(index, 1);
						if (selectedDict instanceof Dictionary) {
							// Load the data first, then attach the intermediator and hand it the
							// returned access, and only then refresh the actions so they read the
							// new dictionary.
							IDictAccess da = relDictView.setDict((Dictionary) selectedDict);
							relDictView.setIntermediator(dict);
							((DictIntermediator) dict).setDict(da);
							
							relDictView.upplay();
						} else {
							IDictActionAccess da = relDictView.setDict((Table) selectedDict);
							relDictView.setIntermediator(rel);
							((RelIntermediator) rel).setDict(da);
							relDictView.upplay();
						}
					}
				} catch (Exception ex) {
					// Any failure in loading or binding, including the cast to Table, switches to
					// the ERROR card and reports the exception.
					dictView.show(dictPanel, ERROR);
					MsgBox.showErrorMessage(DictListViewDlg.this, "Ошибка чтения справочника", ex);
				}
			}
		}
	}

	/**
	 * @throws Exception 
	 */
	public void closeData() throws Exception {
		// Releases the models of the dictionary currently loaded; DictListViewHandler calls this
		// after the dialog is hidden.
		if (relDictView != null) relDictView.closeData();
	}
	
	class MyDictView extends LargeDictView {
		int selected = -1;
		
		public MyDictView() throws Exception {
			super();
		}

		@Override
		protected void doMouse2Clk(MouseEvent evt) {
		}

		@Override
		protected void updateSelection(int selected) {
			this.selected = selected;
		}
		
		
	}
	
	class RelDictAction extends AbstractAction {
		
		public RelDictAction() {
			super("Связанные справочники");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Passes the checkbox's new state to dictList; the null check covers events fired
			// before the list is built.
			if (dictList != null) dictList.enableRelDict( ((JCheckBox) e.getSource()).isSelected());
		}
			
	}
	
	class DictAction extends AbstractAction {
		
		public DictAction() {
			super("Простые справочники");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Same as RelDictAction, but for simple dictionaries.
			if (dictList != null) dictList.enableDict( ((JCheckBox) e.getSource()).isSelected());
		}
			
	}
}
