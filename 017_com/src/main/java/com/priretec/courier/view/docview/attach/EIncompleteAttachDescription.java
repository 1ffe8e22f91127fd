/*
 * Checked exception carrying a message, thrown by DefaultAttachPanel when the file name to save is
 * empty.
 */
package com.priretec.courier.view.docview.attach;

public class EIncompleteAttachDescription extends Exception {

  
	private static final long serialVersionUID = -8154883273174203432L;


public EIncompleteAttachDescription(String value) {
    super(value);
  }
}
