/*
 * Adapts an IBeanCustomizer to the property-view interface: setValue hands the target and its bean
 * descriptors to the customizer, and getValue has the customizer write its changes back into that
 * same target and returns it.
 */
package com.priretec.beans.parameters;

import com.priretec.beans.IBeanCustomizer;
import com.priretec.beans.views.IPropertyView;

import java.awt.Component;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;

/**
 * Редактор на основе настраиваемого интерфейса.
 */
public class CustomEditor implements IPropertyView {

	Object target;

	IBeanCustomizer customizer;

	public CustomEditor( IBeanCustomizer _customizer ){
		customizer = _customizer;
	}

	public Component getComponent() {
		return customizer.getComponent();
	}

	/**
	 * No PropertyEditor exists here, so Parameter.setupDependencies does nothing for this view.
	 */
	public PropertyEditor getEditor() {
		return null;
	}

	public Object getValue() {
		try {
			customizer.applyChanges(target);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return target;
	}

	protected BeanDescriptor beanDescriptor = null;
	protected PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[0];
	protected BeanInfo beanInfo = null;
	
	public void setValue(Object _target) {
		target = _target;
		// Introspection runs only once, on the first target, and later targets reuse those
		// descriptors; if it fails, the customizer gets a null descriptor and an empty property
		// array.
		if ( beanInfo == null ){
			try {
				beanInfo = Introspector.getBeanInfo(target.getClass());
				beanDescriptor = beanInfo.getBeanDescriptor();
				propertyDescriptors = beanInfo.getPropertyDescriptors();
			} catch (IntrospectionException e) {
				e.printStackTrace();
			}
		}
		try {
			customizer.init(target, beanDescriptor, propertyDescriptors, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
