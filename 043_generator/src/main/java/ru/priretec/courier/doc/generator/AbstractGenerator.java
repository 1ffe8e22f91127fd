/*
 * Base Swing panel for one document generator, which subclasses fill in with the panel labels and
 * the execute step. getPropertyPanel builds the widgets: an enable checkbox, a main-count field,
 * an optional linked-count field and a destination-folder editor. The fields and the editor stay
 * locked until the checkbox is ticked. Subclasses read the counts and folder through the getters
 * and load field structures with readFieldListFile. saveState and restoreState persist both counts
 * and the folder path under keys prefixed by the caller's part. getPropertyPanel must run before
 * isActive, the count getters or getDestinationFolder, because only it creates the widgets those
 * read.
 */
package ru.priretec.courier.doc.generator;

import com.priretec.courier.doc.Folder;
import com.priretec.ui.IStateable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigFactory;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.priretec.courier.doc.generator.bean.ExtendedFolderEditor;
import ru.priretec.courier.doc.generator.xml.FieldHolder;
import ru.priretec.courier.doc.generator.xml.FieldListReader;

public abstract class AbstractGenerator extends JPanel implements
		IStateable, ActionListener 
{	
	private static final long serialVersionUID = -4481506285409307173L;
	/**
	 * Serves two purposes: it prefixes the folder editor's own saved state, and the bare key
	 * part+".FolderEditor" holds the folder path string.
	 */
	private static final String FOLDER_EDITOR_PREFIX = ".FolderEditor";

	private String title;
	/**
	 * The widget fields stay null until getPropertyPanel creates them, which is why the state
	 * methods check each one for null.
	 */
	protected ExtendedFolderEditor folderEditor;
	protected JTextField mainDocumentCountField;
	protected JTextField linkedDocumentCountField;
	private JCheckBox switchCheckBox;

	protected AbstractGenerator(String title) {
		super(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(""));
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns null when no folder has been chosen; the cast assumes the editor only ever holds
	 * Folder values.
	 */
	protected Folder getDestinationFolder() {
		return (Folder) folderEditor.getValue();
	}
	

	/**
	 * Parses the field text as is, so empty, non-numeric or out-of-int-range text throws
	 * NumberFormatException; for example, "12" gives 12, while "" throws.
	 */
	public int getMainDocumentCount(){
		String text = mainDocumentCountField.getText();
		return Integer.parseInt(text);
	}
	
	public int getLinkedDocumentCount(){
		String text = linkedDocumentCountField.getText();
		return Integer.parseInt(text);
	}
	
	/**
	 * With part "Gen.AccountGenerator", the counts land under
	 * "Gen.AccountGenerator.MainDocumentCount" and "Gen.AccountGenerator.LinkedDocumentCount". The
	 * folder path lands under "Gen.AccountGenerator.FolderEditor". A null path writes no folder
	 * key at all.
	 */
	public void saveState(Properties prop, String part){
		if(mainDocumentCountField!=null) prop.put(part+".MainDocumentCount", mainDocumentCountField.getText());
		if(linkedDocumentCountField!=null) prop.put(part+".LinkedDocumentCount", linkedDocumentCountField.getText());
		if(folderEditor!=null){
			folderEditor.saveState(prop, part+FOLDER_EDITOR_PREFIX);	
			// The folder is saved as a path string so that restoreState can resolve it back to a
			// Folder through getFolderFromPath.
			Object value = folderEditor.getPathFromFolder(getDestinationFolder());
			if(value!=null) prop.put(part+FOLDER_EDITOR_PREFIX, value);
		}
	}

	/**
	 * A missing key leaves the current field text or folder untouched rather than clearing it.
	 */
	public void restoreState(Properties prop, String part) {
		if(mainDocumentCountField!=null){
			Object value = prop.get(part+".MainDocumentCount");
			if(value!=null) mainDocumentCountField.setText(value.toString());
		}
		if(linkedDocumentCountField!=null){
			Object value = prop.get(part+".LinkedDocumentCount");
			if(value!=null) linkedDocumentCountField.setText(value.toString());
		}
		if(folderEditor!=null){
			folderEditor.restoreState(prop, part+FOLDER_EDITOR_PREFIX);
			String property = prop.getProperty(part+FOLDER_EDITOR_PREFIX);
			if(property!=null) folderEditor.setValue(folderEditor.getFolderFromPath(property));
		}
	}

	/**
	 * Throws NullPointerException if getPropertyPanel has not yet created the checkbox.
	 */
	public boolean isActive() {
		return switchCheckBox.isSelected();
	}
	
	/**
	 * Lays the checkbox out in the first cell and the stacked count and folder panels beside it.
	 * It returns this panel, so the generator is itself the component shown. Each call creates
	 * fresh widgets and replaces the field references.
	 */
	public Component getPropertyPanel() throws Exception {
		Insets insets = new Insets(2, 2, 2, 2);

		switchCheckBox = new JCheckBox();
		switchCheckBox.addActionListener(this);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = insets;

		gbc.gridwidth = GridBagConstraints.RELATIVE;
		add(switchCheckBox, gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1.0D;
		gbc.insets = insets;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		JPanel propertyPanel = new JPanel(new GridBagLayout());

		JPanel mainDocumentPanel = createMainDocumentPanel(insets, getMainDocumentPanelDescription());
		propertyPanel.add(mainDocumentPanel, gbc);

		JPanel linkedDocumentPanel = createLinkedDocumentPanel(insets, getLinkedDocumentPanelDescription());
		// A subclass may override createLinkedDocumentPanel to return null;
		// linkedDocumentCountField then stays null, and the state and action methods skip it.
		if(linkedDocumentPanel!=null)
			propertyPanel.add(linkedDocumentPanel, gbc);
		
		JPanel folderEditorPanel = createFolderEditorPanel(insets);
		propertyPanel.add(folderEditorPanel, gbc);

		add(propertyPanel, gbc);

		return this;
	}
	
	
	protected abstract String getMainDocumentPanelDescription();
	protected abstract String getLinkedDocumentPanelDescription();
	


	/**
	 * The folder editor starts disabled and is enabled only through actionPerformed when the
	 * checkbox is ticked.
	 */
	protected JPanel createFolderEditorPanel(Insets insets) {
		JPanel result = new JPanel(new GridBagLayout());
		JLabel label = new JLabel("Папка назначения: ");
		folderEditor = new ExtendedFolderEditor();
		folderEditor.getCustomEditor().setEnabled(false);
		label.setLabelFor(folderEditor.getCustomEditor());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridwidth = 1; 
		gbc.insets = insets;
		result.add(label, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1.0D;
		gbc.insets = insets;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		result.add(folderEditor.getCustomEditor(), gbc);
		return result;
	}

	

	/**
	 * The field starts read-only; actionPerformed makes it editable once the generator is switched
	 * on.
	 */
	protected JPanel createLinkedDocumentPanel(Insets insets, String description) {
		JPanel result = new JPanel(new GridBagLayout());
		JLabel label = new JLabel(description);
		linkedDocumentCountField = new JTextField(10);
		linkedDocumentCountField.setToolTipText("Количество документов");
		linkedDocumentCountField.setEditable(false);
		label.setLabelFor(linkedDocumentCountField);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridwidth = 1; 
		gbc.insets = insets;
		result.add(label, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0D;
		gbc.insets = insets;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		result.add(linkedDocumentCountField, gbc);
		return result;
	}
	
	protected JPanel createMainDocumentPanel(Insets insets, String description) {
		JPanel result = new JPanel(new GridBagLayout());
		JLabel label = new JLabel(description);
		mainDocumentCountField = new JTextField(10);
		mainDocumentCountField.setToolTipText("Количество документов");
		mainDocumentCountField.setEditable(false);
		label.setLabelFor(mainDocumentCountField);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridwidth = 1; 
		gbc.insets = insets;
		result.add(label, gbc);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0D;
		gbc.insets = insets;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		result.add(mainDocumentCountField, gbc);
		return result;
	}

	/**
	 * Implementations run inside the progress dialog and share its indicator with the other
	 * generators.
	 */
	public abstract void execute(IProgressIndicator pi) throws Exception;

	/**
	 * Applies the checkbox state to every input widget; the main field needs no null check because
	 * getPropertyPanel always creates it.
	 */
	public void actionPerformed(ActionEvent e) {
		boolean value = ((JCheckBox) e.getSource()).isSelected();
		mainDocumentCountField.setEditable(value);
		if(linkedDocumentCountField!=null) linkedDocumentCountField.setEditable(value);
		if(folderEditor!=null) folderEditor.getCustomEditor().setEnabled(value);
	}

	/**
	 * Takes the directory from the DocGenerator.FieldMapDir setting, falling back to
	 * "Config/Docs/", and lowercases the type name. For example, "ACCOUNT" resolves to
	 * Config/Docs/account.xml. A missing file throws from FileInputStream, and the finally block
	 * closes the stream even when parsing fails.
	 */
	protected List<FieldHolder> readFieldListFile(String docTypeName) throws Exception {
		Properties configProp = ConfigFactory.getDefaultConfig();
		String dir = configProp.getProperty("DocGenerator.FieldMapDir", "Config/Docs/");
		File file = new File(dir, docTypeName.toLowerCase()+".xml");
		InputStream inputStream = new FileInputStream(file);
		List<FieldHolder> result;
		try{		
			FieldListReader fieldListReader = new FieldListReader();
			fieldListReader.runParse(inputStream);
			result = fieldListReader.getFieldList();
		}finally{inputStream.close();}
		return result;
	}

}
