/*
 * Builds an editing form from a bean's introspected property descriptors, with one
 * label-and-editor row for each visible, readable property. It also moves values between the form
 * and the bean. init filters the descriptors and wraps each in an inner Property that picks a
 * PropertyEditor, loads the current value and creates a view. It then wires dependsOn listeners,
 * reorders the rows by the bean descriptor's PropertyOrder and adds the components. applyChanges
 * writes editor values through the setters while remembering the previous values for
 * rollbackChanges. State saving and editability changes are delegated to each Property. The
 * creationTime flag decides whether CreationOnly properties can be edited.
 */
package com.priretec.beans;

import com.priretec.beans.editors.BooleanEditor;
import com.priretec.beans.editors.DirectoryEditor;
import com.priretec.beans.editors.IntegerEditor;
import com.priretec.beans.editors.NullEditor;
import com.priretec.beans.views.PropertyView;
import com.priretec.ui.CommonConstraints;
import com.priretec.ui.IStateable;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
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
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *	Панель, автоматически определяющая структуру по BeanInfo и позволяющая задавать и получать свойства.
 *   Структура - в виде <bean_label> <bean_editor> по строке на свойство.
 */
public class BeanInfoPropertyPanel extends JPanel implements IBeanCustomizer, IStateable {
    private static final long serialVersionUID = -3914005404870010280L;
    /**
     * Thrown for a descriptor without a getter. init catches it together with every other failure
     * while building a row.
     */
    static class WrongProperty extends Exception {
        private static final long serialVersionUID = -980735966589510861L;
        WrongProperty(String msg) {
            super(msg);
        }
    }
    /**
     * One form row: the reflected accessors, the editor that owns the edited value, the view that
     * displays it, the editability flags and the value remembered for rollback.
     */
    class Property implements IStateable{
        String name;
        String displayName;
        Method getter;
        Method setter;
        PropertyEditor editor;
        PropertyView view;
        boolean creationOnly;
        boolean editable;
        String dependsOn;
        /**
         * Holds the bean's value read by the last applyChanges. It stays null until applyChanges
         * has run for an editable property.
         */
        private Object oldValue;
        Property(Object bean, PropertyDescriptor desc) throws Exception {
            name = desc.getName();
            displayName = desc.getDisplayName();
            getter = desc.getReadMethod();
            setter = desc.getWriteMethod();
            if (getter == null) {
                throw new WrongProperty(name + ": getter==null");
            }

            Boolean cr = (Boolean) desc.getValue("CreationOnly");
            if (cr != null){
               creationOnly = cr;
            }
            // The editor is chosen in this order: the class named in the descriptor, created
            // through its public no-argument constructor; then the PropertyEditorManager registry
            // for the property type; then NullEditor. As a result, editor is never null.
            Class<?> editorClass = desc.getPropertyEditorClass();
            if (editorClass != null) {
                editor = (PropertyEditor) editorClass.newInstance();
            } else {
                editor = PropertyEditorManager.findEditor(desc.getPropertyType());
            }
            if (editor == null) {
                editor = new NullEditor();
            }
            // The editor starts with the bean's current value, and applyChanges later reads the
            // edited value back from the editor.
            editor.setValue(getter.invoke(bean));
            // Reads the enclosing panel's creationTime, which init sets before it constructs any
            // Property.
            editable = getEditableDefault();
            view = PropertyView.getPropertyView(desc, editor, editable);
            view.setName(name);
            dependsOn = (String) desc.getValue("dependsOn");
        }
        boolean getEditableDefault(){
            // A property without a setter is never editable. A CreationOnly property is editable
            // only on a creation panel: with a setter, creationOnly true and creationTime false,
            // the result is false.
            return setter!=null?(!creationOnly || creationTime):false;
        }
        boolean isEditable(){
            return editable;
        }
        void setEditable(boolean editable){
            if(this.editable != editable){
                // The flag and the components change. A property that is not editable by default
                // is never enabled.
                if(getEditableDefault() && view != null){
                    // Components are toggled only for properties that are editable by default, so
                    // a row that can never be written stays in its initial state.
                    changeEditable(view, editable);
                }
                // Asking for true on a property whose default is false leaves it false, so
                // applyChanges never calls a missing setter.
                this.editable = editable && getEditableDefault();
            }
        }
        private void changeEditable(Component component, boolean enable){
            // Labels and plain panels keep their enabled state, and only their children are
            // toggled, recursively through the whole component tree.
            boolean ignore = (component instanceof JLabel  || component instanceof JPanel );
            if(!ignore){
                component.setEnabled(enable);
            }
            if(component instanceof Container){
               Container container = (Container)component;
               for(Component child : container.getComponents()){
                   changeEditable(child, enable);
               }
            }
        }
        void setupDependencies(Map<String, Property> propertyMap) {
            // Only an editor that is itself a PropertyChangeListener can follow another property.
            // A dependsOn name with no matching property is ignored.
            if (dependsOn != null && editor instanceof PropertyChangeListener) {
                 PropertyChangeListener pcl = (PropertyChangeListener) editor;
                 Property p = propertyMap.get(dependsOn);
                 if (p != null) {
                     p.editor.addPropertyChangeListener(pcl);
                     Object value = p.editor.getValue();
                     // A synthetic event carrying the other editor's current value puts the
                     // dependent editor in step right away, before any user edit fires a real
                     // change.
                     pcl.propertyChange(new PropertyChangeEvent(p.editor, p.name, null, value));
                 }
            }
        }

