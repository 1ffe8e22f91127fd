/*
 * Abstract base frame that holds the program's config and state properties. A toolkit-wide key
 * listener rewrites key codes for characters found in RU_KEY. At start, restoreProgramState reads
 * the look-and-feel class name and tooltip flag from a Properties holder and applies them. At
 * exit, exitProgram saves the frame state, adds those settings through saveProgramState and writes
 * the holder to a file. lafChanged re-applies the current look and feel to every frame, with
 * saveState before the update and restoreState after it. init runs when the window opens, and
 * closeWindow asks for confirmation before exitProgram.
 */
package com.priretec.ui;

import com.priretec.ui.action.IMainFrameActionAccess;
import com.priretec.ui.event.LAFChangeListener;
import com.priretec.ui.help.HelpManager;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

public abstract class AppFrame extends StateableJFrame implements IMainFrameActionAccess, LAFChangeListener
{
    private static final long serialVersionUID = -2105564679712192471L;

    protected ConfigProp prop;

    private static final String PROPERTY_LAF_NAME = "Program.LookAndFeel"; //$NON-NLS-1$

    /**
     * EN_CODE and RU_KEY are index-aligned tables of 33 characters each: the character at index i
     * of RU_KEY gets the key code equal to EN_CODE's character at i. Each EN_CODE character equals
     * its KeyEvent virtual key, e.g. 'Q' is 81, VK_Q, and '[' is 91, VK_OPEN_BRACKET, so the two
     * tables must stay the same length and order when edited.
     */
    protected static String EN_CODE = "QWERTYUIOP[]ASDFGHJKL;'ZXCVBNM,./"; //$NON-NLS-1$
    protected static String RU_KEY =
    //                                 QWERTYUIOP[]
        "\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0437\u0445\u044a" //$NON-NLS-1$
        // ASDFGHJKL;'
        + "\u0444\u044b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u0436\u044d" //$NON-NLS-1$
        // ZXCVBNM,./
        + "\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431\u044e."; //$NON-NLS-1$

    public static final String APP_FRAME_DEFAULT_HELP_ID = "com.priretec.ui.AppFrame.helpID"; //$NON-NLS-1$

    protected AppFrame( String title, ConfigProp config, ConfigProp stateProperties )
    {
        // Uses the default help ID and the broker HelpManager returns for the help set named
        // "HelpSet".
        this( title, config, stateProperties, APP_FRAME_DEFAULT_HELP_ID, HelpManager.getHelpBroker( "HelpSet" ) ); //$NON-NLS-1$
    }

    protected AppFrame( String title, ConfigProp config, ConfigProp stateProperties, String helpID, HelpBroker HB )
    {
        super( title, helpID, HB );
        // The close button does nothing by itself, so leaving the program has to go through code
        // such as closeWindow.
        setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
        prop = config;
        state = stateProperties;
        // The listener is registered with the toolkit, so it sees key events of every window in
        // the application, and one more listener is added for each AppFrame built. For a key code
        // of VK_UNDEFINED and a char at index i in RU_KEY, it sets the code to EN_CODE's char at
        // i: the first RU_KEY char becomes 81, VK_Q, so bindings on Q still fire. Chars not in the
        // table are left alone.
        Toolkit.getDefaultToolkit().addAWTEventListener( new AWTEventListener()
        {
            public void eventDispatched( AWTEvent event )
            {
                if( event instanceof KeyEvent && ((KeyEvent) event).getKeyCode() == KeyEvent.VK_UNDEFINED )
                {
                    int i = RU_KEY.indexOf( ((KeyEvent) event).getKeyChar() );
                    if( i != -1 )
                    {
                        ((KeyEvent) event).setKeyCode( EN_CODE.charAt( i ) );
                    }
                }
            }
        }, AWTEvent.KEY_EVENT_MASK );
    }

    /**
     * Hook that windowOpened runs; it does nothing unless a subclass overrides it.
     */
    protected void init()
    {
    }

    public ConfigProp getMainConfig()
    {
        return prop;
    }

