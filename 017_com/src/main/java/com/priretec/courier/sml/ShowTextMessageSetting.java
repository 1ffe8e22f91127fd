/*
 * Constants shared by the message window: Properties key parts, the icon path, the 2500-character
 * send limit and the input-method locale.
 */
package com.priretec.courier.sml;

import java.util.Locale;

public interface ShowTextMessageSetting {

  /**
   * Suffixes are appended to MAIN_STATE_ID, giving keys such as "ShowTextMessage.Size".
   */
  public final static String STATE_ID_SIZE  = ".Size";
  public final static String MAIN_STATE_ID  = "ShowTextMessage";
  public final static String TREE_STATE_ID  = ".UserGroupTree";
  public final static String TEXT_PANEL_STATE_ID  = ".TextSplitPanel";
  public final static String DESTINATION_PANEL_STATE_ID = ".DestinationSplitPanel";

  public final static String IMAGE_FILE_NAME    = "com/priretec/courier/image/small/message.gif";

  public final static int  MAX_TEXT_LENGTH  = 2500;
  
  public final static Locale LOC_DEFAULT  = Locale.getDefault();

}
