package com.priretec.ui;

import java.util.Properties;

/**
 * Simple container that contains <code>IStateable</code> component
 * to store/restore properties for it.
 *
 */
public class NamedStateableComponent implements IStateable{
private static final String DOT_STRING = ".";
  public IStateable delegate;
  public String key;

  /**
   * Constructor.
   *@param deleg IStateable delegate
   *@param kay used to separate components in the holder
   */
  public NamedStateableComponent(IStateable deleg,String kay){
    delegate = deleg;
    key = kay;
  }

  /**
   *Save state to place.
   *@param prop - properties where to save
   *@param part - section name to store
   */
  public void saveState(Properties prop, String part){
    delegate.saveState(prop, getComponentPart(part));
  }
  
  /**
   *Restore state from place.
   *@param prop - properties where to store
   *@param part - section name to restore
   */
  public void restoreState(Properties prop, String part){
    delegate.restoreState(prop, getComponentPart(part));
  }
  
  private String getComponentPart(String part){
    StringBuffer sb = new StringBuffer(part);
    if(key!=null&&key.length()!=0){
      if(!key.startsWith(DOT_STRING)){
        sb.append(DOT_STRING);
      }
      sb.append(key);
    }
    return sb.toString();
  }
}
