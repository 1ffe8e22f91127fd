/*
 * Edits the settings of an extra XML check from a menu action: execute loads them from a config
 * file, shows a modal OK/Cancel dialog, and on OK rewrites the file. The list propertis is the
 * shared state. Each entry carries its key, description and string value, plus the Swing widget
 * built for it. The dialog builds three one-column panels (labels, values, "..." buttons) by
 * walking that list in the same order and skipping entries not marked for view, so the rows line
 * up. close copies the widget contents back into the entries, and save then writes them out.
 */
package com.priretec.courier.app;

import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.ConfigProp;
import com.priretec.util.StringTools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class SetupCheckXML extends Handler {

	/**
	 * One setting: key is its name in the cfg file, and description is both its label and the
	 * comment line written above it. isCheck picks a checkbox over a text field, and isFile adds a
	 * "..." chooser button. fileName, when not null, limits the chooser to files of that name.
	 */
	private class CheckXMLProperty {

		private String key;
		private String description;
		/**
		 * Raw string value of the setting, null until setValue is called.
		 */
		private String property;
		private java.lang.String fileName;
		private javax.swing.JTextField jTextFiled;
		private javax.swing.JButton jButton;
		private javax.swing.JCheckBox jcheck;
		private boolean  isFile;
		private boolean isView;
		private boolean isCheck;
		
		/**
		 * @param key
		 * @param description
		 * @param fileName - имя файла для фильтра диалога выбора, null - выбор каталога
		 * @param isFile - надо ли показывать кнопку выбора файла/каталога
		 * @param isView - показывать ли параметр в диалоге
		 * @param isCheck - параметр задается флажком
		 */
		public CheckXMLProperty(String key, String description, String fileName,
				boolean isFile, boolean isView, boolean isCheck) {
			super();
			this.key = key;
			this.description = description;
			this.fileName = fileName;
			this.isFile = isFile;
			this.isView = isView;
			this.isCheck = isCheck;
		}
		
		public String getKey() {
			return key;
		}

		public  void setKey(String key) {
			this.key = key;
		}

		
		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

	
		public void setValue(String property) {
			this.property = property;
		}
		
		/**
		 * Returns the stored value unchanged, null included.
		 */
		public String getProperty(){
			if (property==null){
				return null;
			}
				return property;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public void setJTextFiled(JTextField jTextFiled) {
			this.jTextFiled = jTextFiled;
		}

		public JTextField getJTextFiled() {
			return jTextFiled;
		}

		public void setJButton(javax.swing.JButton jButton) {
			this.jButton = jButton;
		}

		public javax.swing.JButton getJButton() {
			return jButton;
		}
		
		
		public boolean isFile() {
			return isFile;
		}
		public boolean isView() {
			return isView;
		}
		public boolean isCheck() {
			return isCheck;
		}
		
		public void setJCheckBox(JCheckBox jcheck) {
			this.jcheck = jcheck;
		}

		public JCheckBox getJCheckBox() {
			return jcheck;
		}
		
		
}
		
	public Map propsName;
	
	/**
	 * Order here is the row order in the dialog and the entry order in the saved file.
	 */
	public List<CheckXMLProperty> propertis = new ArrayList<CheckXMLProperty>(2);
	
	/**
	 * Base path without extension; save appends ".cfg" and opens it relative to the working
	 * directory.
	 */
	public static String CFG_FILE = "Config/check_xml";
	
	/**
	 * Two settings are registered: a directory path with a chooser button (fileName null means
	 * directory selection) and an on/off flag shown as a checkbox.
	 */
	public SetupCheckXML(IActionAccess _acc) {
		super(_acc);
		propertis.add(new CheckXMLProperty("PathCheckPSN",
				"Путь к каталогу с программой CheckXml", null, true, true, false));
		propertis.add(new CheckXMLProperty("FlagCheckPSN",
				"Включить/выключить проверку программой CheckXml", null,
				false, true, true));
	}
	
	/**
	 * выполнение действия
	 */
	public void execute() {
		// попытаемся прочитать файл настроек доп проверки
		ConfigProp cp;
		// If the settings file cannot be read, an error is shown and no dialog opens.
		try {
			cp = ConfigProp.loadLocaleConfig(CFG_FILE);
		} catch (IOException e) {
			MsgBox
					.showErrorMessage(acc.getParentComponent(), 
					"Ошибка чтения файла настроек добазовой проверки: "+ CFG_FILE + ".cfg",e);
			return;
		}

		// Values must be copied in before the dialog is built, because createValuesPanel reads
		// them to initialise its widgets.
		for (CheckXMLProperty checkXMLProperty : propertis) {
			checkXMLProperty.setValue((String) cp.get(checkXMLProperty.getKey()));
		}
		
		try {
			Window owner = UITools.getComponentOwner(acc.getParentComponent());
			CheckXMLDefaultsDlg dlg = new CheckXMLDefaultsDlg(owner);
			dlg.restoreState(acc.getStateHolder(), "CheckXMLDefaultsDlg");
			dlg.setVisible(true);
			// State is restored before showing and saved after setVisible returns, both under the
			// same key.
			dlg.saveState(acc.getStateHolder(), "CheckXMLDefaultsDlg");

			// сохраняем в файл
			if (dlg.getReturnStatus() == OKCancelDlg.RET_OK)
				save();

		} catch (Exception e) {
			// Catches failures from building the dialog and IOExceptions from save.
			MsgBox
					.showErrorMessage(acc.getParentComponent(),
							"Ошибка конфигупации файла настроек добазовой проверки: "
									+ CFG_FILE + ".cfg",e);
		}

	}

	/**
	 * Writes, for each property, a ";description" line, then key=value. For example, a path
	 * entered as C:/tools gives "PathCheckPSN=C:/tools". A null value becomes the text "null"
	 * through string concatenation.
	 */
	private void save() throws IOException {
		// символы, экранируемые в ключе
		final String escapeChars = " =#;";

		// The file is overwritten, so only the keys in propertis remain. The writer uses the
		// platform default charset, which also applies to the Cyrillic descriptions.
		PrintWriter f = new PrintWriter(new OutputStreamWriter(
				new FileOutputStream(CFG_FILE + ".cfg")));
		try {
			
			for (CheckXMLProperty checkXMLProperty : propertis) {
				f.print(";" + checkXMLProperty.getDescription()
						+ "\n");
				f.print(StringTools.decompile(checkXMLProperty.getKey(), escapeChars));
				f.print('=');
				
				// println after the explicit "\n" leaves a blank line after each entry.
				f.println(checkXMLProperty.getProperty()
						+ "\n");
			}
		}
		finally {
			// An IOException can only come from opening the stream. PrintWriter does not throw on
			// write errors, so the finally block just closes the file.
			f.close();
		}
	}

	private class CheckXMLDefaultsDlg extends OKCancelDlg {
		private static final String TITLE = "Настройка параметров добазовой проверки";

		private java.awt.Component parentComponent;

		public CheckXMLDefaultsDlg(Window parent) throws Exception {
			super(parent, TITLE, "com.priretec.ui.OKCancelDlg.helpID", HelpManager
					.getHelpBroker("HelpSet"));
			init(parent);
		}

		private void init(Component parent)
				throws Exception {
			// Kept as the owner of the validation message and the file chooser.
			parentComponent = super.getParentComponent();
			JPanel mainPanel = new JPanel(new GridBagLayout());
			mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			// элементы
			GridBagConstraints cbc = new GridBagConstraints(); // Control
			// Bounds
			// constraints
			cbc.anchor = GridBagConstraints.NORTH;
			cbc.gridheight = 1;
			cbc.fill = GridBagConstraints.BOTH;

			// метки
			cbc.weightx = 0;
			// First column holds labels with weightx 0, so the value column (weightx 1.0) takes
			// any extra width. The button column ends the row with REMAINDER.
			mainPanel.add(createLabelsPanel(), cbc);

			// значения
			cbc.weightx = 1.0;
			mainPanel.add(createValuesPanel(), cbc);

			// кнопки открытия файла/каталога
			cbc = new GridBagConstraints();
			cbc.anchor = GridBagConstraints.NORTH;
			cbc.weightx = 0;
			cbc.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(createButtonPathPanel(), cbc);

			// An empty filler with weighty 1.0 in the last row takes the spare height, keeping the
			// rows at the top.
			final JPanel p = new JPanel();
			cbc = new GridBagConstraints(); // Control Bounds constraints
			cbc.anchor = GridBagConstraints.SOUTH;
			cbc.weightx = 1.0;
			cbc.weighty = 1.0;
			cbc.gridwidth = GridBagConstraints.REMAINDER;
			cbc.gridheight = GridBagConstraints.REMAINDER;
			cbc.fill = GridBagConstraints.BOTH;
			mainPanel.add(p, cbc);

			Container cnt = getContentPane();
			cnt.add(mainPanel, BorderLayout.CENTER);
			cnt.add(createButtonPanel(), BorderLayout.SOUTH);

			// pack runs after every panel is added, so the dialog fits them all.
			pack();
			setLocationRelativeTo(parent);

		}
		
		/**
		 * A checkbox starts selected only when the value equals "true", ignoring case; null or any
		 * other text leaves it clear. A text field shows the value as is, and null gives an empty
		 * field.
		 */
		private JPanel createValuesPanel(){
			
			JPanel valuesPanel= new JPanel(new GridLayout(0,1));
			for (CheckXMLProperty checkXMLProperty : propertis) {
				
				if(!checkXMLProperty.isView())
					continue;
				
				if(checkXMLProperty.isCheck){
					JCheckBox check = new JCheckBox();
					String prop = checkXMLProperty.getProperty();
					if(prop!=null)
						check.setSelected(checkXMLProperty.getProperty().equalsIgnoreCase("true"));
					check.addActionListener(new CheckAction());
					checkXMLProperty.setJCheckBox(check);
					valuesPanel.add(check);
					
				}else{
					JTextField textFiled = new JTextField(checkXMLProperty.getProperty());
					checkXMLProperty.setJTextFiled(textFiled);
					valuesPanel.add(textFiled);
				}
			}
			
			return valuesPanel;
		}
		
		/**
		 * A property without isFile still gets an invisible button. GridLayout keeps a cell for
		 * it, so each button stays on its property's row.
		 */
		private JPanel createButtonPathPanel(){
			
			JPanel buttonPanel= new JPanel(new GridLayout(0,1));
			for (CheckXMLProperty checkXMLProperty : propertis) {
				
				if(!checkXMLProperty.isView())
					continue;
				
				javax.swing.JButton jButton = new javax.swing.JButton("...");
				
				if(checkXMLProperty.isFile()){
					jButton.addActionListener(new ButtonListener());
					checkXMLProperty.setJButton(jButton);
					
					buttonPanel.add(jButton);
					
				}else{
					jButton.setVisible(false);
					buttonPanel.add(jButton);
				}
			}
			return buttonPanel;
		}

		/**
		 * Labels use the same skip rule as the other two panels so the rows match.
		 */
		private JPanel createLabelsPanel(){
			
			JPanel labelsPanel= new JPanel(new GridLayout(0,1));
			for (CheckXMLProperty checkXMLProperty : propertis) {
				if(!checkXMLProperty.isView())
						continue;
				Label label = new Label(checkXMLProperty.getDescription()
							+ ": ");
				labelsPanel.add(label);
			}
			return labelsPanel;
		}

		/**
		 * A status of 1 triggers validation; other statuses close without touching the values.
		 * Checkbox values are stored as "true"/"false". Blank text fields each show a message and
		 * keep the dialog open. Other fields are still stored, with backslashes turned into
		 * slashes, so C:\tools\chk becomes C:/tools/chk.
		 */
		@Override
		protected void close(int retStatus) {

			if (retStatus == 1) {
				boolean okToReturn = true;

				for (CheckXMLProperty checkXMLProperty : propertis) {
				if(!checkXMLProperty.isView())
					continue;
					
				
				if(checkXMLProperty.isCheck){
					boolean isSelected = checkXMLProperty.getJCheckBox().isSelected();
					String s = String.valueOf(isSelected);
					checkXMLProperty.setValue(s);
					
				}else{
					String textField = checkXMLProperty.getJTextFiled().getText();
					if (textField == null || textField.trim().length() == 0) {
						JOptionPane.showMessageDialog(parentComponent,
								"Не указан параметр: "+ checkXMLProperty.getDescription());
						okToReturn = false;
					} else {
						 textField = textField
								.replace('\\', '/');
						
						checkXMLProperty.setValue(textField);
					}
					
				}
	
				}
				if (okToReturn)
					super.close(retStatus);
			} else
				super.close(retStatus);
		}

		/**
		 * Only delegates to the superclass.
		 */
		@Override
		public void windowOpened(WindowEvent evt) {
			super.windowOpened(evt);
		}

		/**
		 * One listener class serves every "..." button; it finds the property whose button is the
		 * event source.
		 */
		private class ButtonListener implements ActionListener {

			private class FileNameFileFilter extends FileFilter {

				private String filePattern;
				private String desc;

				public FileNameFileFilter(String filePattern, String name) {
					this.filePattern = filePattern;
					this.desc = name;
				}

				/**
				 * Directories always pass, so the user can navigate. Plain files pass only when
				 * their name equals filePattern, ignoring case.
				 */
				public boolean accept(File file) {
					if (!file.isDirectory()
							&& !file.getName().equalsIgnoreCase(filePattern))
						return false;
					return true;
				}

				public java.lang.String getDescription() {
					return desc;
				}
			}

			public void actionPerformed(ActionEvent e) {

				
				for (CheckXMLProperty checkXMLProperty : propertis) {
					if(!checkXMLProperty.isView())
						continue;
						
					// Properties without isFile have no stored button, hence the null check.
					if (checkXMLProperty.getJButton()==null || !checkXMLProperty.getJButton().equals(e.getSource()))
						continue;
					
					JTextField textField = checkXMLProperty.getJTextFiled();
					java.io.File files = null;
					// The chooser opens at whatever path the text field currently holds.
					AdvancedFileChooser chooser = new AdvancedFileChooser(textField
							.getText());

					chooser.setDialogTitle(checkXMLProperty.getDescription());
					chooser
							.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);

					// A set fileName switches to files-only mode with a name filter. A null one
					// stays in directories-only mode, as for PathCheckPSN.
					if (checkXMLProperty.getFileName() != null) {
						chooser.setFileFilter(new FileNameFileFilter(checkXMLProperty
								.getFileName(),
								"файл " + checkXMLProperty.getFileName()));
						chooser
								.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
					}
					chooser.setMultiSelectionEnabled(false);

					int returnVal = chooser
							.showOpenDialog(CheckXMLDefaultsDlg.this.parentComponent);
					if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
						files = (java.io.File) chooser.getSelectedFile();
					}

					// Cancel leaves the field unchanged; a chosen path gets forward slashes, as in
					// close.
					if (files != null) {
						
						textField.setText(files.getPath().replace('\\',
								'/'));
						
					}
					
					
				}
				
				
			}
		}
		
		/**
		 * For every checkbox property, stores back the checkbox it already holds. The selected
		 * state reaches the property only in close.
		 */
		public class CheckAction implements ActionListener{

			public void actionPerformed(ActionEvent event) {
				
				for (CheckXMLProperty checkXMLProperty : propertis) {
					if(!checkXMLProperty.isCheck())
						continue;
					
					JCheckBox checkbox =  checkXMLProperty.getJCheckBox();
					
					
					checkXMLProperty.setJCheckBox(checkbox);
				}
			}
		}

	}

}
