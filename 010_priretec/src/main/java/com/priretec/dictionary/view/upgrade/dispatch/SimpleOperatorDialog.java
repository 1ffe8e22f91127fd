package com.priretec.dictionary.view.upgrade.dispatch;

import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.HashMap;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * <p>
 * Mit Hilfe diesen Dialogs kann der Operator , der ein <code>SimpleTreeNode</code>
 * darsstellt, editiert werden.
 * </p>
 * 
 */
class SimpleOperatorDialog extends OKCancelDlg {
	
	// Die zwei Knoepfe, durch die der Simple Operator Typ beim Dialog ausgewaehlt wird.
	private JRadioButton firstButton;
	private JRadioButton secondButton;
	
	// Deren Buttongruppe.
	private ButtonGroup buttonGroup;
	
	// Eine Formsammlung, um die mit eindeutiger ID gebrachten Knoepfen einzusnehmen.
	private HashMap mapping = new HashMap();
	
	// ComboBoxen fuer das ersten und zweite moegliche werten.
	private JComboBox firstValuesComboBox;
	private JComboBox secondValuesComboBox;
	
	// Die ID der Hilfsdatei.
	public static final String DEFAULT_HELP_ID = "com.priretec.dictionary.view.upgrade.dispatch.impleOperatorDialog.helpID";
	
	
	/**
	 * Konstruktor des Dialoges.
	 * 
	 * @param parent Parent-Window.
	 * @param title Dialogtitelname.
	 * @param firstButtonLabel Label des ersten Knopfes.
	 * @param secondButtonLabel Label des zweiten Knopfes.
	 * @param firstPossibleValues Werte fuer die ersten ComboBox.
	 * @param secondPossibleValues Werte fuer die zweite ComboBox.
	 * @param helpID Id Der Hilfsdatei.
	 * @param HB Referenz auf dem HelpBroker.
	 * 
	 */
	public SimpleOperatorDialog(Window parent, String title, String firstButtonLabel, String secondButtonLabel, TableColumnViewBean[] firstPossibleValues, TableColumnViewBean[] secondPossibleValues, String helpID, HelpBroker HB) {
		super(parent, title, helpID, HB);
		
		final Container contentPane = getContentPane();
		// CENTER and SOUTH below need a BorderLayout.
		contentPane.setLayout(new BorderLayout());
	
		final JPanel mainPanel = new JPanel(new GridBagLayout());
		
		// The panels are created here, which also assigns the button and combo box fields. Those
		// fields are set before the constructor returns.
		final JPanel operationsPanel = createOperationsPanel(firstButtonLabel, secondButtonLabel);
		final JPanel firstPossibleValuesPanel = createFirstPossibleValuesPanel(firstPossibleValues);
		final JPanel secondPossibleValuesPanel = createSecondPossibleValuesPanel(secondPossibleValues);
		
		// The layout runs in this order: first values, operators, second values. The outer columns
		// take the extra width (weightx 1.0), and the middle column keeps its preferred size.
		mainPanel.add(firstPossibleValuesPanel, 
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				1, 1));
		mainPanel.add(operationsPanel, 
				new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				1, 1));
		mainPanel.add(secondPossibleValuesPanel, 
				new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				1, 1));
		contentPane.add(mainPanel, BorderLayout.CENTER);
		contentPane.add(this.createButtonPanel(), BorderLayout.SOUTH);
		
		// pack() sizes the dialog from its content. It runs before centring over the parent so the
		// position uses the final size.
		pack();
		setResizable(false);
		this.setLocationRelativeTo(parent);
	}
	
	/**
	 * Ruft den passenden Konstruktor, in dem der 
	 * Verweis auf <code>DEFAULT_HELP_ID</code> beruecksichtigt ist.
	 * 
	 * @param parent Parent-Window.
	 * @param title Dialogtitelname.
	 * @param firstButtonLabel Label des ersten Knopfes.
	 * @param secondButtonLabel Label des zweiten Knopfes.
	 * @param firstPossibleValues Werte fuer die ersten ComboBox.
	 * @param secondPossibleValues Werte fuer die zweite ComboBox.
	 */
	@Deprecated
	public SimpleOperatorDialog(Window parent, String title, String firstButtonLabel, String secondButtonLabel, TableColumnViewBean[] firstPossibleValues, TableColumnViewBean[] secondPossibleValues) {
		this(parent, title, firstButtonLabel, secondButtonLabel, firstPossibleValues, secondPossibleValues, DEFAULT_HELP_ID, null); 
	}
	
	private JPanel createFirstPossibleValuesPanel(Object[] firstPossibleValues) {
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		// The array must not be null. A non-empty array preselects its first element; an empty one
		// leaves getFirstSelectedBean returning null.
		firstValuesComboBox = new JComboBox(firstPossibleValues);
		panel.add(firstValuesComboBox);
		return panel;
	}
	
	private JPanel createSecondPossibleValuesPanel(Object[] secondPossibleValues) {
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		secondValuesComboBox = new JComboBox(secondPossibleValues);
		panel.add(secondValuesComboBox);
		
		return panel;
	}
	
	private JPanel createOperationsPanel(String firstButtonLabel, String secondButtonLabel) {
		final JPanel operationsPanel = new JPanel(new GridLayout(2,1, 6,6));
		operationsPanel.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
		
		firstButton = new JRadioButton(firstButtonLabel);
		secondButton = new JRadioButton(secondButtonLabel);
		
		// The action command is the label, so getSelectedType returns EqualOperator.SIGN or
		// UnEqualOperator.SIGN as passed by the panel. That value is stored as the node's operator
		// type and later fed back to selectTrigger.
		firstButton.getModel().setActionCommand(firstButtonLabel);
		secondButton.getModel().setActionCommand(secondButtonLabel);
		
		operationsPanel.add(firstButton);
		operationsPanel.add(secondButton);
		
		buttonGroup = new ButtonGroup();
		buttonGroup.add(firstButton);
		buttonGroup.add(secondButton);
		
		// This is selected after joining the group, so the group records it and getSelectedType
		// never sees an empty selection.
		firstButton.setSelected(true);
		
		// Keys are the labels. Equal labels make the second entry overwrite the first.
		mapping.put(firstButtonLabel, firstButton.getModel());
		mapping.put(secondButtonLabel, secondButton.getModel());
		
		return operationsPanel;
	}
	
	public void selectTrigger(String id) {
		// An id that matches neither label yields null here, and setSelected then throws a
		// NullPointerException.
		final ButtonModel buttonModel = (ButtonModel) mapping.get(id);
		buttonModel.setSelected(true);
	}
	
	public String getSelectedType() {
		final ButtonModel buttonModel = buttonGroup.getSelection();
		return buttonModel.getActionCommand();
	}
	
	/**
	 * liest den ersten Bean, der durch die erste Combobox ausgewaehlt wurde.
	 * 
	 * @return Referenz auf dem ausgewaehlten ViewBean.
	 */
	public TableColumnViewBean getFirstSelectedBean() {
		// The cast requires the arrays passed in to hold only TableColumnViewBean objects.
		return (TableColumnViewBean) firstValuesComboBox.getSelectedItem();
	}
	
	/**
	 * liest den zweiten Bean, der durch die zweite Combobox ausgewaehlt wurde.
	 * 
	 * @return Referenz auf dem ausgewaehlten ViewBean.
	 */
	public TableColumnViewBean getSecondSelectedBean() {
		return (TableColumnViewBean) secondValuesComboBox.getSelectedItem();
	}
	
	/**
	 * selektiert denn Bean in der ersten Combobox.
	 * 	
	 * @param firstBean Bezeichneter Bean.
	 */
	public void selectFirstValue(TableColumnViewBean firstBean) {
		// The combo box is not editable, so a bean that matches no entry by equals leaves the
		// current selection unchanged.
		firstValuesComboBox.setSelectedItem(firstBean);
	}
	
	/**
	 * selektiert denn Bean in der zweiten Combobox.
	 * 	
	 * @param secondBean Bezeichneter Bean.
	 */
	public void selectSecondValue(TableColumnViewBean secondBean) {
		secondValuesComboBox.setSelectedItem(secondBean);
	}
	

}
