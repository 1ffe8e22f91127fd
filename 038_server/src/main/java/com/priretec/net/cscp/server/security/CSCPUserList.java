/*
 * Maps upper-cased user names to CSCPUser entries read from a properties source whose key is the
 * user name and whose value is "salt, hash". load parses each entry and skips, with an alert, any
 * entry lacking two tokens. unload does the reverse: it clears the given properties and writes
 * every held user back in a form that load can read.
 */
package com.priretec.net.cscp.server.security;

import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class CSCPUserList extends Hashtable {

    public CSCPUserList(String fname) throws IOException {
		super();
		ConfigProp users = new ConfigProp(fname);
		load(users);
    }

    public CSCPUserList(ConfigProp users) {
		super();
		load(users);
    }

    public CSCPUser getUser(String name) {
		return (CSCPUser)get(name.toUpperCase());
    }

    public void load(ConfigProp users) {
		CSCPUser user;
		Enumeration e = users.keys();
		while ( e.hasMoreElements() ) {
			user = new CSCPUser();
			String name = (String)e.nextElement();
			user.name = name.toUpperCase();
			try {
				// The tokenizer starts with no delimiters, and each nextToken(", ") switches to
				// comma and space, so "ab12 , ffee" gives salt ab12 and hash ffee; further tokens
				// are ignored.
				StringTokenizer st = new StringTokenizer((String)users.get(name),"",false);
				user.markant = st.nextToken(", ");
				user.password = st.nextToken(", ");
				// Keys differing only in case map to one user, and the one enumerated last wins.
				put(user.name,user);
			} catch (NoSuchElementException ex) {
				Msg.message(Msg.ALERT, "Error loading users: "+user.name+" - user skiped!");
			}
		}
    }

    public void unload(ConfigProp users) {
		Enumeration e = users.keys();
		while ( e.hasMoreElements() ) {
			String name = (String)e.nextElement();
			users.remove(name);
		}
		e = keys();
		while ( e.hasMoreElements() ) {
			String name = (String)e.nextElement();
			CSCPUser user = (CSCPUser)get(name);
			users.put(user.name, user.markant+" , "+user.password);
		}
    }
}
