/*
 * Supplies JavaBeans metadata for the fiscal journal restore task. The descriptor names the task
 * and ties it to TaskInfoPropertyPanel. Its only property is source, the archive path, edited
 * through StringEditor.
 */
package ru.priretec.backup.task.restore;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

import ru.priretec.backup.task.TaskDefaults;
import ru.priretec.backup.utils.StringEditor;
import ru.priretec.backup.view.TaskInfoPropertyPanel;

/**
 * Информация о задаче восстановления Фискального журнала из архива.
 */
public class DocEventsHistoryRestoreTaskBeanInfo extends SimpleBeanInfo implements TaskDefaults {
	
	private static final Class beanClass = DocEventsHistoryRestoreTask.class;
	
	public BeanDescriptor getBeanDescriptor() {
		final BeanDescriptor desc = 
			new BeanDescriptor(beanClass, TaskInfoPropertyPanel.class);
		desc.setDisplayName("Восстановление Фискального журнала");
		desc.setShortDescription("Восстановление Фискального журнала");
		// Display order lists just source, matching the one descriptor returned.
		desc.setValue("PropertyOrder", new String[] {"source"});
		return desc;
	}
	
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			final ArrayList list = new ArrayList();
			PropertyDescriptor pd = new PropertyDescriptor("source", beanClass);
			pd.setDisplayName("Файл архива");
			pd.setShortDescription("Файл архива, из которого восстанавливаются данные");
			// Custom CreationOnly attribute set on the archive path.
			pd.setValue("CreationOnly", Boolean.TRUE);
			pd.setPropertyEditorClass(StringEditor.class);
			list.add(pd);
			// Sizing the array from the list keeps the result exactly one element long.
			final PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		} catch (IntrospectionException e) {
			// An IntrospectionException, raised when the task class lacks source accessors, is
			// rethrown as an Error.
			throw new Error(e.toString());
		}
	}
	
	public int getDefaultPropertyIndex() {
		// Index 0 is source, the single property.
		return 0;
	}

}
