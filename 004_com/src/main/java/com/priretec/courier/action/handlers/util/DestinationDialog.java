/*
 * A dialog that places one AbonentsMoverPanel, started with empty lists, in a bordered panel above
 * the superclass's button panel. Callers read the user's choices through the public abonentsMover
 * field.
 */
package com.priretec.courier.action.handlers.util;

import com.priretec.ui.ContinueCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class DestinationDialog extends ContinueCancelDlg
{

	public AbonentsMoverPanel abonentsMover;
	
	/**
	 * Shared constraints: each component takes the rest of its row, stretches in both directions
	 * and keeps a 5-pixel margin.
	 */
	private final static GridBagConstraints gbcf = new GridBagConstraints();
    static
    {
        gbcf.gridwidth = GridBagConstraints.REMAINDER;
        gbcf.fill = GridBagConstraints.BOTH;
        gbcf.insets = new Insets(5, 5, 5, 5);
        gbcf.weightx = 1.0;
        gbcf.weighty = 1.0;
    }

    final List availList = new ArrayList();
    final List addrList = new ArrayList();
    
	public DestinationDialog(Window parent, String title) throws Exception 
	{
		super(parent, title);
		initComponents();
		// The dialog is sized to its contents and centred on the parent after the components are
		// added.
		pack();
		setLocationRelativeTo(parent);
	}
		

	private void initComponents() throws Exception 
	{
		Container cnt = getContentPane();

		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
		cnt.add(getPanel(), BorderLayout.CENTER);
	
		cnt.repaint();
	}
	
	/**
     * Возвращает панель с информационными полями "на перевод".
     */
    public JPanel getPanel()
    {
        // Creates a new mover panel on each call and stores it in abonentsMover. If construction
        // throws, the exception is dropped and the bordered panel comes back empty.
        JPanel destinationPane = new JPanel(new GridBagLayout());
        destinationPane.setBorder(BorderFactory.createTitledBorder(""));
        try 
        {
        	abonentsMover = new AbonentsMoverPanel("", "", availList, addrList);
			destinationPane.add(abonentsMover, gbcf);
		} 
        catch (Exception e) {}

        return destinationPane;
    }
    
}
