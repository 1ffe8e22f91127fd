/*
 * Keeps one NotifyMethod per transport and sends a message through each enabled one. Methods come
 * from the transport registry with defaults, from a given collection, or from config properties.
 * In the config case the keys are the transport's map name plus .enabled and .address. save writes
 * the same two suffixes back, but prefixed with the transport's system name.
 */
package ru.priretec.notify;

import com.priretec.util.ConfigProp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.priretec.notify.transport.ESendFailed;
import ru.priretec.notify.transport.NotifyTransport;

public class Notifier {
    private List<NotifyMethod> notifyMethods;

    public Notifier() {
	notifyMethods = new ArrayList<NotifyMethod>();
	Map<String, NotifyTransport> transports = NotifyTransport.getNotifyTransports();
	// Every method starts disabled with an empty address, so sendNotifyMessage skips them all.
	for (Iterator<NotifyTransport> i = transports.values().iterator(); i.hasNext();) {
	   notifyMethods.add(new NotifyMethod(i.next(), false, ""));
	}
    }
    
    public Notifier(Collection<NotifyMethod> methods) {
	// The collection is copied, so later changes to it don't affect this notifier.
	notifyMethods = new ArrayList<NotifyMethod>(methods);
    }

    public Notifier(ConfigProp prop) {
	Map<String, NotifyTransport> transports = 
	    NotifyTransport.getNotifyTransports();
	notifyMethods = new ArrayList<NotifyMethod>(transports.size());
	for (Iterator<Map.Entry<String, NotifyTransport>> i = transports.entrySet().iterator(); i.hasNext();) {
	    Map.Entry<String, NotifyTransport> entry = i.next();
	    String name = entry.getKey();
	    // Example: for map key smtp, this reads smtp.enabled (false if absent) and smtp.address
	    // (empty if absent).
	    boolean enabled = prop.getProperty(name + ".enabled", false);
	    String address = prop.getProperty(name + ".address", "");
	    NotifyMethod notifyMethod = new NotifyMethod(entry.getValue(), enabled, address);
	    notifyMethods.add(notifyMethod);
	}
    }
    
    public void save(ConfigProp prop) {
	for (Iterator<NotifyMethod> i = notifyMethods.iterator(); i.hasNext();) {
	    NotifyMethod method = i.next();
	    String name = method.getTransport().getSystemName();
	    // Stored as the string true or false.
	    String defaultEnabledValue = Boolean.toString(method.isEnabled());
	    prop.setProperty(name + ".enabled", defaultEnabledValue);
	    prop.setProperty(name + ".address", method.getAddress());
	}
    }
    
    public Iterator<NotifyMethod> getNotifyMethods() {
	// The iterator is over the live list, so calling its remove deletes a method from this
	// notifier.
	return notifyMethods.iterator();
    }
    
    public void sendNotifyMessage(String message) throws ESendFailed {
	for (Iterator<NotifyMethod> i = notifyMethods.iterator(); i.hasNext();) {
	    NotifyMethod notifyMethod = i.next();
	    if (notifyMethod.isEnabled()) {
		// An ESendFailed here ends the loop, so enabled methods later in the list are not tried.
		notifyMethod.sendMessage(message);
	    }
	}
    }
}
