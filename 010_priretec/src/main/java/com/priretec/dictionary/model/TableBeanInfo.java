/*
 * Supplies JavaBeans introspection data for Table: a bean descriptor with localized names from
 * Messages and a fixed property order, plus one property descriptor for each exposed property. The
 * property order and the descriptor array list the same twelve names. Each name must match
 * accessors on Table, or building the descriptors fails.
 */
package com.priretec.dictionary.model;

import com.priretec.dictionary.Messages;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

/*
 * Извещения дизайнеру
 */
public class TableBeanInfo extends SimpleBeanInfo {

/**
 * All descriptors are built against Table, so property names resolve to its is/get and set
 * methods.
 */
private static final Class beanClass = Table.class;

public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor desc = new BeanDescriptor(beanClass);
    desc.setDisplayName(Messages.getString("TableBeanInfo.table")); //$NON-NLS-1$
    desc.setShortDescription(Messages.getString("TableBeanInfo.table")); //$NON-NLS-1$
    // ListDescription and PropertyOrder are custom descriptor values, not standard JavaBeans keys,
    // and take effect only in a tool that reads them. PropertyOrder lists property names in
    // display order.
    desc.setValue("ListDescription", Messages.getString("TableBeanInfo.tables")); //$NON-NLS-1$ //$NON-NLS-2$
    desc.setValue("PropertyOrder", new String[] {
	"dataBase",
	"systemName",
	"tableName",
	"displayName",
	"searchFirst",
	"readOnly",
	"replicate",
	"history",
	"generatorType",
	"showInMenu",
	"checkOnSave",
	"saveWrong"
    });
    return desc;
}

public PropertyDescriptor[] getPropertyDescriptors() {
    
    try {
    
	ArrayList<PropertyDescriptor> list = new ArrayList<>();
	PropertyDescriptor pd;
	
	// Each PropertyDescriptor looks up isX or getX and setX on Table by the given name. For
	// example, "generatorType" binds to getGeneratorType and setGeneratorType, so renaming either
	// side breaks introspection.
	pd = new PropertyDescriptor("dataBase", beanClass);
	pd.setDisplayName(Messages.getString("TableBeanInfo.db")); //$NON-NLS-1$
	pd.setShortDescription(Messages.getString("TableBeanInfo.database")); //$NON-NLS-1$
	list.add(pd);
	
	pd = new PropertyDescriptor("systemName", beanClass);
	pd.setDisplayName(Messages.getString("TableBeanInfo.systemName")); //$NON-NLS-1$
	pd.setShortDescription(Messages.getString("TableBeanInfo.nameInSystem")); //$NON-NLS-1$
	// CreationOnly is a custom flag attached only to systemName.
	pd.setValue("CreationOnly", Boolean.TRUE);
	list.add(pd);
	
	pd = new PropertyDescriptor("tableName", beanClass);
	pd.setDisplayName(Messages.getString("TableBeanInfo.nameInDatabase")); //$NON-NLS-1$
	pd.setShortDescription(Messages.getString("TableBeanInfo.tableNameInDatabase")); //$NON-NLS-1$
	list.add(pd);
	
	pd = new PropertyDescriptor("displayName", beanClass);
	pd.setDisplayName(Messages.getString("TableBeanInfo.denomination")); //$NON-NLS-1$
	pd.setShortDescription(Messages.getString("TableBeanInfo.tableDenomination")); //$NON-NLS-1$
	list.add(pd);
	
	pd = new PropertyDescriptor("searchFirst", beanClass);
	pd.setDisplayName(Messages.getString("TableBeanInfo.searchMode")); //$NON-NLS-1$
	pd.setShortDescription(Messages.getString("TableBeanInfo.showQueryForDataFiltering")); //$NON-NLS-1$
	list.add(pd);
	
	pd = new PropertyDescriptor("readOnly", beanClass);
	pd.setDisplayName(Messages.getString("TableBeanInfo.readOnly")); //$NON-NLS-1$
	pd.setShortDescription(Messages.getString("TableBeanInfo.readOnly")); //$NON-NLS-1$
	list.add(pd);
	
	pd = new PropertyDescriptor("replicate", beanClass);
	pd.setDisplayName(Messages.getString("TableBeanInfo.synchronization")); //$NON-NLS-1$
	pd.setShortDescription(Messages.getString("TableBeanInfo.dictionarySynchronizationWithExternalSystems")); //$NON-NLS-1$
	list.add(pd);

	pd = new PropertyDescriptor("history", beanClass);
	pd.setDisplayName(Messages.getString("TableBeanInfo.logging")); //$NON-NLS-1$
	pd.setShortDescription(Messages.getString("TableBeanInfo.useTableEditingLogging")); //$NON-NLS-1$
	list.add(pd);

	pd = new PropertyDescriptor("generatorType", beanClass);
	pd.setDisplayName(Messages.getString("TableBeanInfo.idGenerator")); //$NON-NLS-1$
	pd.setShortDescription(Messages.getString("TableBeanInfo.idGenerator")); //$NON-NLS-1$
	list.add(pd);
	
	pd = new PropertyDescriptor("showInMenu", beanClass);
	pd.setDisplayName(Messages.getString("TableBeanInfo.showInMenu")); //$NON-NLS-1$
	pd.setShortDescription(Messages.getString("TableBeanInfo.showInDictionariesMenu")); //$NON-NLS-1$
	list.add(pd);

	pd = new PropertyDescriptor("checkOnSave", beanClass);
	pd.setDisplayName(Messages.getString("TableBeanInfo.checkOnSave")); //$NON-NLS-1$
	pd.setShortDescription(Messages.getString("TableBeanInfo.checkOnSaveInDictionary")); //$NON-NLS-1$
	list.add(pd);

	pd = new PropertyDescriptor("saveWrong", beanClass);
	pd.setDisplayName(Messages.getString("TableBeanInfo.saveWrong")); //$NON-NLS-1$
	pd.setShortDescription(Messages.getString("TableBeanInfo.saveWrongInDictionary")); //$NON-NLS-1$
	list.add(pd);

	// Copies into a presized array so the result has exactly one slot per descriptor added.
	PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
	list.toArray(rv);
	
	return rv;

    } catch (IntrospectionException e) {
	// A name with no matching accessors raises IntrospectionException. It is rethrown as an Error
	// built from its text alone, so the original exception is not attached as the cause.
	throw new Error(e.toString());
    }
    
}

public int getDefaultPropertyIndex() {
    // Index 0 refers to the first descriptor returned, dataBase.
    return 0;
}
}
//---------------------------------------------------------------------------
