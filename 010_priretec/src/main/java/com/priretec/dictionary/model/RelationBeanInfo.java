/*
 * JavaBeans metadata for Relation. The bean descriptor records RelationCustomizer as the editing
 * component, marks the bean hidden, and gives localized singular and plural captions and a
 * property order. Four properties are exposed, systemName, displayName, table and hardLink, each
 * with a localized label and tooltip. Relation's columns and tableName properties are not
 * described here, so editors built from this metadata do not list them.
 */
package com.priretec.dictionary.model;

import com.priretec.dictionary.Messages;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class RelationBeanInfo extends SimpleBeanInfo {
	private static final Class<Relation> beanClass = Relation.class;

	public RelationBeanInfo() {
	}

	public BeanDescriptor getBeanDescriptor() {
		// Passing RelationCustomizer.class records a dedicated editing panel on the descriptor
		// instead of leaving only the property list.
		BeanDescriptor desc = new BeanDescriptor(beanClass,
				RelationCustomizer.class);
		desc.setDisplayName(Messages.getString("Relation.singleRelation")); //$NON-NLS-1$
		desc.setShortDescription(Messages.getString("Relation.singleRelation")); //$NON-NLS-1$
		desc.setHidden(true);
		desc.setValue("ListDescription", Messages.getString("Relation.multiRelation")); //$NON-NLS-1$ //$NON-NLS-2$
		// The order uses property names; "table" is the Table object, not tableName, so editing it
		// goes through setTable, which also updates tableName.
		desc
				.setValue(
						"PropertyOrder", //$NON-NLS-1$
						new String[] { "systemName", "displayName", "table", //$NON-NLS-1$
								"hardLink" }); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			ArrayList<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
			PropertyDescriptor pd = null;

			pd = new PropertyDescriptor("systemName", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("RelationBeanInfo.systemName")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("RelationBeanInfo.systemName")); //$NON-NLS-1$
			list.add(pd);

			pd = new PropertyDescriptor("displayName", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("RelationBeanInfo.denomination")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("RelationBeanInfo.viewName")); //$NON-NLS-1$
			list.add(pd);

			// "table" maps to getTable/setTable; reading it may query DictRegistry and throw
			// EUnknownTableName when the stored name is unknown.
			pd = new PropertyDescriptor("table", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("RelationBeanInfo.table")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("RelationBeanInfo.relatedTable")); //$NON-NLS-1$
			list.add(pd);

			pd = new PropertyDescriptor("hardLink", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("RelationBeanInfo.hardRelation")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("RelationBeanInfo.hardRelation")); //$NON-NLS-1$
			list.add(pd);

			return list.toArray(new PropertyDescriptor[list.size()]);
		} catch (IntrospectionException e) {
			// An IntrospectionException means a name above does not match Relation's accessors; it
			// is rethrown as an unchecked Error, so callers need no handling.
			throw new Error(e.toString());
		}
	}

	public int getDefaultPropertyIndex() {
		return 0;
	}
}
