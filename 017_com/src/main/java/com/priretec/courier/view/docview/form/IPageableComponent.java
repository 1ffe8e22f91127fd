/*
 * Gives the component to render for a given page rectangle.
 */
package com.priretec.courier.view.docview.form;

import java.awt.Component;
import java.awt.Rectangle;

public interface IPageableComponent
{
   Component getComponentForPage(Rectangle aPage);
}
