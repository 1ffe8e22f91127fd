/*
 * Split pane that saves its divider location under "<part>.divider" and forwards save and restore
 * to whichever sides implement IStateable. Each side is registered, when set, in a lazily created
 * StateableHolder under the key LeftSide or RightSide. Restore reads the divider first, falling
 * back to the current location, and then restores the sides.
 */
package com.priretec.ui;

import com.priretec.util.ConfigProp;

import java.awt.Component;
import java.util.Properties;

import javax.swing.JSplitPane;

/**
 * Split pane that saves and restores its divider location and
 * the state of its stateable sides.
 */
 
public class StateableSplitPane extends JSplitPane implements IStateable{
 
  private static final long serialVersionUID = 1165801580013607207L;

  protected StateableHolder stateableHolder;
  
  protected String statePart;
  
  public StateableSplitPane() {
  }

  public StateableSplitPane(int orient) {
    super(orient);
  }

  public StateableSplitPane(int orient, boolean scrollLayout) {
    super(orient, scrollLayout);
  }

  public StateableSplitPane(int orient, Component left, Component right) {
    super(orient, left, right);
  }

  public StateableSplitPane(int orient, boolean scrollLayout, Component left, Component right) {
    super(orient, scrollLayout, left, right);
  }

  /**
   * Each call adds an entry to the holder, so a side replaced later stays registered alongside the
   * new one.
   */
  public void setLeftComponent(Component comp) {
    super.setLeftComponent(comp);
    registerStateable(comp, "LeftSide");
  }

  public void setRightComponent(Component comp) {
    super.setRightComponent(comp);
    registerStateable(comp, "RightSide");
  }

  public void saveState(Properties prop, String part){
    // Stored as plain decimal pixels, e.g. "250".
    prop.put(part + ".divider", ""+ getDividerLocation());

    getStateableHolder().saveState(prop, part);
  }
  public void restoreState(Properties prop, String part){
    // Remembers the prefix of the latest restore in the protected field.
    statePart = part;
    // The current divider location is passed as the fallback value for when no divider is stored
    // under the prefix.
    setDividerLocation(ConfigProp.getProperty(prop, part + ".divider", getDividerLocation()));

    getStateableHolder().restoreState(prop, part);
  }
 
  protected void registerStateable(Component comp, String part){
    // Sides that are not IStateable, null included, are ignored; instanceof alone already rejects
    // null.
    if(comp!=null&&comp instanceof IStateable){
      getStateableHolder().registryStateable((IStateable)comp, part);
    }
  }
  
  // Created lazily: the super constructors may call the setters before field initialization.
  public StateableHolder getStateableHolder() {
    if(stateableHolder==null){
      stateableHolder = new StateableHolder();
    }
    return stateableHolder;
  }
}
