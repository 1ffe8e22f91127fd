/*
 * Collects stateables and plain components in registration order and passes each saveState or
 * restoreState call on to all of them with the same Properties and prefix. Plain components are
 * wrapped so that StateableUtils saves and restores their location and size. Stateables registered
 * with a key are wrapped in NamedStateableComponent together with that key.
 */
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
 * Simple container that contains <code>Component</code> and implementes 
 * <code>IStateable</code> interface to store/restore properties for it.
 *
 */
private class IStateableCompCont implements IStateable{
  /**
   * Component whose location and size this wrapper saves and restores; fixed at construction.
   */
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

  
  /**
   * Visited in insertion order. Duplicates are kept, so registering the same object twice saves
   * and restores it twice.
   */
  private final List<IStateable> stateableComponents = new ArrayList<IStateable>(1);
  
  
  /**
   * Wraps stat together with key; how the key affects property names is up to
   * NamedStateableComponent.
   */
  public void registryStateable(IStateable stat, String key){
    stateableComponents.add(new NamedStateableComponent(stat, key));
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
