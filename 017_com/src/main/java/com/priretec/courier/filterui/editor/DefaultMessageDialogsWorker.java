/*
 * Shows the error dialogs that NameChecker requests when an object name is empty or starts or ends
 * with spaces.
 */
package com.priretec.courier.filterui.editor;

import java.awt.Component;

import javax.swing.JOptionPane;

class DefaultMessageDialogsWorker implements NameChecker.MessageDialogsWorker {
	// Сообщения об ошибках
	public void showEmptyStringWarning (Component parentComponent)
		{JOptionPane.showMessageDialog (parentComponent,
										"Не указано имя объекта.",
										"Ошибка",
										JOptionPane.ERROR_MESSAGE);}

	public void showNoLeadingTrailingSpacesWarning (Component parentComponent)
		{JOptionPane.showMessageDialog (parentComponent,
										"Имя объекта не должно начинаться или заканчиваться пробелами.",
										"Ошибка",
										JOptionPane.ERROR_MESSAGE);}
	}
