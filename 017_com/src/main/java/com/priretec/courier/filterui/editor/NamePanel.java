/*
 * A panel with a label and a text field for entering a name. Each action from the field is relayed
 * as a ChangeEvent to the registered change listeners, and getName returns the field's current
 * text.
 */
package com.priretec.courier.filterui.editor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;

/**
 * Панель ввода названия
 */
public class NamePanel extends javax.swing.JPanel implements ActionListener, IChangeNotify
{

/**
 * Margins of 10 px top and bottom and 8 px left and right, shared by every instance.
 */
private static Insets insets = new Insets(10, 8, 10, 8);

private IEditPane editor;

private InputField ifield;

private java.util.Vector listeners;


/**
 * Создаём панель с полем ввода имени
 */
public NamePanel(String name) 
{	
	this(null, name);
}




/**
 * The editor is stored but not used elsewhere in this class.
 */
public NamePanel(IEditPane editor, String name) 
{
	
	this.editor = editor;
	
	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	this.setLayout(layout);
	
	c.anchor = GridBagConstraints.NORTH;
	c.weighty = 1;
	
	JLabel label = new JLabel("Наименование: ");
	layout.setConstraints(label, c);
	add(label);
	
	
	
	// The label keeps its natural width, while the field takes all extra horizontal space and ends
	// the row.
	c.weightx = 1;
	c.weighty = 1;
	c.gridwidth = GridBagConstraints.REMAINDER; //end row
	c.fill = GridBagConstraints.HORIZONTAL;
	ifield = new InputField(name);
	layout.setConstraints(ifield, c);
	add(ifield);	
	
	ifield.addActionListener(this);
	
}





public java.awt.Insets getInsets() 
{
	return insets;
}







public void addChangeListener(javax.swing.event.ChangeListener l) 
{
	// The vector is created on the first add; until then fireChange returns at once.
	if (listeners == null)
	{
		listeners = new java.util.Vector();
	}
	
	listeners.add(l);
}




public void removeChangeListener(javax.swing.event.ChangeListener l) 
{
	if (listeners == null) return;
	
	listeners.removeElement(l);
}




public void actionPerformed(ActionEvent e) 
{
	// перепосылаем события слушателям
	fireChange();	
}





/**
 * Возвращаем название заданное пользователем
 */
public String getName() 
{
	// Overrides Component.getName, so the component name property reads as the entered text.
	return ifield.getText();
}








/**
 * A new ChangeEvent is built for each listener, and listeners are called in registration order.
 */
private void fireChange() 
{
	if (listeners == null) return;
	
	java.util.Enumeration e = listeners.elements();
	
	while (e.hasMoreElements())
	{
		((javax.swing.event.ChangeListener) e.nextElement()).stateChanged( new ChangeEvent(this) );
	}
	
}



}
