/*
 * Base wizard for importing keys. Subclasses supply the pages, and next and back step through
 * them, keeping the current index in panelCount and the shown component in panel. The dialog is
 * itself the IFieldsAccess the pages write into, so after a confirmed run the chosen algorithm and
 * keys are held in algorithm and keys.
 */
package com.priretec.courier.admin.keysimport;

import com.priretec.courier.admin.AdminSystemProperties;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.Algorithm;
import com.priretec.ui.CancelContinueDlg;
import com.priretec.ui.IPanelCreator;
import com.priretec.ui.MsgBox;
import com.priretec.ui.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * Wizard dialog that shows one panel from createPanels at a time. RET_OK means import was
 * confirmed.
 */
public abstract class ImportKeyDlg<A extends Algorithm, T extends AbstractKey<A>> extends CancelContinueDlg implements IFieldsAccess<A, T>
{
	private static final long serialVersionUID = 8471829059688935511L;
	protected KeysMoverPanel<T> keysMover;
    protected List<T> keys;
    protected List<T> list = new ArrayList<T>(1);
    protected IPanelCreator [] panels;
	
    protected A algorithm;
	protected Component panel;
	private int panelCount = 0;
	private Container cnt;
        
        public ImportKeyDlg(Window parent, String title, String helpID) throws Exception
        {
            super(parent, title, helpID,
                    HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
            // createPanels runs here, inside the superclass constructor, so implementations must
            // not rely on subclass instance fields.
            initComponents();
            this.pack();
            this.setLocationRelativeTo(parent);
        }

     private void initComponents() throws Exception
    {
    	this.cnt = this.getContentPane();
        panels = createPanels();
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
        setPanel(0);
        this.setSize(300, 200);
    }

    protected abstract IPanelCreator [] createPanels() throws Exception;
	
	private void setPanel(int incr) throws Exception
	{
		// Moves only inside the page range: with two pages, next on page 1 gives 2 and back on
		// page 0 gives -1, and both are ignored. Buttons are refreshed either way.
		int newCount = panelCount + incr;
		if (newCount >= 0 && newCount < panels.length)
		{
	        if (panel != null) cnt.remove(this.panel);
	        this.panelCount += incr;
	        cnt.invalidate();
	        this.panel = panels[panelCount].getPanel();
	        cnt.add(this.panel, BorderLayout.CENTER);
	        cnt.validate();
	        cnt.repaint();
		}
        performCheckButtons();
	}

	protected void next()
	{
		// Every page must also implement IFieldUpdater; a page that returns false keeps the wizard
		// where it is.
		if (!((IFieldUpdater) panels[panelCount]).updateFields()) return;
        // On the last page this confirms with RET_OK. The following setPanel(1) is then out of
        // range and changes nothing.
        if (isLastPanel()) close(RET_OK);
		try
		{
			setPanel(1);
		}
		catch(Exception e)
		{
    		MsgBox.showErrorMessage(this, "Ошибка при попытке создания панели: ", e);
    		close(RET_CANCEL);
		}
	}

	protected void back()
	{
		try
		{
			setPanel(-1);
		}
		catch(Exception e)
		{
    		MsgBox.showErrorMessage(this, "Ошибка при попытке создания панели: ", e);
    		close(RET_CANCEL);
		}
	}
	
    protected boolean isLastPanel()
    {
    	return panelCount == panels.length - 1;
    }
    
    protected boolean isFirstPanel()
    {
    	return panelCount == 0;
    }
    
    /**
     * On the last page the next button becomes the import action; back is disabled on the first
     * page.
     */
    private void performCheckButtons()
    {
        setNextButtonLabel(isLastPanel() ? "Импорт" : "Далее");
        setBackButtonEnabled(!isFirstPanel());
    }

    public List<T> getSelectedKeys()
    {
        return keys;
    }

	public void setAlgorithm(A algorithm) 
	{
		this.algorithm = algorithm;
	}

    public A getAlgorithm()
	{
		return algorithm;
	}


    public void setKeys(List<T> _keys)
    {
        this.keys = _keys;
    }
}
