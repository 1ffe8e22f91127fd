/*
 * Describes FullSystemRestoreTask to the JavaBeans introspector: display name, the
 * TaskInfoPropertyPanel customizer, and two properties shown in order, the source archive file and
 * the destination directory.
 */
package ru.priretec.backup.task.restore;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

import ru.priretec.backup.task.TaskDefaults;
import ru.priretec.backup.utils.StringDirectoryEditor;
import ru.priretec.backup.utils.StringEditor;
import ru.priretec.backup.view.TaskInfoPropertyPanel;

public class FullSystemRestoreTaskBeanInfo extends SimpleBeanInfo implements TaskDefaults {
	private static final Class beanClass = FullSystemRestoreTask.class;
    
	public FullSystemRestoreTaskBeanInfo() {}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass, TaskInfoPropertyPanel.class);
		desc.setDisplayName("Восстановление всех файлов системы");
		desc.setShortDescription("Восстановление всех файлов системы");
		desc.setValue("PropertyOrder", new String[]{"source","destination"});
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			ArrayList list = new ArrayList();
            PropertyDescriptor pd = new PropertyDescriptor("source", beanClass);
			pd.setDisplayName("Файл архива");
			pd.setShortDescription("Файл архива, из которого восстанавливаются данные");
			pd.setPropertyEditorClass(StringEditor.class);
			// Only source is marked CreationOnly, a custom attribute that the JavaBeans API stores
			// without interpreting.
			pd.setValue("CreationOnly", Boolean.TRUE);
			list.add(pd);
            pd = new PropertyDescriptor("destination", beanClass);
            pd.setDisplayName("Каталог назначения");
            pd.setShortDescription("Каталог, в который переносятся данные");
            // destination uses StringDirectoryEditor and has no CreationOnly flag, unlike source.
            pd.setPropertyEditorClass(StringDirectoryEditor.class);
            list.add(pd);
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		}
		catch (IntrospectionException e) {
			// An IntrospectionException, such as a missing accessor on the task class, is rethrown
			// as an Error.
			throw new Error(e.toString());
		}
	}

	/**
	 * Index 0 selects source.
	 */
	public int getDefaultPropertyIndex() {
		return 0;
	}

}
