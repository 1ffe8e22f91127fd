package com.priretec.ui.waitpls;

import com.priretec.ui.awt.ImagePanel;
import com.priretec.ui.awt.ProgressBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.util.StringTokenizer;

/**
 * Undecorated frame shown centred on the screen with an image, a message and, only when maxValue
 * is not 0, a progress bar.
 */
public class SplashFrame extends Frame implements IProcessIndicator
{
    private Component imgPanel;
    private Label msgLabel;
    private ProgressBar bar;
    /**
     * Last value sent to the bar. setMessage(msg, value) sets it and setNextMessage counts on from
     * it.
     */
    private int progress;

    /**
     * Конструктор.
     *
     * @param image изображение на сплешскрине.
     *
     * @throws HeadlessException
     */
    public SplashFrame( String image )
    {
        // No class loader, and maxValue 0 means no progress bar.
        this( image, (ClassLoader) null );
    }

    /**
     * Конструктор.
     *
     * @param image изображение на сплешскрине.
     * @param maxValue
     *
     * @throws HeadlessException
     */
    public SplashFrame( String image, int maxValue )
    {
        this( image, null, maxValue );
    }

    /**
     * Конструктор.
     *
     * @param image изображение на сплешскрине.
     * @param loader
     *
     * @throws HeadlessException
     */
    public SplashFrame( String image, ClassLoader loader )
    {
        this( image, loader, 0 );
    }

    /**
     * Конструктор.
     *
     * @param image изображение на сплешскрине.
     *
     * @throws HeadlessException
     */
    public SplashFrame( Image image )
    {
        this( image, 0 );
    }

    /**
     * Конструктор.
     *
     * @param image изображение на сплешскрине.
     * @param maxValue
     *
     * @throws HeadlessException
     */
    public SplashFrame( Image image, int maxValue )
    {
        setUndecorated( true );
        add( imgPanel = new ImagePanel( image ), BorderLayout.NORTH );
        add( msgLabel = new Label( "Подождите, пожалуйста...", Label.CENTER ), BorderLayout.CENTER );

        // With 0 the bar stays null, and the progress methods then only change the message. A
        // negative value still creates a bar.
        if ( maxValue != 0 )
        {
            bar = new ProgressBar( maxValue );
            add( bar, BorderLayout.SOUTH );
        }

        // pack() must come before getSize(). Before packing the size is 0x0, and the frame's
        // corner, not its centre, would land in the middle of the screen.
        pack();

        Dimension paneSize = getSize();
        Dimension     screenSize = getToolkit().getScreenSize();

        // Centres the frame. For example, a 1920x1080 screen and a 400x300 frame give the location
        // (760, 390).
        setLocation( (screenSize.width - paneSize.width) / 2, (screenSize.height - paneSize.height) / 2 );
    }

    /**
     * Конструктор.
     *
     * @param image изображение на сплешскрине.
     * @param loader
     * @param maxValue
     *
     * @throws HeadlessException
     */
    public SplashFrame( String image, ClassLoader loader, int maxValue )
    {
        setUndecorated( true );
        add( imgPanel = new ImagePanel( image, loader ), BorderLayout.NORTH );
        add( msgLabel = new Label( "Подождите, пожалуйста...", Label.CENTER ), "Center" );

        if ( maxValue != 0 )
        {
            bar = new ProgressBar( maxValue );
            add( bar, "South" );
        }

        pack();

        Dimension paneSize = getSize();
        Dimension     screenSize = getToolkit().getScreenSize();

        setLocation( (screenSize.width - paneSize.width) / 2, (screenSize.height - paneSize.height) / 2 );
    }

    @Override
    public void setMaxValue( int maxValue )
    {
        if ( bar != null )
        {
            bar.setMaxValue( maxValue );
        }
    }

    @Override
    public void setMessage( String msg )
    {
        msgLabel.setText( msg );
    }

    @Override
    public void setMessage( String msg, int value )
    {
        if ( this.bar != null )
        {
            // Storing the value lets setNextMessage continue from it. After value 5, the next call
            // shows 6.
            bar.setCurrentValue( progress = value );
        }

        msgLabel.setText( msg );
    }

    @Override
    public void setNextMessage( String msg )
    {
        if ( bar != null )
        {
            // The counter only advances while a bar exists.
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
        // Needs at least four comma-separated tokens, and any beyond the fourth are ignored. Fewer
        // tokens throw NoSuchElementException, a bad token makes Color.decode throw
        // NumberFormatException, and a null s throws NullPointerException. The message colours are
        // applied before the last two tokens are parsed, so a failure there leaves them changed.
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
