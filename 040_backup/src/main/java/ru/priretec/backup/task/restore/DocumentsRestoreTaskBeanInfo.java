/*
 * Describes DocumentsRestoreTask to the JavaBeans introspector: its display name, the
 * TaskInfoPropertyPanel customizer, and a single property, source, the archive file path.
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

public class DocumentsRestoreTaskBeanInfo extends SimpleBeanInfo implements TaskDefaults {
	private static final Class beanClass = DocumentsRestoreTask.class;

	public DocumentsRestoreTaskBeanInfo() {
	}

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass, TaskInfoPropertyPanel.class);
		desc.setDisplayName("Восстановление документов в папку 'Архив'");
		desc.setShortDescription("Восстановление документов в папку 'Архив'");
		// PropertyOrder lists only source because it is the one property exposed.
		desc.setValue("PropertyOrder", new String[]{"source"});
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			ArrayList list = new ArrayList();
			PropertyDescriptor pd = new PropertyDescriptor("source", beanClass);
			pd.setDisplayName("Файл архива");
			pd.setShortDescription("Файл архива, из которого восстанавливаются данные");
			// CreationOnly is a custom attribute; the JavaBeans API stores it but gives it no
			// meaning of its own.
			pd.setValue("CreationOnly", Boolean.TRUE);
			pd.setPropertyEditorClass(StringEditor.class);
			list.add(pd);
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		}
		catch (IntrospectionException e) {
			// An IntrospectionException, such as a missing source getter or setter on the task
			// class, is rethrown as an Error.
			throw new Error(e.toString());
		}
	}

	/**
	 * Index 0 is source, the only descriptor returned.
	 */
	public int getDefaultPropertyIndex() {
		return 0;
	}

}
