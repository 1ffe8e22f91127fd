/*
 * Actions that hold a handler whose constructor arguments can be replaced.
 */
package com.priretec.ui.xmlmenu.handlers;

public interface IHandlerAble
{
    public void setHandlerArgs(Class<?>[] handlerClasses, Object[] handlerArgs);
    
    public Handler getHandler();
}
