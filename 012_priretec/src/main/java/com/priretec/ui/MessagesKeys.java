/*
 * Holds resource-bundle keys grouped by the component that uses them; each constant's value is the
 * lookup key, as paired with texts in Messages_ru.
 */
package com.priretec.ui;

public interface MessagesKeys {
	// DateTimeEditor.
	String DateTimeEditor_dateFieldToolTip = "DateTimeEditor.dateFieldToolTip";

	//	 KeyStrokeEditor.
	String KeyStrokeEditor_HotKeyTextFieldToolTip = "KeyStrokeEditor.HotKeyTextFieldToolTip";
	String KeyStrokeEditor_HotKeyButtonToolTip = "KeyStrokeEditor.HotKeyButtonToolTip";
	
	// HolyDayEditor.
	String HolyDayEditor_statusToolTip = "HolyDayEditor.statusToolTip";
	String HolyDayEditor_lenToolTip = "HolyDayEditor.lenToolTip";
	String HolyDayEditor_daysToolTip = "HolyDayEditor.daysToolTip";
	String HolyDayEditor_yearToolTip = "HolyDayEditor.yearToolTip";
	String HolyDayEditor_monthsToolTip = "HolyDayEditor.monthsToolTip";
	String HolyDayEditor_nameToolTip = "HolyDayEditor.nameToolTip";

	// ProgressDialog.
	String TimeElapsedText = "ProgressDialog.TimeElapsedText";
	String TimeLeftText = "ProgressDialog.TimeLeftText";
	String CancelText = "ProgressDialog.CancelText";
	String CancelTooltipText = "ProgressDialog.CancelTooltipText";
}
