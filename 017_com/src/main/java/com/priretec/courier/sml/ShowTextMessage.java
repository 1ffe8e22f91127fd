/*
 * Singleton chat window that sends typed text to chosen users and reacts to incoming messages. The
 * send button validates the text, builds the recipient list from the tree, publishes the text and
 * appends it to the history. onMessage handles two message kinds. Messages addressed to the
 * current user go to the history and raise the window. Connection changes update the shared group
 * map and rebuild the tree, keeping its expansion and selection across the rebuild.
 */
package com.priretec.courier.sml;

import com.priretec.courier.Messages;
import com.priretec.courier.doc.User;
import com.priretec.courier.sml.jms.ToUserMessage;
import com.priretec.courier.sml.jms.UserConnectionMessage;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public final class ShowTextMessage extends ShowTextMessageFrame {
  
  /**
   * Created on the first getInstance call and reused after that; the constructor is private, so
   * getInstance is the only way to obtain the window.
   */
  private static ShowTextMessage instance;
  
  public static ShowTextMessage  getInstance() {
    if ( null == instance) {
      instance  = new ShowTextMessage();
    }

    return instance;
  }

  private ShowTextMessage() {
  }
  
  /**
   * Assigns the inherited sendButton that enableSendButton later toggles. It starts disabled until
   * a recipient and non-blank text exist.
   */
  protected JButton  createOKButton() {
    sendButton =  new JButton( Messages.getString("ShowTextMessage.Action"));
    final ReplyButtonListener replyListener  = new ReplyButtonListener();
    sendButton.addActionListener( replyListener);
    sendButton.setEnabled(false);
    return sendButton;
  }

  
//============================================================
// <P><STRONG>The button listener for reply button.</STRONG></P>
//============================================================
  private final class ReplyButtonListener implements ActionListener
  {
      public void actionPerformed( final ActionEvent evt)
      {
        try {
           // Validation shows its own dialog, so a rejected text just returns and the typed text
           // stays in place.
           final String outText = get4OutMsgText();
           if( !isUserMsgCorrect( outText))
              return;

           final Collection users  = getSelectedUserList();
           final JTextAreaListElement   elem  = JTextAreaListElement.createOutcomeElement( outText, users);

           // The history entry is added and the text cleared only after publishing returns. If
           // publishing throws, the error dialog shows and the text stays for another try.
           SMLUtils.publishMsgText( outText, users);
           addOutcomeMSG2History(elem);
             
        } catch( final Exception ex) {
            MsgBox.showErrorMessage( ShowTextMessage.this,
                                     Messages.getString("ShowTextMessage.ERR"),
                                     ex);
        }
      }
  }
  
  private boolean isUserMsgCorrect( final String outText)
  
  {
    boolean result = true;
    // The blank check uses the trimmed text but the length limit uses the raw text, so 2501
    // characters that end in spaces are still rejected.
    if( 0 == outText.trim().length())
    {
      JOptionPane.showMessageDialog( this,
                                     Messages.getString("ShowTextMessage.ERR_EMPTY"),
                                     Messages.getString("ShowTextMessage.ERR_TITLE"),
                                     JOptionPane.ERROR_MESSAGE);
      result = false;
    } else if( MAX_TEXT_LENGTH < outText.length()) {
      
      JOptionPane.showMessageDialog( this,
                                     Messages.getString("ShowTextMessage.ERR_2500"),
                                     Messages.getString("ShowTextMessage.ERR_TITLE"),
                                     JOptionPane.ERROR_MESSAGE);
      result = false;
    }
    
    return result;
  }

  private void processUserConnectionMessage( final UserConnectionMessage msg) {
    try {
           
           final int senderId =  msg.getSenderId();
           final User user  = User.getUser(senderId);
           // Registers an empty list for the sender's group if none exists, even for a disconnect.
           // If an unlisted user disconnects, removeUserFromList removes that empty list again, so
           // the map ends up as it was.
           final Collection  list =  doingGroups.checkUserList( user);
           
           // 0: user connected, 1: user disconnected
           switch ( msg.getType()) {
             case 0:
               doingGroups.addUserToList( list, user);
             break;

             case 1:
               doingGroups.removeUserFromList( list, user);
             break;
           }
           
    } catch( Exception ex) {
             Msg.logStackTrace( ex);
             Msg.message( Msg.WARNING, ex.toString());
    }
  }  

  private void processToUserMessage( final ToUserMessage msg) {
    // Messages not addressed to CURRENT_USER are dropped without notice.
    if( msg.isMessageForUser( CURRENT_USER)) {
      final String msgText  = msg.getMessageText();
      final String senderName  = msg.getSenderName();
      final JTextAreaListElement elem  = JTextAreaListElement.createIncomeElement( msgText, senderName);
      addIncomeMSG2History(elem);
    }
  }
  
//============================================================
//  OnMessage.
//============================================================
  public void onMessage ( final Object msgObj) {
    
    if ( Msg.isDebugLevel()) {
        Msg.message( Msg.DEBUG, ">>> [start] ShowTextMessage.onMessage ");
    }

    if ( msgObj instanceof ToUserMessage) {
      processToUserMessage( (ToUserMessage) msgObj);
    } else if ( msgObj instanceof UserConnectionMessage) {
      // The tree's expansion and selection are saved under the same key that saveState uses for
      // the persisted window state. This way rebuilding the model does not collapse the user's
      // view.
      tree.saveState( stateHolder, MAIN_STATE_ID+TREE_STATE_ID);
      // Makes sure the group map exists before processUserConnectionMessage reads it through
      // checkUserList.
      doingGroups.getNotNullGroups();
      processUserConnectionMessage( (UserConnectionMessage) msgObj);
      tree.setUserGroups( doingGroups.getGroups());
      tree.restoreState( stateHolder, MAIN_STATE_ID+TREE_STATE_ID);
      // After a connection change the button follows the map: once the last group empties, sending
      // is disabled.
      enableSendButton( !doingGroups.isEmpty());
    }
    
    if ( Msg.isDebugLevel()) {
        Msg.message( Msg.DEBUG, ">>> ShowTextMessage.onMessage [end]");       
    }    
  }

}
