/*
 * Callback through which a container learns which component is now current.
 */
package com.priretec.ui.tab;

import java.awt.Component;

public interface IChangeComponent {
    public void setCurrentComponent(Component comp);
}
