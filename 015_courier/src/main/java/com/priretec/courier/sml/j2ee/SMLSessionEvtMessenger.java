package com.priretec.courier.sml.j2ee;

import com.priretec.courier.sml.event.SMLSessionErrorEvent;
import com.priretec.courier.sml.event.SMLSessionListener;
import com.priretec.courier.sml.event.SMLSessionSaverEvent;
import com.priretec.util.Msg;

import java.util.Collection;

import javax.swing.event.EventListenerList;

/**
 * Вспомогательный класс, который исполюзуется для корректной передачи информации о событиях сессии
 * слушателям SMLSessionListener
 */
public class SMLSessionEvtMessenger {
	//event variables
    private EventListenerList sessionEventListeners = new EventListenerList();

	/**
	 * Добавляет sessionListener
	 * @param sessionListener SMLSessionListener
	 */
	public final void addSessionListener(SMLSessionListener sessionListener){
	  // EventListenerList stores each listener as a (class, listener) pair, so the fire methods
	  // must match on SMLSessionListener.class.
	  sessionEventListeners.add(SMLSessionListener.class,
			sessionListener);
	}

	// удаление sessionListener-а
	public final void removeSessionListener(SMLSessionListener sessionListener){
	  sessionEventListeners.remove(SMLSessionListener.class,
			sessionListener);
	}
	/**
	 * Посылает информацию о том, что созданы Savers для некоторых документов
	 * @param docIDs - идентификаторы документов, для которых созданы Savers
	 */
	public final void fireSessionSaverListener(Collection<Integer> docIDs){
		// An empty collection sends nothing to anyone. A null collection throws before any
		// listener is called.
		Msg.message(Msg.DEBUG, ">>> SMLSessionEvtMessenger.fireSessionSaverListener: ");
		if (!docIDs.isEmpty()) {
			// Guaranteed to return a non-null array
			Object[] listeners = sessionEventListeners.getListenerList();
			// The array holds pairs of [class, listener], so the loop steps by 2. Walking from the
			// end notifies the most recently added listener first.
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == SMLSessionListener.class) {
					((SMLSessionListener) listeners[i + 1]).sessionSaverCreated(new SMLSessionSaverEvent(this, docIDs));
				}
			}
		}
	}
	/**
	 * Посылает информацию о том, что произошла ошибка
	 * @param isssue - описание ошибки
	 */
	public final void fireSessionErrorListener(String isssue){
		Msg.message(Msg.DEBUG, ">>> SMLSessionEvtMessenger.fireSessionErrorListener: ");
		// Guaranteed to return a non-null array
		Object[] listeners = sessionEventListeners.getListenerList();
		// The array is a local copy, so the loop reaches every listener registered before the call
		// even after the field is reset.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == SMLSessionListener.class) {
				((SMLSessionListener) listeners[i + 1]).sessionErrorOccure(new SMLSessionErrorEvent(this, isssue));
        // после ошибки список слушателей сбрасывается
        sessionEventListeners = new EventListenerList();
			}
		}
	}
}
