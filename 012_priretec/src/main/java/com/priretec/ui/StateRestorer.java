package com.priretec.ui;

import java.util.Properties;

/**
 * Runnable that restores the state of an <code>IStateable</code> from a
 * <code>Properties</code>, so it can be executed in a thread other than
 * the calling one.
 */


public class StateRestorer implements Runnable{
   private IStateable object;
   private Properties state;
   private String stateName;

  public StateRestorer(IStateable _object, Properties _state, String _stateName){
        object = _object;
        state = _state;
        stateName = _stateName;
  }
  
  public void run(){
    object.restoreState(state, stateName);
  }
}
