/*
 * Describes TableColumn to JavaBeans introspection: a hidden bean descriptor and one property
 * descriptor per edited property, each with display text looked up by key through Messages. Each
 * call builds new descriptors. Some descriptors get a custom editor class or named attributes
 * ("dependsOn", "showInList", "toStringView") for whatever reads the bean info. A checker
 * descriptor from BeanCheckFactory is added at the end when the factory returns one.
 */
package com.priretec.dictionary.model;

import com.priretec.beans.BeanCheckFactory;
import com.priretec.beans.editors.SwitchBooleanEditor;
import com.priretec.beans.editors.SwitchStringEditor;
import com.priretec.dictionary.Messages;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class TableColumnBeanInfo extends SimpleBeanInfo {

	private static final Class<TableColumn> beanClass = TableColumn.class;

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName(Messages.getString("TableColumnBeanInfo.field"));
		desc.setShortDescription(Messages.getString("TableColumnBeanInfo.field"));
		desc.setHidden(true);
		desc.setValue("ListDescription", Messages.getString("TableColumnBeanInfo.dictionaryField")); //$NON-NLS-1$ //$NON-NLS-2$
		// This display order differs from the order in which getPropertyDescriptors adds its
		// descriptors. For example, hide is listed here right after preview but is added after
		// likeSearch, and sqlNullable comes before relation here but after columnType there.
		desc.setValue("PropertyOrder", new String[] {"columnName", "label", "key", "editable", "preview", "hide", "searchable", "likeSearch", "sqlNullable", "relation", "columnType", "calculationFormula"});
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			ArrayList<PropertyDescriptor> list = new ArrayList<>();
			PropertyDescriptor pd;

			// The name-and-class constructor finds the getter (or boolean is-getter) and setter by
			// name. If either is missing it throws IntrospectionException, which the catch below
			// handles.
			pd = new PropertyDescriptor("columnName", beanClass);
			pd.setDisplayName(Messages.getString("TableColumnBeanInfo.field"));
			pd.setShortDescription(Messages.getString("TableColumnBeanInfo.field"));
			list.add(pd);

			pd = new PropertyDescriptor("label", beanClass);
			pd.setDisplayName(Messages.getString("TableColumnBeanInfo.denomination"));
			pd.setShortDescription(Messages.getString("TableColumnBeanInfo.denomination"));
			list.add(pd);
			
			pd = new PropertyDescriptor("key", beanClass);
			pd.setDisplayName(Messages.getString("TableColumnBeanInfo.keyField"));
			pd.setShortDescription(Messages.getString("TableColumnBeanInfo.keyFieldLong"));
			list.add(pd);

			pd = new PropertyDescriptor("editable", beanClass);
			pd.setDisplayName(Messages.getString("TableColumnBeanInfo.editable"));
			pd.setShortDescription(Messages.getString("TableColumnBeanInfo.editableField"));
			pd.setPropertyEditorClass(SwitchBooleanEditor.class);
			// Editable and calculationFormula name each other under "dependsOn", so each switch
			// editor is tied to the other property.
			pd.setValue("dependsOn", "calculationFormula");
			list.add(pd);

			pd = new PropertyDescriptor("preview", beanClass);
			pd.setDisplayName(Messages.getString("TableColumnBeanInfo.table"));
			pd.setShortDescription(Messages.getString("TableColumnBeanInfo.showInTable"));
			list.add(pd);

			pd = new PropertyDescriptor("searchable", beanClass);
			pd.setDisplayName(Messages.getString("TableColumnBeanInfo.search"));
			pd.setShortDescription(Messages.getString("TableColumnBeanInfo.proposeForSearch"));
			list.add(pd);

			pd = new PropertyDescriptor("likeSearch", beanClass);
			pd.setDisplayName(Messages.getString("TableColumnBeanInfo.inexactSearch"));
			pd.setShortDescription(Messages.getString("TableColumnBeanInfo.inexactSearchLong"));
			list.add(pd);

			pd = new PropertyDescriptor("hide", beanClass);
			pd.setDisplayName(Messages.getString("TableColumnBeanInfo.hide"));
			pd.setShortDescription(Messages.getString("TableColumnBeanInfo.hideInDialogs"));
			list.add(pd);
			
			pd = new PropertyDescriptor("relation", beanClass);
			pd.setDisplayName(Messages.getString("Relation.singleRelation"));
			pd.setShortDescription(Messages.getString("Relation.singleRelation"));
			// Relation is the only descriptor marked preferred, and it also gets "toStringView"
			// set to TRUE.
			pd.setPreferred(true);
			pd.setValue("toStringView", Boolean.TRUE);
			list.add(pd);
			
			pd = new PropertyDescriptor("columnType", beanClass);
			pd.setDisplayName(Messages.getString("TableColumnBeanInfo.datatype"));
			pd.setShortDescription(Messages.getString("TableColumnBeanInfo.datatype"));
			pd.setPropertyEditorClass(TableColumnTypeEditor.class);
			// ColumnType and sqlNullable are the two descriptors marked with "showInList" set to
			// FALSE.
			pd.setValue("showInList", Boolean.FALSE);
			list.add(pd);

			pd = new PropertyDescriptor("sqlNullable", beanClass);
			pd.setDisplayName(Messages.getString("TableColumnBeanInfo.unrequiredField"));
			pd.setShortDescription(Messages.getString("TableColumnBeanInfo.unrequiredFieldFilling"));
			pd.setValue("showInList", Boolean.FALSE);
			list.add(pd);

			pd = new PropertyDescriptor("calculationFormula", beanClass);
			pd.setDisplayName(Messages.getString("TableColumnBeanInfo.calculatedField"));
			pd.setShortDescription(Messages.getString("TableColumnBeanInfo.calculatedField"));
			pd.setPropertyEditorClass(SwitchStringEditor.class);
			pd.setValue("dependsOn", "editable");
			list.add(pd);
			
			// The factory may return null, and then no checker descriptor is added. Because the
			// checker comes last, the twelve property descriptors keep their indexes.
			pd = BeanCheckFactory.addChecker(beanClass, TableColumnChecker.class);
			if (pd != null) list.add(pd);
			
			// The array is sized to the list, so toArray fills it in place and does not allocate
			// another one.
			PropertyDescriptor rv[] = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		} catch (IntrospectionException e) {
			// The checked IntrospectionException becomes an Error that holds only its string form,
			// so callers do not need to declare or catch it.
			throw new Error(e.toString());
		}
	}

	public int getDefaultPropertyIndex () {
		// Index 0 is columnName, the first descriptor added.
		return 0;
	}
	
}