    protected void exitProgram()
    {
        // The frame's own state goes into the holder first, then the look-and-feel and tooltip
        // settings, and only then is the holder written to disk, so the file gets all of them.
        saveState( getStateHolder(), getStateName() );
        saveProgramState( getStateHolder() );
        storeProgramState( getStateHolder(), getProgramStateFileName(), getProgramStateHeader() );
    }

    /**
     * Written by Properties.store as the comment line at the top of the state file.
     */
    protected String getProgramStateHeader()
    {
        return "\u0421\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0435 \u0441\u0438\u0441\u0442\u0435\u043c\u044b"; //$NON-NLS-1$
    }

    protected String getProgramStateFileName()
    {
        // A relative name, so the file is resolved against the JVM's working directory.
        return "prgstate.cfg"; //$NON-NLS-1$
    }

    public void lafChanged()
    {
        // The state is saved before the UI delegates of every frame are replaced and restored
        // afterwards. Key bindings are set last, after the new delegates have installed theirs.
        saveState( state, stateName );
        // Frame.getFrames returns every frame this application created, not only this one.
        Frame[] frames = getFrames();
        for( int i = 0; i < frames.length; i++ )
        {
            SwingUtilities.updateComponentTreeUI( frames[i] );
        }
        restoreState( state, stateName );
        UITools.setDefaultKeyBindings();
    }

