/*
 * Describes DocEventsHistoryBackUpTask as a JavaBean so a property panel can edit its settings.
 * The bean descriptor names TaskInfoPropertyPanel as the customizer and gives a display order. The
 * property descriptors attach custom editors and extra attributes such as dependsOn and
 * CreationOnly to the task's five properties.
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

public class DocEventsHistoryBackUpTaskBeanInfo
    extends SimpleBeanInfo
    implements TaskDefaults
{
  private static final Class beanClass = DocEventsHistoryBackUpTask.class;

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor desc =
        new BeanDescriptor(beanClass, TaskInfoPropertyPanel.class);
    desc.setDisplayName("Сохранение Фискального журнала");
    desc.setShortDescription("Сохранение Фискального журнала");
    // registrator is left out of this order, although it is described below and also holds the
    // default index.
    desc.setValue("PropertyOrder",
        new String[] {"destination", "beginDate", "endDate", "deleteData"});
    return desc;
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      ArrayList list = new ArrayList();

      // registrator gets no display name or description; its dependsOn value lists three other
      // properties, separated by semicolons.
      PropertyDescriptor pd = new PropertyDescriptor("registrator", beanClass);
      pd.setPropertyEditorClass(ChangeRegistratorEditor.class);
      pd.setValue("dependsOn", "beginDate;endDate;deleteData");
      list.add(pd);

      pd = new PropertyDescriptor("destination", beanClass);
      pd.setDisplayName("Файл архива");
      pd.setShortDescription("Файл архива, в котором сохраняются данные");
      // CreationOnly is a named attribute stored on the descriptor, and StringFileChanger is the
      // editor used for the file path.
      pd.setValue("CreationOnly", Boolean.TRUE);
      pd.setPropertyEditorClass(StringFileChanger.class);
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

      pd = new PropertyDescriptor("deleteData", beanClass);
      pd.setDisplayName("Удалять исходные данные");
      pd.setShortDescription("Удалять исходные данные после архивации");
      list.add(pd);

      // The array is sized from the list, so its order follows the add calls: registrator,
      // destination, beginDate, endDate, deleteData.
      PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
      list.toArray(rv);
      return rv;
    } catch (IntrospectionException e) {
      // PropertyDescriptor throws IntrospectionException when the bean class lacks a matching
      // getter or setter; wrapping it in Error makes that an unchecked failure.
      throw new Error(e.toString());
    }
  }

  public int getDefaultPropertyIndex() {
    // Index 0 points to registrator, the first entry in the array returned above.
    return 0;
  }

}
