/*
 * Builds a bean-property editing panel: JavaBeans introspection yields property descriptors, and
 * each visible, readable property becomes a Property holding its getter, setter, editor and view.
 * Properties are kept by name in propertyMap, laid out as label/view rows, and linked through
 * dependenceMap so that a change in one editor is forwarded to the editors declared dependent on
 * it. applyChanges, refresh, saveState and restoreState then fan out over every stored Property.
 * init must run before any of these, because it fills the maps and sets creationTime.
 */
package ru.priretec.backup.view;

import com.priretec.beans.IRefreshableBeanCustomizer;
import com.priretec.beans.editors.NullEditor;
import com.priretec.beans.views.PropertyView;
import com.priretec.ui.IStateable;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.priretec.backup.utils.BooleanEditor;
import ru.priretec.backup.utils.DirectoryEditor;
import ru.priretec.backup.utils.IOldValueKeeper;

public class TaskInfoPropertyPanel extends JPanel implements
    IRefreshableBeanCustomizer, IStateable {
  private static final long serialVersionUID = -3347191747292725785L;

  static {
    // регистрація необхідних реедакторів для стандартних бібліотечних класів
    PropertyEditorManager.registerEditor(boolean.class, BooleanEditor.class);
    // These editor registrations go into the global PropertyEditorManager when the class loads, so
    // they are in place before any Property calls findEditor for these types.
    PropertyEditorManager.registerEditor(Boolean.class, BooleanEditor.class);
    PropertyEditorManager.registerEditor(File.class,
        DirectoryEditor.class);
  }

  /**
   * Thrown by the Property constructor when a descriptor has no read method; init catches it, logs
   * it and skips that property.
   */
  static class WrongProperty extends Exception {
    private static final long serialVersionUID = 2909036180882858343L;

    WrongProperty(String msg)
    {
        super(msg);
    }
  }

  /**
   * One editable bean property: its editor holds the current value, and its view is the component
   * shown in the panel.
   */
  class Property implements IStateable, PropertyChangeListener {
    String name;
    String displayName;
    Method getter;
    Method setter;
    PropertyEditor editor;
    Component view;
    boolean creationOnly;
    boolean editable;

    /**
     * Конструктор 
     *  
     * @param bean контейнер-бин
     * @param desc дескриптор собственности
     */
    Property(Object bean, PropertyDescriptor desc) throws Exception {
      name = desc.getName();
      displayName = desc.getDisplayName();
      getter = desc.getReadMethod();
      setter = desc.getWriteMethod();
      if (getter == null) {
        throw new WrongProperty(name + ": getter==null");
      }
      // The optional "CreationOnly" descriptor attribute marks properties that may only be edited
      // while the bean is being created.
      Boolean cr = (Boolean) desc.getValue("CreationOnly");
      if (cr != null) {
        creationOnly = cr.booleanValue();
      }
      // ініціалізація відповідних редакторів і представлень
      Class editorClass = desc.getPropertyEditorClass();
      if (editorClass != null) {
        editor = (PropertyEditor) editorClass.newInstance();
      } else {
        editor = PropertyEditorManager.findEditor(desc.getPropertyType());
      }
      if (editor == null) {
        editor = new NullEditor();
      }
      editor.setValue(getter.invoke(bean));
      editor.addPropertyChangeListener(this);
      // This reads the outer creationTime field, so init must set it before building any Property.
      // Example: a creationOnly property with a setter is editable when creationTime is true, but
      // is shown read-only when it is false.
      editable = setter != null && (!creationOnly || creationTime);
      view = PropertyView.getPropertyView(desc, editor, editable);

      // регістріруєм зависимость
      String dep = (String) desc.getValue("dependsOn");
      if (dep == null) {
        return;
      }
      StringTokenizer st = new StringTokenizer(dep, ";");
      while (st.hasMoreElements()) {
        String dependName = ((String) st.nextElement()).trim();
        List list = (List) dependenceMap.get(dependName);
        if (list == null) {
          list = new ArrayList();
          dependenceMap.put(dependName, list);
        }
        list.add(name);
      }
    }

    /**
     * Обработчик события на изменение собственности. Оповесткает все 
     * зависимые редакторы
     */
    public void propertyChange(PropertyChangeEvent evt) {
      // Runs when this property's own editor fires a change; dependents whose names are missing
      // from propertyMap, because they were filtered out or failed to build, are skipped.
      List dependenses = (List) dependenceMap.get(name);
      if (dependenses == null) {
        return; // нет зависимых полей
      }
      Iterator it = dependenses.iterator();
      while (it.hasNext()) {
        Property p = (Property) propertyMap.get(it.next());
        if (p == null) {
          continue; // зависимых полей не найдено
        }
        if (!(p.editor instanceof PropertyChangeListener)) {
          continue; // не реализуют PropertyChangeListener
        }
        PropertyChangeListener pcl = (PropertyChangeListener) p.editor;
        // The old value comes from the editor only when it implements IOldValueKeeper, otherwise
        // it is null; the event source is this property's editor, not the bean.
        Object oldValue = editor instanceof IOldValueKeeper ? ((IOldValueKeeper) editor)
            .getOldValue()
            : null;
        pcl.propertyChange(new PropertyChangeEvent(editor, name, oldValue,
            editor.getValue()));
      }
    }

    /**
     * A property without a setter is read-only and leaves the bean untouched.
     */
    public void applyChanges(Object bean) throws Exception {
      // The editor's current value is written back to the bean when it has a setter.
      if (setter == null) {
        return;
      }
      setter.invoke(bean, new Object[] { editor.getValue()});
    }

    public void rollbackChanges(Object bean) throws Exception {
    }

    /**
     * Reloads the editor from the bean's getter, discarding any edits not yet applied.
     */
    public void refresh(Object bean) throws Exception {
      editor.setValue(getter.invoke(bean));
    }

    /**
     * Сохранение атрибутов самого редактора и его дисплейного отображения
     * @see com.priretec.ui.IStateable#saveState(java.util.Properties,java.lang.String)
     */
    public void saveState(Properties prop, String part) {
      if (editor instanceof IStateable) {
          ((IStateable) editor).saveState(prop, part);
      }

      if (view instanceof IStateable) {
          ((IStateable) view).saveState(prop, part);
      }
    }

    /**
     *  @see com.priretec.ui.IStateable#restoreState(java.util.Properties,java.lang.String)
     */
    public void restoreState(Properties prop, String part) {
      if (editor instanceof IStateable) {
          ((IStateable) editor).restoreState(prop, part);
      }
      if (view instanceof IStateable) {
          ((IStateable) view).restoreState(prop, part);
      }
    }

  }

  /**
   * Keyed by property name from the descriptor, so a later descriptor with the same name replaces
   * the earlier one.
   */
  protected Map propertyMap = new HashMap();
  Map dependenceMap = new HashMap();
  private String title;
  private boolean creationTime;
  /**
   * Optional display order taken from the bean descriptor's "PropertyOrder" attribute; it is only
   * used by insertViews.
   */
  protected String[] propertyOrder;

  /**
   * Создание панели редактирования
   *
   */
  public TaskInfoPropertyPanel() {
    // Leaves the maps empty; a caller using this constructor must call init before the panel shows
    // anything.
    super(new GridBagLayout());
  }

  /**
   * создание панели/диалога редактирования свойств
   *
   * @param bean редактируемый бин
   * @param creationTime является результатом создания или редактирования
   * @exception IntrospectionException ошибка получения информации
   */
  public TaskInfoPropertyPanel(Object bean, boolean creationTime) throws Exception {
    super(new GridBagLayout());
    // Introspection goes through the bean's class, so a null bean fails here before any view is
    // built.
    BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
    BeanDescriptor beanDesc = beanInfo.getBeanDescriptor();
    PropertyDescriptor[] propDesc = beanInfo.getPropertyDescriptors();
    init(bean, beanDesc, propDesc, creationTime);
  }

  /**
   * @param bean
   * @param beanDesc
   * @param propertyDesc
   */
  public void init(Object bean, BeanDescriptor beanDesc,
      PropertyDescriptor[] propertyDesc, boolean creationTime) throws Exception {
    this.creationTime = creationTime;
    if (beanDesc != null) {
      title = beanDesc.getDisplayName();
      propertyOrder = (String[]) beanDesc.getValue("PropertyOrder");
    }
    for (int i = 0; i < propertyDesc.length; i++) {
      PropertyDescriptor pd = propertyDesc[i];
      // A property is skipped when it is hidden, expert, explicitly marked "showInEdit" = FALSE,
      // or has no getter.
      if (!pd.isHidden() && !pd.isExpert()
          && !Boolean.FALSE.equals(pd.getValue("showInEdit"))
          && pd.getReadMethod() != null) {
        try {
          Property p1 = new Property(bean, pd);
          propertyMap.put(p1.name, p1);
        } catch (java.lang.Throwable ex) {
          Msg.logStackTrace(ex);
          Msg.message(Msg.ALERT, ex.toString());
        }
      }
    }
    insertViews();
  }

  /**
   * возвращает заголовок
   *
   * @return заголовок
   */
  public String getTitle() {
    return title;
  }

  public void setBorderTitle() {
    setBorder(BorderFactory.createTitledBorder(title));
  }

  public Component getComponent() {
    return this;
  }

  /**
   * вставка созданых компонентов в панель(диалог)-контейнер
   * <br>
   * Makes GridBagLayout
   */
  protected void insertViews() {
    Iterator it = null;
    // With an order, only the listed names that exist in propertyMap are shown, in list order;
    // unlisted properties get no row but are still applied, refreshed and saved. Without an order,
    // rows follow HashMap iteration, which has no fixed order.
    if (propertyOrder != null) {
      List propertyList = new ArrayList();
      Object obj;
      for (int i = 0; i < propertyOrder.length; i++) {
        obj = propertyMap.get(propertyOrder[i]);
        if (obj != null) {
          propertyList.add(obj);
        }
      }
      it = propertyList.iterator();
    } else {
      it = propertyMap.values().iterator();
    }
    // вставляем в панель поочередно все представленные объекты
    while (it.hasNext()) {
      Property p = (Property) it.next();
      JLabel label = new JLabel(p.displayName);
      label.setLabelFor(p.view);
      GridBagConstraints gbc = new GridBagConstraints();
      // The label takes one cell at the row's top left; the view below uses REMAINDER to close the
      // row and takes all extra width.
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.gridwidth = 1;
      gbc.insets = new Insets(2, 2, 2, 2);
      add(label, gbc);
      gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.weightx = 1.0;
      gbc.insets = new Insets(2, 2, 2, 2);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      add(p.view, gbc);
    }
    // вставляем пустую панель, для заполнения свободного пространства
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.BOTH;
    add(new JPanel(), gbc);
  }

  public void applyChanges(Object bean) throws Exception {
    // Iterates every stored property, including ones omitted from the layout by propertyOrder; an
    // exception from one setter stops the loop, leaving later properties unapplied.
    Iterator it = propertyMap.values().iterator();
    while (it.hasNext()) {
      ((Property) it.next()).applyChanges(bean);
    }
  }

  public void rollbackChanges(Object object) throws Exception {
  }

  public void refresh(Object bean) throws Exception {
    Iterator it = propertyMap.values().iterator();
    while (it.hasNext()) {
      ((Property) it.next()).refresh(bean);
    }
  }

  /**
   * save state
   * @see com.priretec.ui.IStateable#saveState(java.util.Properties,java.lang.String)
   */
  public void saveState(Properties prop, String part) {
    // Each property passes the same part key to its editor and view, but only those that implement
    // IStateable.
    Iterator it = propertyMap.values().iterator();
    while (it.hasNext()) {
      ((Property) it.next()).saveState(prop, part);
    }
  }

  public void restoreState(Properties prop, String part) {
    Iterator it = propertyMap.values().iterator();
    while (it.hasNext()) {
      ((Property) it.next()).restoreState(prop, part);
    }
  }

}
