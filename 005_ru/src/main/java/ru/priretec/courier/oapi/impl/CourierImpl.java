/*
 * Acts as the oapi entry point, answering lookups for repositories, users and document types
 * through the core manager reached via Session. Each core object found is wrapped in its oapi
 * implementation (RepOrgImpl, UserImpl or DocumentTypeImpl). Nothing is cached: every call fetches
 * the full list again and scans it. Database failures (EDBException) become InternalErrorException
 * with a fixed message, and the original exception is not kept as a cause.
 */
package ru.priretec.courier.oapi.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.util.EDBException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.priretec.courier.oapi.Courier;
import ru.priretec.courier.oapi.DocumentType;
import ru.priretec.courier.oapi.Repository;
import ru.priretec.courier.oapi.User;

/**
 * Реализация класса oapi Courier.
 */
public class CourierImpl extends Courier {
	
	/**
	 * Scans the local orgs in list order and wraps the first whose system name equals the
	 * argument. It returns null when nothing matches, including when the list is empty; a null
	 * argument never matches, because equals(null) is false.
	 */
	@Override
	public Repository findRepositoryBySystemName(String systemName)
	throws InternalErrorException {
		List<LocalOrg> orgs = null;
		try {		
			orgs = Session.getCoreManager().getOrgManager().getLocalOrgList();
		}
		catch(EDBException e) {
			throw new InternalErrorException("An internal error occured "+
											 "while retrieving an Org List.");
		}
		for (LocalOrg o : orgs) {
			if (o.getSystemName().equals(systemName)) {
				return new RepOrgImpl(o);
			}
		}
		return null;
	}
	

	/**
	 * Every local org becomes a new RepOrgImpl, and an empty org list yields an empty set; whether
	 * two wrappers collapse into one set entry depends on RepOrgImpl's equals and hashCode.
	 */
	@Override
	public Set<Repository> getRepositories() throws InternalErrorException {
		Collection<LocalOrg> orgs = null;
		try {		
			orgs = Session.getCoreManager().getOrgManager().getLocalOrgList();
		}
		catch(EDBException e) {
			throw new InternalErrorException("An internal error occured "+
											 "while retrieving an Org List.");
		}
		
		Set<Repository> reps = new HashSet<Repository>();
		Iterator<LocalOrg> i = orgs.iterator();
		while (i.hasNext()) {
			LocalOrg lo = i.next();
			Repository org = new RepOrgImpl(lo); 
			reps.add(org);
		}
		return reps;
	}

	@Override
	public User getCurrentUser() {
		return new UserImpl(Session.getSession().getCurrentUser());
	}
	

	/**
	 * Same pattern as getRepositories, applied to users: each core user becomes a new UserImpl.
	 */
	@Override
	public Set<User> getUsers() throws InternalErrorException {
		Collection<com.priretec.courier.doc.User> users = null;
		try {		
			users =	Session.getCoreManager().getUserManager().getUserList();
		}
		catch(EDBException e) {
			throw new InternalErrorException("An internal error occured "+
											 "while retrieving an User List.");
		}	
		Set<User> result = new HashSet<User>();
		Iterator<com.priretec.courier.doc.User> i = users.iterator();
		while (i.hasNext()) {
			com.priretec.courier.doc.User user = i.next();
			result.add(new UserImpl(user));
		}		
		return result;
	}
	
	
	/**
	 * Linear scan over the full user list, comparing login names case-sensitively with equals; the
	 * first match is wrapped, and null is returned when none matches.
	 */
	@Override
	public User findUserByLoginName(String loginName)
	throws InternalErrorException {
		Collection<com.priretec.courier.doc.User> users = null;
		try {		
			users =	Session.getCoreManager().getUserManager().getUserList();
		}
		catch(EDBException e) {
			throw new InternalErrorException("An internal error occured "+
			 								 "while retrieving an User List.");
		}
		Iterator<com.priretec.courier.doc.User> i = users.iterator();
		while (i.hasNext()) {
			com.priretec.courier.doc.User user = i.next();
			if (user.getLoginName().equals(loginName)) {
				return new UserImpl(user);
			}
		}
		return null;
	}
	
	
	/**
	 * An unknown name is signalled by the core as EUnknownDocType and reported as
	 * InternalErrorException, so by exception type alone a caller cannot tell it from other
	 * internal errors.
	 */
	@Override
	public DocumentType findDocumentTypeByName(String typeName) 
    throws InternalErrorException {
		DocType type = null;
		try {
			type = Session.getCoreManager().getDocTypeManager().getType(typeName);
		}
		catch (EUnknownDocType e) {
			throw new InternalErrorException("Unknown type of document.");
		}
		return new DocumentTypeImpl(type);
	}
	
	
	/**
	 * Unlike the other lookups, this returns the core DocType objects themselves rather than
	 * DocumentTypeImpl wrappers, and catches no database exception.
	 */
	@Override
	public Set<DocType> getDocumentTypes() throws InternalErrorException {
		Collection<DocType> docTypes = Session.getCoreManager().getDocTypeManager().getTypeList();
		Set<DocType> types = new HashSet<DocType>();
		for(DocType type : docTypes)
			types.add(type);

		return types;
	}
	
	
}
