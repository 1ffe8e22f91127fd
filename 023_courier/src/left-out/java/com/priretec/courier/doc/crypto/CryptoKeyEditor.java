/*
 * Lets a CryptoKey be edited as a bean property, holding the current key and handing out a
 * CustomCryptoKeyEditor as its custom editor. That component is created on first request and given
 * the state properties remembered from restoreState. setValue pushes each new key to the component
 * and notifies the one registered listener. The component writes the user's choices back through
 * setValue.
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

public class CryptoKeyEditor implements PropertyEditor, IStateable {
    /**
     * Only one listener is kept: adding one replaces the previous one, and removing clears it
     * whatever argument is passed.
     */
    private PropertyChangeListener listener;
    private CustomCryptoKeyEditor editor;
    private CryptoKey cryptoKey;
    private Properties prop;
    private String part;

    public void setValue(Object value) {
        cryptoKey = (CryptoKey) value;
        // Listeners are told before the component's text is updated; the event always carries
        // "cryptoKey" as the property name and null as the old value.
        firePropertyChange();
        if (editor != null) {
            editor.setCryptoKey(cryptoKey);
        }
    }

    public Object getValue() {
        if (editor != null) {
            // The component's getCryptoKey reads back this object's own key, so this leaves
            // cryptoKey holding the same reference.
            cryptoKey = editor.getCryptoKey();
        }
        return cryptoKey;
    }

    public boolean isPaintable() {
        return false;
    }

    public void paintValue(Graphics gfx, Rectangle box) {
    }

    public String getJavaInitializationString() {
        return "";
    }

    /**
     * Shows the key's name, or null when no key is set.
     */
    public String getAsText() {
        return cryptoKey == null ? null : cryptoKey.getName();
    }

    public void setAsText(String text) throws IllegalArgumentException {
    }

    public String[] getTags() {
        return null;
    }

    public Component getCustomEditor() {
        if (editor == null) {
            editor = new CustomCryptoKeyEditor(this);
            editor.restoreState(prop, part);
        }
        return editor;
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    public void addPropertyChangeListener(PropertyChangeListener _listener) {
        listener = _listener;
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.listener = null;
    }

    public CryptoKey getCryptoKey() {
        return cryptoKey;
    }

    public void saveState(Properties prop, String part) {
        if (editor != null) {
            editor.saveState(prop, part);
        }
    }
    public void restoreState(Properties _prop, String _part) {
        // Kept so that a component created later by getCustomEditor receives the same state.
        prop = _prop;
        part = _part;
        if (editor != null) {
            editor.restoreState(prop, part);
        }
    }

    private void firePropertyChange() {
        if (listener != null) {
            listener.propertyChange(new PropertyChangeEvent(this, "cryptoKey", null, cryptoKey));
        }
    }
}
