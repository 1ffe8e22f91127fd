package com.priretec.ui;

import java.awt.Frame;
import java.util.Properties;

/**
 * Class that represents stateable frames.
 * Can be moved and resized and its last position saves
 * and restores on openning.
 */
 
public class StateableFrame extends Frame implements IStateable {
 
  
  public StateableFrame(){
    super();
  }
  
  public StateableFrame(String title){
    super(title);
  }
  
  public void saveState(Properties prop, String part){
    StateableUtils.saveComponentState(this, prop, part);
  }
  
  public void restoreState(Properties prop, String part){
    StateableUtils.restoreComponentState(this, prop, part);
  }
}
