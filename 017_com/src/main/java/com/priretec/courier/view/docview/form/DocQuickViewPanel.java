/*
 * Shows a quick view of the selected or changed document inside a scroll pane, and reuses one form
 * for each document type. Selection and document-change events all go through setDoc, which defers
 * the work to the Swing event thread. There, getDocumentQuickView either gives the document to the
 * current form or swaps in the form for the new type. The properties and key prefix passed to
 * restoreState are kept, so a newly loaded form can restore its settings and a replaced form can
 * save them under the prefix plus ".QView". If loading fails, the panel shows red text instead of
 * a form.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.ui.IStateable;
import com.priretec.util.Utility;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class DocQuickViewPanel 
	extends JScrollPane 
	implements DocChangeListener, DocSelectionListener, IStateable{

	private static final long serialVersionUID = 5120470766464315079L;

	/**
	 * Form currently shown; it is replaced only when a document of a different type arrives, and
	 * it stays null until the first non-null document.
	 */
	private DocQuickViewForm contentView;
	private Properties state;
	private String statePart;
	private static final String QVIEW_PART = ".QView";

	// Getting a component which shows the document
	private JComponent getDocumentQuickView(Doc doc) {
		JComponent result = null;
		try {
			// A null document returns null, so setDoc clears the viewport while the current form
			// is kept.
			if (doc == null) {
				return result;
			}
			DocType type = doc.getType();
			if (contentView != null) {
				// The form remains the same
				if (contentView.getType().equals(type)) {
					// Set new document content
					contentView.setDocViewed(doc);
					return contentView.getComponent();
				}
				// Saving state of the previous form
				if (statePart != null) {
					// The outgoing form writes its settings into the properties from restoreState
					// before it is dropped, so a later document of that type can restore them.
					contentView.saveState(state, getStateKey(statePart,QVIEW_PART) );
				}
				contentView.setDocViewed( null );
				// We should change the form
				contentView = null;
			}
			// If a different form, load it
			contentView = DocQuickViewForm.getQuickViewForm( type );
			if (statePart != null) {
				// Nothing is restored until restoreState has supplied a key prefix, because
				// statePart stays null until then.
				contentView.restoreState(state, getStateKey(statePart,QVIEW_PART) );
			}
			// Set a document in control
			contentView.setDocViewed(doc);
			result = contentView.getComponent();
		} catch (FileNotFoundException e) {
			// A missing form file for this type gives a centred red label instead of an exception
			// reaching the caller.
			result = new JLabel("\u0424\u043e\u0440\u043c\u0430 \u0431\u044b\u0441\u0442\u0440\u043e\u0433\u043e \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0430 \u043e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0443\u0435\u0442",JLabel.CENTER); //$NON-NLS-1$
			result.setForeground(Color.red);
		} catch (Throwable e) {
			// Any other failure, including errors thrown while loading or filling the form, is
			// shown as read-only red text built from the throwable.
			result = new JTextArea( Utility.getErrorDescription(e));
			result.setForeground(Color.red);
			((JTextArea) result).setEditable(false);
		}
		return result;
	}
	
	public void setDoc(final Doc newDoc){
		// The update is deferred to the event thread so callers on any thread can report
		// selections or changes; each call queues its own update, and updates run in call order.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				JComponent view = getDocumentQuickView(newDoc);
				setViewportView(view);
			}
		});
	}

	/*
	 * Обработчик смены выбранного документа
	 */
	public void docSelectionChanged(DocSelectionEvent evt){
		setDoc(evt.getDoc());
	}
	/**
	 * Обработчик изменения содержимого документа
	 */
	public void docContentChanged( DocChangeEvent evt){
			// The event source is cast to Doc, so a DocChangeEvent must carry the changed document
			// as its source.
			setDoc((Doc)evt.getSource());
	}
	/**
	 * Обработчик изменения уровня документа
	 */
	public void docStateChanged(DocChangeEvent evt){
		setDoc((Doc)evt.getSource());
	}
    
    /**
     * Joins prefix and suffix: for example, "main" and ".QView" give "main.QView".
     */
    private String getStateKey( String name, String componentName){
        return new StringBuffer(name).append(componentName).toString();
    }
    
    /*
     * State
     */
    public void saveState( Properties prop, String part){
    	if (contentView != null){
    		// Uses the prefix passed in here, not the one stored by restoreState.
    		contentView.saveState(prop, part+QVIEW_PART);
    	}
    }
    public void restoreState( Properties prop, String part){
       	// Kept so that later form swaps in getDocumentQuickView save and restore under the same
       	// properties and prefix.
       	state = prop;
       	statePart = part;
       	if (contentView != null){
    		contentView.restoreState(prop, part+QVIEW_PART);
    	}
    }
}
