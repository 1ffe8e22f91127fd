/*
 * Re-fires its ServiceManager's document selection on every property change it receives, ignoring
 * the event's contents; an InternalErrorException is printed, not rethrown.
 */
package ru.priretec.courier.oapi.view.impl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ru.priretec.courier.oapi.impl.InternalErrorException;
import ru.priretec.courier.oapi.view.ServiceManager;

class EditModifiedListener implements PropertyChangeListener {

	ServiceManager manager;

	EditModifiedListener(ServiceManager manager) {
		this.manager = manager;
	}


	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		try {
			manager.fireDocSelectionChanged();
		} catch (InternalErrorException exc) {
			exc.printStackTrace();
		}
	}
}
