package com.priretec.dictionary.view.upgrade.dispatch;

import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.HashMap;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * <p>
 * Diese Klasse bildet einen Dialog, der zum selektieren eines Composite Operator Typenart dient. Sie
 * erbt <code>OKCancelDlg</code> und besteht aus zwei Radioknoepfen.
 * </p>
 * 
 */
class CompositeOperatorDialog extends OKCancelDlg {
	
	// Radio-Knoepfe, um den Operatortyp auszuwaehlen.
	private JRadioButton firstButton;
	private JRadioButton secondButton;
	
	// Die Buttongruppe, um den einen ausgewaehlt und andere bestimmt zu deselektieren.
	private ButtonGroup buttonGroup;
	
	// Mapping, um eine gewisse ID dem Button(Model) zu bringen.
	private HashMap mapping = new HashMap();
	
	// Die Default-ID der Hilfsdatei.
	public static final String DEFAULT_HELP_ID = "com.priretec.dictionary.view.upgrade.dispatch.CompositeOperatorDialog.helpID";
	
	/**
	 * Konstruiert ein <code>CompositeOperatorDialog</code>. 
	 * 
	 * @param parent Referenz auf dem Parentfenster.
	 * @param title Der Titel des Dialoges.
	 * @param firstLabel Bezeichnet den ersten Radioknopf
	 * @param secondLabel Bezeichnet den zweiten Radioknopf
	 * @param helpID Id der Hilfsdatei.
	 * @param HB Referenz auf der HelpBroker.
	 * 
	 */
	public CompositeOperatorDialog(Window parent, String title, String firstLabel, String secondLabel, String helpID, HelpBroker HB) {
		super(parent, title,helpID, HB);
		Container contentPane = getContentPane();
		
		// Panel, um die beiden Knoepfe zu plazieren.
		JPanel triggerPanel = new JPanel();
		triggerPanel.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
		triggerPanel.setLayout(new GridLayout(2,1, 3,6));
		
		// Knoepfe werden initialisiert....
		firstButton = new JRadioButton(firstLabel);
		// This button is selected before it joins the group, so the group starts with a selection
		// and getSelectedType never sees an empty selection. The user can only switch between the
		// two buttons, never clear both.
		firstButton.setSelected(true);
		secondButton = new JRadioButton(secondLabel);
		
		// Die jeweilige Auswahl wird als ActionCommand festlegt.
		firstButton.getModel().setActionCommand(firstLabel);
		secondButton.getModel().setActionCommand(secondLabel);
				
		// Knoepfe werden einer Buttongruppe uebergeben.
		buttonGroup = new ButtonGroup();
		buttonGroup.add(firstButton);
		buttonGroup.add(secondButton);
		
		// Fuer die Identifizierung wird den Button eine gewissen ID zugeordnet.
		mapping.put(firstLabel, firstButton.getModel());
		mapping.put(secondLabel, secondButton.getModel());
		
		
		// Die Knoepfe werden ins Panel eingefuegt.
		triggerPanel.add(firstButton);
		triggerPanel.add(secondButton);
		
		contentPane.add(triggerPanel, BorderLayout.CENTER);
		contentPane.add(this.createButtonPanel(), BorderLayout.SOUTH);
		
		// pack() sizes the dialog from its content. It runs before centring over the parent so the
		// position uses the final size.
		pack();
		setResizable(false);
		this.setLocationRelativeTo(parent);
	}
	
	/**
	 * Es ruft denn passenden Konstruktor mit <code>DEFAULT_HELP_ID</code>.
	 * 
	 * @param parent Referenz auf dem Parentfenster.
	 * @param title Der Titel des Dialoges.
	 * @param firstLabel Bezeichnet den ersten Radioknopf
	 * @param secondLabel Bezeichnet den zweiten Radioknopf
	 */
	@Deprecated
	public  CompositeOperatorDialog(Window parent, String title, String firstLabel, String secondLabel) {
			
			this(parent, title, firstLabel, secondLabel, DEFAULT_HELP_ID, null);	
	}
	
	/**
	 * Selektiert den Knopf mit uebergebener Id.
	 * 
	 * @param id Eindeutige Id bezoegen auf denn ID des gewuenschten Buttons.
	 */
	public void selectTrigger(String id) {
		
		// Der entsprechende Button wird aus dem Mapping geholt.
		ButtonModel buttonModel = (ButtonModel) mapping.get(id);
		
		// und selektiert.
		buttonModel.setSelected(true);
	}
	/**
	 * Gibt die Auswahl des Benutzers.
	 * 
	 * @return Die Auswahl des Benutzers.
	 */
	public String getSelectedType() {
		
		// This is never null, because the first button is preselected in the constructor.
		ButtonModel buttonModel = buttonGroup.getSelection();
		
		return buttonModel.getActionCommand();
	}
}
