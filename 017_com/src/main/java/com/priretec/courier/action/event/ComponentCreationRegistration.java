package com.priretec.courier.action.event;

import javax.swing.event.EventListenerList;

/**
 * Registration and notification services for
 * component creation listeners.
 */
public class ComponentCreationRegistration 
{
	protected static EventListenerList listenerList = new EventListenerList();
	/**
	 * Listener class key, looked up by name on first use and cached. Add, remove and fire all use
	 * this same object, so entries match by identity.
	 */
	static Class componentCreationListenerClass;
	/**
	 * Adds the specified listener for components creation events.
	 * @param l the specified listener
	 */
	public static void addComponentCreationListener(ComponentCreationListener l) 
	{
		listenerList.add(componentCreationListenerClass == null ? (componentCreationListenerClass = loadClass("com.priretec.courier.action.event.ComponentCreationListener")) : componentCreationListenerClass,l);
	}
	/**
	 * Removes the specified listener for components creation events.
	 * @param l the specified listener
	 */
	public static void removeComponentCreationListener(ComponentCreationListener l) 
	{
		listenerList.remove(componentCreationListenerClass == null ? (componentCreationListenerClass = loadClass("com.priretec.courier.action.event.ComponentCreationListener")) : componentCreationListenerClass,l);
	}
	/**
	 * Notifies all registered components creation listeners of some component created.
	 * @param comp component created
	 */
	public static void fireComponentCreated(Object comp)
	{
		Object[] listeners = listenerList.getListenerList();
		// The list holds (class, listener) pairs, so stepping back by 2 visits each pair, last
		// registered first.
		for (int i = listeners.length - 2; i>=0; i-=2) 
		{
			if (listeners[i]==(componentCreationListenerClass == null ? (componentCreationListenerClass = loadClass("com.priretec.courier.action.event.ComponentCreationListener")) : componentCreationListenerClass)) 
			{
				// Each listener receives its own event object.
				ComponentCreationEvent evt = new ComponentCreationEvent(comp);
				((ComponentCreationListener)listeners[i+1]).componentCreated(evt);
			}
		}
	}
	 
    static Class loadClass(String className) {
        try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing listener class surfaces as an Error, with the original exception kept as
			// its cause.
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
    }


}
