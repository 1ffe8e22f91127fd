/*
 * Russian list bundle for the Messages lookups, which ResourceBundle.getBundle picks when the
 * default locale is Russian. Each row pairs a key with its text, and {n} marks a MessageFormat
 * argument. For example, in the Income entry {0} is formatted as date and time, {1} is the sender
 * and {2} is the message text.
 */
package com.priretec.courier.sml.j2ee.ui;

import java.util.ListResourceBundle;

public class Messages_ru extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * The two list-element formats end with a newline after the text, so each history entry
	 * written by HistorySaver is followed by that newline and then its own CRLF.
	 */
	private Object[][] contents = {
	        { "ShowTextMessage.Action", "Отправить" },
	        { "ShowTextMessageSetting.TITLE", "Сообщение ({0})" },
	        { "ShowTextMessageFrame.Outcome", " Исходящее сообщение" },
	        { "ShowTextMessageFrame.history", " История" },
	        { "ShowTextMessageFrame.exit", "Выход" },
	        { "ShowTextMessageFrame.AllUSER", "Всем пользователям:" },
	        { "ShowTextMessageFrame.WHOUSER", " Кому" },
	        { "ShowTextMessageFrame.SaveHistory", "Сохранить историю" },

	        { "ShowTextMessage.ERR_EMPTY", "Сообщение не может быть пустым!" },
	        { "ShowTextMessage.ERR_TITLE", "Ошибка" },
	        { "ShowTextMessage.ERR_2500", "Сообщение не опубликовано!\n Длина сообщения превышает 2500 символов." },
	        { "ShowTextMessage.ERR", "Ошибка при публикации сообщения" },

	        { "JTextAreaListElement.OutcomeTitle",
	                "[{0,date,dd.MM.yyy HH:mm:ss}] << кому : {1}\n {2}\n" },
	        { "JTextAreaListElement.Income", "[{0,date,dd.MM.yyy HH:mm:ss}] >> от : {1}\n {2}\n" },

	        { "HistorySaver.err", "Ошибка при сохранении истории:" },

	        { "DoHistorySaver.Operation", "Операция" },
	        { "DoHistorySaver.SAVEHistory", "Сохранение истории" },

	        { "SaveHistoryButtonListener.ASKMSG", "Заменить существующий файл {0} ?" },
	        { "SaveHistoryButtonListener.SAVE", "Сохранение" },
	        { "SaveHistoryButtonListener.TITLE", "Предупреждение" },
	        { "SaveHistoryButtonListener.msg", "Сохранить историю?" },
	        { "SaveHistoryButtonListener.extName", "Текстовый файл" }
	};

}
