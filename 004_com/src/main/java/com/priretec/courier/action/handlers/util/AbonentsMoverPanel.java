/*
 * Shows two combo boxes filled with names from the "УПФР" abonent group, two lists from
 * SubSetPanel with a toolbar between them, and two checkboxes. Choosing an entry in the source
 * combo loads that group's external orgs into the available list and empties the chosen list,
 * through ComboAction and repaint. Selection listeners keep at most one of the two lists selected
 * at a time. Getters expose the list models, combo texts and checkbox states to the code that
 * shows the panel.
 */
package com.priretec.courier.action.handlers.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.SubSetPanel;
import com.priretec.ui.layout.ColumnLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.priretec.core.Log;

public class AbonentsMoverPanel extends SubSetPanel 
{
	/**
	 * Target combo; its changes trigger no reload, because ComboAction only reacts to the combo
	 * named "boxAvail".
	 */
	private JComboBox boxSet;
	private JComboBox boxAvail;
	private JCheckBox updateClient;
	private JCheckBox updateUPFR;
	
	/**
	 * Both lists are filled from the given lists after the superclass constructor returns.
	 */
	public AbonentsMoverPanel(String availName, String setName, List avail, List set)
	{
		super(availName, setName);
		setDataList(set);
		setAvailList(avail);
	}
	
