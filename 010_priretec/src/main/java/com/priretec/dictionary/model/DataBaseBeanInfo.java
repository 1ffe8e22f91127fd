/*
 * JavaBeans introspection data for DataBase. It exposes label, systemDB and cfgFile in that order,
 * with texts from Messages, and edits cfgFile with FileEditor.
 */
package com.priretec.dictionary.model;

import com.priretec.beans.editors.FileEditor;
import com.priretec.dictionary.Messages;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

/**
 * Описание свойств базы данных.
 */
public class DataBaseBeanInfo extends SimpleBeanInfo {

    private static final Class beanClass = DataBase.class;
    
    public BeanDescriptor getBeanDescriptor() {
      BeanDescriptor desc = new BeanDescriptor(beanClass);
      
      desc.setDisplayName(Messages.getString("DataBaseBeanInfo.database")); //$NON-NLS-1$
      desc.setShortDescription(Messages.getString("DataBaseBeanInfo.database")); //$NON-NLS-1$
      
      // Custom attribute holding the caption for a list of databases.
      desc.setValue("ListDescription", Messages.getString("DataBaseBeanInfo.databases")); //$NON-NLS-1$ //$NON-NLS-2$

      // Keep this order in step with the descriptors built below.
      desc.setValue("PropertyOrder", new String[] {"label","systemDB","cfgFile"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      
      return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
      try {
          ArrayList list = new ArrayList();
          PropertyDescriptor pd;
          
          // Needs getLabel and setLabel; "systemDB" resolves to isSystemDB and setSystemDB.
          pd = new PropertyDescriptor("label",beanClass); //$NON-NLS-1$
          pd.setDisplayName(Messages.getString("DataBaseBeanInfo.denomination")); //$NON-NLS-1$
          pd.setShortDescription(Messages.getString("DataBaseBeanInfo.databaseDenomination")); //$NON-NLS-1$
          list.add(pd);

          pd = new PropertyDescriptor("systemDB",beanClass); //$NON-NLS-1$
          pd.setDisplayName(Messages.getString("DataBaseBeanInfo.system")); //$NON-NLS-1$
          pd.setShortDescription(Messages.getString("DataBaseBeanInfo.useProgramsDatabase")); //$NON-NLS-1$
          list.add(pd);
          
          pd = new PropertyDescriptor("cfgFile",beanClass); //$NON-NLS-1$
          pd.setDisplayName(Messages.getString("DataBaseBeanInfo.settings")); //$NON-NLS-1$
          pd.setShortDescription(Messages.getString("DataBaseBeanInfo.settingsConfigFile")); //$NON-NLS-1$
          // The File-typed property is edited through FileEditor.
          pd.setPropertyEditorClass(FileEditor.class);
          list.add(pd);
          
          //Добавлять по правилу в конец.
          PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
          list.toArray(rv);
          return rv;
      } catch (IntrospectionException e) {
          // Any missing accessor is rethrown as an Error.
          throw new Error(e.toString());
      }
    }

    /**
     * The default property is label, at index 0.
     */
    public int getDefaultPropertyIndex() {
        return 0;
    }

}
