package com.priretec.ui.waitpls;

import com.priretec.ui.awt.ImagePanel;
import com.priretec.ui.awt.ProgressBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;
import java.util.StringTokenizer;

/**
 * Представлят виндоу "подождите пожалуйта..." со сплешскрином.
 *
 */
public class SplashWindow extends Window implements IProcessIndicator
{
    private Component imgPanel;
    private Label msgLabel;
    private ProgressBar bar;
    private int progress;

    /**
     * Конструктор.
     *
     * @param owner родительский Frame.
     * @param image изображение на сплешскрине.
     * @throws HeadlessException
     */
    public SplashWindow( Frame owner, String image )
    {
        this( owner, image, (ClassLoader) null );
    }

    /**
     * Конструктор.
     *
     * @param owner родительский Frame.
     * @param image изображение на сплешскрине.
     * @param maxValue
     * @throws HeadlessException
     */
    public SplashWindow( Frame owner, String image, int maxValue )
    {
        this( owner, image, null, maxValue );
    }

    /**
     * Конструктор.
     *
     * @param owner родительский Frame.
     * @param image изображение на сплешскрине.
     * @param loader
     * @throws HeadlessException
     */
    public SplashWindow( Frame owner, String image, ClassLoader loader )
    {
        this( owner, image, loader, 0 );
    }

    /**
     * Конструктор.
     *
     * @param owner родительский Frame.
     * @param image изображение на сплешскрине.
     * @param loader
     * @param maxValue
     * @throws HeadlessException
     */
    public SplashWindow( Frame owner, String image, ClassLoader loader, int maxValue )
    {
        // The window is owned by the given frame. A Window has no title bar, so no setUndecorated
        // call is needed.
        super( owner );

        add( imgPanel = new ImagePanel( image, loader ), BorderLayout.NORTH );
        add( msgLabel = new Label( "Подождите, пожалуйста...", Label.CENTER ), BorderLayout.CENTER );

        // With maxValue 0, bar stays null and every progress call only updates the message text.
        if ( maxValue != 0 )
        {
            bar = new ProgressBar( maxValue );
            add( bar, BorderLayout.SOUTH );
        }

        // pack() must precede getSize(). Otherwise the size is 0x0 and the window is off-centre.
        pack();

        Dimension paneSize = getSize();
        Dimension screenSize = getToolkit().getScreenSize();

        // Centres on the screen. A 1280x1024 screen and a 300x200 window give (490, 412).
        setLocation( (screenSize.width - paneSize.width) / 2, (screenSize.height - paneSize.height) / 2 );
    }
    
    public void setMaxValue( int maxValue )
    {
        if ( bar != null )
        {
            bar.setMaxValue( maxValue );
        }
    }

    public void setMessage( String msg )
    {
        msgLabel.setText( msg );
    }

    public void setMessage( String msg, int value )
    {
        if ( this.bar != null )
        {
            // The assignment stores the value, so setNextMessage counts from here. Value 3
            // followed by a next message shows 4.
            bar.setCurrentValue( progress = value );
        }

        msgLabel.setText( msg );
    }

    public void setNextMessage( String msg )
    {
        if ( bar != null )
        {
            // progress changes only when a bar exists.
            bar.setCurrentValue( ++progress );
        }

        msgLabel.setText( msg );
    }

    /**
     * Устанавливает цвета сплешскрина и текста сообщения.
     *
     * @param fg цвет переднего плана.
     * @param bg цвет фона.
     */
    public void setMessageColor( Color fg, Color bg )
    {
        setForeground( fg );
        setBackground( bg );
        imgPanel.setForeground( fg );
        imgPanel.setBackground( bg );
        msgLabel.setForeground( fg );
        msgLabel.setBackground( bg );
    }

    /**
     * Устанавливает цвета полосы процесса.
     *
     * @param fg цвет полосы процесса.
     * @param bg цвет свободной части полосы процесса.
     */
    public void setProgressColor( Color fg, Color bg )
    {
        if ( bar == null )
        {
            return;
        }

        bar.setForeground( fg );
        bar.setBackground( bg );
    }

    /**
     * Устанавливает цвета сплешскрина, текста сообщения и полосы процесса.
     *
     * @param s цвета в виде строки <fg_msg>,<bg_msg>,<fg_progress>,<bg_progress>.
     */
    public void setColors( String s )
    {
        // Expects four comma-separated colours accepted by Color.decode, and extra tokens are
        // ignored. Missing tokens throw NoSuchElementException, a bad value throws
        // NumberFormatException, and a null s throws NullPointerException. The message colours are
        // already set if the third or fourth token fails.
        StringTokenizer st = new StringTokenizer( s, "," );
        Color fg = Color.decode( st.nextToken() );
        Color bg = Color.decode( st.nextToken() );
        setMessageColor( fg, bg );
        fg = Color.decode( st.nextToken() );
        bg = Color.decode( st.nextToken() );
        setProgressColor( fg, bg );
    }

    public Component getParentComponent()
    {
        return this;
    }
}
