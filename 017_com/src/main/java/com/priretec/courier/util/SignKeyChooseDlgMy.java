/*
 * Presents SignKey beans in a filterable single-selection table within an OK/Cancel dialog; the
 * caller reads the chosen key with getSignKey. Typing in the filter panel leads to applyFilter,
 * which fetches the matching keys and puts them into the table model. A double-click on a row
 * closes the dialog as OK, and the button below the table shows the certificate of the selected
 * key. saveState and restoreState carry the table and filter layout between sessions.
 */
package com.priretec.courier.util;

import com.priretec.beans.BeanTable;
import com.priretec.beans.BeanTableModel;
import com.priretec.courier.crypto.InvalidKeyException;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertPublicKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.FilterAction;
import com.priretec.ui.FilterConditionInputPanel;
import com.priretec.ui.FilteredList;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.security.PublicKey;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SignKeyChooseDlgMy
    extends OKCancelDlg
    implements FilteredList {

    /**
     * Model behind the table; applyFilter replaces its data and getSignKey reads the selected bean
     * from it.
     */
    private BeanTableModel listData;
    /**
     * Null when createMainPanel failed before the table existed; the save and restore methods
     * check it.
     */
    private BeanTable listView;
    private FilterConditionInputPanel filterPanel;
    
    /**
     * Кнопка Просмотр сертификата
     */
    private JButton buttonViewCert;
    
    public static final String DEFAULT_HELP_ID = "com.priretec.courier.doc.sign.SignKeyChooseDlg.helpID";

    /**
     * Both constructors hand init the owner of the parent, which is then used for error messages
     * and for placing the dialog.
     */
    public SignKeyChooseDlgMy(Dialog parent, String title) {
    	super(parent, title);
        init(parent.getOwner());
    }

    public SignKeyChooseDlgMy(Frame parent, String title) {
    	super(parent, title);
        init(parent.getOwner());
    }

    private void init(Window parent) {
    	
        // A failure here is shown as an error and the dialog is still completed with its OK/Cancel
        // buttons.
        try {
            getContentPane().add(createMainPanel(), BorderLayout.CENTER);
            
        }
        catch (Exception e) {
            MsgBox.showErrorMessage(parent, "Ошибка отображения списка ключей", e);
        }
        //Кнопки ОК - Отмены
        getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
        
        // Packing first gives the dialog its final size before it is placed relative to the owner.
        pack();

        setLocationRelativeTo(parent);
    }

    private JPanel createMainPanel() throws Exception {
    	
        JPanel p = new JPanel(new BorderLayout());

        listData = new BeanTableModel(SignKey.class);
        listView = new BeanTable(listData);
        listView.addMouseListener(new TableMouseListener(this));
        
        ListSelectionModel smodel = listView.getSelectionModel();
        // Only one row can be selected, so getSignKey resolves to a single key.
        smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        p.add(getFilterPanel(), BorderLayout.NORTH);
        
        p.add(new JScrollPane(listView), BorderLayout.CENTER);
        //Панель с кнопками просмотр сертификата 
        p.add(getButtonPanel(), BorderLayout.SOUTH);
  
        return p;
    }
    
    
    /* (non-Javadoc)
     * @see com.priretec.ui.AbstractDlg#saveState(java.util.Properties, java.lang.String)
     */
    public void saveState(Properties prop, String part) {
        // Each part is skipped when its component was never created. The table uses the part key,
        // the filter uses part plus ".FilterPanel", and the base dialog state is saved last.
        if (listView != null) listView.saveState(prop, part);
        if (filterPanel != null) filterPanel.saveState(prop, part + ".FilterPanel");
        super.saveState(prop, part);
    }

    /* (non-Javadoc)
     * @see com.priretec.ui.AbstractDlg#restoreState(java.util.Properties, java.lang.String)
     */
    public void restoreState(Properties prop, String part) {
        // The base dialog state is restored first, then the table and the filter, under the same
        // keys saveState wrote.
        super.restoreState(prop, part);
        if (listView != null) listView.restoreState(prop, part);
        if (filterPanel != null) filterPanel.restoreState(prop, part + ".FilterPanel");
    }

    /* (non-Javadoc)
     * @see com.priretec.ui.FilteredList#isFilterAble()
     */
    public boolean isFilterAble() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.priretec.ui.FilteredList#getFilterPanel()
     */
    public FilterConditionInputPanel getFilterPanel() {
        // Built on first request so the main panel and any other caller get the same panel, tied
        // to this list by FilterAction.
        if (filterPanel == null) {
            filterPanel = new FilterConditionInputPanel(new FilterAction(this));
        }
        return filterPanel;
    }

    /* (non-Javadoc)
     * @see com.priretec.ui.FilteredList#applyFilter()
     */
    public void applyFilter() {
    	
        String filerValue = filterPanel.getFilterCondition();
        
        try {
        	
            // The typed condition is framed with percent signs, so "key" is looked up as "%key%".
            // If the lookup throws, the error is shown and the model keeps its old rows.
            listData.setData(SignKey.getFilteredSignKeyList("%" + filerValue + "%"));
        }
        catch (Exception e) {
            MsgBox.showErrorMessage(this,"Ошибка при попытке отображения списка: ", e);
        }
    }

    public SignKey getSignKey() {
		// Reads the bean at the model row of the table's current selection.
		return (SignKey) listData.getBean(listView.getSelectedModelRow());
	}
    
    /**
	 * Панель с кнопкой Просмотр сертификата выбранного ключа.
	 * Отсутствие сертификата не проверяется и не обрабатывается.
	 */
	public JPanel getButtonPanel(){
		JPanel buttonPanel = new JPanel();
		// The field is reassigned on every call, and ViewCertAction accepts events only from the
		// button in this field.
		buttonViewCert= new JButton("Просмотр сертификата"); 
		buttonViewCert.addActionListener(new ViewCertAction());
	    buttonPanel.add(buttonViewCert,BorderLayout.CENTER);
		return buttonPanel;
	}
	
	/**
	 * Обработчик событий для кнопки просмотр сертификата, показывает сертификат
	 * выбранного ключа.
	 */
	
	public class ViewCertAction implements ActionListener{
		
		public void actionPerformed(ActionEvent e) {
			if(e.getSource().equals(buttonViewCert)){
				SignKey signKey =getSignKey();
				viewCert(signKey);
			}
		}
		
		/**
		 * @param signKey
		 */
		private void viewCert(SignKey signKey) {
			// Nothing is shown when the key has no public key. Otherwise the public key is cast to
			// MSCertPublicKey to reach its MSCertificate, whose view dialog is opened. An
			// InvalidKeyException is shown in a message box.
			PublicKey pc=null;
			MSCertificate cert=null;
			
			try {
				try {
					pc=signKey.getPublicKey();
				 
					if(signKey.getPublicKey()==null) return;
					cert=((MSCertPublicKey)pc).getCertificate();
					
				} catch (InvalidKeyException e) {
					MsgBox.showErrorMessage(e.toString(), e);
				} 
				cert.showViewDialog();
				
			}catch(Exception e) {}
			
			
		}
	}
    
    
    static class TableMouseListener 
        extends MousePopupAdapter {

        /**
         * Passed in explicitly because this static nested class has no enclosing dialog instance.
         */
        private final SignKeyChooseDlgMy dialog;

        TableMouseListener(SignKeyChooseDlgMy dialog) {
            this.dialog = dialog;
        }

        public void mouseDoubleClicked(MouseEvent evt) {
            // Double-click closes the dialog with RET_OK, leaving the clicked row as the selection
            // read by getSignKey.
            dialog.close(RET_OK);
        }
    }

    
}
