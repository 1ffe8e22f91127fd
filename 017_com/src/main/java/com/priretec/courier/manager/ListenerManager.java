/*
 * Registers event listeners by listener class, either in one global EventListenerList or in a
 * separate list for each component, held in a map keyed by the component object. A component's
 * list is created on first access, even by getListeners or getListenerCount, and stays in the map
 * until remove(component) drops the entry. All component methods and the global add and remove
 * synchronize on the manager. The global getListeners and getListenerCount do not.
 */
package com.priretec.courier.manager;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.EventListenerList;

public class ListenerManager extends Manager 
{
  private EventListenerList listenerList = new EventListenerList();
  /**
   * HashMap keys use the component's equals and hashCode, so equal components share one listener
   * list.
   */
  private Map<Object, EventListenerList> componentsListeners = new HashMap<Object, EventListenerList>();
  
  public synchronized <T extends EventListener> void add( Class<T> eventListenerClass, T listener) {
      listenerList.add(eventListenerClass, listener);
  }

  public synchronized <T extends EventListener> void remove( Class<T> eventListenerClass, T listener) {
      listenerList.remove(eventListenerClass, listener);
  }

  public <T extends EventListener> T[] getListeners( Class<T> eventListenerClass)
  {
     return listenerList.getListeners(eventListenerClass);
  }

  public int getListenerCount(Class<?> eventListenerClass){
    return listenerList.getListenerCount(eventListenerClass);
  }

  public synchronized <T extends EventListener> void add(Object component, Class<T> eventListenerClass, T listener) {
      EventListenerList componentListenerList = getComponentEventListenerList(component);
      componentListenerList.add(eventListenerClass, listener);
  }

  public synchronized <T extends EventListener> void remove(Object component, Class<T> eventListenerClass, T listener) {
      EventListenerList componentListenerList = getComponentEventListenerList(component);
      componentListenerList.remove(eventListenerClass, listener);
  }

  public synchronized <T extends EventListener> void remove(Object component, Class<T> eventListenerClass) {
      EventListenerList componentListenerList = getComponentEventListenerList(component);
      // getListeners returns a new array, so removing from the list inside the loop does not
      // disturb the iteration. The emptied list stays mapped to the component.
      T[] listeners = componentListenerList.getListeners(eventListenerClass);
      for( T listener : listeners ){
         componentListenerList.remove(eventListenerClass, listener);
      }
  }

  public synchronized <T extends EventListener> void remove( Object component)
  {
     componentsListeners.remove(component);
  }



  public synchronized <T extends EventListener> T[] getListeners(Object component, Class<T> eventListenerClass)
  {
    EventListenerList componentListenerList = getComponentEventListenerList(component);
    return componentListenerList.getListeners(eventListenerClass);
  }

  public synchronized int getListenerCount(Object component, Class<?> eventListenerClass){
    EventListenerList componentListenerList = getComponentEventListenerList(component);
    return componentListenerList.getListenerCount(eventListenerClass);
  }

  /**
   * This method is not synchronized itself, but every caller is a synchronized method, which keeps
   * the check and the put on the map atomic.
   */
  private EventListenerList getComponentEventListenerList(Object component){
    EventListenerList componentListenerList = componentsListeners.get(component);
    if( componentListenerList == null ){
       componentListenerList = new EventListenerList();
       componentsListeners.put(component, componentListenerList);
    }
    return componentListenerList;
  }
}
