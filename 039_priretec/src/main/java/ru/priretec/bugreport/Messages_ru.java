/*
 * Russian texts for the bug-report UI, looked up by key. Each row pairs a key with its text, and
 * ListResourceBundle answers lookups from the array that getContents returns.
 */
package ru.priretec.bugreport;

import java.util.ListResourceBundle;

public class Messages_ru extends ListResourceBundle {
    /**
     * Keys that start with EMailSendPropertyDlg belong to the e-mail target dialog. The
     * address-format message is a single value built by concatenation, with \n separating its
     * lines.
     */
    private Object[][] contents = {
	    { "Error", "Ошибка" },
	    { "Notification", "Предупреждение" },
	    { "Information", "Информация" },
	    { "Confirmation", "Подтверждение" },
	    { "EMailSendPropertyDlg.TITLE", "Конфигурация для отправки по EMail"},
	    { "EMailSendPropertyDlg.NO.ADDRESS", "Не указан адрес электронной почты."},
	    { "EMailSendPropertyDlg.NO.ADDRESS.NAME", "Не указано наименование адресата."},
	    { "EMailSendPropertyDlg.WRONG.FORMAT.ADDRESS", "Адрес электронной почты не соответствует формату RFC822.\n" +
		"Шаблон правильного заполнения поля: имя@адрес сервера.\n" +
		"Адрес электронной почты не может содержать больше одного символа @.\n" +
		"Имя может содержать парные круглые скобки с текстом между ними: (текст) - это воспринимается как комментарий.\n"+
		"Имя не может содержать следующие символы: № : [ ] < > ;\n"+
		"Адрес сервера не может содержать следующие символы: ~ ` ! # $ % ^ & * / \\ ; ' : { } + = | [ ] < >"},
	    { "EMailSendPropertyDlg.MsgBoxTitle", "Ошибка при установке свойств"}
    };
    protected Object[][] getContents() {
	return contents;
    }
}
