/*
 * Holds an object together with its class so a bean can be built at run time. Setting a class
 * tries to create an instance with the no-argument constructor, and setting an object records its
 * runtime class. The className and text properties are read-only views of that state.
 */
package com.priretec.beans.maker;

/**
 * Оболочка-обертка для создания нового бина "на лету".
 */
public class Shell {
    protected Object core = null;
    protected Class coreClass = null;

    public Shell() {
        // The cast picks the Class constructor, so both fields end up null.
        this( (Class)null );
    }

    public Shell( Class core) {
        setCore( core );
    }

    public Shell( Object object) {
        setObject( object );
    }

    // сперва работа с объектом

    public Object getObject() {
        return core;
    }

    public void setObject( Object object) {
        this.core = object;
        this.coreClass = ( object != null )
            ? object.getClass()
            : null;
    }

    // теперь с классом

    public Class getCore() {
        return coreClass;
    }

    public void setCore( Class core) {
        this.coreClass = core;
        // If creating the instance fails, including for a null class, the exception is swallowed
        // and the previous object is kept.
        try {
            setObject( coreClass.newInstance() );
        } catch ( Exception ignore) {
        }
    }

    public String getClassName() {
        return ( coreClass != null )
            ? coreClass.getName()
            : "";
    }

    // сеттер-заглушка: значение не меняется
    public void setClassName( String name) {
    }

    public String getText () {
        return ( core != null )
            ? core.toString()
            : new String("");
    }

    // сеттер-заглушка: значение не меняется
    public void setText ( String text) {
    }

    public String toString() {
        return getClassName();
    }
} // class Shell
