/*
 * Swing row with a checkbox, a read-only text field showing the key name and a button that opens
 * CryptoKeyChooseDlg, serving as the custom editor of a CryptoKeyEditor. Picks and clears go
 * through the owner's setValue, which calls setCryptoKey here to refresh the text. Persistence
 * only records the properties and prefix from restoreState for the chooser.
 */
package com.priretec.courier.doc.crypto;

import com.priretec.ui.IStateable;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Композитное свойство для редактора ключа шифрования {@link CryptoKeyEditor}
 *
 */
public class CustomCryptoKeyEditor extends JComponent implements ActionListener, IStateable {
	private ImageIcon dotDotDotImage = UITools.loadImageIcon("com/priretec/courier/image/dotdotdot.gif"); //$NON-NLS-1$
	JCheckBox useKey = new JCheckBox();
	JTextField text = new JTextField();
	JButton button = new JButton(dotDotDotImage);
	private CryptoKey cryptoKey;
	private CryptoKeyEditor editor;
	private Properties prop;
	private String part;
	

	public CustomCryptoKeyEditor(CryptoKeyEditor cryptoKeyEditor) {
		super();
		this.editor = cryptoKeyEditor;
		init();
		text.setEditable(false);
		// With no key yet, the checkbox starts unticked and the button disabled; with a key, it
		// starts ticked with the name shown.
		cryptoKey = editor.getCryptoKey();
		if(editor.getCryptoKey() != null)
			text.setText(editor.getCryptoKey().getName());
		useKey.setSelected(editor.getCryptoKey() != null);
		setEnable(editor.getCryptoKey() != null);
	}

	private void init() {
		button.setMargin(new Insets(0,0,0,0));
		button.addActionListener(this);
		useKey.addActionListener(new UseKeyListener());
		setLayout(new GridBagLayout());
		// One row at grid x 0 to 2; only the text field has weight 1.0, so it takes all extra
		// width.
		add(useKey, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		add(text, new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		add(button, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
	}

	public CryptoKey getCryptoKey() {
		// Reads the owner's value; the local cryptoKey field only caches what the text field
		// shows.
		return editor.getCryptoKey();
	}

	public void setCryptoKey(CryptoKey newKey) {
		// Same key or null-to-null returns early without touching the text.
		if(cryptoKey == newKey)
			return;
		cryptoKey = newKey;
		text.setText(cryptoKey == null ? "" : cryptoKey.getName()); //$NON-NLS-1$
	}
	
	/**
	 * The chooser is owned by this component's window, a Dialog or else cast to Frame. Its state
	 * is restored before showing and saved after closing under part plus ".CryptoKeyChooseDlg",
	 * only when restoreState supplied properties. Only status RET_OK with a selected key changes the
	 * value.
	 */
	public void actionPerformed(ActionEvent e) {
		Window w = UITools.getComponentOwner(this);
		CryptoKeyChooseDlg dlg = 
			(w instanceof Dialog)? new CryptoKeyChooseDlg((Dialog)w) : new CryptoKeyChooseDlg((Frame)w);
		if(prop != null)
			dlg.restoreState(prop, part + ".CryptoKeyChooseDlg"); //$NON-NLS-1$
		dlg.setVisible(true);
		if(prop != null)
			dlg.saveState(prop, part + ".CryptoKeyChooseDlg"); //$NON-NLS-1$
		// Only status RET_OK with a non-null key updates the value through the owner, which
		// notifies its listener and refreshes this text.
		if(dlg.getReturnStatus() == CryptoKeyChooseDlg.RET_OK) {
			Object key = dlg.getCryptoKey();
			if(key != null)
				this.editor.setValue(key);
		}
	}

	private void setEnable(boolean value) {
		button.setEnabled(value);
	}

	/**
	 * The chooser dialog's state is saved in actionPerformed instead.
	 */
	public void saveState(Properties prop, String part) {
	}

	public void restoreState(Properties prop, String part) {
		this.prop = prop;
		this.part = part;
	}
	
	class UseKeyListener implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			// Unticking clears the value; ticking just enables the button, and the value stays
			// null until a key is chosen.
			if(!useKey.isSelected()) {
				editor.setValue(null);
				setEnable(false);
			}
			else {
				setEnable(true);
			}
		}
	}
}
