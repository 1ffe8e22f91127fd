/*
 * Describes CryptoKeyInfo to the JavaBeans introspector. A flat string table lists, for each
 * property, its name, display name, description and editor class. The bean descriptor uses the
 * table for the property order, and the property descriptors use it for labels and editors.
 */
package com.priretec.courier.crypto;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class CryptoKeyInfoBeanInfo extends SimpleBeanInfo {
	
	/**
	 * Stride of PROPERTIES: the 24 entries divide into 24 / 4 = 6 properties, each at offset i *
	 * 4.
	 */
	private final static int PROPERTY_COUNT = 4;
	
	private final static String[] PROPERTIES = {
		
		"beginDate",
		"Дата начала",
		"Дата начала действия ключа",
		"com.priretec.beans.editors.DateEditor",
														  
		"endDate",
		"Дата окончания",
		"Дата завершения срока действия ключа",
		"com.priretec.beans.editors.DateEditor",
		
		"lockedCode",
		"Код блокировки",
		"Код блокировки ключа",
		"com.priretec.beans.editors.KeyLockEditor",
		
		"lockedDate",
		"Дата блокировки",
		"Дата блокировки ключа",
		"com.priretec.beans.editors.DateEditor",
		
		"lockedComment",
		"Причина блокировки",
		"Пояснения о причине блокировки",
		"com.priretec.courier.crypto.CommentEditor",
		
		"idle",
		"Не проверять при загрузке",
		"Не проверять валидность ключа при загрузке системы",
		null
	};

	/**
	 * Loaded on first use by getBeanClass() and reused afterwards.
	 */
	static Class beanClass;
	
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor( getBeanClass() );
		desc.setDisplayName( displayName() );
		desc.setShortDescription( displayName() );
		desc.setValue( "ListDescription", listDisplayName() );
		
		// The property names, in table order, become the "PropertyOrder" value so that views list
		// them as declared.
		int len = PROPERTIES.length / PROPERTY_COUNT;
		
		String[] values = new String[ len ];

		for ( int i=0; i<len; i++ ) values[i] = PROPERTIES[ i * PROPERTY_COUNT ];

		desc.setValue( "PropertyOrder", values );
		
		return desc;
	}
	
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			int len = PROPERTIES.length / PROPERTY_COUNT;
			PropertyDescriptor[] descriptor = new PropertyDescriptor[ len ];
			for ( int i = 0; i < len; i++ ) {
				int index = i * PROPERTY_COUNT;
				// Building the descriptor needs matching accessors on the bean; a missing one
				// raises IntrospectionException, which becomes an Error below.
				descriptor[i] = new PropertyDescriptor( PROPERTIES[index], getBeanClass() );
				descriptor[i].setDisplayName(PROPERTIES[index + 1]);
				descriptor[i].setShortDescription(getShortDescription(index));
				Class editor = getEditorClass(i);
				if ( editor != null ) {
					descriptor[i].setPropertyEditorClass( editor );
					// Entry 2 is lockedCode: its editor is also given as the table cell renderer,
					// so tables show the lock text instead of the number.
					if ( i == 2 ) {
						descriptor[i].setValue(
							"TableCellRendererClass", editor );
					}
				}
			}
			return descriptor;
		}
		catch ( IntrospectionException e ) {
			throw new Error( e.toString() );
		}
	}

	public Class getBeanClass() {
		return
			( beanClass == null
				? ( beanClass =
						loadClass("com.priretec.courier.crypto.CryptoKeyInfo") )
				: beanClass );
	}
	
	public String displayName() {
		return "Ключ криптографии";
	}
	
	public String listDisplayName() {
		return "Ключи криптографии";
	}
	
	public int getDefaultPropertyIndex() {
		return 0;
	}

	/**
	 * Takes the flat table index (i * 4), not the property number.
	 */
	protected String getShortDescription( int index ) {
		return PROPERTIES[index + 2];
	}
	
	/**
	 * Takes the property number; a null or unloadable class name returns null, and the property
	 * keeps the default editor.
	 */
	protected Class getEditorClass( int index ) {
		String className = PROPERTIES[index * PROPERTY_COUNT + 3];
		if ( className != null) {
			try {
				return Class.forName(className);
			}
			catch (Exception ignore) {
			}
		}
		return null;
	}
	
	static Class loadClass( String className ) {
		try {
			return Class.forName( className );
		}
		catch ( java.lang.ClassNotFoundException x ) {
			// Rethrows a missing bean class as an unchecked NoClassDefFoundError that keeps the
			// original exception as its cause.
			throw (NoClassDefFoundError)
					( new NoClassDefFoundError().initCause(x) );
		}
	}
	
}
