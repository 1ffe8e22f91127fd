/*
 * Lets the user pick which prepared files to import. init walks filesMap once, adding each file's
 * full path to files and a row to model in the same order. Row i of the model and entry i of files
 * therefore name the same file, and the Import handler relies on this. restoreState and saveState
 * keep the window size in a Properties object under keys prefixed by name.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Модальное окно результатов подготовки импорта: по строке на файл - отметка "импортировать"
 * (сначала - у файлов, прошедших проверки), имя, вид файла, дата, размер, итог проверок и
 * представитель. getImportedFilesList - отмеченные файлы после "Импорт", null - отмена.
 */
public class ResultImportTable extends JDialog {
	/**
	 * Parallel to the model rows: index i here and row i in the model are the same file.
	 */
	private final List<File> files = new ArrayList<File>();
	/**
	 * Starts empty; init adds one row per filesMap entry.
	 */
	private final DefaultTableModel model = new DefaultTableModel(new Object[] {"Импорт", "Файл", "Вид файла", "Дата",
			"Размер", "Проверка", "Представитель"}, 0) {
		// Boolean for column 0 makes JTable draw a check box there. Every other column is shown as
		// text.
		public Class<?> getColumnClass(int column) {
			return column == 0 ? Boolean.class : String.class;
		}

		// Only the import mark can be edited; the other columns are for information.
		public boolean isCellEditable(int row, int column) {
			return column == 0;
		}
	};
	private List<File> imported;

	public ResultImportTable(JFrame owner, Map<String, DocTypeXMLCfg> cfg, Map<String, FileAttributeHolder> filesMap,
			IProgressIndicator ip, Map<String, ReportFileProperty> fileProperty) {
		super(owner, "Импорт файлов отчетности", true);
		init(cfg, filesMap, fileProperty);
	}

	public ResultImportTable(JDialog owner, Map<String, DocTypeXMLCfg> cfg, Map<String, FileAttributeHolder> filesMap,
			IProgressIndicator ip, Map<String, ReportFileProperty> fileProperty) {
		super(owner, "Импорт файлов отчетности", true);
		init(cfg, filesMap, fileProperty);
	}

	private void init(Map<String, DocTypeXMLCfg> cfg, Map<String, FileAttributeHolder> filesMap, Map<String, ReportFileProperty> fileProperty) {
		// Row order is the iteration order of the map passed in.
		for (Map.Entry<String, FileAttributeHolder> e : filesMap.entrySet()) {
			FileAttributeHolder holder = e.getValue();
			DocTypeXMLCfg xmlCfg = cfg.get(e.getKey());
			// fileProperty may be null; the representative column is then empty for every row.
			ReportFileProperty property = fileProperty == null ? null : fileProperty.get(e.getKey());
			files.add(holder.getFullPath());
			// The mark starts as the check result. Files with errors start unmarked but can still
			// be marked by hand.
			model.addRow(new Object[] {holder.isCheckPassed(), e.getKey(), xmlCfg == null ? "" : xmlCfg.getDocTypeDescription(),
					holder.getLastModDate(), holder.getFileSize(), holder.isCheckPassed() ? "пройдена" : "есть ошибки",
					property == null ? "" : property.getFullFIO()});
		}
		JButton ok = new JButton("Импорт");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Builds a new list on each press, taking only rows whose first cell equals
				// Boolean.TRUE. An empty list means Import with nothing marked, while null means
				// cancel.
				imported = new ArrayList<File>();
				for (int i = 0; i < files.size(); i++)
					if (Boolean.TRUE.equals(model.getValueAt(i, 0)))
						imported.add(files.get(i));
				dispose();
			}
		});
		JButton cancel = new JButton("Отмена");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Default size, which restoreState may replace later.
		setSize(800, 400);
	}

	public List<File> getImportedFilesList() {
		return imported;
	}

	/**
	 * Размер окна, сохраненный под ключом name (name.width, name.height).
	 */
	public void restoreState(Properties state, String name) {
		try {
			// A missing key falls back to the current size. For example, with name "res" and only
			// res.width=900 saved, an 800x400 window becomes 900x400. A non-numeric value throws
			// before setSize runs, so neither dimension changes.
			setSize(Integer.parseInt(state.getProperty(name + ".width", "" + getWidth())),
					Integer.parseInt(state.getProperty(name + ".height", "" + getHeight())));
		} catch (NumberFormatException e) {
			// сохраненный размер не число - остается размер по умолчанию
		}
	}

	public void saveState(Properties state, String name) {
		// Written as decimal strings under the same keys that restoreState reads.
		state.setProperty(name + ".width", "" + getWidth());
		state.setProperty(name + ".height", "" + getHeight());
	}
}
