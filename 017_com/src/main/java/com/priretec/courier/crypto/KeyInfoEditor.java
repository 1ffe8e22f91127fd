package com.priretec.courier.crypto;

import com.priretec.beans.BeanInfoPropertyPanel;

import java.awt.Component;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditorSupport;

/**
 * Редактор свойств для ключа.
 */
public class KeyInfoEditor extends PropertyEditorSupport {
	private CryptoKeyInfo inf;
	private BeanInfoPropertyPanel editor = new BeanInfoPropertyPanel();

  public Object getValue() {
  	try {
  		// Panel edits are written into the bean before it is returned. If applying fails, the error
  		// is thrown on, so the caller does not take the edit as applied.
  		editor.applyChanges(inf);
  	} catch (Exception ex) {
  		throw new IllegalArgumentException(ex.getMessage(), ex);
  	}
  	return inf;
  }
  public void setValue(Object o) 
	{
		try {
			// A value that is not a CryptoKeyInfo fails the cast, and the previous bean and panel
			// stay as they were.
			setValues((CryptoKeyInfo)o);
		} catch (Exception ignore) {}
	}

	public boolean supportsCustomEditor() {
		return true;
	}

	public Component getCustomEditor() {
		return editor;
	}
  
	private void setValues(CryptoKeyInfo _inf) throws Exception {
		inf = _inf;
		// Property descriptors come from the CryptoKeyInfo class, not from the runtime class of
		// the value.
		BeanInfo beanInfo = Introspector.getBeanInfo(CryptoKeyInfo.class);
		BeanDescriptor beanDesc = beanInfo.getBeanDescriptor();
		PropertyDescriptor propDesc[] = beanInfo.getPropertyDescriptors();

		editor.init(inf, beanDesc, propDesc, false);
	}
}
