/*
 * Exposes four read-only boolean display settings, each through a getter.
 */
package com.priretec.ui.xmlmenu;

public interface IXMLMenuSupport
{
    boolean getToolBarShowTexts();

    boolean getToolBarLargeIcons();
    
    boolean getShowToolTips();
    
    boolean getShowDocCount();
}
