/*
 * Swing dialog that saves and restores its location and size through a StateableHolder in which it
 * registers itself. It also sets up JavaHelp: the help ID goes onto the root pane and, when a
 * broker is present, the help key is enabled. The dialog listens to its own window events and
 * routes windowClosing to closeWindow, an empty hook here. restoreState keeps the Properties it
 * was given, and getStateHolder returns it.
 */
package com.priretec.ui;

import com.priretec.ui.help.HelpManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JDialog;
import javax.swing.JRootPane;

/**
 * Class that represents stateable dialogs.
 * Can be moved and resized and its last position saves
 * and restores on openning.
 */

public class StateableJDlg extends JDialog implements IStateable, WindowListener, IWindowAccess {

  private static final long serialVersionUID = -3345158496533842050L;

  private static final String DEFAUL_HELP_ID = "com.priretec.ui.StateableJDlg.helpID";
  /**
   * Help ID reported by getHelpID; setHelpID also pushes it onto the root pane.
   */
  private String helpID = DEFAUL_HELP_ID;

  private HelpBroker helpBroker;
  
  /**
   * Last Properties passed to restoreState; null until restoreState has run.
   */
  protected Properties stateHolder;
  protected String stateName;
  /**
   * Holds this dialog as a registered component; stateables registered here later are saved and
   * restored along with the dialog.
   */
  protected StateableHolder stateableHolder = new StateableHolder();

  

  /**
   * This constructor applies only the default help ID: it adds no window listener, does not
   * register the dialog in stateableHolder and sets no help broker.
   */
  public StateableJDlg(){
    super();
    setHelpID(DEFAUL_HELP_ID);
  }
  
  public StateableJDlg(Window parent){
    this(parent, false);
  }
  
  public StateableJDlg(Window parent, boolean modal){
    this(parent, null, modal, DEFAUL_HELP_ID);
  }
  
  public StateableJDlg(Window parent, String title){
    this(parent, title, false, DEFAUL_HELP_ID);
  }
  
  public StateableJDlg(Window parent, String title, boolean modal){
    this(parent, title, modal, DEFAUL_HELP_ID);
  }


  public StateableJDlg(Window parent, String title, boolean modal, String helpID){
    // Looks up the broker for the help set named "HelpSet" through HelpManager and passes it on to
    // the full constructor.
    this(parent, title, modal, helpID, HelpManager.getHelpBroker("HelpSet"));
  }

  
  public StateableJDlg(Window parent, String title, boolean modal,
                       String helpID, HelpBroker hb){
    // A modal value of true maps to APPLICATION_MODAL, which blocks all windows of the
    // application; false maps to MODELESS.
    super(parent, title, modal?Dialog.ModalityType.APPLICATION_MODAL:Dialog.ModalityType.MODELESS);
    addWindowListener(this);

    stateableHolder.registryComponent(this);
    // setHelp installs the broker first, so enableHelpKey is called with the ID the field holds at
    // that moment (the default). setHelpID then stores the requested ID on the root pane.
    setHelp(hb, helpID);
  }

  
  /**
   * Empty hook called from windowClosing, reached when the user asks to close the window.
   */
  public void closeWindow(){
  }


  public void saveState(Properties prop, String part){
    stateableHolder.saveState(prop, part);
  }
  
  public void restoreState(Properties prop, String part){
    // Stored before delegating, so getStateHolder returns the Properties most recently restored
    // from.
    stateHolder = prop;
    stateName = part;

    stateableHolder.restoreState(prop, part);
  }
  
  public Component getParentComponent(){
    return this;
  }
  
  public Properties getStateHolder(){
    return stateHolder;
  }



  public void windowActivated(WindowEvent event){
  }
  
  public void windowClosed(WindowEvent event){
  }
  
  public void windowClosing(WindowEvent event){
    closeWindow();
  }
  
  public void windowDeactivated(WindowEvent event){
  }
  
  public void windowDeiconified(WindowEvent event){
  }
  
  public void windowIconified(WindowEvent event){
  }
  
  public void windowOpened(WindowEvent event){
  }

  @Override
  public void setRootPane(JRootPane jRootPane) {
    super.setRootPane(jRootPane);
  }

  public String getHelpID() {
    return helpID;
  }
 

  public void setHelpID(String helpID) {
    // The check runs only when assertions are enabled; otherwise a null or empty ID is stored
    // unchanged.
    assert helpID != null && helpID.length() != 0: "helpID parameter should not be empty nor null!";
    this.helpID = helpID;
    HelpManager.setHelpIDString(getRootPane(), helpID);
  }

  public void setHelp(HelpBroker helpBroker, String helpID) {
    setHelpBroker(helpBroker);
    setHelpID(helpID);
  }


  public HelpSet getHelpSet() {
    // Null while no broker is set.
    return helpBroker != null ? helpBroker.getHelpSet() : null;
  }

  public HelpBroker getHelpBroker() {
    return helpBroker;
  }

  public void setHelpBroker(HelpBroker helpBroker) {
    this.helpBroker = helpBroker;
    // With a null broker only the field is cleared.
    if(helpBroker!=null){
      helpBroker.enableHelpKey(getRootPane(), getHelpID(), helpBroker.getHelpSet());
    }
  }



}
