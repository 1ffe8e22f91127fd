/*
 * Shows a configured warning text in a modal dialog once per document-list run and leaves the
 * documents untouched. init reads the route script file, taking its first line as the dialog title
 * and the rest as the message, and execute then displays both over the rule's parent component.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.DocListProcess;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class Poster extends DocListProcess implements IRuleProcess {

	private static final String TITLE = "\u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435";
	private String text;
	private String title;

	public void init(RouteScript script) throws Exception {
		// Without a script file, text stays null and execute shows no dialog.
		if (!script.isFileExists())
			return;
		FileReader reader = new FileReader(script.getFile());
		StringBuffer buf = new StringBuffer();
		int i;
		try {
			while((i = reader.read()) != -1)
				buf.append((char)i);
		} finally {
			reader.close();
		}
		// Trimming first means the text can't start with a line break, so a found newline index is
		// always above zero.
		text = buf.toString().trim();
		// the first line of the file is the dialog title, the rest is the message
		i = text.indexOf("\n");
		if(i > 0 && text.length() > i) {
			// A trailing carriage return before the newline is cut from the title, so files with
			// CRLF line ends give the same title as LF files.
			title = text.substring(0, text.charAt(i-1) == '\r' ? i-1 : i).trim();
			text = text.substring(i + 1);
		} else {
			// A single-line file keeps the default title and uses its whole content as the
			// message.
			title = TITLE;
		}
	}

	public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docs) throws Exception {
		if (text != null)
			JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(), text.trim(), title.trim(),
					JOptionPane.WARNING_MESSAGE);
		// Returns an empty result list.
		return new ArrayList<ProcessResult>(0);
	}

	public boolean execute(Doc doc) throws Exception {
		return true;
	}
}
