/*
 * Lookup and adapter creation for attachment types. Every find method either returns a type or
 * throws EUnknownAttachType.
 */
package com.priretec.courier.doc.attach;

import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.attach.adapter.IAttachDataAdapter;
import com.priretec.util.DBMS;

import java.util.Properties;

/**
 * IAttachBuilder - определение типов вложений.
 *
 */
public interface IAttachBuilder {

	/**
	 * Supplies configuration and a database before the catalogue is first loaded.
	 */
	@Deprecated
	public abstract void buildAttachTypeList(Properties prop, DBMS dbms)
			throws Exception;

	/**
	 * Searches only the types loaded as base types.
	 */
	public abstract AttachType findBasedAttachType(String sysname)
			throws EUnknownAttachType;

	/**
	 * Searches base and extended types together.
	 */
	public abstract AttachType findAttachType(String sysname)
			throws EUnknownAttachType;
	
	public abstract AttachType findAttachType(AttachTypes type) 
			throws EUnknownAttachType;
	
	/**
	 * The lookup key is the enum name followed by typeName.
	 */
	public abstract AttachType findAttachType(AttachTypes type, String typeName)
            throws EUnknownAttachType;

    public abstract AttachType findAttachType(String sysName, String typeName)
            throws EUnknownAttachType;

    public abstract AttachType findAttachTypeByMimeType(String mimeType)
            throws EUnknownAttachType;

    /**
     * Throws IllegalArgumentException when no adapter handles the type.
     */
    public abstract IAttachDataAdapter createAdapter(AttachType type);

}
