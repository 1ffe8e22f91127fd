/*
 * Describes the configuration restore task to the JavaBeans introspector. The bean descriptor
 * names the task and binds TaskInfoPropertyPanel as its customizer. The property list exposes the
 * archive file to read and the target directory, each with its own editor.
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

/**
 * Информация о задаче восстановления файлов конфигурации системы.
 */
public class ConfigDirRestoreTaskBeanInfo extends SimpleBeanInfo implements TaskDefaults {
	
	private static final Class beanClass = ConfigDirRestoreTask.class;
	
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass, TaskInfoPropertyPanel.class);
		desc.setDisplayName("Восстановление файлов конфигурации системы");
		desc.setShortDescription("Восстановление файлов конфигурации системы");
		// Custom attribute listing property names in display order; each name must match a
		// descriptor built in getPropertyDescriptors.
		desc.setValue("PropertyOrder", new String[] {"source", "destination"});
		return desc;
	}
	
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			ArrayList list = new ArrayList();
			PropertyDescriptor pd = new PropertyDescriptor("source", beanClass);
			pd.setDisplayName("Файл архива");
			pd.setShortDescription("Файл архива, из которого восстанавливаются данные");
			// Only source carries the custom CreationOnly attribute; destination is left without
			// it.
			pd.setValue("CreationOnly", Boolean.TRUE);
			pd.setPropertyEditorClass(StringEditor.class);
			list.add(pd);
			pd = new PropertyDescriptor("destination", beanClass);
			pd.setDisplayName("Каталог назначения");
			pd.setShortDescription("Каталог, в который переносятся данные");
			pd.setPropertyEditorClass(StringDirectoryEditor.class);
			list.add(pd);
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		} catch (IntrospectionException e) {
			// The PropertyDescriptor constructor throws IntrospectionException when the bean class
			// lacks a matching getter or setter; rethrowing it as an Error spares callers a
			// checked exception.
			throw new Error(e.toString());
		}
	}
	
	public int getDefaultPropertyIndex() {
		// Index 0 is source, the first descriptor added to the returned array.
		return 0;
	}

}
