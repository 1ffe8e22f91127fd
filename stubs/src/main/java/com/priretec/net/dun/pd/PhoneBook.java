/*
 * Stand-in for the Windows dial-up (RAS) library: this machine has no modem
 * and no RAS phone book. The default phone book is empty; an entry named by
 * the settings stands for a link that is already up, so a call to it reports
 * "connected" at once and the transport goes on over the existing network.
 */
package com.priretec.net.dun.pd;

import java.util.LinkedHashMap;
import java.util.Map;

public class PhoneBook {
    private final Map<String, PhoneBookEntry> entries = new LinkedHashMap<String, PhoneBookEntry>();

    public synchronized PhoneBookEntry[] getEntries() throws DUNException {
        return entries.values().toArray(new PhoneBookEntry[entries.size()]);
    }

    public synchronized PhoneBookEntry getEntry(String name) throws DUNException {
        if (name == null || name.length() == 0)
            throw new DUNException("Не задано имя соединения удаленного доступа");
        PhoneBookEntry entry = entries.get(name);
        if (entry == null) {
            entry = new PhoneBookEntry(name);
            entries.put(name, entry);
        }
        return entry;
    }
}
