/*
 * Describes the udc Certificate bean to JavaBeans introspection, giving a Russian display name, a
 * PropertyOrder list of property names and one descriptor per property with Russian labels. Each
 * descriptor names a getter but no setter, so every property is read-only. Eleven of the eighteen
 * are hidden, leaving store, issuerO, notAfter, notBefore, subjectCN, subjectO and subjectOU
 * visible.
 */
package ru.priretec.gz.tools.updates.certificates.udc;

import com.priretec.beans.editors.DateEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

public class CertificateBeanInfo extends SimpleBeanInfo {

	/**
	 * Both descriptor methods use this class, so getter names are looked up on the udc Certificate
	 * and the methods it inherits.
	 */
	private static final Class<Certificate> beanClass = Certificate.class;

	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName("Сертификат");
		desc.setShortDescription("Сертификат");
		// The names here must match the descriptor names built in getPropertyDescriptors; the only
		// difference in order is that notBefore comes before notAfter here, while the descriptor
		// list adds notAfter first.
		desc.setValue("PropertyOrder", new String []{
				"store",
				"alias",
				"issuerC",
				"issuerCN",
				"issuerEMAILADDRESS",
				"issuerL",
				"issuerO",
				"issuerOU",
				"notBefore",
				"notAfter",
				"serialNumber",
				"signatureAlgorithm",
				"signatureAlgorithmName",
				"subjectCN",
				"subjectEMAILADDRESS",
				"subjectO",
				"subjectOU",
				"version"
			});
		return desc;
	}

	/**
	 * Getters are resolved by reflection, so a misspelled or missing getter raises
	 * IntrospectionException, which is rethrown as an Error carrying only the exception's text.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
			PropertyDescriptor pd;

			// Passing null as the write method makes the property read-only.
			pd = new PropertyDescriptor("store", beanClass, "getStore", null);
			pd.setDisplayName("Хранилище");
			pd.setShortDescription("Хранилище");
			list.add(pd);

			pd = new PropertyDescriptor("alias", beanClass, "getAlias", null);
			pd.setDisplayName("Идентификатор");
			pd.setShortDescription("Идентификатор");
			pd.setHidden(true);
			list.add(pd);

			pd = new PropertyDescriptor("issuerC", beanClass, "getIssuerC", null);
			pd.setDisplayName("Поставщик.C");
			pd.setShortDescription("Поставщик.C");
			pd.setHidden(true);
			list.add(pd);

			pd = new PropertyDescriptor("issuerCN", beanClass, "getIssuerCN", null);
			pd.setDisplayName("Поставщик.CN");
			pd.setShortDescription("Поставщик.CN");
			pd.setHidden(true);
			list.add(pd);

			pd = new PropertyDescriptor("issuerEMAILADDRESS", beanClass, "getIssuerEMAILADDRESS", null);
			pd.setDisplayName("Поставщик.EMAILADDRESS");
			pd.setShortDescription("Поставщик.EMAILADDRESS");
			pd.setHidden(true);
			list.add(pd);

			pd = new PropertyDescriptor("issuerL", beanClass, "getIssuerL", null);
			pd.setDisplayName("Поставщик.L");
			pd.setShortDescription("Поставщик.L");
			pd.setHidden(true);
			list.add(pd);

			pd = new PropertyDescriptor("issuerO", beanClass, "getIssuerO", null);
			pd.setDisplayName("Удостоверяющий центр");
			pd.setShortDescription("Удостоверяющий центр");
			list.add(pd);

			pd = new PropertyDescriptor("issuerOU", beanClass, "getIssuerOU", null);
			pd.setDisplayName("Поставщик.OU");
			pd.setShortDescription("Поставщик.OU");
			pd.setHidden(true);
			list.add(pd);

			pd = new PropertyDescriptor("notAfter", beanClass, "getNotAfter", null);
			pd.setDisplayName("Действителен по");
			// The two date properties get DateEditor as their property editor; the others get none
			// set here.
			pd.setPropertyEditorClass(DateEditor.class);
			pd.setShortDescription("Действителен по");
			list.add(pd);

			pd = new PropertyDescriptor("notBefore", beanClass, "getNotBefore", null);
			pd.setDisplayName("Действителен с");
			pd.setPropertyEditorClass(DateEditor.class);
			pd.setShortDescription("Действителен с");
			list.add(pd);

			pd = new PropertyDescriptor("serialNumber", beanClass, "getSerialNumber", null);
			pd.setDisplayName("Серийный номер");
			pd.setShortDescription("Серийный номер");
			pd.setHidden(true);
			list.add(pd);

			pd = new PropertyDescriptor("signatureAlgorithm", beanClass, "getSignatureAlgorithm", null);
			pd.setDisplayName("Алгоритм подписи");
			pd.setShortDescription("Алгоритм подписи");
			pd.setHidden(true);
			list.add(pd);

			pd = new PropertyDescriptor("signatureAlgorithmName", beanClass, "getSignatureAlgorithmName", null);
			pd.setDisplayName("Наименование алгоритма подписи");
			pd.setShortDescription("Наименование алгоритма подписи");
			pd.setHidden(true);
			list.add(pd);

			pd = new PropertyDescriptor("subjectCN", beanClass, "getSubjectCN", null);
			pd.setDisplayName("ФИО");
			pd.setShortDescription("ФИО");
			list.add(pd);

			pd = new PropertyDescriptor("subjectEMAILADDRESS", beanClass, "getSubjectEMAILADDRESS", null);
			pd.setDisplayName("Cубъект.EMAILADDRESS");
			pd.setShortDescription("Cубъект.EMAILADDRESS");
			pd.setHidden(true);
			list.add(pd);

			pd = new PropertyDescriptor("subjectO", beanClass, "getSubjectO", null);
			pd.setDisplayName("Организация");
			pd.setShortDescription("Организация");
			list.add(pd);

			pd = new PropertyDescriptor("subjectOU", beanClass, "getSubjectOU", null);
			pd.setDisplayName("Должность");
			pd.setShortDescription("Должность");
			list.add(pd);

			pd = new PropertyDescriptor("version", beanClass, "getVersion", null);
			pd.setDisplayName("Версия");
			pd.setShortDescription("Версия");
			pd.setHidden(true);
			list.add(pd);

			// The array keeps the order in which descriptors were added, which
			// getDefaultPropertyIndex relies on.
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		}
		catch (IntrospectionException e ) {
			throw new Error(e.toString());
		}
	}

	@Override
	public int getDefaultPropertyIndex()
	{
		// Index 0 is store, the first descriptor added, so store is the default property.
		return 0;
	}
}
