/*
 * Shows read-only details of one document: organisation, owner, several dates, the incoming batch,
 * the state and the state reasons. Selection, state and content events all go through setDoc.
 * setDoc rebuilds the labels on the Swing event thread, either directly or by queueing an
 * InfoUpdater. The caption column and the value column are separate one-column grids filled in the
 * same order, so each caption lines up with its value.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DocAttribPanel extends JPanel implements DocChangeListener, DocSelectionListener {

	/**
	 * Shared by all panels. It uses the default locale's date-time style, and is only used from
	 * updateInfos, which runs on the event thread.
	 */
	private static DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance();

	/**
	 * One row per non-blank line of the state reason, rebuilt on every update.
	 */
	private JPanel reasonPanel = new JPanel(new GridLayout(0, 1));
	private JLabel orgLabel = new JLabel();
	private JLabel ownerLabel = new JLabel();
	private JLabel stateLabel = new JLabel();
	private JLabel createDate = new JLabel();
	private JLabel registerDate = new JLabel();
	private JLabel lastModifyDate = new JLabel();
	private JLabel lastPrintDate = new JLabel();
	private JLabel lastExportDate = new JLabel();
	private JLabel receivePacket = new JLabel();

	// ==========================================================================================
	// C O N S T R U C T O R S
	// ==========================================================================================

	public DocAttribPanel() {
		// A single GridBag cell, so the scroll pane added at the end can be given all the space.
		super(new GridBagLayout());

		JPanel contentPanel = createContentPanel();
		JPanel p = new JPanel(new BorderLayout());
		// The reason lines are indented by a fixed 100-pixel strut on their left.
		p.add(Box.createHorizontalStrut(100), BorderLayout.WEST);
		p.add(reasonPanel, BorderLayout.CENTER);
		// The reasons sit below the captions and values in the content panel's south area.
		contentPanel.add(p, BorderLayout.SOUTH);

		contentPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		JPanel wrapperPanel = new JPanel(new BorderLayout(6, 6));

		// Placed NORTH so the content keeps its preferred height at the top instead of stretching
		// when the view is taller.
		wrapperPanel.add(contentPanel, BorderLayout.NORTH);

		// Weights of 1.0 with BOTH fill make the scroll pane take the whole panel.
		add(new JScrollPane(wrapperPanel), new GridBagConstraints(0, 0, 1, 1,
				1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
						0, 0, 0), 0, 0));
	}

	// ==========================================================================================
	// G U I
	// ==========================================================================================

	private JPanel createContentPanel() {
		JPanel contentPanel = new JPanel(new BorderLayout(6, 6));

		// Caption order must match the order of value labels added to valuesPanel below. The grid
		// pairs them by row.
		JPanel labelsPanel = new JPanel(new GridLayout(0, 1));
		labelsPanel.add(new JLabel("Организация :"));
		labelsPanel.add(new JLabel("Владелец :"));
		labelsPanel.add(new JLabel("Создан :"));
		labelsPanel.add(new JLabel("Зарегистрирован :"));
		labelsPanel.add(new JLabel("Изменён :"));
		labelsPanel.add(new JLabel("Распечатан :"));
		labelsPanel.add(new JLabel("Экспортирован :"));
		labelsPanel.add(new JLabel("Входящий пакет :"));
		labelsPanel.add(new JLabel("Статус :"));
		contentPanel.add(labelsPanel, BorderLayout.WEST);

		// Same order as the captions: organisation, owner, five dates, batch, then state.
		JPanel valuesPanel = new JPanel(new GridLayout(0, 1));
		valuesPanel.add(orgLabel);
		valuesPanel.add(ownerLabel);
		valuesPanel.add(createDate);
		valuesPanel.add(registerDate);
		valuesPanel.add(lastModifyDate);
		valuesPanel.add(lastPrintDate);
		valuesPanel.add(lastExportDate);
		valuesPanel.add(receivePacket);
		valuesPanel.add(stateLabel);
		contentPanel.add(valuesPanel, BorderLayout.CENTER);
		return contentPanel;
	}

	// ==========================================================================================
	// P U B L I C M E T H O D S
	// ==========================================================================================

	private void setDoc(Doc newDoc) {
		// Swing labels are changed only on the event thread. Events from other threads are queued
		// with the document captured at call time.
		if (EventQueue.isDispatchThread())
			updateInfos(newDoc);
		else {
			EventQueue.invokeLater(new InfoUpdater(newDoc));
		}
	}

	public void docSelectionChanged(DocSelectionEvent evt) {
		setDoc(evt.getDoc());
	}

	public void docStateChanged(DocChangeEvent evt) {
		// The event source is cast to Doc, so events from non-document sources would throw
		// ClassCastException.
		setDoc((Doc) evt.getSource());
	}

	public void docContentChanged(DocChangeEvent evt) {
		setDoc((Doc) evt.getSource());
	}

	// ==========================================================================================
	// P R I V A T E M E T H O D S
	// ==========================================================================================

	private void updateInfos(Doc newDoc) {
		// Clearing first means a value missing from the new document never shows a previous
		// document's text. A null document leaves every field blank.
		clearFields();
		if (newDoc != null) {
			final Org org = newDoc.getOrg();
			orgLabel.setText(org != null ? org.toString() : "");
			final User owner = newDoc.getOwner();
			ownerLabel.setText(owner != null ? owner.toString() : "");

			createDate.setText(date2str(newDoc.getCreateDate()));
			registerDate.setText(date2str(newDoc.getRegisterDate()));
			lastModifyDate.setText(date2str(newDoc.getLastModifyDate()));
			lastPrintDate.setText(date2str(newDoc.getLastPrintDate()));
			lastExportDate.setText(date2str(newDoc.getLastExportDate()));
			try {
				// A document with no incoming batch raises EDBObjectNotFound, which leaves the
				// batch label empty after the clear above.
				String receivePacketName = ReceiveBatch.getReceiveBatchByDoc(newDoc).toString();
				receivePacket.setText(receivePacketName);
			} catch (EDBObjectNotFound ignore) {
				// document does not come from the packet
			} catch (SQLException ex) {
				// A database error is reported and logged, but the remaining fields are still
				// filled.
				Msg.message(Msg.ALERT, "Ошибка чтения входящего пакета: " + ex); //$NON-NLS-1$
				Msg.logStackTrace(ex);
			}

			final DocState state = newDoc.getState();
			// Without a state, both the status text and the reason lines stay empty.
			if (state != null) {
				stateLabel.setText(state.getDescription());
				insertReasons(newDoc.getStateReason());
			}
		}
	}

	private void clearFields() {
		orgLabel.setText("");
		ownerLabel.setText("");
		stateLabel.setText("");
		createDate.setText("");
		registerDate.setText("");
		lastModifyDate.setText("");
		lastPrintDate.setText("");
		lastExportDate.setText("");
		receivePacket.setText("");
		reasonPanel.removeAll();
	}

	/**
	 * A missing date shows as an empty string rather than text like "null".
	 */
	private String date2str(Date date) {
		return date != null ? DATE_FORMAT.format(date) : "";
	}

	private void insertReasons(String s) {
		// Old reason labels are removed and layout is refreshed even when the new reason is empty.
		reasonPanel.removeAll();
		reasonPanel.revalidate();
		if (s != null && s.length() != 0) {
			// Splits only on newlines. For example, "first\n   \n second" yields the tokens
			// "first", "   " and " second"; the blank one is skipped and the others become "first"
			// and "second".
			StringTokenizer st = new StringTokenizer(s, "\n");
			while (st.hasMoreTokens()) {
				String line = st.nextToken().trim();
				if (line.length() == 0)
					continue;

				reasonPanel.add(new JLabel(line));
			}
			// Lays out the newly added labels so they appear without waiting for another layout
			// pass.
			reasonPanel.validate();
		} //if
	}

	/**
	 * Carries one document to the event thread for updateInfos.
	 */
	class InfoUpdater implements Runnable {

		// ==========================================================================================
		// P R I V A T E M E M B E R S
		// ==========================================================================================

		private Doc newDoc;

		// ==========================================================================================
		// C O N S T R U C T O R S
		// ==========================================================================================

		InfoUpdater(Doc newDoc) {
			this.newDoc = newDoc;
		}

		// ==========================================================================================
		// P U B L I C M E T H O D S
		// ==========================================================================================

		public void run() {
			updateInfos(newDoc);
		}
	}
}
