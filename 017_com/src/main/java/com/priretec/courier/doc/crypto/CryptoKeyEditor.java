/*
 * Property editor for a CryptoKey value that is edited through a custom component rather than
 * text. setValue stores the key, notifies the single registered listener and forwards the key to
 * the CustomCryptoKeyEditor, which getCustomEditor creates lazily; that component calls setValue
 * back when a key is picked or cleared. restoreState keeps its properties and prefix so the
 * component built later receives them.
 */
package com.priretec.courier.doc.crypto;

import com.priretec.ui.IStateable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.Properties;

/**
 * Редактор для поля cryptoKey.
 * 
 * <p>Реализует выбор ключа шифрования из диалогового окна
 * {@link CryptoKeyChooseDlg} посредством свойства {@link CustomCryptoKeyEditor}
 */
public class CryptoKeyEditor implements PropertyEditor, IStateable {
	private PropertyChangeListener listener;
	private CustomCryptoKeyEditor editor;
	private CryptoKey cryptoKey;
	private Properties prop;
	private String part;

	public void setValue(Object value) {
		cryptoKey = (CryptoKey)value;
		// The listener is told before the component is updated, and the event's old value is
		// always null, so each call is reported as a change even when the key is the same.
		firePropertyChange();
		if(editor != null)
			editor.setCryptoKey(cryptoKey);
	}

	public Object getValue() {
		// The component's getCryptoKey reads this editor's own field, so this refresh yields the
		// same key.
		if(editor != null)
			cryptoKey = editor.getCryptoKey();
		return cryptoKey;
	}

	public boolean isPaintable() {
		return false;
	}

	public void paintValue(Graphics gfx, Rectangle box) {}

	public String getJavaInitializationString() {
		return ""; //$NON-NLS-1$
	}

	public String getAsText() {
		// A null key shows as an empty string; setAsText ignores its text, so a key can't be typed
		// in.
		return cryptoKey == null ? "" : cryptoKey.getName(); //$NON-NLS-1$
	}

	public void setAsText(String text) throws IllegalArgumentException {
		// do nothing
	}

	public String[] getTags() {
		return null;
	}

	public Component getCustomEditor() {
		if(editor == null) {
			editor = new CustomCryptoKeyEditor(this);
			editor.restoreState(prop, part);
		}
		return editor;
	}

	public boolean supportsCustomEditor() {
		return true;
	}

	public void addPropertyChangeListener(PropertyChangeListener propertyListener) {
		// Only one listener is kept: a new registration replaces the old one, and removal clears
		// it whatever listener is passed.
		this.listener = propertyListener;
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.listener = null;
	}
	
	public CryptoKey getCryptoKey() {
		return cryptoKey;
	}
	
	public void saveState(Properties prop, String part) {
		if(editor != null)
			editor.saveState(prop, part);
	}

	public void restoreState(Properties prop, String part) {
		this.prop = prop;
		this.part = part;
		if(editor != null)
			editor.restoreState(this.prop, this.part);
	}

	private void firePropertyChange() {
		if(this.listener != null) {
			listener.propertyChange(new PropertyChangeEvent(this, "cryptoKey", null, cryptoKey)); //$NON-NLS-1$
		}
	}
}
