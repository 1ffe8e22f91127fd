package com.priretec.ui.waitpls;

import com.priretec.ui.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

/**
 * Swing counterpart of SplashFrame. The image is loaded through UITools.loadImageIcon with no
 * class loader, and all parts go into the content pane.
 */
public class SplashJWindow extends JWindow implements IProcessIndicator
{
    private JLabel msgLabel;
    private JProgressBar bar;
    private int progress;

    /**
     * Конструктор.
     *
     * @param image изображение на сплешскрине.
     *
     * @throws HeadlessException
     */
    public SplashJWindow( String image )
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
    public SplashJWindow( String image, int maxValue )
    {
        Container cnt = getContentPane();
        cnt.add( new JLabel( UITools.loadImageIcon( image ) ), BorderLayout.NORTH );
        msgLabel = new JLabel( "Подождите, пожалуйста...", JLabel.CENTER );
        cnt.add( msgLabel, BorderLayout.CENTER );

        if ( maxValue != 0 )
        {
            // The bar range is 0..maxValue. With maxValue 0 no bar is built, so bar stays null.
            bar = new JProgressBar( JProgressBar.HORIZONTAL, 0, maxValue );
            cnt.add( bar, BorderLayout.SOUTH );
        }

        // Packing first gives getSize() the real window size for centring. Unpacked, the size
        // would be 0x0.
        pack();

        Dimension paneSize    = getSize();
        Dimension screenSize  = getToolkit().getScreenSize();

        setLocation( (screenSize.width - paneSize.width) / 2, (screenSize.height - paneSize.height) / 2 );
    }

    public void setMaxValue( int maxValue )
    {
        if ( bar != null )
        {
            bar.setMaximum( maxValue );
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
            // Keeps the value so the next setNextMessage continues from it.
            bar.setValue( progress = value );
        }

        msgLabel.setText( msg );
    }

    public void setNextMessage( String msg )
    {
        if ( bar != null )
        {
            // The counter only advances while a bar exists.
            bar.setValue( ++progress );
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
        // Only the window, its content pane and the label are recoloured, because the image label
        // is not kept in a field.
        setForeground( fg );
        setBackground( bg );
        getContentPane().setBackground( bg );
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

    public Component getParentComponent()
    {
        return this;
    }
}
