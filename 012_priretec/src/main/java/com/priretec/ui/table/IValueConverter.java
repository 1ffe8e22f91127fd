package com.priretec.ui.table;

/**
 * Value converter interface, use to convert some value from
 * your current model to displayable string and revert. Its used
 * intentionaly for related model data when list of involved keys
 * is built from related source.
 *
 * If your model provide even more tailored string for display,
 * you can use DefaultTableCellRenderer which would upcast that
 * string into JLabel.
 * 
 */
public interface IValueConverter {
	/**
	 * Method convert current value to be displayed
	 * as final table from model value
	 *
	 * @param dbValue - model value, never <code>null</code>
	 * @return converted value to displayed into table
	 */
	Object getTableValue(Object dbValue);

	/**
	 * Method used to convert value when model is going to be updated
	 * from value older. Used for editing features when model is
	 * aware of relations between key and its values
	 *
	 * @param updated - currently updated value
	 * @return still old (or null) if no updates is required other value of this model
	 */
	Object getValue(Object updated);
}
