/*
 * A wide text field that raises an action event with command "changeText" after every key release
 * and whenever it loses focus. It can mark its text as wrong by turning it red.
 */
package com.priretec.courier.view.docview.comp.table;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.Keymap;

/**
 * text input field
 */
public class InputField extends JTextField {
    /**
     * The foreground colour at construction, restored when the error mark is cleared or the field
     * gains focus.
     */
    Color color = this.getForeground();
public InputField(String text){
    super(text, 2000);
    KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    Keymap map = getKeymap();
    // With Enter's keymap binding removed, Enter reaches the listener like any other key release.
    map.removeKeyStrokeBinding(enter);
    addKeyListener(new EnterListener());
    addFocusListener( new CFocusListener() );
    
}
public void setError(boolean err){
    if(err) this.setForeground(Color.red);
    else this.setForeground(color);
    repaint();
}
public void updateFilter(){
    this.setActionCommand("changeText");
    fireActionPerformed();
}

private class EnterListener implements KeyListener{
    public EnterListener(){
    }
    public void keyPressed(KeyEvent e){
    }
    public void keyReleased(KeyEvent e){
        updateFilter();
    }
    public void keyTyped(KeyEvent e) {
    }

}
private class CFocusListener implements FocusListener{
    public CFocusListener(){
    }
    public void focusGained(FocusEvent e){
        InputField.this.setForeground(color);
    }
    public void focusLost(FocusEvent e) {
        InputField.this.updateFilter();
    }
}
}
