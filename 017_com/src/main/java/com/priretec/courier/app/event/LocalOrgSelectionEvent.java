package com.priretec.courier.app.event;

import com.priretec.courier.doc.LocalOrg;

import java.util.EventObject;

/**
 * Событие, возникающее при изменении выбранной ЛО.
 * Источником события обычно является GUI, позволяющий
 * выбрать ЛО. 
 */
public class LocalOrgSelectionEvent extends EventObject
{
	private static final long serialVersionUID = 5398775588670258531L;
	
	private final LocalOrg localOrg;

	/**
	 * The organisation is stored without checks, and getLocalOrg returns exactly that reference,
	 * null included.
	 */
	public LocalOrgSelectionEvent(Object source, LocalOrg localOrg)
    {
        super(source);
        this.localOrg = localOrg;
    }

	public LocalOrg getLocalOrg() 
    {
        return localOrg;
    }
}
