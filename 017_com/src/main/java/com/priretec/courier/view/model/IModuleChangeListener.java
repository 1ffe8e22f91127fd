/*
 * Listener for ModuleChangeEvent; extending EventListener lets Swing's EventListenerList store it.
 */
package com.priretec.courier.view.model;

import java.util.EventListener;

public interface IModuleChangeListener extends EventListener {

    void moduleChanged(ModuleChangeEvent evt);
}
