package com.priretec.ui.waitpls;

import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.help.HelpManager;
import com.priretec.util.tm.ITouchReaderProvider;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Диалог ожидания Touch Memory считывателя.
 * Имет Cancel кнопку и продолжается до нажатие на кнопку или до готовность
 * Touch Memory считывателя.
 *
 */
public class TMWaitDlg extends OKCancelDlg
{
    private static final long serialVersionUID = -1686680473521847673L;
    public static final String DEFAULT_HELP_ID = "com.priretec.ui.waitpls.TMWaitDlg.helpID";
        
    private static final String TITLE = "Touch Memory";
    /**
     * Null when no reader provider was given.
     */
    private Timer timer;

    /**
     * Конструктор диалога.
     * @param parent родительское окно.
     * @param touchReaderProvider провайдер доступа к устройству считывания Touch Memory
     * @param helpID ид (lookID из HelpSet) HELP секции
     * @param hb HelpBroker инициализированый из HelpSet
     */
	public TMWaitDlg(Window parent, ITouchReaderProvider touchReaderProvider, String helpID, HelpBroker hb)
	{
		super( parent, TITLE, helpID, hb );
		init();
		pack();
		setLocationRelativeTo( parent );
		// Polling starts only after layout and positioning. Without a provider, only Cancel closes
		// the dialog.
		initTouchTimer(touchReaderProvider);
	}
	
    /**
     * Конструктор диалога.
     * @param parent родительское окно.
     * @param touchReaderProvider провайдер доступа к устройству считывания Touch Memory
     */
    @Deprecated
    public TMWaitDlg(Window parent, ITouchReaderProvider touchReaderProvider)
    {
        // Uses DEFAULT_HELP_ID and the broker registered under "HelpSet".
        this( parent, touchReaderProvider, DEFAULT_HELP_ID, HelpManager.getHelpBroker( "HelpSet" ) );
    }

	private void init()
	{
	    Container cnt = getContentPane();
	    JPanel mainPanel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
	    mainPanel.add( new Label("Прикоснитесь, пожалуйста, устройством Touch Memory к считывателю") );
	    
	    cnt.add( mainPanel, BorderLayout.CENTER );
	    cnt.add( createButtonPanel(), BorderLayout.SOUTH );
	}

    protected JPanel createButtonPanel()
    {
        JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
        JButton b = createCancelButton();
        buttonPanel.add( b );
        // Enter triggers Cancel, the only button.
        getRootPane().setDefaultButton( b );
        return buttonPanel;
    }
    
    
    class TimerListener implements ActionListener
    {
    	private final ITouchReaderProvider touchReaderProvider;
    	public TimerListener ( ITouchReaderProvider touchReaderProvider)
    	{
    		this.touchReaderProvider = touchReaderProvider;
    	}
    	
    	public void actionPerformed( ActionEvent evt )
    	{
    		// initTouchTimer never creates a listener with a null provider.
    		if ( touchReaderProvider == null )
    			return;
    		boolean ready;
    		try
			{
				// true from reset() means the reader is ready.
				ready = this.touchReaderProvider.reset();
			} catch (IOException e)
			{
				// Если проблемы с устройтсвом, то считывание продолжиться пока пользователь не закроет диалог.
				return;
			}
    		// Ready closes with status RET_OK. The close override also stops the timer.
    		if ( ready )
    		{
    			close( RET_OK );
    		}
    	}
    }

    private void initTouchTimer (ITouchReaderProvider touchReaderProvider)
	{
    	if ( touchReaderProvider != null )
    	{
    		//Производим считывание Touch Memory каждые пол секунды.
    		timer = new Timer( 500, new TimerListener( touchReaderProvider ));
    		// If a reset() call outlasts the 500 ms period, pending ticks merge into one instead
    		// of queuing behind it.
    		timer.setCoalesce( true );
    		timer.start();
    	}
	}
    
    
    @Override
    protected void close( int retStatus )
    {
    	// Stopping the timer prevents further polls, and a further close(RET_OK), after the dialog has
    	// closed.
    	if ( timer != null )
    	{
    		timer.stop();
    	}
        super.close( retStatus );
    }
}
