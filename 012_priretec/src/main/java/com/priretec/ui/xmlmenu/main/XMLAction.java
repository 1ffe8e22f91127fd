/*
 * Plain property holder for one action's definition: accelerator key, tooltip, icon name and
 * directories, handler class name and path, and the enabled flag. MenuSAXDriver reads these to
 * write an action element, and XMLActionBeanInfo exposes most of them for bean editing.
 */
package com.priretec.ui.xmlmenu.main;

public class XMLAction extends XMLMenuElement
{
    protected String acceleratorKey;
    protected String toolTip;
    protected String iconName;
    protected String smallIconDir;
    protected String largeIconDir;
    protected String handlerName;
    protected String handlerPath;
    /**
     * The field is left at the Java default of false until setEnabled is called, so a new action
     * starts disabled.
     */
    protected boolean enabled;

    public XMLAction(String id, String label)
    {
        super(id, label);
    }

    public String getAcceleratorKey()
    {
        return acceleratorKey;
    }

    public void setAcceleratorKey(String acceleratorKey)
    {
        this.acceleratorKey = acceleratorKey;
    }

    public String getToolTip()
    {
        return toolTip;
    }

    public void setToolTip(String toolTip)
    {
        this.toolTip = toolTip;
    }

    public String getIconName()
    {
        return iconName;
    }

    public void setIconName(String iconName)
    {
        this.iconName = iconName;
    }

    public String getSmallIconDir()
    {
        return smallIconDir;
    }

    public void setSmallIconDir(String smallIconDir)
    {
        this.smallIconDir = smallIconDir;
    }

    public String getLargeIconDir()
    {
        return largeIconDir;
    }

    public void setLargeIconDir(String largeIconDir)
    {
        this.largeIconDir = largeIconDir;
    }

    public String getHandlerName()
    {
        return handlerName;
    }

    public void setHandlerName(String handlerName)
    {
        this.handlerName = handlerName;
    }

    public String getHandlerPath()
    {
        return handlerPath;
    }

    public void setHandlerPath(String handlerPath)
    {
        this.handlerPath = handlerPath;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * MenuSAXDriver uses this string as the element name, so a subclass that overrides it is
     * written under its own tag.
     */
    protected String getActionType()
    {
        return "Action";
    }

    /**
     * The copy comes from super.clone, typed back to XMLAction. A CloneNotSupportedException is
     * rethrown as an Error instead of being returned as null.
     */
    public XMLAction getClone()
    {
        try
        {
            return (XMLAction) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new Error(e.toString());
        }
    }
}
