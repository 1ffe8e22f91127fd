/*
 * Describes the organization bean to bean-aware UI code: a display name, a preferred property
 * order, and one read-only descriptor per getter. Each descriptor is labelled through the
 * localized message lookup, keyed by "organization." plus the property name. No descriptor is
 * hidden, and the descriptor array follows the same order as the PropertyOrder list.
 */
package ru.priretec.gz.tools.updates.beans;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.gz.tools.util.Messages;

public class OrganizationBeanInfo extends SimpleBeanInfo {
	
	/**
	 * Every descriptor resolves its getter on this class.
	 */
	private static final Class<Organization> beanClass = Organization.class;
	
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName(Messages.getMessage("organization"));
		desc.setShortDescription(Messages.getMessage("organization"));
		// Gives the order for property sheets that read this key; it matches the order in which
		// the descriptors are added below.
		desc.setValue("PropertyOrder", new String[]{
				"name",
				"kod",
				"systemname",
				"inn",
				"replicationcode",
				"phone",
				"postindex",
				"legaladdress",
				"email",
				"ls",
				"closeorg",
				"fourth",
				"level",
		});
		return desc;
	}
	
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			List<PropertyDescriptor> list = new ArrayList<>();
			PropertyDescriptor pd;
			// A null write method makes each property read-only, so these descriptors expose no
			// setters even though Organization defines them. A getter name not found on the class
			// raises IntrospectionException.
			pd = new PropertyDescriptor("name", beanClass, "getName", null);
			pd.setDisplayName(Messages.getMessage("organization.name"));
			pd.setShortDescription(Messages.getMessage("organization.name"));
			list.add(pd);
			pd = new PropertyDescriptor("kod", beanClass, "getKod", null);
			pd.setDisplayName(Messages.getMessage("organization.kod"));
			pd.setShortDescription(Messages.getMessage("organization.kod"));
			list.add(pd);
			pd = new PropertyDescriptor("systemname", beanClass, "getSystemname", null);
			pd.setDisplayName(Messages.getMessage("organization.systemname"));
			pd.setShortDescription(Messages.getMessage("organization.systemname"));
			list.add(pd);
			pd = new PropertyDescriptor("inn", beanClass, "getInn", null);
			pd.setDisplayName(Messages.getMessage("organization.inn"));
			pd.setShortDescription(Messages.getMessage("organization.inn"));
			list.add(pd);
			pd = new PropertyDescriptor("replicationcode", beanClass, "getReplicationcode", null);
			pd.setDisplayName(Messages.getMessage("organization.replicationcode"));
			pd.setShortDescription(Messages.getMessage("organization.replicationcode"));
			list.add(pd);
			pd = new PropertyDescriptor("phone", beanClass, "getPhone", null);
			pd.setDisplayName(Messages.getMessage("organization.phone"));
			pd.setShortDescription(Messages.getMessage("organization.phone"));
			list.add(pd);
			pd = new PropertyDescriptor("postindex", beanClass, "getPostindex", null);
			pd.setDisplayName(Messages.getMessage("organization.postindex"));
			pd.setShortDescription(Messages.getMessage("organization.postindex"));
			list.add(pd);
			pd = new PropertyDescriptor("legaladdress", beanClass, "getLegaladdress", null);
			pd.setDisplayName(Messages.getMessage("organization.legaladdress"));
			pd.setShortDescription(Messages.getMessage("organization.legaladdress"));
			list.add(pd);
			pd = new PropertyDescriptor("email", beanClass, "getEmail", null);
			pd.setDisplayName(Messages.getMessage("organization.email"));
			pd.setShortDescription(Messages.getMessage("organization.email"));
			list.add(pd);
			pd = new PropertyDescriptor("ls", beanClass, "getLs", null);
			pd.setDisplayName(Messages.getMessage("organization.ls"));
			pd.setShortDescription(Messages.getMessage("organization.ls"));
			list.add(pd);
			// closeorg is a Date, but unlike the certificate dates it gets no custom property
			// editor.
			pd = new PropertyDescriptor("closeorg", beanClass, "getCloseorg", null);
			pd.setDisplayName(Messages.getMessage("organization.closeorg"));
			pd.setShortDescription(Messages.getMessage("organization.closeorg"));
			list.add(pd);
			pd = new PropertyDescriptor("fourth", beanClass, "getFourth", null);
			pd.setDisplayName(Messages.getMessage("organization.fourth"));
			pd.setShortDescription(Messages.getMessage("organization.fourth"));
			list.add(pd);
			// level is read through an int getter, so its property type is the primitive int.
			pd = new PropertyDescriptor("level", beanClass, "getLevel", null);
			pd.setDisplayName(Messages.getMessage("organization.level"));
			pd.setShortDescription(Messages.getMessage("organization.level"));
			list.add(pd);
			// Copies the list into an array of exactly its size, keeping insertion order.
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		} catch(IntrospectionException e) {
			// Rethrows as an unchecked Error that holds only the exception text, because this
			// override cannot declare the checked exception.
			throw new Error(e.toString());
		}
	}
	
	/**
	 * Index 0 selects the name descriptor as the default property.
	 */
	public int getDefaultPropertyIndex() {
		return 0;
	}
	
}
