/*
 * Keeps SMLSessionListener registrations and fires saver and error events to them. The listener
 * interface's Class is looked up by name on first use and cached in a static field that all
 * instances share. Firing walks the EventListenerList from the end, so listeners are called in
 * reverse order of registration, and each one gets its own new event.
 */
package com.priretec.courier.sml.event;

import com.priretec.util.Msg;

import java.util.Collection;

import javax.swing.event.EventListenerList;

public class SMLSessionEvtMessenger
{

    private EventListenerList   sessionEventListeners = new EventListenerList();

    public final void addSessionListener( SMLSessionListener listener )
    {
        sessionEventListeners.add( sessionListenerClass == null ? (sessionListenerClass = classForName("com.priretec.courier.sml.event.SMLSessionListener")) : sessionListenerClass, listener );
    }

    public final void removeSessionListener( SMLSessionListener listener )
    {
        sessionEventListeners.remove( sessionListenerClass == null ? (sessionListenerClass = classForName("com.priretec.courier.sml.event.SMLSessionListener")) : sessionListenerClass, listener );
    }

    /**
     * Does nothing for an empty collection; a null collection throws on isEmpty.
     */
    public final void fireSessionSaverListener( Collection docIDs )
    {
        Msg.message( Msg.DEBUG, ">>> SMLSessionEvtMessenger.fireSessionSaverListener: " );
        if ( !docIDs.isEmpty() )
        {
            Object listeners[] = sessionEventListeners.getListenerList();
            // The listener array holds class and listener pairs, so i steps by two over the class
            // slots and i + 1 is the listener.
            for ( int i = listeners.length - 2; i >= 0; i -= 2 )
                if ( listeners[i] == (sessionListenerClass == null ? (sessionListenerClass = classForName("com.priretec.courier.sml.event.SMLSessionListener")) : sessionListenerClass) )
                    ((SMLSessionListener)listeners[ i + 1 ]).sessionSaverCreated( new SMLSessionSaverEvent( this, docIDs ) );

        }
    }

    public final void fireSessionErrorListener( String isssue )
    {
        Msg.message( Msg.DEBUG, ">>> SMLSessionEvtMessenger.fireSessionErrorListener: " );
        Object listeners[] = sessionEventListeners.getListenerList();
        for ( int i = listeners.length - 2; i >= 0; i -= 2 )
            if ( listeners[i] == (sessionListenerClass == null ? (sessionListenerClass = classForName("com.priretec.courier.sml.event.SMLSessionListener")) : sessionListenerClass) )
        {
            ((SMLSessionListener)listeners[ i + 1 ]).sessionErrorOccure( new SMLSessionErrorEvent( this, isssue ) );
            // After each notified listener the registration list is replaced with an empty one.
            // The loop keeps going over the array fetched earlier, so every listener registered at
            // the time of the call still gets the error, and all of them must register again
            // afterwards.
            sessionEventListeners = new EventListenerList();
        }
    }

    static Class sessionListenerClass;

    /**
     * Wraps a missing class in NoClassDefFoundError and keeps the original exception as its cause.
     */
    static Class classForName(String className) {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
