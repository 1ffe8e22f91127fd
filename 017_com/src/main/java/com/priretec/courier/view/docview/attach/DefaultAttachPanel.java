/*
 * Base Swing panel that edits the file name and comment of an attachment held in AttachData. The
 * constructor stores the data and builds two length-limited text fields filled from its text
 * parameters. A shared document listener then sets dataChanged on any edit. saveParameters writes
 * the comment and then the file name back, each only while that flag is set, and fires a property
 * change named after the parameter on success.
 */
package com.priretec.courier.view.docview.attach;

import com.priretec.courier.doc.ESaveFailure;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.ui.IStateable;
import com.priretec.ui.text.LimitLengthDocument;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class DefaultAttachPanel extends JPanel implements
        IStateable {

    
	private static final long serialVersionUID = 2275034699956405098L;



/**
 * Passed to the LimitLengthDocument of both text fields.
 */
protected static final int VALID_FIELD_LENGTH = 255;

  protected JTextArea commentField;

  protected JTextField nameField;
  
  protected AttachData data;
  
  /**
   * Set by any edit to either field and cleared only by revertChanges; both save methods skip all
   * work while it is false.
   */
  protected boolean dataChanged;

  
  protected DefaultAttachPanel(AttachData data) {
    this.data = data;
    // data is assigned first because initComponents reads it through getFileName and getComment.
    initComponents();
  }

  protected void initComponents() {
    setLayout(new BorderLayout());
    nameField = new JTextField(20);
    nameField.setDocument(new LimitLengthDocument(VALID_FIELD_LENGTH));
    nameField.setText(getFileName());
    commentField = new JTextArea(3, 20);
    commentField.setDocument(new LimitLengthDocument(VALID_FIELD_LENGTH));
    // The texts are set before the listener is attached, so filling the fields does not mark the
    // data as changed.
    commentField.setText(getComment());
    DocumentListener listener = new DataChangeListener();
    nameField.getDocument().addDocumentListener(listener);
    commentField.getDocument().addDocumentListener(listener);
  }

  /**
   * The comment is stored before the file name is checked, so an empty name throws
   * EIncompleteAttachDescription after the comment has already been written.
   */
  protected  void saveParameters() throws ESaveFailure, EIncompleteAttachDescription  {
    saveComment(commentField.getText());
    saveFileName(nameField.getText());
  }
  
  protected String getComment() {    
    return getTextParam(AttachParams.Comment.name());
  }

  protected String getFileName() {
    return getTextParam(AttachParams.FileName.name());
  }

  protected void saveComment(String comment) throws ESaveFailure, EIncompleteAttachDescription {
    if (dataChanged) {
      try {
        data.setTextParam(AttachParams.Comment, comment);
        this.firePropertyChange(AttachParams.Comment.name(), null, comment);
      } catch (Exception ex) {
      	String m = Messages.getString("AttachPanel.ERR_SET_PARAM_MSG", AttachParams.Comment.name());
        throw new ESaveFailure(m, ex);
      } 
    }    
  }

  protected void saveFileName(String fileName) throws ESaveFailure, EIncompleteAttachDescription {
    if (dataChanged) {
      if (0 == fileName.length()) 
      	throw new EIncompleteAttachDescription(Messages.getString("BinaryFilePanel.NOFILENAME"));
  	  try {
        data.setTextParam(AttachParams.FileName, fileName);
        this.firePropertyChange(AttachParams.FileName.name(), "", fileName);
      } catch (Exception ex) {
      	String m = Messages.getString("AttachPanel.ERR_SET_PARAM_MSG", AttachParams.FileName.name());
        throw new ESaveFailure(m, ex);
      }    
    }
  }
  

  
  class DataChangeListener implements DocumentListener {
    
    public void changedUpdate(DocumentEvent e) {
      dataChanged = true;
    }
    
    public void insertUpdate(DocumentEvent e) {
      dataChanged = true;
    }
    
    public void removeUpdate(DocumentEvent e) {
      dataChanged = true;
    }
    
  }
  
  /**
   * Only clears the flag; the fields keep their edited text.
   */
  public void revertChanges() {
    dataChanged = false;
  }

  public void saveState(Properties prop, String part) {
    com.priretec.ui.StateableUtils.saveComponentState(this, prop, part);
  }

  public void restoreState(Properties prop, String part) {
    com.priretec.ui.StateableUtils.restoreComponentState(this, prop, part);
    // After the saved state is applied, the current size becomes the preferred size.
    super.setPreferredSize(super.getSize());
  }

  /**
   * Returns an empty string when the data throws, and logs the exception only at debug level.
   */
  protected String getTextParam(String paramName) {
  	String result = "";
	  try {
	  	result = data.getTextParam(paramName);
    } catch (Exception e) {
    	logDebugMessage(e);    	
    }
	  return result;
  }

  protected static void logDebugMessage(Exception exc)  {
  	if (Msg.isDebugLevel()) {
  		Msg.logStackTrace(exc);
  		Msg.message(Msg.DEBUG, exc.getMessage());
  	}  		
  }
  
  AttachData getData() {
  	return data;
  }
  
}
