/*
 * Describes the ImportParameters bean to a JavaBeans editor: a hidden bean descriptor with a fixed
 * property order, plus four property descriptors carrying Russian display names. The bean class
 * and the file editor class are looked up by name through loadClass and kept in static fields, so
 * a missing class fails as a NoClassDefFoundError.
 */
package com.priretec.courier.exchange.crl;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * Bean information for the CRL import parameters.
 */

public class ImportParametersBeanInfo extends SimpleBeanInfo {

	/** Cached class of import parameters **/
	static Class importParametersClass;

	/** Bean's class **/
	private static final Class BEAN_CLASS = importParametersClass == null ? 
			importParametersClass = loadClass("com.priretec.courier.exchange.crl.ImportParameters") :  //$NON-NLS-1$
			importParametersClass;

	/** Class of FileEditor editor **/
	static Class fileEditorClass;
	
	/**
	 * @see SimpleBeanInfo#getBeanDescriptor()
	 */
	@Override
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(BEAN_CLASS);
		desc.setDisplayName("Параметры");
		desc.setShortDescription("Параметры");
		desc.setHidden(true);
		// These names must match the property names built in getPropertyDescriptors; they are only
		// stored as a named value for whatever editor reads "PropertyOrder".
		desc.setValue("PropertyOrder", new String[]{"file", "signAlgorithm", "cryptoAlgorithm", "createUpgrade"});
		return desc;
	}

	/**
	 * @see SimpleBeanInfo#getPropertyDescriptors()
	 */
	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			List list = new ArrayList();
			PropertyDescriptor pd = new PropertyDescriptor("file", BEAN_CLASS); //$NON-NLS-1$
			pd.setDisplayName("Файл");
			pd.setShortDescription("Файл, содержащий список отозванных сертификатов");
			// The editor class is looked up on the first call and kept in the static field, so
			// later calls reuse it.
			pd.setPropertyEditorClass(fileEditorClass == null ? 
					fileEditorClass = loadClass("com.priretec.beans.editors.FileEditor") :fileEditorClass);
			list.add(pd);
			pd = new PropertyDescriptor("signAlgorithm", BEAN_CLASS); //$NON-NLS-1$
			pd.setDisplayName("Алгоритм подписи");
			pd.setShortDescription("Алгоритм подписи");
			list.add(pd);
			pd = new PropertyDescriptor("cryptoAlgorithm", BEAN_CLASS); //$NON-NLS-1$
			pd.setDisplayName("Алгоритм шифрования");
			pd.setShortDescription("Алгоритм шифрования");
			list.add(pd);
			pd = new PropertyDescriptor("createUpgrade", BEAN_CLASS); //$NON-NLS-1$
			pd.setDisplayName("Создать обновление");
			pd.setShortDescription("Создать обновление при наличии отозванных сертификатов");
			list.add(pd);
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()]; 
			list.toArray(rv);
			return rv;
		} catch (IntrospectionException e) {
			// PropertyDescriptor throws IntrospectionException when BEAN_CLASS lacks the standard
			// getter or setter for a name; wrapping it in Error keeps the method free of checked
			// exceptions.
			throw new Error(e);
		}
	}

	/**
	 * @see SimpleBeanInfo#getDefaultPropertyIndex()
	 */
	@Override
	public int getDefaultPropertyIndex() {
		// Index 0 is the "file" descriptor, the first one added to the list.
		return 0;
	}

	/**
	 * Rethrows ClassNotFoundException as an unchecked NoClassDefFoundError that keeps the original
	 * as its cause, so static field initializers can call this method.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError ncdfe = new NoClassDefFoundError();
			ncdfe.initCause(e);
			throw ncdfe;
		}
	}

}
