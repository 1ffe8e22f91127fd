/*
 * Describes the certificate bean to bean-aware UI code: a display name, a preferred property
 * order, and one read-only descriptor per displayed getter, each labelled through the localized
 * message lookup. Only the issuer organization, the two validity dates, and the subject CN,
 * organization and unit are left visible. All other properties are marked hidden. Both date
 * properties get a date editor.
 */
package ru.priretec.gz.tools.updates.beans;

import com.priretec.beans.editors.DateEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.gz.tools.util.Messages;

public class CertificateBeanInfo extends SimpleBeanInfo {
	
	/**
	 * Shared by every descriptor, so each one resolves its getter on the same class.
	 */
	private static final Class<Certificate> beanClass = Certificate.class;
	
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName(Messages.getMessage("certificate"));
		desc.setShortDescription(Messages.getMessage("certificate"));
		// Gives the order for property sheets that read this key. It lists notBefore ahead of
		// notAfter, while the descriptor array below puts notAfter first, so the two orders are
		// set separately.
		desc.setValue("PropertyOrder", new String[]{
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
				"version",
		});
		return desc;
	}
	
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			List<PropertyDescriptor> list = new ArrayList<>();
			PropertyDescriptor pd;
			// A null write method makes each property read-only. The constructor throws
			// IntrospectionException if the named getter is not found on the class.
			pd = new PropertyDescriptor("alias", beanClass, "getAlias", null);
			pd.setDisplayName(Messages.getMessage("certificate.alias"));
			pd.setShortDescription(Messages.getMessage("certificate.alias"));
			// Hidden properties stay in the returned array; only this flag tells a property sheet
			// to leave them out.
			pd.setHidden(true);
			list.add(pd);
			pd = new PropertyDescriptor("issuerC", beanClass, "getIssuerC", null);
			pd.setDisplayName(Messages.getMessage("certificate.issuer.C"));
			pd.setShortDescription(Messages.getMessage("certificate.issuer.C"));
			pd.setHidden(true);
			list.add(pd);
			pd = new PropertyDescriptor("issuerCN", beanClass, "getIssuerCN", null);
			pd.setDisplayName(Messages.getMessage("certificate.issuer.CN"));
			pd.setShortDescription(Messages.getMessage("certificate.issuer.CN"));
			pd.setHidden(true);
			list.add(pd);
			pd = new PropertyDescriptor("issuerEMAILADDRESS", beanClass, "getIssuerEMAILADDRESS", null);
			pd.setDisplayName(Messages.getMessage("certificate.issuer.EMAILADDRESS"));
			pd.setShortDescription(Messages.getMessage("certificate.issuer.EMAILADDRESS"));
			pd.setHidden(true);
			list.add(pd);
			pd = new PropertyDescriptor("issuerL", beanClass, "getIssuerL", null);
			pd.setDisplayName(Messages.getMessage("certificate.issuer.L"));
			pd.setShortDescription(Messages.getMessage("certificate.issuer.L"));
			pd.setHidden(true);
			list.add(pd);
			pd = new PropertyDescriptor("issuerO", beanClass, "getIssuerO", null);
			pd.setDisplayName(Messages.getMessage("certificate.issuer.O"));
			pd.setShortDescription(Messages.getMessage("certificate.issuer.O"));
			// No hidden flag is set here, so the issuer organization is one of the visible fields.
			list.add(pd);
			pd = new PropertyDescriptor("issuerOU", beanClass, "getIssuerOU", null);
			pd.setDisplayName(Messages.getMessage("certificate.issuer.OU"));
			pd.setShortDescription(Messages.getMessage("certificate.issuer.OU"));
			pd.setHidden(true);
			list.add(pd);
			pd = new PropertyDescriptor("notAfter", beanClass, "getNotAfter", null);
			pd.setDisplayName(Messages.getMessage("certificate.notAfter"));
			// Assigns DateEditor as the editor for this Date value; notBefore below gets the same
			// editor.
			pd.setPropertyEditorClass(DateEditor.class);
			pd.setShortDescription(Messages.getMessage("certificate.notAfter"));
			list.add(pd);
			pd = new PropertyDescriptor("notBefore", beanClass, "getNotBefore", null);
			pd.setDisplayName(Messages.getMessage("certificate.notBefore"));
			pd.setPropertyEditorClass(DateEditor.class);
			pd.setShortDescription(Messages.getMessage("certificate.notBefore"));
			list.add(pd);
			pd = new PropertyDescriptor("serialNumber", beanClass, "getSerialNumber", null);
			pd.setDisplayName(Messages.getMessage("certificate.serialNumber"));
			pd.setShortDescription(Messages.getMessage("certificate.serialNumber"));
			pd.setHidden(true);
			list.add(pd);
			pd = new PropertyDescriptor("signatureAlgorithm", beanClass, "getSignatureAlgorithm", null);
			pd.setDisplayName(Messages.getMessage("certificate.signatureAlgorithm"));
			pd.setShortDescription(Messages.getMessage("certificate.signatureAlgorithm"));
			pd.setHidden(true);
			list.add(pd);
			pd = new PropertyDescriptor("signatureAlgorithmName", beanClass, "getSignatureAlgorithmName", null);
			pd.setDisplayName(Messages.getMessage("certificate.signatureAlgorithmName"));
			pd.setShortDescription(Messages.getMessage("certificate.signatureAlgorithmName"));
			pd.setHidden(true);
			list.add(pd);
			// Subject CN, O and OU are left visible, like the issuer organization.
			pd = new PropertyDescriptor("subjectCN", beanClass, "getSubjectCN", null);
			pd.setDisplayName(Messages.getMessage("certificate.subject.CN"));
			pd.setShortDescription(Messages.getMessage("certificate.subject.CN"));
			list.add(pd);
			pd = new PropertyDescriptor("subjectEMAILADDRESS", beanClass, "getSubjectEMAILADDRESS", null);
			pd.setDisplayName(Messages.getMessage("certificate.subject.EMAILADDRESS"));
			pd.setShortDescription(Messages.getMessage("certificate.subject.EMAILADDRESS"));
			pd.setHidden(true);
			list.add(pd);
			pd = new PropertyDescriptor("subjectO", beanClass, "getSubjectO", null);
			pd.setDisplayName(Messages.getMessage("certificate.subject.O"));
			pd.setShortDescription(Messages.getMessage("certificate.subject.O"));
			list.add(pd);
			pd = new PropertyDescriptor("subjectOU", beanClass, "getSubjectOU", null);
			pd.setDisplayName(Messages.getMessage("certificate.subject.OU"));
			pd.setShortDescription(Messages.getMessage("certificate.subject.OU"));
			list.add(pd);
			pd = new PropertyDescriptor("version", beanClass, "getVersion", null);
			pd.setDisplayName(Messages.getMessage("certificate.version"));
			pd.setShortDescription(Messages.getMessage("certificate.version"));
			pd.setHidden(true);
			list.add(pd);
			// Copies the list into an array of exactly its size, keeping the order in which the
			// descriptors were added.
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		} catch(IntrospectionException e) {
			// Rethrows as an unchecked Error that carries only the exception's text, because this
			// override cannot declare the checked exception.
			throw new Error(e.toString());
		}
	}
	
	/**
	 * Index 0 selects the first entry of the descriptor array, the alias property.
	 */
	public int getDefaultPropertyIndex() {
		return 0;
	}
	
}