        /**
         *  Записывает новые данные, запоминая предыдущие
         */
        public void applyChanges(Object bean)  throws Exception {
            if (editable) {
                // The old value is read before the setter runs, so rollbackChanges can put back
                // exactly what the bean held before this apply.
                saveOldValue(bean);
                setter.invoke(bean, editor.getValue());
            }
        }
        public void rollbackChanges(Object bean)  throws Exception {
            if (editable){
               // Only editable properties are restored, which are the same ones applyChanges
               // wrote.
               setter.invoke(bean, oldValue);
            }
        }
        private void saveOldValue(Object bean)  throws Exception {
           oldValue = getter.invoke(bean);
        }

        /*  Сохраняет состояние редактора и представления свойства.
         */
        public void saveState(Properties prop, String part) {
            if(editor instanceof IStateable)
                ((IStateable)editor).saveState(prop, part);
            if(view instanceof IStateable)
                ((IStateable)view).saveState(prop, part);
        }

        /*  Восстанавливает состояние редактора и представления свойства.
         */
        public void restoreState(Properties prop, String part) {
            if(editor instanceof IStateable)
                ((IStateable)editor).restoreState(prop, part);
            if(view instanceof IStateable)
                ((IStateable)view).restoreState(prop, part);

        }

        public void setValue(Object value) {
            // Changes only what the view shows; the bean is untouched until applyChanges.
            view.setValue(value);
        }
    }
    /**
     * Row order for layout, apply, rollback and state. setPropertyOrder rebuilds it.
     */
    private Vector<Property> propertyList = new Vector<Property>();
    /**
     * Name lookup used for dependencies. It still holds properties that PropertyOrder drops from
     * propertyList.
     */
    private Map<String, Property> propertyMap = new Hashtable<String, Property>();
    private String title;
    protected boolean creationTime;
 
    static {
        /* Стоит учесть, что PropertyEditor можно указывать в BeanInfo
        */
        PropertyEditorManager.registerEditor(Boolean.TYPE, BooleanEditor.class);
        // These registrations are global to PropertyEditorManager and run once when the class
        // loads. They affect every later editor lookup for these types.
        PropertyEditorManager.registerEditor(Boolean.class, BooleanEditor.class);
        PropertyEditorManager.registerEditor(Integer.class, IntegerEditor.class);
        PropertyEditorManager.registerEditor(File.class, DirectoryEditor.class);
    }
    /**
     * Builds an empty panel. init must be called before the panel has any rows.
     */
    public BeanInfoPropertyPanel() {
        super(new GridBagLayout());
    }

