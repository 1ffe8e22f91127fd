/*
 * Keeps a display name that starts as a fixed placeholder and tells registered listeners when
 * setName changes it, through a PropertyChangeSupport that package code may replace or set to
 * null. Names order objects as strings, and a plain String is also accepted as the other side of a
 * comparison. The copy constructor and updateObject copy the name into the field directly, so they
 * neither trim it nor fire an event; only setName does both.
 */
package com.priretec.courier.filter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 *   Базовый класс для всех названых объектов программы.
 */          
public class NamedObject implements INamedObject, Comparable {

  // Ключи для функций
  static final String NAME = "name";
  static final String DEFAULT_NAME = "Без имени";

  /**
   * The default gives a no-argument object a non-null name for toString and compareTo.
   */
  private String name = DEFAULT_NAME;
  /**
   * This object is the event source. If it is set to null, the checks in the listener and fire
   * methods turn them into silent no-ops.
   */
  private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
  

  public NamedObject() {}
  
  public NamedObject(String name) {
    this();
    this.name = name;
  }
  
  protected NamedObject(NamedObject namedObject) {
    this();
    name = namedObject.name;
  }
  
  /**
   * Listeners stay on the support object they were added to, so replacing it drops them from this
   * object.
   */
  void setPropertyChangeSupport(PropertyChangeSupport propertyChangeSupport) {
    this.propertyChangeSupport = propertyChangeSupport;
  }
  PropertyChangeSupport getPropertyChangeSupport() {
    return propertyChangeSupport;
  }
  
  /**
   * Throws ClassCastException when the argument is not a NamedObject.
   */
  public void updateObject(Object namedObject) {
    String newName = ((NamedObject)namedObject).getName();
    name = newName;
  }
  
  public String getName() {
    return name;
  }
  
  public void setName(String newName) {
    String oldName = name;
    // A null argument keeps the old name but still fires. PropertyChangeSupport skips equal
    // non-null values, so calling setName(" A ") when the name is "A" notifies no one.
    if (newName != null) name = newName.trim();
    firePropertyChange(NAME, oldName, name);
  }
  
  public int compareTo(Object anotherObject) {
    // AdmitAllFilter and NoSort order before every other object, whatever its name.
    if (anotherObject instanceof AdmitAllFilter || anotherObject instanceof NoSort)
      return 1;
    if (anotherObject instanceof NamedObject) {
      NamedObject anotherNamedObject = (NamedObject)anotherObject;
      String anotherName = anotherNamedObject.getName();
      // String ordering is case-sensitive by UTF-16 code unit, so "B" sorts before "a".
      return this.name.compareTo(anotherName);
    } else if (anotherObject instanceof String) {
      return ((Comparable)name).compareTo(anotherObject);
    } else {
      // A null argument fails here with NullPointerException from getClass, not
      // ClassCastException.
      throw new ClassCastException("No compare NamedObject with " + anotherObject.getClass().getName());
    }
  }
  
  /**
   *  Точная копия этого объекта.
   */
  public Object clone() {
    // The result is always a plain NamedObject, even for subclasses. Its name is trimmed by
    // setName, and the event goes to the new object's empty listener list.
    NamedObject result = new NamedObject();
    result.setName(name);
    return result;
  }
  
  public String toString() {
    return getName();
  }
  
  /** 
   * Регистрация прослушивателей свойств 
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    if (propertyChangeSupport != null) {
      propertyChangeSupport.addPropertyChangeListener(listener);
    }
  }
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    if (propertyChangeSupport != null) {
      propertyChangeSupport.removePropertyChangeListener(listener);
    }
  }
  
  /** 
   * инициирование события изменения свойства 
   */
  public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    if (propertyChangeSupport != null) {
      propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }
  }

}
