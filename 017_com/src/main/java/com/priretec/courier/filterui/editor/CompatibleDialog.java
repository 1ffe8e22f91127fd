/*
 * Dialog for choosing which folder types a named filter applies to. It lists every folder type
 * except the one with system name "Normal", by display name, in a two-column table. The types
 * whose system names appear in the given compatibles list start out marked. Pressing the set
 * button rebuilds the shared compatibleFolders list from the marked display names into system
 * names and closes with RET_OK; cancelling leaves it holding display names. Table and dialog
 * layout are saved and restored under the "CompatibleDLG" key.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.doc.FolderType;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.SubVectorTableModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CompatibleDialog extends AbstractDialog{
    private static final String TITLE  = "Назначить типы папок ";
    private static final String[] colNames = {"Тип папки","Применять"};
    private static final String[] colTips = {"1","2"};
    AdvancedTable compatible;
	/**
	 * Holds all listed display names while the dialog is open; after the set button it holds only
	 * the system names of the chosen types.
	 */
	List compatibleFolders;
	Vector folders;
	/**
	 * Display names of the marked types; the table model receives this vector together with the
	 * full list, and restoreVector later reads it.
	 */
	Vector res;
	List folderTypes;
	

	private static final String PART = "CompatibleDLG";
	private static final String TABLEPART = ".Table";

    
    JLabel label;

    public CompatibleDialog(Dialog own,IActionAccess actionAcces ,String name,List folderTypes,List compatibles){
        super(own,actionAcces,TITLE );
		this.folderTypes = folderTypes;
		compatibleFolders = new ArrayList();
		res = new Vector();
		folders = new Vector();
		for(Iterator it = folderTypes.iterator();it.hasNext();){
			FolderType type = (FolderType) it.next();
			String sName = type.getSystemName() ;
			if(sName.equals("Normal"))continue ;
			// Membership is tested by system name, but the table and res work with display names.
			int indx = compatibles.indexOf(sName) ;
			String folderName = type.getName() ;
			compatibleFolders.add(folderName) ;
			// Every non-Normal type is listed, but only the ones found in compatibles are
			// pre-marked.
			if(indx<0) continue ;
			res.add(folderName) ;
		}
        compatible = new AdvancedTable(new SubVectorTableModel(colNames,colTips,compatibleFolders,res));
        compatible.setToolTipText("Совместимость по типам папок");
		label =new JLabel("Фильтр: "+name) ;
        init();
        pack();
        // Runs after init and pack, so the table already exists when its saved column state is
        // applied.
        restoreState(actionAcces.getStateHolder(),PART);
    }

    
	public List getCompatibles(){
		return compatibleFolders ;
	}

    protected  void init(){
		Container cnt = getContentPane() ;
		cnt.add(label,BorderLayout.NORTH);
		cnt.add(new JScrollPane(compatible),BorderLayout.CENTER) ;
		JPanel p = new JPanel(new GridLayout(2,1)) ;
        // The label tells the user that marking nothing means the filter applies to all folders;
        // restoreVector then leaves compatibleFolders empty.
        p.add(new JLabel("Все невыбраны - использовать для всех папок.")) ;
        p.add(createButtonPanel());
        cnt.add(p,BorderLayout.SOUTH) ;
    }

    protected JPanel createButtonPanel(){
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton b = createOKButton ();
        buttonPanel.add(b);
        getRootPane().setDefaultButton(b);
		buttonPanel.add(createCancelButton());
        return buttonPanel;
    }
	
	protected JButton createOKButton(){
		JButton b=new JButton("Установить");
		b.addActionListener(new SetButtonListener());
		return b;
	}

	protected JButton createCancelButton(){
		JButton b=new JButton("Отмена");
		b.addActionListener(new OKCancelDlg.CancelButtonListener(this));
		return b;
	}

	protected String getPart(){return PART;}

	public void saveState(Properties prop, String part){
        super.saveState(prop,part);
		compatible.saveState(prop,part+".Table");
	}

	public void restoreState(Properties prop,String part){
		// The table is restored before the dialog, the reverse of saveState's order.
		compatible.restoreState(prop,part+TABLEPART);
        super.restoreState(prop,part);
	}

	
	protected class SetButtonListener implements ActionListener{
		public void actionPerformed(ActionEvent evt){
			restoreVector();
			close(RET_OK);
		}
	}
	/**
	 * Maps display names back to system names by walking folderTypes in their original order. The
	 * result follows folderTypes order, not the order in which types were marked.
	 */
	private void restoreVector(){
		compatibleFolders.clear() ;
		for(Iterator it = folderTypes.iterator();it.hasNext();){
			FolderType type = (FolderType) it.next();
			int indx = res.indexOf(type.getName()) ;
			if(indx<0) continue ;
			compatibleFolders.add(type.getSystemName()) ;
		}
	}
}
