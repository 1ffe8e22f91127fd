/*
 * Gathers history text for a list of documents into one buffer and shows it in a scrollable dialog
 * at the end of the list run. execute(Doc) appends one document's collected info followed by blank
 * lines.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.history.DocHistoryCollector;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DocHistory extends DocListProcess {
	private DocHistoryCollector collector;

	/**
	 * The buffer is shared across calls, so it is emptied at the start of each list run to keep
	 * earlier text out.
	 */
	StringBuffer sb = new StringBuffer();
	public DocHistory(){
		super();
		collector = new DocHistoryCollector();
	}

	@Override
	public List execute(IProgressIndicator pi, List docList) throws Exception{
		sb.setLength(0);
		List retList = super.execute(pi, docList);
		JScrollPane scroll = new JScrollPane(new JTextArea(sb.toString()));
		scroll.setPreferredSize(new Dimension(500, 300));
		// pi is dereferenced here, so the list run needs a non-null progress indicator.
		JOptionPane.showMessageDialog(pi.getParentComponent() ,
                scroll, "Информация",
                JOptionPane.INFORMATION_MESSAGE);
		return retList;
	}

	public boolean execute(Doc doc) throws Exception {
		sb.append(collector.collectDocInfo(doc));
		sb.append("\n\n\n");
		return true;
	}

}
