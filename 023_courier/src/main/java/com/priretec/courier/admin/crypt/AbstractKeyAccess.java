package com.priretec.courier.admin.crypt;

import com.priretec.courier.crypto.AbstractKey;

/**
 * Bean для списка доступных ключей: одна запись доступа к ключу
 */
public abstract class AbstractKeyAccess<K extends AbstractKey<?>>
{
    private K key;

    protected AbstractKeyAccess()
    {
    }

    @SuppressWarnings("unchecked")
    protected AbstractKeyAccess(AbstractKey<?> key)
    {
        this.key = (K) key;
    }

    public K getKey()
    {
        return key;
    }

    public void setKey(K key)
    {
        this.key = key;
    }

    /**
     * Entries are equal when their keys are equal; contains() of the access lists relies on it.
     */
    public boolean equals(Object obj)
    {
        return obj instanceof AbstractKeyAccess && key.equals(((AbstractKeyAccess<?>) obj).key);
    }
}
