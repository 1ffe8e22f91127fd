/*
 * Shows one modal dialog in which the user picks recipients for all selected documents at once.
 * execute stores the document list and a fresh result list in fields, builds the dialog around a
 * recipient panel, and blocks in setVisible until the dialog closes. ExitAction handles both
 * buttons: on Ок it reads the chosen destinations and assigns them to each document and to that
 * document's sendable linked documents. Failures are returned as ProcessResult entries; the
 * single-document execute does nothing.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.util.RecipientListPanelEx;
import com.priretec.ui.FilterAblePanel;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ChooseDestinationsServer  extends DocListProcess{
    JDialog dlg;
    RecipientListPanelEx recipientListPanel;	
    public List<Doc> docList;	
    private List<ProcessResult> docsProcessResult;

	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList)
			throws Exception {
		// The list is reset on every call because ExitAction adds to it, and it is the value
		// returned once the modal dialog closes.
		docsProcessResult = new ArrayList<ProcessResult>(1);
		this.docList=docList;
    	final Window owner = UITools.getComponentOwner(getRule().getActionAccess().getParentComponent());
        dlg = new JDialog(owner,
                "Выбор адресатов документа", JDialog.DEFAULT_MODALITY_TYPE);

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 1.0;
        constraints.gridwidth = GridBagConstraints.REMAINDER; //end row
        recipientListPanel = new RecipientListPanelEx(this.docList, null);
        FilterAblePanel  fPane= new FilterAblePanel(recipientListPanel);
        JPanel panelEnd = new JPanel(new FlowLayout());
        JButton buttonOk = new JButton("Ок");
        JButton buttonNo = new JButton("Отменить");
        buttonOk.addActionListener(new ExitAction());
        buttonNo.addActionListener(new ExitAction());
        panelEnd.add("Center", buttonOk);
        panelEnd.add("South", buttonNo);
        panelEnd.setBorder(new EmptyBorder(10, 30, 10, 30));

        dlg.getContentPane().add("Center", fPane);
        dlg.getContentPane().add("South", panelEnd);
        dlg.pack();
        int width=500;
        int heigh=600;
        dlg.setSize(width,heigh);        
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the fixed 500 by 600 dialog; on a 1920 by 1080 screen it is placed at 710, 240.
        dlg.setLocation((screenSize.width/2)-(width/2), (screenSize.height/2)-(heigh/2));
        // With the default modality, setVisible blocks here until a button hides the dialog, so
        // docsProcessResult is complete when it is returned.
        dlg.setVisible(true);        

		return docsProcessResult;
	}

	private class ExitAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The buttons are told apart by their action command, which defaults to the button
            // text.
            if(e.getActionCommand().equals("Ок")) {
            	List<DocDestination> destList = null;
            	// If reading the panel fails, destList becomes null, and that null is still passed
            	// to setDestinations for every document.
            	try{
            		destList=recipientListPanel.getDestinations();
            	}catch (Exception ex){
            		destList=null;// сбрасываем адрес при ошибке проверки
            	}
            	for(Doc doc:docList){
	            	try{
						Session.getCoreManager().getDocDestinationManager().setDestinations(doc, destList);
						List<Link> linkList=doc.getContent().getLinkList();
						for(Link link:linkList){
							Doc linkDoc =link.getLinkDoc();
							if(linkDoc.getType().canBeSended()){
								Session.getCoreManager().getDocDestinationManager().setDestinations(linkDoc, destList);
							}
						}
	            	}catch (Exception ex){
	            		// A failure for one document is recorded against it, and the loop goes on
	            		// to the next document.
	            		docsProcessResult.add(new ProcessResult(doc, new ECheckFailed("Ошибка при назначении адресатов!")));
	            	}
					dlg.setVisible(false);
					dlg.dispose();            
            	}
            } else if(e.getActionCommand().equals("Отменить")) {
				dlg.setVisible(false);
				dlg.dispose();            	
            }
			
			
		}
    }

	@Override
	public boolean execute(Doc doc) throws Exception {
		return true;
	}
}
