package com.priretec.ui;

import java.util.ListResourceBundle;

/**
 * This is the Russian bundle, chosen by the _ru suffix for Russian locales. Keys absent here are
 * looked up in the parent bundle.
 */
public class Messages_ru extends ListResourceBundle {

	/**
	 * Each row is {key, text}, with keys taken from MessagesKeys. A null key or value makes the
	 * bundle throw NullPointerException when it is loaded.
	 */
	private Object[][] contents = {
			// DateTimeEditor.
			{MessagesKeys.DateTimeEditor_dateFieldToolTip, "Дата и время"}, // tooltip на поле
																			// ввода даты и времени.

			// KeyStrokeEditor.
			{MessagesKeys.KeyStrokeEditor_HotKeyTextFieldToolTip, 
			 "Текущая комбинация \"горячих\" клавиш"}, // tooltip на поле с текущей горячей
	 												   // клавишей.
			{MessagesKeys.KeyStrokeEditor_HotKeyButtonToolTip, 
			 "Удалить текущую комбинацию"}, // tooltip для кнопки удаления "горячей" клавиши.
	
			// HolyDayEditor.
			{MessagesKeys.HolyDayEditor_statusToolTip, "Тип дня"}, // tooltip на поле с 
																   // типом дня.
			{MessagesKeys.HolyDayEditor_lenToolTip, "Продолжительность"}, // tooltip на поле с
																		  // продолжительностью.
			{MessagesKeys.HolyDayEditor_daysToolTip, "День"}, // tooltip на поле с днём.
			{MessagesKeys.HolyDayEditor_yearToolTip, "Год"}, // tooltip на поле с годом.
			{MessagesKeys.HolyDayEditor_monthsToolTip, "Список месяцев"}, // tooltip на списке
																		  // месяцев.
			{MessagesKeys.HolyDayEditor_nameToolTip, "Наименование праздника"}, // tooltip на 
																			     // поле с
																	             // наименованием
																	             // праздника.

			// ProgressDialog.
			{MessagesKeys.TimeElapsedText, "Прошло времени:"}, // надпись, располагаемая перед
														       // фактическим временем.
			{MessagesKeys.TimeLeftText, "Осталось времени:"}, // надпись, располагаемая перед
															  // ожидаемым доступным временем.
			{MessagesKeys.CancelText, "Отмена"}, // текст кнопки отмены.
			{MessagesKeys.CancelTooltipText, "Отмена текущей операции"}, // tooltip для кнопки
																		 // отмены.
	};

	@Override
	protected Object[][] getContents() {
		// The same array is returned each time, and ListResourceBundle reads it into its lookup
		// table on first use.
		return this.contents;
	}

}
