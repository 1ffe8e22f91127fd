/*
 * Describes, through the JavaBeans introspection API, how the form-directory backup task is
 * edited. The bean descriptor gives the task's name and TaskInfoPropertyPanel as its customizer.
 * getPropertyDescriptors builds five property descriptors in a fixed order: registrator,
 * beginDate, endDate, source, destination. Each carries display texts, an optional editor class
 * and named attributes. getDefaultPropertyIndex points into that order.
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
 * Описание параметров задачи для сохранения файлов каталога форм.
 */
public class FormDirBackUpTaskBeanInfo extends SimpleBeanInfo implements TaskDefaults {

	/**
	 * Every PropertyDescriptor below is resolved against this class. Each named property needs
	 * matching accessor methods on it, or the descriptor's construction fails.
	 */
	private static final Class beanClass = FormDirBackUpTask.class;
	
	/* (non-Javadoc)
	 * @see java.beans.BeanInfo#getBeanDescriptor()
	 */
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass, TaskInfoPropertyPanel.class);
        desc.setDisplayName("Сохранение файлов каталога форм");
        desc.setShortDescription("Сохранение файлов каталога форм");
		// The "PropertyOrder" value lists only source and destination, in that order; the other
		// three descriptors are not named in it.
		desc.setValue("PropertyOrder", new String[] {"source", "destination"});
		return desc;
	}

    /* (non-Javadoc)
     * @see java.beans.BeanInfo#getPropertyDescriptors()
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            ArrayList list = new ArrayList();
        	// No display name is set here, so FeatureDescriptor falls back to the programmatic
        	// name "registrator". The "dependsOn" value is one string naming beginDate and
        	// endDate, separated by a semicolon.
        	PropertyDescriptor pd = new PropertyDescriptor("registrator", beanClass);
        	pd.setPropertyEditorClass(ChangeRegistratorEditor.class);
        	pd.setValue("dependsOn", "beginDate;endDate");
        	list.add(pd);
            pd = new PropertyDescriptor("beginDate", beanClass);
            pd.setDisplayName("Начало периода");
            pd.setShortDescription("Начало периода отбора данных");
       	    pd.setPropertyEditorClass(CalendarEditor.class);
            list.add(pd);

            pd = new PropertyDescriptor("endDate", beanClass);
            pd.setDisplayName("Конец периода");
            pd.setShortDescription("Конец периода отбора данных");
       	    pd.setPropertyEditorClass(CalendarEditor.class);
            list.add(pd);

            pd = new PropertyDescriptor("source", beanClass);
            pd.setDisplayName("Исходный каталог");
            pd.setShortDescription("Каталог, из которого беруться данные");
            pd.setValue("CreationOnly", Boolean.TRUE);
            list.add(pd);

            pd = new PropertyDescriptor("destination", beanClass);
            pd.setDisplayName("Файл архива");
            pd.setShortDescription("Файл архива, в котором сохраняются данные");
            //Редактор файла
            pd.setPropertyEditorClass(StringFileChanger.class);
            //Зависимые от него
            pd.setValue("dependsOn", "beginDate;endDate");
            //Не меняется после создания фоновой задачи
            pd.setValue("CreationOnly", Boolean.TRUE);
            list.add(pd);
            
            // Copies the raw list into a typed array sized exactly list.size(), which is five
            // here.
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        } catch(IntrospectionException e) {
            // A missing accessor on the bean class is a programming error, so the checked
            // IntrospectionException becomes an unchecked Error that keeps only the exception's
            // text.
            throw new Error(e.toString());
        }
    }

	/**
	 * Index 0 is the first descriptor returned, registrator. Reordering the list in
	 * getPropertyDescriptors changes which property this selects.
	 */
	public int getDefaultPropertyIndex() {
		 return 0;
	 }
}
