package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.util.ExchangeUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Модальный диалог описания неформализованного документа для файла fileName: налоговый орган
 * (внешние организации МНС), категория, тема, текст. getDescr - введенное описание, null - отмена.
 */
public class MNSTxtImportDialog extends JDialog {
	/**
	 * This is the caller's holder when one is given. OK therefore changes it in place, and the
	 * caller's own reference sees the new values too.
	 */
	private MNSFreeTypeDescHolder holder;
	/**
	 * Stays null until OK is pressed, which is how getDescr tells OK apart from cancel or closing
	 * the window.
	 */
	private MNSFreeTypeDescHolder result;
	private final JComboBox kno = new JComboBox();
	private final JTextField category = new JTextField();
	private final JTextField theme = new JTextField();
	private final JTextArea description = new JTextArea(6, 40);
	private final JCheckBox useForAll = new JCheckBox("Использовать для всех файлов");

	public MNSTxtImportDialog(JFrame owner, MNSFreeTypeDescHolder holder, boolean useForAll, String fileName) {
		super(owner, true);
		init(holder, useForAll, fileName);
	}

	public MNSTxtImportDialog(JDialog owner, MNSFreeTypeDescHolder holder, boolean useForAll, String fileName) {
		super(owner, true);
		init(holder, useForAll, fileName);
	}

	private void init(MNSFreeTypeDescHolder holder, boolean forAll, String fileName) {
		this.holder = holder == null ? new MNSFreeTypeDescHolder() : holder;
		setTitle("Неформализованный документ: " + fileName);
		for (ExternalOrg org : ExchangeUtil.getMNSExtOrg())
			kno.addItem(org.getSystemName());
		// Selects the saved authority only when one is set. For a non-editable combo, a value that
		// is not in the list leaves the selection unchanged.
		if (this.holder.getKno() != null)
			kno.setSelectedItem(this.holder.getKno());
		category.setText(this.holder.getCategory());
		theme.setText(this.holder.getTheme());
		description.setText(this.holder.getDescription());
		// The check box state comes from the forAll argument, not from the holder's own useForAll
		// flag.
		useForAll.setSelected(forAll);

		JPanel fields = new JPanel(new GridLayout(0, 2));
		fields.add(new JLabel("Налоговый орган"));
		fields.add(kno);
		fields.add(new JLabel("Категория"));
		fields.add(category);
		fields.add(new JLabel("Тема"));
		fields.add(theme);
		JButton ok = new JButton("ОК");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The cast holds because the combo contains only the system-name strings added in
				// init. With no organisations the selection is null, and a null kno is stored.
				MNSTxtImportDialog.this.holder.setKno((String) kno.getSelectedItem());
				MNSTxtImportDialog.this.holder.setCategory(category.getText());
				MNSTxtImportDialog.this.holder.setTheme(theme.getText());
				MNSTxtImportDialog.this.holder.setDescription(description.getText());
				MNSTxtImportDialog.this.holder.setUseForAll(useForAll.isSelected());
				result = MNSTxtImportDialog.this.holder;
				// Disposing ends the modal loop, so the caller's setVisible returns with result
				// already set.
				dispose();
			}
		});
		JButton cancel = new JButton("Отмена");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Leaves both result and the holder untouched, so getDescr returns null.
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(useForAll);
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(fields, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(description), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	public MNSFreeTypeDescHolder getDescr() {
		return result;
	}
}