	@Override
	protected void init(String availName, String setName)
	{
        setView = new JList<String>();
        availView = new JList<String>();
        additionalSetsForLists();
        initActionList();
        bar = new IconToolBar(SwingConstants.VERTICAL);
        bar.setFloatable(false);
        bar.setShowTexts(false);

		fillToolbar();
		// Components are added at fixed indices 0 to 3; repaint relies on the left panel sitting
		// at index 1.
		add(createListsPanel(), BorderLayout.NORTH, 0);
		add(createLeftPanel(availName), BorderLayout.WEST, 1);
		add(bar, BorderLayout.CENTER, 2);
		add(createRightPanel(setName), BorderLayout.EAST, 3);
        setView.addListSelectionListener
        (
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                	// Selecting in the chosen list clears the available list's selection, so
                	// button states are checked against one selected side only.
                	if (isSetListSelected())
	                {
	                	availView.clearSelection();
	                	setView.requestFocus();
	                }
	                checkButtonsStates();
                }
            }
        );

        availView.addListSelectionListener
        (
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                	if (isAvailListSelected())
	                {
	                	setView.clearSelection();
	                	availView.requestFocus();
	                }
                	checkButtonsStates();
                }
            }
        );		
		
	}
	
	
	/**
	 * Replaces the data of both lists and rebuilds the left panel at index 1, now with an empty
	 * title. Hiding and showing the panel around the swap makes it lay out and display the new
	 * component. It has a different signature from Component.repaint, so it is an overload rather
	 * than an override.
	 */
	protected void repaint(List availList, List setList)
	{
		setDataList(setList);
		setAvailList(availList);
		remove(1);
		setVisible(false);
		JComponent leftPane = createLeftPanel("");
		add(leftPane, BorderLayout.WEST, 1);
		setVisible(true);
	}
		
	
	private boolean isAvailListSelected()
	{
		return !availView.isSelectionEmpty();
	}
	
	public JComponent createListsPanel()
	{
		
		// If the group cannot be read, the error is logged and the combos offer only the blank
		// entry.
		Map UPFRMap;
		try
		{
			UPFRMap = getInsurerListFromDict();
		}
		catch (Exception ex)
		{
			Log.error("Ошибка чтения группы корреспондентов УПФР", ex);
			UPFRMap = new TreeMap();
		}

		// Both combos receive the same array, so they offer identical entries with the blank one
		// first.
		Object[] selectionValues = prepareListOfChoice(UPFRMap);
		JPanel panel = new JPanel(new ColumnLayout());
			
		JPanel comboPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JLabel fromLabel = new JLabel("Перевод с: ");
		boxAvail = new JComboBox(selectionValues);
		// ComboAction checks this name to tell the source combo apart from the target combo.
		boxAvail.setName("boxAvail");
		boxAvail.addActionListener(new ComboAction());
		comboPanel.add(fromLabel);
		comboPanel.add(boxAvail);
        
		JLabel toLabel = new JLabel("         на ");
		boxSet = new JComboBox(selectionValues);
		boxSet.setName("box2");
		boxSet.addActionListener(new ComboAction());
        comboPanel.add(toLabel);
        comboPanel.add(boxSet);
        panel.add(comboPanel);
        
       
        updateClient = new JCheckBox("Создание обновления для Страхователя");
        // Both checkboxes start selected.
        updateClient.setSelected(true);
        updateUPFR = new JCheckBox("Создание регистрационнойИнформации для УПФР");
        updateUPFR.setSelected(true);
        JPanel checkBoxPanel = new JPanel(new ColumnLayout());
        checkBoxPanel.add(updateClient);
        checkBoxPanel.add(updateUPFR);
        panel.add(checkBoxPanel);
        return panel;
	}

    // при выборе исходной группы перезаполняет список доступных абонентов
    private class ComboAction implements ActionListener
    {
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (((JComboBox)e.getSource()).getName().equals("boxAvail"))
			{
				// The selected text, an org name from the УПФР map or the blank entry, is passed
				// to getAbonentGroup as the group name. If reading fails, the error is logged and
				// the available list is emptied.
				String value = (String) ((JComboBox)e.getSource()).getSelectedItem();
	        	List abonents = new ArrayList();
	        	try
	        	{
	        		abonents = Session.getCoreManager().getOrgManager().getExternalOrgs(Session.getCoreManager().getOrgManager().getAbonentGroup(value));
	        	}
	        	catch (Exception ex)
	        	{
	        		Log.error("Ошибка чтения корреспондентов группы " + value, ex);
	        	}
	        	// The chosen list is always reset to empty when the source changes.
	        	repaint(abonents, new ArrayList());
			}
		}
    }
    
	
	/**
	 * Maps each external org of the "УПФР" group from system name to name. The TreeMap orders
	 * entries by system name, and a repeated system name keeps the last org's name. For orgs (B,
	 * "Beta") and (A, "Alpha") the result is {A=Alpha, B=Beta}.
	 */
	protected Map getInsurerListFromDict() throws SQLException
	{
		AbonentGroup ag = Session.getCoreManager().getOrgManager().getAbonentGroup("УПФР");
		SortedMap resMap = new TreeMap();
		List upfrList = Session.getCoreManager().getOrgManager().getExternalOrgs(ag);
		Iterator upfrIt = upfrList.iterator(); 
		while(upfrIt.hasNext())
		{
			ExternalOrg corr = (ExternalOrg)upfrIt.next(); 
			String sName = corr.getSystemName();
			String name = corr.getName();
			resMap.put(sName, name);
		}
		return resMap;
	}

	protected Object[] prepareListOfChoice(Map values)
	{
		// Lists the names in the map's order behind a blank first entry: {A=Alpha, B=Beta} gives
		// ["", "Alpha", "Beta"], and an empty map gives [""].
		Object[] valForChoice = new Object[values.values().toArray().length + 1];
		valForChoice[0] = "";
		for (int i = 0; i<values.values().toArray().length; i++)
		{
			valForChoice[i+1] =  values.values().toArray()[i];
		}
		return valForChoice;
	}
	
	public DefaultListModel getSetList()
	{
		return setList;
	}
	
	public DefaultListModel getAvailList()
	{
		return availList;
	}
	
	public String getBoxSetValue()
	{
		// Returns the empty string while the blank entry is selected.
		return boxSet.getSelectedItem().toString();
	}
	
	public String getBoxAvailValue()
	{
		return boxAvail.getSelectedItem().toString();
	}
	
	public boolean isUpdateClient()
	{
		return updateClient.isSelected();
	}
	
	public boolean isUpdateUPFR()
	{
		return updateUPFR.isSelected();
	}
}
