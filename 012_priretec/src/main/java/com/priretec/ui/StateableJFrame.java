/*
 * Swing frame that saves its location, size, registered stateables and extended state into a
 * Properties under a key prefix. On restore it applies the extended state before the geometry. It
 * listens to its own window events and routes windowClosing to the empty closeWindow hook.
 * JavaHelp is configured broker first, then the help ID on the root pane. restoreState remembers
 * the Properties and prefix it was given, which getStateHolder and getStateName return.
 */
package com.priretec.ui;

import com.priretec.ui.help.HelpManager;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JFrame;
import javax.swing.JRootPane;

/**
 * Class that represents stateable frames.
 * Can be moved and resized and its last position saves
 * and restores on openning.
 */
 
public class StateableJFrame extends JFrame implements IStateable, WindowListener, IWindowAccess{

  private static final long serialVersionUID = -3293314742300632096L;
  
  
  protected Properties state;
  protected String stateName;
  /**
   * The frame does not register itself here; its own geometry is handled directly in saveState and
   * restoreState.
   */
  protected StateableHolder stateableHolder = new StateableHolder();

  public static final String DEFAULT_HELP_ID = "com.priretec.ui.StateableJFrame.helpID";
  private String helpID = DEFAULT_HELP_ID;
  private HelpBroker helpBroker;



  public StateableJFrame(){
    this("");
  }
  
  public StateableJFrame(String title){
    // The broker comes from HelpManager for the help set named "HelpSet"; the no-argument
    // constructor also ends here, with an empty title.
    this(title, DEFAULT_HELP_ID, HelpManager.getHelpBroker("HelpSet"));
  }
  
  
  public StateableJFrame(String title, String helpID, HelpBroker hb){
    super(title);
    addWindowListener(this);

    // The broker is enabled with the ID the field holds at that moment (DEFAULT_HELP_ID);
    // setHelpID then stores the requested ID on the root pane.
    setHelp(hb, helpID);
  }

  public void setHelpID(String helpID) {
    // The check runs only when assertions are enabled.
    assert helpID != null && helpID.length() != 0: "helpID parameter should not be empty nor null!";
    this.helpID = helpID;
    HelpManager.setHelpIDString(getRootPane(), helpID);
  }

  public void setHelp(HelpBroker helpBroker, String helpID) {
    setHelpBroker(helpBroker);
    setHelpID(helpID);
  }

  public void setHelpBroker(HelpBroker helpBroker) {
    this.helpBroker = helpBroker;
    if(helpBroker!=null){
      helpBroker.enableHelpKey(getRootPane(), getHelpID(), helpBroker.getHelpSet());
    }
  }

  public HelpSet getHelpSet() {
    return helpBroker != null ? helpBroker.getHelpSet() : null;
  }

  public HelpBroker getHelpBroker() {
    return helpBroker;
  }

  public String getHelpID() {
    return helpID;
  }


  public void closeWindow(){
  }

  
  public void saveState(Properties prop, String part){
    // StateableUtils writes the location only when both coordinates are non-negative; the size is
    // always written.
    StateableUtils.saveComponentState(this, prop, part);
    
    stateableHolder.saveState(prop, part);

    // Stored as the decimal value of the Frame state bit mask, e.g. "6" for MAXIMIZED_BOTH.
    prop.put(part + ".ExtendedState", Integer.toString(getExtendedState()));
  }
  
  public void restoreState(Properties prop, String part){
    state = prop;
    stateName = part;

    // Registered stateables are restored before the frame's own state.
    stateableHolder.restoreState(prop, part);
    
    //First set ExtendedState before moving and resizing window;
    try{
      // A missing key gives null, and null or malformed text makes parseInt throw; the empty catch
      // then leaves the extended state unchanged.
      int extState = Integer.parseInt(prop.getProperty(part +
                                                          ".ExtendedState"));
      // ICONIFIED is bit 1. A saved state of exactly 1 becomes NORMAL (0), and the mask below
      // strips that bit from combined values: 7 (iconified and maximized) becomes 6. The frame is
      // therefore never restored minimized.
      if(extState == Frame.ICONIFIED){                           // Canceling ICONIFIED state                                                                            
        extState = Frame.NORMAL;
      }
      extState &= ~Frame.ICONIFIED;
      setExtendedState(extState);                   
    }catch(Exception e){
    }

    // Location and size are applied only when the frame ends up NORMAL. A saved 6 reopens the
    // frame maximized and skips the stored .Location and .Size. If parsing failed, the current
    // state decides.
    if(getExtendedState() == Frame.NORMAL){
      StateableUtils.restoreComponentState(this, prop, part);
    }
  }
  
  public Component getParentComponent(){
    return this;
  }

  public Properties getStateHolder(){
    return state;
  }

  public String getStateName(){
    return stateName;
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
}
