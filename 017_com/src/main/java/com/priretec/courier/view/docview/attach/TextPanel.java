/*
 * Edit panel for a text attachment, with a comment field above a scrollable text area, each
 * limited to 255 characters. init fills both fields from the inherited data attachment, and save
 * writes them back as the Comment and FileName parameters. A read failure leaves its field empty
 * and is logged only at debug level, while a write failure becomes ESaveFailure.
 */
package com.priretec.courier.view.docview.attach;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.EIncompleteAttachDescription;
import com.priretec.courier.doc.ESaveFailure;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.ui.text.LimitLengthDocument;
import com.priretec.util.Msg;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class TextPanel extends AttachPanel {
	
	private final JTextArea textField = new JTextArea(3, 20);
	private final JTextField commentField = new JTextField(20);

	public TextPanel(AttachType type) {
		super(type);
		init();
	}

	public TextPanel(DocAttach attach) {
		super(attach);
		init();
	}

	private void init() {
		textField.setDocument(new LimitLengthDocument(255));
		commentField.setDocument(new LimitLengthDocument(255));

		// Готовим значение для показа
		textField.setText(getText());
		commentField.setText(getComment());

		setLayout(new BorderLayout());

		JPanel commentPanel = new JPanel(new BorderLayout());
		commentPanel.setBorder(new TitledBorder(new EtchedBorder(), "Комментарий"));
		commentPanel.add(commentField);

		JPanel textPanel = new JPanel(new BorderLayout());
		textPanel.setBorder(new TitledBorder(new EtchedBorder(), Messages.getString("TextPanel.MSG")));
		textPanel.add(new JScrollPane(textField));

		// устанавливаем все вместе
		add(commentPanel, BorderLayout.NORTH);
		add(textPanel, BorderLayout.CENTER);
	}

	private String getComment() {
		String result = "";
		try {
			result = data.getTextFromParam("Comment");
		} catch (Exception e) {
			logDebugMessage(e);
		}
		return result;
	}

	private String getText() {
		String result = "";
		try {
			// The bytes are decoded with the platform default charset.
			result = new String(data.getDataContent(-1));
		} catch (Exception e) {
			logDebugMessage(e);
		}
		return result;
	}

	/**
	 * The comment is written first, so with an empty text area the new comment is already set when
	 * EIncompleteAttachDescription is thrown.
	 */
	void save() throws ESaveFailure, EIncompleteAttachDescription {
		setComment();
		setDataFile();
	}

	private void setDataFile() throws EIncompleteAttachDescription, ESaveFailure {
		String text = textField.getText();
		// Only a completely empty text area is rejected; text that is only whitespace passes.
		if (text.length() == 0) {
			throw new EIncompleteAttachDescription(Messages.getString("TextPanel.MSG_EMPTY"));
		}
		try {
			data.setParamFromText("FileName", text);
		} catch (Exception ex) {
			throw new ESaveFailure("Ошибка установки параметра: FileName", ex);
		}
	}

	private void setComment() throws ESaveFailure {
		try {
			data.setParamFromText("Comment", commentField.getText());
		} catch (Exception ex) {
			throw new ESaveFailure(getErrorMsg("Comment"), ex);
		}
	}

	/**
	 * Logs the stack trace and the message only when debug level is on; otherwise the exception is
	 * dropped without a trace.
	 */
	private static void logDebugMessage(Exception exc) {
		if (Msg.isDebugLevel()) {
			Msg.logStackTrace(exc);
			Msg.message(Msg.DEBUG, exc.getMessage());
		}
	}
}
