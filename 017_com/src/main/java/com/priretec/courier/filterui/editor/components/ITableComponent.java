/*
 * Two color constants read from UIManager when the interface initializes; either is null if the
 * look and feel lacks that key.
 */
package com.priretec.courier.filterui.editor.components;

import java.awt.Color;

import javax.swing.UIManager;

public interface ITableComponent {
	public Color select = UIManager.getColor("TextArea.selectionBackground");
	public Color normal = UIManager.getColor("Panel.selectionBackground");

}
