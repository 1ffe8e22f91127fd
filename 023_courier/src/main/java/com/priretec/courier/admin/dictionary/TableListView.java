/*
 * Shows the dictionary tables in a list editor that allows multiple selection, and adds view,
 * export and import actions to the standard add, edit and delete. Export writes the selected
 * tables to an XML file. Import reads such a file through a restore handler after the user
 * confirms replacement. exchangePath is shared by both actions as the folder the file chooser
 * opens in. It is persisted by saveState and restoreState and updated after each chosen file.
 * Deleting a table first detaches it from its database and reports a structure change to
 * StateFlags.
 */
package com.priretec.courier.admin.dictionary;

import com.priretec.courier.admin.AdminSystemProperties;
import com.priretec.courier.admin.ExternalBeanListEditView;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.admin.event.DictionaryChangeEvent;
import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.upgrade.SAXRestoreHandler;
import com.priretec.dictionary.upgrade.reader.FullBackupXMLReader;
import com.priretec.dictionary.view.DictViewDlg;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.ExtensionFileFilter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.help.HelpManager;
import com.priretec.util.xml.SAXTools;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.help.HelpBroker;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Страница управления таблицами.
 */
public class TableListView extends ExternalBeanListEditView<Table>{

	private static final long serialVersionUID = 2397911721443685408L;

	private Action testAction;
	private Action exportAction;
	private Action importAction;
	/**
	 * Folder the import and export file choosers open in. It is set by restoreState and by each
	 * successful file choice.
	 */
	private File exchangePath;

