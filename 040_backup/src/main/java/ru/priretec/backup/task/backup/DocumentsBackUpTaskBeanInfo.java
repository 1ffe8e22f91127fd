/*
 * Describes DocumentsBackUpTask to the java.beans introspector. The bean descriptor names
 * TaskInfoPropertyPanel as its customizer and gives a display name and a PropertyOrder.
 * getPropertyDescriptors lists five task properties with labels, property editors and the named
 * values "dependsOn" and "CreationOnly".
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

public class DocumentsBackUpTaskBeanInfo
    extends SimpleBeanInfo
    implements TaskDefaults
{
  /**
   * Every descriptor below is built against this class, so each named property needs matching
   * get/is and set methods on DocumentsBackUpTask.
   */
  private static final Class beanClass = DocumentsBackUpTask.class;

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor desc =
        new BeanDescriptor(beanClass, TaskInfoPropertyPanel.class);
    desc.setDisplayName("Сохранение документов");
    desc.setShortDescription("Сохранение документов");
    // Names the display order of four properties; registrator is not among them.
    desc.setValue("PropertyOrder",
        new String[] {"destination", "beginDate", "endDate", "deleteData"});
    return desc;
  }

  /**
   * The task's own properties only: described by its getters alone, the configuration panel
   * would describe itself again and again.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      ArrayList list = new ArrayList();

      PropertyDescriptor pd = new PropertyDescriptor("registrator", beanClass);
      pd.setPropertyEditorClass(ChangeRegistratorEditor.class);
      // A semicolon-separated list of other property names, here the two period bounds and the
      // delete flag.
      pd.setValue("dependsOn", "beginDate;endDate;deleteData");
      list.add(pd);

      pd = new PropertyDescriptor("destination", beanClass);
      pd.setDisplayName("Файл архива");
      pd.setShortDescription("Файл архива, в котором сохраняются данные");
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
      pd.setShortDescription("Удалять документы после архивации");
      list.add(pd);

      PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
      list.toArray(rv);
      return rv;
    } catch (IntrospectionException e) {
      // PropertyDescriptor(String, Class) throws IntrospectionException when the accessor pair is
      // not found; it is turned into an Error, so a renamed task accessor fails as soon as the
      // task is introspected.
      throw new Error(e.toString());
    }
  }

  /**
   * Index 0 is registrator, the first descriptor added to the list.
   */
  public int getDefaultPropertyIndex() {
    return 0;
  }

}