    /**
     * Static so it can run without a frame instance. Both values are stored as strings: the fully
     * qualified class name of the installed look and feel, and "true" or "false" for tooltips.
     * restoreProgramState reads the same two keys back.
     */
    public static void saveProgramState( Properties props )
    {
        String lfname = UIManager.getLookAndFeel().getClass().getName();
        //save LookAndFeel name
        props.put( PROPERTY_LAF_NAME, lfname );
        props.put( "Program.ToolTip", "" + javax.swing.ToolTipManager.sharedInstance().isEnabled() ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected void storeProgramState( Properties states, String fname, String header )
    {
        try
        {
            // The writer uses the platform default charset, and Properties.store with a Writer
            // writes characters without Unicode escapes, so the file must be read back with the
            // same charset.
            PrintWriter writer = new PrintWriter( new OutputStreamWriter( new FileOutputStream( fname ) ) );
            try
            {
                states.store( writer, header );
            }
            finally
            {
                // Closing in finally releases the file even when store throws.
                writer.close();
            }
            // PrintWriter swallows I/O errors and only sets a flag. checkError turns a failed
            // write or close into an IOException, which reaches the same dialog as a failure to
            // open the file.
            if( writer.checkError() )
            {
                throw new IOException( fname );
            }
        }
        catch( IOException ex )
        {
            // The error is shown in a dialog and not rethrown, so the caller carries on.
            MsgBox.showErrorMessage( getParentComponent(),
                "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0438 \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b:", ex ); //$NON-NLS-1$
        }
    }

    /**
     * The look and feel is installed before the key bindings are set, the same order lafChanged
     * uses. A missing tooltip key means enabled, while any value other than "true", ignoring case,
     * disables tooltips.
     */
    public static void restoreProgramState( Properties props )
    {
        MsgBox.setStateHolder( props );
        setUpProgramLookAndFeel( props );

        UITools.setDefaultKeyBindings();

        //restore tooltips state
        boolean tips = new Boolean( props.getProperty( "Program.ToolTip", "true" ) ).booleanValue(); //$NON-NLS-1$ //$NON-NLS-2$
        javax.swing.ToolTipManager.sharedInstance().setEnabled( tips );
    }

    /**
     * Picks a class name, sets its theme, then installs it. When the one-time switch flag is
     * "true", the class named by the PlasticXPLookAndFeel system property, or a built-in default
     * name, is used, and the flag is reset to "false" in the holder so later starts use the saved
     * name once the holder is stored again. Without the flag the saved name is used, or the
     * cross-platform one when none is saved.
     */
    private static void setUpProgramLookAndFeel( Properties properties )
    {
        String lafClassName;
        try
        {
            // first we check whether to switch to the new JGoodies Plastic Look
            // and Feel
            boolean mustSwitchToNewLAF = new Boolean( properties.getProperty(
                "Program.LookAndFeel.MustSwitchToJGoodiesPlasticXP", //$NON-NLS-1$
                "false" ) ).booleanValue(); //$NON-NLS-1$
            if( mustSwitchToNewLAF )
            {
                lafClassName = System.getProperty( "PlasticXPLookAndFeel", //$NON-NLS-1$
                    "com.jgoodies.looks.plastic.PlasticXPLookAndFeel" ); //$NON-NLS-1$
                properties.put( "Program.LookAndFeel.MustSwitchToJGoodiesPlasticXP", //$NON-NLS-1$
                    Boolean.FALSE.toString() );
            }
            else
            {
                lafClassName = properties.getProperty( PROPERTY_LAF_NAME,
                    UIManager.getCrossPlatformLookAndFeelClassName() );
            }

            // The theme is set before setLookAndFeel so the look and feel starts with that theme
            // when installed.
            setDefaultLAFTheme( lafClassName );
            UIManager.setLookAndFeel( lafClassName );

        }
        catch( Exception e )
        {
            // Any failure, such as an unknown class name or a theme error, is logged and the
            // cross-platform look and feel is tried. If that fails too, only a second warning is
            // logged and the previous look and feel stays.
            Msg.message( Msg.WARNING, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 Look&Feel: " + e ); //$NON-NLS-1$
            try
            {
                lafClassName = UIManager.getCrossPlatformLookAndFeelClassName();

                setDefaultLAFTheme( lafClassName );
                UIManager.setLookAndFeel( lafClassName );
            }
            catch( Exception veryBad )
            {
                Msg.message( Msg.WARNING,
                    "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 Look&Feel: " + veryBad ); //$NON-NLS-1$
            }
        }
    }

    /**
     * For a name containing "Plastic", the look-and-feel class is loaded and its static
     * setMyCurrentTheme is invoked by reflection with a new instance of the class named by the
     * PlasticXPLookAndFeelTheme system property. The method is looked up by the theme's direct
     * superclass, so a theme class must extend that parameter type directly. The cross-platform
     * name gets the default Metal theme, any other name is left untouched, and load or reflection
     * errors go to the caller.
     */
    public static void setDefaultLAFTheme( String lookAndFeelСlassName ) throws Exception
    {
        assert lookAndFeelСlassName != null;
        if( lookAndFeelСlassName.indexOf( "Plastic" ) != -1 ) //$NON-NLS-1$
        {
            Class<?> aClass = Class.forName( lookAndFeelСlassName );
            String lafThemeClassName =
                System.getProperty(
                    "PlasticXPLookAndFeelTheme", "com.jgoodies.looks.plastic.theme.SkyBluer" ); //$NON-NLS-1$ //$NON-NLS-2$
            Class<?> themeClass = Class.forName( lafThemeClassName );
            Method method = aClass.getMethod( "setMyCurrentTheme", new Class[] { themeClass.getSuperclass() } ); //$NON-NLS-1$
            method.invoke( null, new Object[] { themeClass.newInstance() } );
        }
        else if( lookAndFeelСlassName.equals( UIManager.getCrossPlatformLookAndFeelClassName() ) )
        {
            MetalLookAndFeel.setCurrentTheme( new DefaultMetalTheme() );
        }
    }

    public void windowOpened( WindowEvent event )
    {
        // init runs on window open rather than in the constructor.
        init();
    }

    public void closeWindow()
    {
        // The window stays open on No or when the dialog is dismissed, since only YES_OPTION runs
        // exitProgram.
        if( JOptionPane.showConfirmDialog(
            this,
            "\u0412\u044b \u0445\u043e\u0442\u0438\u0442\u0435 \u0432\u044b\u0439\u0442\u0438 \u0438\u0437 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b ?", "\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435", //$NON-NLS-1$ //$NON-NLS-2$
            JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
        {
            exitProgram();
        }
    }

}
