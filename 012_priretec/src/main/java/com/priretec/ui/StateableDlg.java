/*
 * AWT dialog that writes its location and size into a Properties under a caller-given key prefix
 * and reads them back, handing both directions to StateableUtils with the dialog itself as the
 * component.
 */
package com.priretec.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.Properties;

/**
 * Class that represents stateable dialogs.
 * Can be moved and resized and its last position saves
 * and restores on openning.
 */
 
public class StateableDlg extends Dialog implements IStateable {
 
  /**
   * Owner frame, set from the parent argument by every constructor.
   */
  private Frame frame;
  
  public StateableDlg(Frame parent){
    super(parent);
    frame = parent;
  }
  
  public StateableDlg(Frame parent, boolean modal){
    super(parent, modal);
    frame = parent;
  }
  
  public StateableDlg(Frame parent, String title){
    super(parent, title);
    frame = parent;
  }
  
  public StateableDlg(Frame parent, String title, boolean modal){
    super(parent, title, modal);
    frame = parent;
  }
  
  /**
   * Returns the dialog itself, so code that needs the Component behind this stateable gets the
   * window.
   */
  public Component getParentComponent(){
    return this;
  }
  
   public void saveState(Properties prop, String part){
    StateableUtils.saveComponentState(this, prop, part);
  }
  
  public void restoreState(Properties prop, String part){
    StateableUtils.restoreComponentState(this, prop, part);
  }
}
