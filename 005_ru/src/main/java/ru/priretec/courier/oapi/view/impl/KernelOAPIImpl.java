/*
 * Bridges the application's component creation events to the OAPI. Each created UI component is
 * wrapped as an IViewComponent, and its plugin components are registered under the component's id.
 * Then every OAPI ComponentCreationListener held by the session listener manager is told about it.
 * Adding and removing listeners goes to that same session-wide manager rather than to a field
 * here.
 */
package ru.priretec.courier.oapi.view.impl;

import com.priretec.courier.action.event.ComponentCreationEvent;
import com.priretec.courier.action.event.ComponentCreationListener;
import com.priretec.courier.action.event.ComponentCreationRegistration;
import com.priretec.courier.app.Session;

import ru.priretec.clf.Log;
import ru.priretec.courier.oapi.plugin.PluginManager;
import ru.priretec.courier.oapi.view.IViewComponent;
import ru.priretec.courier.oapi.view.KernelOAPI;

public class KernelOAPIImpl extends KernelOAPI implements ComponentCreationListener {

    private static final Log LOGGER = Log.getLogger(KernelOAPIImpl.class.getName());

    public KernelOAPIImpl() throws Exception {
        // The object subscribes first, and the PluginManager instance is requested once up front
        // with the result not kept.
        ComponentCreationRegistration.addComponentCreationListener(this);
        PluginManager.getInstance();
    }

    public void componentCreated(ComponentCreationEvent evt) {
        try {
            // An exception from the factory, the plugin registration or any listener ends the
            // method at that point, skipping later listeners, and is logged as a warning naming
            // the source's class.
            IViewComponent comp = ViewComponentFactory.createViewComponent(evt.getSource());
            PluginManager.getInstance().registerComponents(comp, comp.getComponentId());
            ru.priretec.courier.oapi.view.event.ComponentCreationListener[] listeners = Session.getListenerManager()
                    .getListeners(ru.priretec.courier.oapi.view.event.ComponentCreationListener.class);
            // One event is built and shared by all listeners.
            ru.priretec.courier.oapi.view.event.ComponentCreationEvent newEvt = new ru.priretec.courier.oapi.view.event.ComponentCreationEvent(comp);
            for (ru.priretec.courier.oapi.view.event.ComponentCreationListener componentCreationListener : listeners) {
                componentCreationListener.componentCreated(newEvt);
            }
        } catch (Exception e) {
            LOGGER.warning("Не найден визуальный компонент для " + evt.getSource().getClass(), e);
        }
    }

    @Override
    public void addComponentCreationListener(ru.priretec.courier.oapi.view.event.ComponentCreationListener l) {
        Session.getListenerManager().add(ru.priretec.courier.oapi.view.event.ComponentCreationListener.class, l);
    }

    @Override
    public void removeComponentCreationListener(ru.priretec.courier.oapi.view.event.ComponentCreationListener l) {
        Session.getListenerManager().remove(ru.priretec.courier.oapi.view.event.ComponentCreationListener.class, l);
    }
}
