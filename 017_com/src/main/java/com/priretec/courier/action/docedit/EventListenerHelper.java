/*
 * Registers, removes and notifies document-selection listeners for one edit panel through the
 * session's shared listener manager, which keys every listener by that panel. Firing builds one
 * event with the panel as its source and hands that same event to each registered listener in
 * turn.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.app.Session;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.manager.ListenerManager;

class EventListenerHelper {

  private final EditPanel editPanel;

  public EventListenerHelper(EditPanel editPanel) {
    this.editPanel = editPanel;
  }

  void addDocSelectionListener(DocSelectionListener listener) {
    Session.getListenerManager().add(editPanel, DocSelectionListener.class, listener);
  }

  void removeListeners() {
    // Removal is keyed by the panel alone, with no listener type given.
    Session.getListenerManager().remove(editPanel);
  }

  void fireDocSelectionChanged() {
    ListenerManager listenerManager = Session.getListenerManager();
    DocSelectionListener[] listeners = listenerManager.getListeners(editPanel, DocSelectionListener.class);
    DocSelectionEvent docEvent = new DocSelectionEvent(editPanel);
    for (DocSelectionListener listener : listeners) {
      listener.docSelectionChanged(docEvent);
    }
  }

}
