package com.priretec.ui.waitpls;

import java.awt.Component;

/**
 * Indicator that holds several messages by index; setNextMessage moves the current index on, and
 * setMaxValue sets the last position.
 */
public interface IProcessIndicator {
	/**
	 * Get parent component
	 * 
	 * @return parent component
	 */
	public Component getParentComponent();

	/**
	 * Set new message at current index
	 * 
	 * @param message
	 */
	public void setMessage(String message);

	/**
	 * Set new message at index
	 * 
	 * @param message
	 * @param index
	 */
	public void setMessage(String message, int index);

	/**
	 * advancing cursor to next position
	 * 
	 * @param message
	 */
	public void setNextMessage(String message);

	/**
	 * set max position
	 * 
	 * @param max
	 */
	public void setMaxValue(int max);
}
