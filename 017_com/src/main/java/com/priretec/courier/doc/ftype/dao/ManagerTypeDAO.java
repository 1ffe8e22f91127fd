/*
 * Lazily created registry that maps type names to their JDBC handlers. The constructor registers
 * seven handlers, and findByTypeName returns null for an unknown name.
 */
package com.priretec.courier.doc.ftype.dao;

import java.util.HashMap;
import java.util.Map;

public class ManagerTypeDAO
{
    private static ManagerTypeDAO instance;

    /**
     * Capacity 8 with load factor 1 holds the seven entries without a rehash.
     */
    private Map<String, ITypeDAO<?>> mapTypeDAO = new HashMap<String, ITypeDAO<?>>(8, 1); 
    
    public static ManagerTypeDAO getInstance()
    {
        if (instance == null)
            instance = new ManagerTypeDAO();
        return instance;
    }
    
    ManagerTypeDAO()
    {
        add(new TypeBooleanDAO());
        add(new TypeCharDAO());
        add(new TypeCurrencyDAO());
        add(new TypeDateDAO());
        add(new TypeTimestampDAO());
        add(new TypeIntegerDAO());
        add(new TypeLongStringDAO());
    }
    
    public ITypeDAO<?> findByTypeName(String typeName)
    {
        return mapTypeDAO.get(typeName);
    }
    
    private void add(ITypeDAO<?> typeDAO)
    {
        // Keyed by getTypeName; a later handler with the same name replaces the earlier one.
        mapTypeDAO.put(typeDAO.getTypeName(), typeDAO);
    }

}
