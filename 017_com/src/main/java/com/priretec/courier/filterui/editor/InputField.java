/*
 * Text field that reports edits to its action listeners with command "changeText" on every key
 * release, since the Enter binding is removed from its keymap. setError turns the text red.
 * setError(false), or the field gaining focus, restores the foreground captured at construction.
 */
package com.priretec.courier.filterui.editor;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.Keymap;

public class InputField extends JTextField {
  
  Color color;
  
  public InputField(String text) {
  	// The second argument is the column count, which sets the preferred width.
  	super(text,2000);
  	color = getForeground();
  	KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);
  	Keymap map = getKeymap();
  	map.removeKeyStrokeBinding(enter);
  	addKeyListener(new EnterListener());
  	addFocusListener(new CFocusListener());
  }
  
  public void setError(boolean err) {
		if (err)
			setForeground(Color.red);
		else
			this.setForeground(color);
		repaint();
	}
  
  public void updateFilter() {
		this.setActionCommand("changeText");
		fireActionPerformed();
	}
  
  private class EnterListener implements KeyListener {

    public EnterListener() 
    {
    }
    
    public void keyPressed(KeyEvent e)  
    {
    }

    public void keyReleased(KeyEvent e)  
    {
    	// Fires for every released key, including navigation keys that change no text.
    	updateFilter();
    }

    public void keyTyped(KeyEvent e) 
    {
    }    

  }
    
  private class CFocusListener implements FocusListener {

    public CFocusListener() 
    {
    }

    public void focusGained(FocusEvent e) 
    {
      InputField.this.setForeground(color);
    }

    public void focusLost(FocusEvent e)  
    {
    }
  
  } 
}
