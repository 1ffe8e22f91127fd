/*
 * Asks the user whether to remove, from a document's recipients, organisations that have no valid
 * encryption key, and records the outcome as a text result. The constructor formats the
 * organisation list into the message and shows the dialog; when modal, construction returns only
 * after the user answers, so getResults can be read right after. An empty result means the
 * recipients were removed and some remain; any other text explains why the transfer to the
 * outgoing folder should not go ahead. Removal applies to the document and to its linked documents
 * of type TEXTENCLOSURE.
 */
package ru.priretec.courier.deploy.pens.dialog;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.link.Link;
import com.priretec.ui.StateableJDlg;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import ru.priretec.core.Log;

public class ErrorDestinationCryptoKeyDialog extends StateableJDlg implements ActionListener {

	protected JButton buttonOk; 
	protected JButton buttonCancel;
	
	public static final int WIDTH = 800;
	public static final int HEIGHT = 500;
	
	protected List<Org> errorOrgs;

	protected Doc doc;
	/**
	 * Starts as the cancellation message, so closing without pressing Yes reports a cancel.
	 */
	protected String results;
	
	public ErrorDestinationCryptoKeyDialog(Window parent, String title,
			boolean modal, Doc doc, List errorOrgs) {
		super(parent, title, modal);
		buttonOk = new JButton("Да");
		buttonCancel = new JButton("Нет");
		this.errorOrgs = errorOrgs;
		this.doc = doc;
		results = "Перенос документа " + doc.getType().getName() + " в папку \"На отправку\" отменен пользователем";
		init();
	}
	
	private void init() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();	
		JPanel buttonPanel = new JPanel( new FlowLayout() );
		buttonPanel.add( buttonOk );
		buttonPanel.add( buttonCancel );
		buttonOk.addActionListener( this );
		buttonCancel.addActionListener( this );
		JTextArea messageTextArea = new JTextArea();		
		String message = getFormattedMessage(errorOrgs);		
		messageTextArea.setText(message);
		Log.info(message);
		int verticalPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
		int horizontalPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
		JScrollPane jsp = new JScrollPane(messageTextArea, verticalPolicy, horizontalPolicy);
		getContentPane().add( "Center", jsp );
		getContentPane().add( "South", buttonPanel );	
		setSize( WIDTH, HEIGHT );
		setLocation( (screenSize.width/2) - WIDTH/2, (screenSize.height/2) - HEIGHT/2 );
		buttonOk.setEnabled(true);
		buttonCancel.setEnabled(true);
		// For a modal dialog this call blocks inside the constructor until closeWindow runs.
		setVisible(true);
	}
	
	private String getFormattedMessage(List<Org> errorOrgs) {
		// With no organisations the text area stays empty but the dialog is still shown.
		if (errorOrgs == null || errorOrgs.isEmpty()) {
			return "";
		}
		// For two organisations the text is the header, one "systemName - name" line per
		// organisation, then the question.
		StringBuffer messagge = new StringBuffer("У корреспондентов:\n");
		for (Org org : errorOrgs) {
			messagge.append("\n").append(org.getSystemName()).append(" - ").append(org.getName());
		}
		messagge.append("\n\nотсутствует действующий ключ шифрования.\nУдалить этих корреспондентов из адресатов?");
		return messagge.toString();
	}
	
	public String getResults() {
		return results;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(buttonCancel)) {
			closeWindow();
		}
		if (e.getSource().equals(buttonOk)) {
			// Cleared first so that success is signalled by an empty string, unless one of the
			// checks below sets a message.
			results = "";
			try {
				deleteDestinations();
				if (doc.getDestinations().isEmpty()) {
					results = "У документа не осталось ни одного получателя. Перенос невозможен";
				}
			} catch (SQLException ex) {
				Log.error("Ошибка при удалении корреспондентов с неправильными ключами шифрования", ex);
				results = "Ошибка при удалении корреспондентов с неправильными ключами шифрования";
				JOptionPane.showMessageDialog(getParent(), ex.getMessage());
			}				
			closeWindow();
		}		
	}

	private void deleteDestinations() throws SQLException {
		List result = doc.getDestinations();		
		for (Iterator it = result.iterator(); it.hasNext();) {
			// Matching is by the target organisation's system name against the error list.
			if (findOrg(((DocDestination)it.next()).getTargetOrg().getSystemName())) {
				it.remove();
			}
		}
		doc.setDestinations(result);		
		for (Link link : doc.getContent().getLinkList()) {
			if (link == null) {
				continue;
			}
			try {
				Doc linkDoc = link.getLinkDoc();
				// Only linked documents whose type system name equals TEXTENCLOSURE, ignoring
				// case, lose these recipients too.
				if (linkDoc != null && linkDoc.getType().getSystemName().equalsIgnoreCase("TEXTENCLOSURE")) {
					List resultForLink = linkDoc.getDestinations();	
					for (Iterator it = resultForLink.iterator(); it.hasNext();) {
						if (findOrg(((DocDestination)it.next()).getTargetOrg().getSystemName())) {
							it.remove();
						}
					}
					linkDoc.setDestinations(resultForLink);					
				}
			} catch (Exception e) {
				continue;
			}
		}
	}
	
	private boolean findOrg(String orgName) {
		for (Org errorOrg : errorOrgs) {
			// Exact, case-sensitive comparison of system names; the first match ends the search.
			if (errorOrg.getSystemName().equals(orgName)) {
				return true;
			}
		}
		return false;
	}
	
	public void closeWindow() {
		setVisible( false );
		dispose();
	}
	
	
}