    public BeanInfoPropertyPanel(Object bean, boolean creationTime) throws Exception{
        super(new GridBagLayout());
        BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
        BeanDescriptor beanDesc = beanInfo.getBeanDescriptor();
        PropertyDescriptor[] propDesc = beanInfo.getPropertyDescriptors();
        init(bean, beanDesc, propDesc, creationTime);
     }
    /**
      *   Здесь ПОЛНОСТЬЮ формируется состояние панели
      */
    @Override
    public void init(Object bean, BeanDescriptor beanDesc, PropertyDescriptor[] propertyDesc, boolean _creationTime) throws Exception {
        String[] propertyOrder = null;
        creationTime = _creationTime;
        if (beanDesc != null) {
            title = beanDesc.getDisplayName();
            // The PropertyOrder value is cast to String[], so a value of another type throws
            // ClassCastException out of init.
            propertyOrder = (String[]) beanDesc.getValue("PropertyOrder");
        }
        for (PropertyDescriptor pd : propertyDesc) {
            // Drops hidden and expert descriptors, including the hidden hashCode checker
            // descriptor made by BeanCheckFactory.addChecker. It also drops those whose showInEdit
            // is explicitly FALSE; a missing showInEdit counts as shown.
            if (pd.isHidden() || pd.isExpert() || Boolean.FALSE.equals(pd.getValue("showInEdit")))
                continue;
            if (pd.getReadMethod() != null) {
                try {
                    Property p = new Property(bean, pd);
                    propertyList.addElement(p);
                    propertyMap.put(p.name, p);
                } catch (Throwable ex) {
                    // One broken property is logged and reported as an alert, and the rest of the
                    // form is still built.
                    Msg.logStackTrace(ex);
                    Msg.message(Msg.ALERT, ex.toString());
                }
            }
        }
        // Dependencies are wired over the full list before reordering, so a shown property can
        // follow one that PropertyOrder leaves out.
        setupDependencies();
        if (propertyOrder != null) {
            setPropertyOrder(propertyOrder);
        }
        insertViews();
    }

    public String getTitle(){
        return title;
    }
    public void setBorderTitle(){
      setBorder(BorderFactory.createTitledBorder(title));
     }
    public Component getComponent(){
    	return this;
    }
    public void setEditable(boolean editable){
        for (Property property : propertyList) {
            property.setEditable(editable);
        }
    }
    /**
     * Applies to every property with that name; an unknown name changes nothing.
     */
    public void setEditable(String propertyName, boolean editable){
        for (Property property : propertyList) {
            if(property.name.equals(propertyName)){
                property.setEditable(editable);
            }
        }
    }
    
    public void setValue(String propertyName, Object value){
        for (Property property : propertyList) {
            if(property.name.equals(propertyName)){
                property.setValue(value);
            }
        }
    }

    private void setupDependencies() {
        for (Property property : propertyList) {
            property.setupDependencies(propertyMap);
        }
    }

    private void setPropertyOrder(String[] propertyOrder) {
        Map<String, Property> tbl = new Hashtable<String, Property>();
        for (Property property : propertyList) {
            tbl.put(property.name, property);
        }
        fillPropertyList(propertyOrder, tbl);
    }
    private void fillPropertyList(String[] propertyOrder, Map<String, Property> tbl) {
        propertyList.clear();
        for (String property : propertyOrder) {
            // Properties not named in the order are dropped, so they are neither shown nor
            // applied. Names without a property are skipped. For example, the list [a, b, c] with
            // the order {c, x, a} becomes [c, a].
            Property o = tbl.get(property);
            if (o != null) {
                propertyList.addElement(o);
            }
        }
    }

    private void insertViews() {
        for (Property property : propertyList) {
            // A label is added only for a non-empty display name, while the editor view is always
            // added.
            if (property.displayName != null && property.displayName.length() != 0) {
                JLabel label = new JLabel(property.displayName);
                label.setLabelFor(property.view);
                add(label, CommonConstraints.labelConstraint);
            }
            add(property.view, CommonConstraints.fieldConstraint);
        }
        // A trailing empty panel takes the remainder constraint after all rows.
        add(new JPanel(), CommonConstraints.remainderPanel);
    }

    /**
     *    Дальше все делегируется соответствующим свойствам
     */
    public void applyChanges(Object bean) throws Exception{
        // Stops at the first failing setter, leaving the properties before it already written to
        // the bean.
        for (Property property : propertyList) {
            property.applyChanges(bean);
        }
    }
    /**
     * Meant to follow applyChanges. Before any apply, oldValue is null and each editable setter
     * would receive null.
     */
    public void rollbackChanges(Object bean) throws Exception{
        for (Property property : propertyList) {
            property.rollbackChanges(bean);
        }
    }


    /*  Сохраняет состояние всех свойств.
     */
    public void saveState(Properties prop, String part) {
        for (Property property : propertyList) {
            property.saveState(prop, part);
        }
    }

    /*  Восстанавливает состояние всех свойств.
     */
    public void restoreState(Properties prop, String part) {
        for (Property property : propertyList) {
            property.restoreState(prop, part);
        }
    }

}
