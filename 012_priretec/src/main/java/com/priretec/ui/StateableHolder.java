package com.priretec.ui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Class that represents stateable holder : 
 * it restore/save state to/from a properties.
 *
 */
 
public class StateableHolder implements IStateable{
private static final String DOT_STRING = ".";
/**
 * Simple container that contains <code>IStateable</code> component
 * to store/restore properties for it.
 *
 */
private class IStateableCont implements IStateable{
  public IStateable delegate;
  public String key;

  /**
   * Constructor.
   *@param deleg IStateable delegate
   *@param kay used to separate components in the holder
   */
  public IStateableCont(IStateable deleg,String kay){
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
      if(key.indexOf(DOT_STRING)==-1){
        sb.append(DOT_STRING);
      }
      sb.append(key);
    }
    return sb.toString();
  }
}

/**
 * Simple container that contains <code>Component</code> and implementes 
 * <code>IStateable</code> interface to store/restore properties for it.
 *
 */
private class IStateableCompCont implements IStateable{
  private final Component component;

  /**
   * Constructor.
   *@param component
   */
  public IStateableCompCont(Component component){
    this.component = component;
  }

  public void saveState(Properties prop, String part){
    StateableUtils.saveComponentState(component, prop, part);
  }
  
  public void restoreState(Properties prop, String part){
    StateableUtils.restoreComponentState(component, prop, part);
  }
}

  
  private final List<IStateable> stateableComponents = new ArrayList<IStateable>(1);
  
  
  public void registryStateable(IStateable stat, String key){
    stateableComponents.add(new IStateableCont(stat, key));
  }
  public void registryComponent(Component component){
    stateableComponents.add(new IStateableCompCont(component));
  }
  
  public void saveState(Properties prop, String part){
    for(IStateable cont: stateableComponents){
      cont.saveState(prop, part);
    }
  }
  public void restoreState(Properties prop, String part){
    for(IStateable cont: stateableComponents){
      cont.restoreState(prop, part);
    }
  }
  
}