	/**
	 *  Страница управления таблицами.
	 */
	public TableListView() throws Exception{
		super(Table.class, null);
		// Multiple-interval selection is what lets the export action take several tables at once.
		setTypeSelectRow(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

    /**
     * Test and export go in the per-item list, and export also goes in the multi-selection list.
     * Import is added only to the general list, since it does not act on a selected table.
     */
    protected void initActions(){
        super.initActions();

        testAction = new TestAction();
        exportAction = new ExportAction();
        importAction = new ImportAction();

        actionList.addAction(testAction);
        actionList.addAction(exportAction);
        actionList.addAction(importAction);
        itemActionList.addAction(testAction);
        itemActionList.addAction(exportAction);
        multiActionList.addAction(exportAction);
    }

	protected OKCancelDlg createEditDlg(Window parent, Table bean, HelpBroker hb) throws Exception{
		return new TablePropertyDlg(parent, bean,
				"com.priretec.courier.admin.dictionary.TablePropertyDlg.Edit", hb);
	}

	protected OKCancelDlg createAddDlg(Window parent, Table bean, HelpBroker hb) throws Exception{
		return new TablePropertyDlg(parent, bean, true,
				"com.priretec.courier.admin.dictionary.TablePropertyDlg.Add", hb);
	}

	protected Table createBean() throws Exception{
		// An added table starts with two empty strings and is passed to the add dialog.
		return new Table("", ""); //$NON-NLS-1$
	}

	/**
	 * The table is detached from its database, and the change event is raised before the base
	 * class removes it from the list.
	 */
	protected boolean deleteBean(Table bean) throws Exception{
    bean.setDataBase(null);
    DictionaryChangeEvent event = new DictionaryChangeEvent(bean);
    StateFlags.getInstance().dataStructureChanged(event);
    return super.deleteBean(bean);
	}

	@Override
	public void saveState(Properties prop, String part){
		super.saveState(prop, part);
		// Stored under the "<part>.ExchangePath" key, which restoreState reads back.
		prop.setProperty(part + ".ExchangePath", exchangePath.getPath()); //$NON-NLS-1$
	}

	@Override
	public void restoreState(Properties prop, String part){
		super.restoreState(prop, part);
		String s = prop.getProperty(part + ".ExchangePath"); //$NON-NLS-1$
		// With no saved path, the choosers start in the JVM working directory.
		exchangePath = new File(s != null ? s : System.getProperty("user.dir")); //$NON-NLS-1$
	}

	/**
	 *  Тест справочника.
	 */
	class TestAction extends IconAction{
		private static final long serialVersionUID = -5244963301939457956L;
		TestAction(){
			super(Messages.getString("TableListView.view"), //$NON-NLS-1$
					Messages.getString("TableListView.dictionaryView"), "com/priretec/ui/image/", "preview.gif"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e){
			try{
				Table table = getSelectedBean();
				if(table != null){
					boolean exist = true;
					// The column check runs only for a table that exists. Each failed check shows
					// an error and skips the viewer.
					if( ! table.isTableExist()){
						JOptionPane.showMessageDialog(TableListView.this,
								Messages.getString("TableListView.dictionaryTableNotExist"), //$NON-NLS-1$
								Messages.getString("Dictionary.error"), //$NON-NLS-1$
								JOptionPane.ERROR_MESSAGE);
						exist = false;
					}
					if(exist && table.getColumns().getColumns().isEmpty()){
						JOptionPane.showMessageDialog(TableListView.this,
								Messages.getString("TableListView.dictionaryColumnsNotSet"), //$NON-NLS-1$
								Messages.getString("Dictionary.error"), //$NON-NLS-1$
								JOptionPane.ERROR_MESSAGE);
						exist = false;
					}
					if(exist){
						Window parent = UITools.getComponentOwner(TableListView.this);
						DictViewDlg dlg = new DictViewDlg(
								parent,
								table,
								"com.priretec.dictionary.view.DictViewDlg.1", //$NON-NLS-1$
								HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
						// closeData runs in finally, so the viewer's data is released even if
						// showing the dialog throws.
						try{
							dlg.restoreState(state, "DictViewDlg"); //$NON-NLS-1$
							dlg.setVisible(true);
							dlg.saveState(state, "DictViewDlg"); //$NON-NLS-1$
						}finally{
							dlg.closeData();
						}
					}
				}
			}catch(Exception ex){
				MsgBox.showErrorMessage(TableListView.this, Messages.getString("Dictionary.error"), ex); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Импорт справочника в формате XML из файла.
	 */
	class ImportAction extends IconAction{
        private static final long serialVersionUID = -3108265057091214798L;

        ImportAction(){
			super(Messages.getString("TableListView.import"), //$NON-NLS-1$
					Messages.getString("TableListView.dictionaryImport"), "com/priretec/ui/image/", "import.gif"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		/**
		 * Any answer other than Yes, including closing the confirmation, aborts the import before
		 * a chooser appears.
		 */
		public void actionPerformed(ActionEvent e){
			Window parent = UITools.getComponentOwner(TableListView.this);
			if(JOptionPane.showConfirmDialog(parent,
					Messages.getString("TableListView.dictionariesReplaceConfirmation"), //$NON-NLS-1$
					Messages.getString("TableListView.warning"), //$NON-NLS-1$
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION){
				return;
			}
			try{
				JFileChooser chooser = new AdvancedFileChooser(exchangePath);
				chooser.setDialogTitle(Messages.getString("TableListView.chooseFileToImport")); //$NON-NLS-1$
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setMultiSelectionEnabled(false);
				FileFilter xmlff = new ExtensionFileFilter(new String[]{".xml"}, "XML"); //$NON-NLS-1$ //$NON-NLS-2$
				chooser.addChoosableFileFilter(xmlff);
				// The XML filter is preselected, but the all-files filter stays available.
				chooser.setAcceptAllFileFilterUsed(true);
				chooser.setFileFilter(xmlff);
				// The chooser reopens while the user approves a missing file. Cancelling ends the
				// loop without importing.
				while(chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION){
					File f = chooser.getSelectedFile();
					if((f == null) || ! f.exists()){
						JOptionPane.showMessageDialog(parent,
								Messages.getString("TableListView.chooseFileToImport"), //$NON-NLS-1$
								Messages.getString("Dictionary.error"), //$NON-NLS-1$
								JOptionPane.ERROR_MESSAGE);
					}else{
						f = chooser.getSelectedFile();
						if(f != null){
							// The folder is remembered before parsing, so a failed import still
							// opens there next time.
							exchangePath = f.getParentFile();
							InputStream is = new BufferedInputStream(
									new FileInputStream(f));
							try{
								XMLReader reader = SAXTools.createReader(false, ""); //$NON-NLS-1$
								// external entities are not resolved in imported files
								reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
								reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
								// The restore handler receives all parsed content, and the stream
								// is closed in finally even when parsing fails.
								SAXRestoreHandler handler = new SAXRestoreHandler();
								reader.setContentHandler(handler);
								reader.parse(new InputSource(is));
							}finally{
								is.close();
							}
						}
						// Only one file is imported per action, whether or not parsing succeeded.
						break;
					}
				}
			}catch(Exception ex){
				MsgBox.showErrorMessage(parent, Messages.getString("Dictionary.error"), ex); //$NON-NLS-1$
			}
		}
	}

    /**
     * Экспорт справочника в формате XML в файл.
     */
	class ExportAction extends IconAction{

        private static final long serialVersionUID = 8712211847439856000L;

        ExportAction(){
			super(Messages.getString("TableListView.export"), //$NON-NLS-1$
					Messages.getString("TableListView.dictionaryExport"), "com/priretec/ui/image/", "export.gif"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e){
			Window parent = UITools.getComponentOwner(TableListView.this);
			try{
				// Nothing happens when no rows are selected.
				int[] rows = getSelectedRows();
				int len = rows.length;
				if(len == 0){
					return;
				}
				File f = null;
				JFileChooser chooser = new AdvancedFileChooser(exchangePath);
				chooser.setDialogTitle(Messages.getString("TableListView.chooseFileToExport")); //$NON-NLS-1$
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setMultiSelectionEnabled(false);
				FileFilter xmlff = new ExtensionFileFilter(new String[]{".xml"}, "XML"); //$NON-NLS-1$ //$NON-NLS-2$
				chooser.addChoosableFileFilter(xmlff);
				chooser.setAcceptAllFileFilterUsed(true);
				chooser.setFileFilter(xmlff);
				// The loop ends only by cancelling, which returns, or by a file that is new or
				// confirmed for overwrite. A null selection reopens the chooser.
				while(true){
					if(chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION){
						return;
					}
					f = chooser.getSelectedFile();
					if(f == null){
						continue;
					}
					// The extension is added only when the XML filter is active and the name has
					// no dot. For example, "dicts" becomes "dicts.xml", but "dicts.v2" stays
					// unchanged.
					if((f.getName().lastIndexOf('.') == -1) && (xmlff == chooser.getFileFilter())){
						f = new File(f.getParent(), f.getName() + ".xml"); //$NON-NLS-1$
					}
					if( ! f.exists()){
						break;
					}
					// Answering No to the overwrite prompt reopens the chooser rather than
					// cancelling.
					if(JOptionPane.showConfirmDialog(parent,
							MessageFormat.format
									(Messages.getString("TableListView.fileAlreadyExist"), new Object[]{f.getPath()}), //$NON-NLS-1$
							Messages.getString("TableListView.confirmation"), //$NON-NLS-1$
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
						break;
					}
				}
				if(f != null){
					exchangePath = f.getParentFile();
					// Collects the beans of the selected rows into a set, so each table is passed
					// to the backup driver once. The driver then writes them to the chosen file as
					// UTF-8 XML.
					Set<Object> tables = new HashSet<Object>(len);
					for(int i = 0; i < len; i++){
						tables.add(getBean(rows[i]));
					}
					FullBackupXMLReader driver = new FullBackupXMLReader(false);
					driver.setTablesSet(tables);
					SAXTools.save(driver, f, "UTF-8"); //$NON-NLS-1$
				}
			}catch(Exception ex){
				MsgBox.showErrorMessage(parent, Messages.getString("Dictionary.error"), ex); //$NON-NLS-1$
			}
		}
	}
}
