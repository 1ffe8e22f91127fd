/*
 * Manages the document's recipient organisations by reading the Doc's DocDestination list, editing
 * it and writing it back with setDestinations. Entries are matched by the target org's system
 * name, and new entries are built from the external org found through the org manager. The
 * single-name add skips the current session org, additions skip names already present, and
 * add(Collection) and remove write back only when something changed. SQLExceptions become
 * InternalErrorException with a shared message built by fail.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.ext.oapi.ContainerDestinations;
import com.priretec.courier.ext.oapi.InternalErrorException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Реализация интерфейса ContainerDestinations.
 * Отвечает за формирование списка получателей документа.
 * 
 * @see ContainerDestinations
 */
public class ContainerDestinationsImpl implements ContainerDestinations {

	/**
	 * Owning document; the destination list is always read from and written to its wrapped Doc,
	 * never kept here.
	 */
	private DocumentImpl doc;
	
	/* package */ContainerDestinationsImpl(DocumentImpl doc) {
		this.doc = doc;
	}
	
	public void clear() throws InternalErrorException {
		try {
			// Clearing writes an empty list rather than removing entries one by one.
			doc.getWrappedDoc().setDestinations(new ArrayList<DocDestination>());
		} catch (SQLException exc) {
			throw fail(exc);
		}
	}
	
	public void setDefault() throws InternalErrorException {
		try {
			// Any exception, not only SQLException, is wrapped with the shared message.
			doc.getWrappedDoc().setDefaultDestinations();
		} catch (Exception exc) {
			throw fail(exc);
		}
	}
	
	public void add(String orgName) throws InternalErrorException {
		// The current session org is never added as a destination; the call just returns.
		if (isLocalOrg(orgName)) return;
		
		if (!contains(orgName)) {
			try {
				ExternalOrg org = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(orgName);
				DocDestination dest = new DocDestination(org);
				// The list is read again after the contains check, extended, and passed back
				// through setDestinations so the Doc stores the change.
				List<DocDestination> list = doc.getWrappedDoc().getDestinations();
				list.add(dest);
				doc.getWrappedDoc().setDestinations(list);
			} catch (SQLException exc) {
				throw fail(exc);
			}
		}
	}
	
	private boolean isLocalOrg(String orgName) {
		String localName = Session.getSession().getCurrentOrg().getSystemName();
		return localName.equals(orgName);
	}
	
	/**
	 * Reads the list once, adds each missing name and writes back once, only if something was
	 * added. contains checks the growing list, so names ["A", "A"] add A only once.
	 */
	public void add(Collection<String> names) throws InternalErrorException {
		try {
			List<DocDestination> list = doc.getWrappedDoc().getDestinations();
			boolean modify = false;
			for (String name : names) {
				if (! contains(list, name)) {
					ExternalOrg org = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(name);
					list.add(new DocDestination(org));
					modify = true;
				}
			}

			if (modify) {
				doc.getWrappedDoc().setDestinations(list);
			}

		} catch (SQLException exc) {
			throw fail(exc);
		}
	}
	
	/**
	 * Builds a new list without every entry whose org has the given name, so duplicates are all
	 * removed. If no entry matches, nothing is written.
	 */
	public void remove(String orgName) throws InternalErrorException {
		try {
			boolean	modify = false;
			List<DocDestination> list = doc.getWrappedDoc().getDestinations();
			List<DocDestination> newList = new ArrayList<DocDestination>();
			for (DocDestination dest : list) {
				if (orgName.equals(dest.getTargetOrg().getSystemName())) {
					modify = true;
				} else {
					newList.add(dest);
				}
			}
			if (modify) {
				doc.getWrappedDoc().setDestinations(newList);
			}
		} catch (SQLException exc) {
			throw fail(exc);
		}
	}
	
	public boolean contains(String orgName) throws InternalErrorException {
		try {
			return contains(doc.getWrappedDoc().getDestinations(), orgName);
		} catch (SQLException exc) {
			throw fail(exc);
		}
	}
	
	/**
	 * Linear scan by system name; orgName is the receiver of equals, so a null name throws
	 * NullPointerException.
	 */
	private boolean contains(List<DocDestination> destinations, String orgName) {
		for (DocDestination dest : destinations) {
			if (orgName.equals(dest.getTargetOrg().getSystemName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Names come in the Doc list's order; the array is sized to the list first, so toArray fills
	 * it in place.
	 */
	public String[] allDestinations() throws InternalErrorException {
		try {
			List<String> names = new ArrayList<String>();
			List<DocDestination> list = doc.getWrappedDoc().getDestinations();
			for (DocDestination dest : list) {
				names.add(dest.getTargetOrg().getSystemName());
			}
			String[] orgs = new String[names.size()];
			names.toArray(orgs);
			return orgs;
		} catch (SQLException exc) {
			throw fail(exc);
		}
	}
	
	public Collection<String> getNames() throws InternalErrorException {
		try {
			List<String> names = new ArrayList<String>();
			List list = doc.getWrappedDoc().getDestinations();
			for (Iterator it = list.iterator(); it.hasNext();) {
				DocDestination dest = (DocDestination)it.next();
				names.add(dest.getTargetOrg().getSystemName());
			}
			// Callers get a read-only view; changing it throws UnsupportedOperationException, so
			// edits must go through add and remove.
			return Collections.unmodifiableCollection(names);
		} catch (SQLException exc) {
			throw fail(exc);
		}
	}

	/* package */void close() {
	}
	
	/**
	 * Returns the exception rather than throwing it, so callers write "throw fail(exc)" and the
	 * compiler sees the branch end.
	 */
	private InternalErrorException fail(Exception cause) {
		return new InternalErrorException(Resources.getString("ContainerDestinations.error"), cause);
	}
}
