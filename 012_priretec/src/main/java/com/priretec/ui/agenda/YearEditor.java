package com.priretec.ui.agenda;

import com.priretec.ui.action.IconAction;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class YearEditor extends JPanel
{

	private static final long serialVersionUID = 6213099985368513434L;
	
	/**
	 * The limits applied when no bounds are set: setMinimumYear raises values below 1, and
	 * setMaximumYear lowers values above 9999.
	 */
	private static final int DEFAULT_MINIMUM_YEAR = 1;
	private static final int DEFAULT_MAXIMUM_YEAR = 9999;
	private static final Insets ONE_INSETS = new Insets(1,1,1,1);
	//fields
	private int year;
	private int maximumYear;
	private int minimumYear;
	//actions
	private BackwardAction backwardAction;
	private ForwardAction forwardAction;
	//components
	private JButton backwardButton;
	private JButton forwardButton;
	private JLabel yearLabel = new JLabel();
	
	public YearEditor()
	{
		super( new FlowLayout() );
		backwardAction = new BackwardAction();
		forwardAction = new ForwardAction();
		backwardButton = createActionButton(backwardAction);
		forwardButton = createActionButton(forwardAction);
		add( backwardButton );
		add(yearLabel);
		add( forwardButton );
		minimumYear = DEFAULT_MINIMUM_YEAR;
		maximumYear = DEFAULT_MAXIMUM_YEAR;
		// The display starts at the minimum year, 1.
		year = minimumYear;
		yearLabel.setText( String.valueOf(year) );
	}
	
	@Override
	public void setEnabled(boolean enabled) 
	{
		super.setEnabled(enabled);
		// The buttons are built from these actions, so they follow the enabled state. The label is
		// not affected.
		backwardAction.setEnabled( enabled );
		forwardAction.setEnabled( enabled );
	}
	
	/**
	 * Returns maximum year to show.
	 * @return the maximum year to show.
	 */
	public int getMaximumYear() {
		return maximumYear;
	}
	/**
	 * Sets maximum selectable year.
	 * @param maximumYear the maximum selectable year.
	 */
	public void setMaximumYear(int maximumYear) 
	{
		if( maximumYear > DEFAULT_MAXIMUM_YEAR )
			maximumYear = DEFAULT_MAXIMUM_YEAR;
		if( this.maximumYear != maximumYear )
		{
			final int oldmaximumYear = this.maximumYear;
			this.maximumYear = maximumYear;
			firePropertyChange("maximumYear", oldmaximumYear, maximumYear );
			//get to the maximum year
			if( year > maximumYear )
				setYear( maximumYear );
		}
	}
	/**
	 * Returns the minimum year to show.
	 * @return the minimum year to show.
	 */
	public int getMinimumYear() {
		return minimumYear;
	}
	/**
	 * Sets minimum selectable year.
	 * @param minimumYear the minimum selectable year.
	 */
	public void setMinimumYear(int minimumYear) 
	{
		if( minimumYear < DEFAULT_MINIMUM_YEAR )
			minimumYear = DEFAULT_MINIMUM_YEAR;
		if( this.minimumYear != minimumYear )
		{
			final int oldminimumYear = this.minimumYear;
			this.minimumYear = minimumYear;
			firePropertyChange("minimumYear", oldminimumYear, minimumYear );
			//get to minimum year
			if( year < minimumYear )
				setYear( minimumYear );
		}
	}
	/**
	 * Returns the selected year.
	 * @return the selected year.
	 */
	public int getYear() {
		return year;
	}
	/**
	 * Sets the selected year.
	 * @param year the selected year.
	 */
	public void setYear(int year) 
	{
		// Out-of-range values are clamped. With a range of 2000..2010, setYear(1990) selects 2000.
		if( year < minimumYear )
			year = minimumYear;
		else if( year > maximumYear )
			year = maximumYear;
		final int oldyear = this.year;
		this.year = year;
		yearLabel.setText( String.valueOf(year) );
		// Component.firePropertyChange sends nothing when old and new values are equal, so an
		// unchanged year notifies no one.
		firePropertyChange("year", oldyear, year );
	}
	
	/**
	 * Returns the backward button component, for add toolbar.
	 * @return the backward button component.
	 */
	public JButton getBackwardButton()
	{
		return backwardButton;
	}
	
	/**
	 * Returns the forward button component, for add toolbar.
	 * @return the forward button component.
	 */
	public JButton getForwardButton()
	{
		return forwardButton;
	}
	
	/**
	 * The backward action
	 */
	@SuppressWarnings("synthetic-access")
	private class BackwardAction extends IconAction
	{
		private static final long serialVersionUID = 6201865567405601511L;

		private BackwardAction() {
			super(Messages.getString("YearEditor.BackwardAction.title"), Messages.getString("YearEditor.BackwardAction.tooltip"),"com/priretec/ui/image/small/prevrow.gif");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			backwardAction();
		}
	}
	
	@SuppressWarnings("synthetic-access")
	private class ForwardAction extends IconAction
	{
		private static final long serialVersionUID = 1651314671767567717L;

		private ForwardAction() {
			super(Messages.getString("YearEditor.ForwardAction.title"), Messages.getString("YearEditor.ForwardAction.tooltip"),"com/priretec/ui/image/small/nextrow.gif");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			forwardAction();
		}
		
	}
	
	private void backwardAction()
	{
		if( year > minimumYear )
		{
			// Post-decrement: from 2005, oldyear keeps 2005 and year becomes 2004. Nothing happens
			// at the minimum.
			final int oldyear = year--;
			yearLabel.setText( String.valueOf(year) );
			firePropertyChange("year", oldyear, year );
		}
	}
	
	private void forwardAction()
	{
		if( year < maximumYear )
		{
			// Post-increment: from 2005, oldyear keeps 2005 and year becomes 2006. Nothing happens
			// at the maximum.
			final int oldyear = year++;
			yearLabel.setText( String.valueOf(year) );
			firePropertyChange("year", oldyear, year );
		}
	}
	
	private JButton createActionButton( Action action )
	{
		JButton button = new JButton( action );
		// A one-pixel margin keeps the icon buttons compact next to the label.
		button.setMargin( ONE_INSETS );
		return button;
	}
}
