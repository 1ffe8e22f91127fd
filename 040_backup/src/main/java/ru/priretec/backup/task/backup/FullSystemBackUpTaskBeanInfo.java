/*
 * Supplies JavaBeans metadata for the task that backs up every program file. It has the same
 * customizer and the same five properties, in the same order, as the form-directory variant. Only
 * the display texts differ. Source and destination are marked "CreationOnly", while registrator
 * and destination both carry a "dependsOn" list naming the two period dates. Introspection
 * failures surface as an Error rather than as a checked exception.
 */
package ru.priretec.backup.task.backup;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

import ru.priretec.backup.task.TaskDefaults;
import ru.priretec.backup.utils.CalendarEditor;
import ru.priretec.backup.utils.ChangeRegistratorEditor;
import ru.priretec.backup.utils.StringFileChanger;
import ru.priretec.backup.view.TaskInfoPropertyPanel;

/**
 * Описание параметров фоновой задачи для сохранения файлов системы
 */
public class FullSystemBackUpTaskBeanInfo extends SimpleBeanInfo implements TaskDefaults {
    /**
     * Accessors for registrator, beginDate, endDate, source and destination must exist on this
     * class for each descriptor constructor to succeed.
     */
    private static final Class beanClass = FullSystemBackUpTask.class;
    
    /**
	 * Returns the task bean description
	 */
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass, TaskInfoPropertyPanel.class);
        desc.setDisplayName("Сохранение всех файлов системы");
        desc.setShortDescription("Сохранение всех файлов системы");
		// Only source and destination are named in "PropertyOrder", although five descriptors are
		// returned.
		desc.setValue("PropertyOrder", new String[] {"source", "destination"});

		return desc;
	}

    /**
     * Returns the task's property descriptors
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            ArrayList list = new ArrayList();
        	// Registrator is added first and left without display texts, so its shown name
        	// defaults to "registrator". Its "dependsOn" value names the two date properties with
        	// a semicolon between them.
        	PropertyDescriptor pd = new PropertyDescriptor("registrator", beanClass);
			pd.setPropertyEditorClass(ChangeRegistratorEditor.class);
			pd.setValue("dependsOn", "beginDate;endDate");
			list.add(pd);
			//Period begin date
            pd = new PropertyDescriptor("beginDate", beanClass);
            pd.setDisplayName("Начало периода");
			pd.setShortDescription("Начало периода отбора данных");
       	    pd.setPropertyEditorClass(CalendarEditor.class);
            list.add(pd);
            //Period end date
            pd = new PropertyDescriptor("endDate", beanClass);
            pd.setDisplayName("Конец периода");
			pd.setShortDescription("Конец периода отбора данных");
       	    pd.setPropertyEditorClass(CalendarEditor.class);
            list.add(pd);
			//Каталог данных
            pd = new PropertyDescriptor("source", beanClass);
            pd.setDisplayName("Исходный каталог");
			pd.setShortDescription("Каталог, из которого беруться данные");
            // The Boolean.TRUE "CreationOnly" attribute sits on source and destination only; the
            // date and registrator descriptors lack it.
            pd.setValue("CreationOnly", Boolean.TRUE);
            list.add(pd);
			//Файл архива
            pd = new PropertyDescriptor("destination", beanClass);
            pd.setDisplayName("Файл архива");
			pd.setShortDescription("Файл архива, в котором сохраняются данные");
            //Редактор файла
            pd.setPropertyEditorClass(StringFileChanger.class);
			//Не меняется после создания фоновой задачи
            pd.setValue("CreationOnly", Boolean.TRUE);
            //Зависимые от него
            pd.setValue("dependsOn", "beginDate;endDate");
            list.add(pd);

            // The typed array has exactly as many slots as descriptors were added, five.
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        } catch(IntrospectionException e) {
            // The failure is rethrown as an unchecked Error holding just the exception's text, so
            // callers of getPropertyDescriptors need no checked handling.
            throw new Error(e.toString());
        }
    }

    /**
     * Zero selects registrator, the first element of the array built above.
     */
    public int getDefaultPropertyIndex() {
        return 0;
    }
}
