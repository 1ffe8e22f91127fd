package ru.priretec.backup.utils;

import com.priretec.ui.help.HelpManager;
import com.priretec.util.ConfigProp;

/**
 * Creates and initializes the help system for BackUpManager
 */
public class BackUpHelpInit
{
  /**
   * execute runs exactly one stage, so this count must change whenever a stage is added to or
   * removed from execute.
   */
  private final static int TOTAL_STAGES = 1; // creating help for the main window

  private ConfigProp prop;
  /**
   * Creates the object
   */
  public BackUpHelpInit(ConfigProp _prop) {
    prop = _prop;
  }

  /**
   * Total number of stages
   * @return
   */
  public int totalStages() {
    return TOTAL_STAGES;
  }

  /**
   * Executes all stages in sequence
   * @throws Exception
   */
  public void execute() throws Exception {
    // Any exception from building the help set is printed and swallowed, so execute never passes a
    // help failure to its caller.
    try {
      /*
       * Create HelpSet and HelpBroker for the frame
       */
        HelpManager.setHelpBroker("BackUpHelpSet", prop.getProperty("BackUpManager.BackUpHelpSet"), 
          "CourierBackUp main window");
    }
    catch (Exception ignore) {
      ignore.printStackTrace();
    }
  }
}
