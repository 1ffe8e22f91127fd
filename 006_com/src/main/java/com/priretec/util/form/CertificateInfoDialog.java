/*
 * Shows an application-modal dialog with one read-only table row per certificate in the given map,
 * in the map's iteration order. The certificates list is filled in the same loop as the table
 * model, so a selected row index picks its certificate directly. Select stores the chosen
 * certificate and Cancel clears it, and both dispose the dialog. After setVisible(true) returns,
 * the caller reads the result from getMSCertificate.
 */
package com.priretec.util.form;

import com.priretec.crypto.jca.provider.mscapi.MSCertificate;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Список сертификатов (владелец, издатель, срок действия); кнопка "Выбрать" запоминает выделенный
 * сертификат и закрывает окно.
 */
public class CertificateInfoDialog extends JDialog {

	/**
	 * Same order as the table rows; the table gets no row sorter, so view and model indices
	 * coincide.
	 */
	private final List<MSCertificate> certificates = new ArrayList<MSCertificate>();
	private final JTable table;
	private final JButton buttonSelect = new JButton("Выбрать");
	private final JButton buttonExit = new JButton("Отмена");
	private MSCertificate selected;

	public CertificateInfoDialog(Window owner, Map<String, MSCertificate> certificateMap) {
		super(owner, "Сертификаты", ModalityType.APPLICATION_MODAL);
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		DefaultTableModel model = new DefaultTableModel(
				new String[] {"Владелец", "Издатель", "Действует с", "Действует по"}, 0) {
			// All cells are read-only, so a double click never opens an editor.
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		for (MSCertificate certificate : certificateMap.values()) {
			certificates.add(certificate);
			model.addRow(new Object[] {certificate.getSubjectName(), certificate.getIssuer(),
					format.format(certificate.getValidFromDate()), format.format(certificate.getValidToDate())});
		}
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselects the first row so Select works without a click; skipped for an empty map
		// because selecting row 0 of an empty table throws IllegalArgumentException.
		if (!certificates.isEmpty()) {
			table.setRowSelectionInterval(0, 0);
		}
		buttonSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = table.getSelectedRow();
				// No selected row gives -1, which leaves the result null instead of indexing the
				// list.
				selected = row >= 0 ? certificates.get(row) : null;
				dispose();
			}
		});
		buttonExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selected = null;
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(buttonSelect);
		buttons.add(buttonExit);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Hiding Select leaves a view-only list in which the exit button, relabelled through
	 * setTextButtonExit, is the only button.
	 */
	public void setVisibleButtonSelect(boolean visible) {
		buttonSelect.setVisible(visible);
	}

	public void setTextButtonExit(String text) {
		buttonExit.setText(text);
	}

	/**
	 * Выбранный сертификат; null, если окно закрыто без выбора.
	 */
	public MSCertificate getMSCertificate() {
		return selected;
	}
}
