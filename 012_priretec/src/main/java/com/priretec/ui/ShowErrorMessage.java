package com.priretec.ui;

import java.awt.Component;

/**
 * Runnable that shows an error message dialog, so it can be
 * executed in a thread other than the calling one.
 */


public class ShowErrorMessage implements Runnable{
   private Component parent;
   private Throwable ex;
   private String msg;

  public ShowErrorMessage(Component _parent, String _msg, 
                               Throwable _ex){
        parent = _parent;
        ex = _ex;
        msg = _msg;
  }
  
  public void run(){
    MsgBox.showErrorMessage (parent, msg, ex);
  }
  
 

}
