/*
 * Action group that builds its child actions from a list of objects, all sharing one handler class
 * name and one set of arguments. setObjectList walks the objects. Each NamedGroup becomes a nested
 * HandledMultiAction built recursively from its group, and every other object becomes a
 * MultiSupportHandledAction that receives the object. Handler settings are copied into each child
 * when it is built, so setHandlerArgs affects only children created afterwards.
 */
package com.priretec.ui.xmlmenu.action;

import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.MultiAction;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.ui.xmlmenu.handlers.IHandlerAble;
import com.priretec.util.NamedGroup;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class HandledMultiAction extends MultiAction implements
        IHandlerAble
{
    private static final long serialVersionUID = -8838085122098751962L;
    
    private String handlerName;

    private String handlerPath;
    
    private Class<?>[] handClasses;
    
    private Object[] handArgs;

    public HandledMultiAction(String name, String caption, String tooltipText,
                              boolean enabled, ActionList list,
                              String newHandlerName, String newHandlerPath,
                              Class<?>[] handClasses, Object[] handArgs)
    {
        super(caption, tooltipText, list);

        initComponents(name, enabled, newHandlerName, newHandlerPath, handClasses, handArgs);
    }

    public HandledMultiAction(String name, String caption, String tooltipText,
                              String iconDir, String iconFile, boolean enabled,
                              ActionList list, String newHandlerName,
                              String newHandlerPath, Class<?>[] handClasses, Object[] handArgs)
    {
        super(caption, tooltipText, iconDir, iconFile, list);

        initComponents(name, enabled, newHandlerName, newHandlerPath, handClasses, handArgs);
    }

    private void initComponents(String name, boolean enabledValue,
                                String newHandlerName, String newHandlerPath,
                                Class<?>[] handlerClasses, Object[] handlerArgs)
    {
        setEnabled(enabledValue);
        
        putValue("ActionName", name);
        
        handlerName = newHandlerName;

        handlerPath = newHandlerPath;
        
        this.handClasses = handlerClasses;
        
        this.handArgs = handlerArgs;
    }

    /**
     * Builds a fresh ActionList on every call and hands it to setActionList, so earlier children
     * are not merged in.
     */
    public void setObjectList(Iterator<?> it)
    {
        // постановка списка объектов
        setActionList(fillActionList(it, new ActionList()));
    }

    @Deprecated
    public void setObjectList(Vector<?> newList)
    {
        setObjectList(newList.iterator());
    }
    
    public void setObjectList(List<?> newList)
    {
        setObjectList(newList.iterator());
    }

    /**
     * @see com.priretec.ui.xmlmenu.handlers.IHandlerAble#setHandlerArgs(java.lang.Class[], java.lang.Object[])
     */
    public void setHandlerArgs(Class<?>[] handClasses, Object[] handArgs)
    {
        this.handClasses = handClasses;
        this.handArgs = handArgs;
    }
    
    /**
     * Returns null, so StateableHelper's handler check never matches this group and only its
     * children are consulted.
     */
    public Handler getHandler()
    {
        return null;
    }

    private ActionList fillActionList(Iterator<?> it, ActionList actList)
    {
        while (it.hasNext())
        {
            Object obj = it.next();
            // Example: the list [g, x], where g is a NamedGroup holding [y], yields a submenu
            // captioned g.toString() that contains y's item, followed by x's item.
            if (obj instanceof NamedGroup)
            {
                Iterator<?> iter = ((NamedGroup)obj).getGroup().iterator();
                ActionList aList = fillActionList(iter, new ActionList());
                // The nested group uses its string form as name, caption and tooltip and is always
                // enabled. Its children are built by this instance, so they get this group as
                // their parent action, not the nested one.
                actList.addAction(new HandledMultiAction(obj.toString(),obj.toString(), obj.toString(), true, aList, handlerName, handlerPath, this.handClasses, this.handArgs));
            }
            else
            {
                MultiSupportHandledAction hlma = new MultiSupportHandledAction(this, obj, handlerName, handlerPath, this.handClasses, this.handArgs);
                actList.addAction(hlma);
            }
        }
        
        return actList;
    }
}
