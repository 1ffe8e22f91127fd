/*
 * Base for the tab factories: subclasses supply a message key and an icon name, and this class
 * turns them into the tab title, tooltip and icon. It also holds the tab's visibility flag and
 * position index, which start as visible and zero.
 */
package com.priretec.courier.view.docview;

import com.priretec.courier.app.Session;
import com.priretec.courier.view.Messages;

import javax.swing.Icon;

public abstract class AbstractDocViewPanelFactory implements IDocViewPanelFactory{

    private boolean visible = true;

    private int index;

    public String getTitle(){
        return Messages.getString(getTitleKey());
    }

    protected abstract String getTitleKey();

    public Icon getIcon(){
        String iconName = getIconName();
        // A null icon name, as the document tab returns, yields no icon and skips the image
        // lookup.
        return (iconName != null) ? Session.getImageIcon(iconName) : null;
    }

    protected abstract String getIconName();

    public String getToolTip(){
        // The tooltip reuses the localized title text.
        return getTitle();
    }

    public boolean isVisible(){
        return visible;
    }

    public void setVisible(boolean visible){
        this.visible = visible;
    }

    public int getPanelIndex(){
        return index;
    }

    public void setPanelIndex(int index){
        this.index = index;
    }
}
