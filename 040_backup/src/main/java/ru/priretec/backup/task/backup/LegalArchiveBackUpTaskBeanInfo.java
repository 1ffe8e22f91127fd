/*
 * Gives JavaBeans metadata for the legal-archive backup task. Its bean descriptor names
 * TaskInfoPropertyPanel as customizer and sets a "PropertyOrder" covering every property except
 * registrator. getPropertyDescriptors returns six descriptors: registrator, source, destination,
 * beginDate, endDate and deleteData. Unlike the other backup tasks, the dates follow the paths,
 * and a deleteData flag comes last.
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
 * Описание параметров задачи для сохранения юридического архива.
 */
public class LegalArchiveBackUpTaskBeanInfo extends SimpleBeanInfo implements TaskDefaults {

	/**
	 * Each descriptor name below must match accessor methods on this class. Otherwise the
	 * PropertyDescriptor constructor throws IntrospectionException.
	 */
	private static final Class beanClass = LegalArchiveBackUpTask.class;
	
	/* (non-Javadoc)
	 * @see java.beans.BeanInfo#getBeanDescriptor()
	 */
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass, TaskInfoPropertyPanel.class);
        desc.setDisplayName("Сохранение файлов юридического архива");
        desc.setShortDescription("Сохранение файлов юридического архива");
		// These five names match, in the same sequence, the descriptors after registrator in
		// getPropertyDescriptors.
		desc.setValue("PropertyOrder", new String[] {"source", "destination", "beginDate", "endDate", "deleteData"});
		return desc;
	}

    /* (non-Javadoc)
     * @see java.beans.BeanInfo#getPropertyDescriptors()
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            ArrayList list = new ArrayList();
        	PropertyDescriptor pd = new PropertyDescriptor("registrator", beanClass);
        	pd.setPropertyEditorClass(ChangeRegistratorEditor.class);
        	// Here registrator's "dependsOn" also names deleteData, so it holds three
        	// semicolon-separated names. Destination's list below names only the two dates.
        	pd.setValue("dependsOn", "beginDate;endDate;deleteData");
        	list.add(pd);

            pd = new PropertyDescriptor("source", beanClass);
            pd.setDisplayName("Исходный каталог");
            pd.setShortDescription("Каталог, из которого беруться данные");
            // Source and destination are the only descriptors given the "CreationOnly" attribute.
            pd.setValue("CreationOnly", Boolean.TRUE);
            list.add(pd);

            pd = new PropertyDescriptor("destination", beanClass);
            pd.setDisplayName("Файл архива");
            pd.setShortDescription("Файл архива, в котором сохраняются данные");
            //Не меняется после создания фоновой задачи
            pd.setValue("CreationOnly", Boolean.TRUE);
            //Редактор файла
            pd.setPropertyEditorClass(StringFileChanger.class);
            //Зависимые от него
            pd.setValue("dependsOn", "beginDate;endDate");
            list.add(pd);

            //Начальная дата
            pd = new PropertyDescriptor("beginDate", beanClass);
            pd.setDisplayName("Начало периода");
            pd.setShortDescription("Начало периода отбора данных");
       	    pd.setPropertyEditorClass(CalendarEditor.class);
            list.add(pd);

            //Конечная дата
            pd = new PropertyDescriptor("endDate", beanClass);
            pd.setDisplayName("Конец периода");
            pd.setShortDescription("Конец периода отбора данных");
       	    pd.setPropertyEditorClass(CalendarEditor.class);
            list.add(pd);

            // Only display texts are set for deleteData: no editor class and no named attributes.
            pd = new PropertyDescriptor("deleteData", beanClass);
            pd.setDisplayName("Удалять исходные данные");
            pd.setShortDescription("Удалять исходные данные после архивации");

            list.add(pd);
            
            // Sized to the six descriptors added above.
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        } catch(IntrospectionException e) {
            // Wraps the checked introspection failure in an unchecked Error, keeping only its
            // text.
            throw new Error(e.toString());
        }
    }

	/**
	 * Zero refers to registrator, which is added first even though "PropertyOrder" omits it.
	 */
	public int getDefaultPropertyIndex() {
		 return 0;
	 }
}
