/*
 * Keeps one lazily created application-wide instance holding the set of key strokes in use as hot
 * keys, so callers can claim a stroke, release it or test whether it is taken.
 */
package com.priretec.beans;

import java.util.HashSet;
import java.util.Set;

import javax.swing.KeyStroke;

// Настраивает внутренние состояния связанные со всем приложением, например, горячие  клавиши 
public class AppBeansState {
    
    private static AppBeansState appState = null;
    static public AppBeansState getState(){
        if (appState==null) appState = new AppBeansState();
        return appState;
    }
    
    private Set<KeyStroke> hotKeys = new HashSet<KeyStroke>();
    public void setHotKeys(Set<KeyStroke> set){
        hotKeys = set;
    }
    public void unregisterHotKey(KeyStroke keyStroke){
        hotKeys.remove(keyStroke);
    }
    /**
     * Returns false and leaves the set unchanged when the stroke is already registered, so a
     * second caller cannot claim the same key.
     */
    public boolean registerHotKey(KeyStroke keyStroke){
        if (!hotKeys.contains(keyStroke)){
            hotKeys.add(keyStroke);
            return true;
        }
        return false;
    }
    public boolean isUseHotKey(KeyStroke key){
        return hotKeys.contains(key); 
    }
  
}
