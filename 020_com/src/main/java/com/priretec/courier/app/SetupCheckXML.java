/*
 * Lets the user view and edit the pre-database check settings kept in the config file CFG_FILE +
 * ".cfg". execute() loads the file through ConfigProp into the shared list of CheckXMLProperty
 * objects and opens CheckXMLDefaultsDlg. The dialog builds one row per viewed property: a label, a
 * text field or checkbox, and an optional browse button, and it stores each widget on its
 * property. On OK, close() copies the widget values back into the same property objects, and
 * save() then rewrites the whole file from that list. The panels must be built before close() or
 * ButtonListener read the widgets from the properties.
 */
package com.priretec.courier.app;

import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.ConfigProp;
import com.priretec.util.StringTools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class SetupCheckXML extends Handler
{
	public Map propsName;
	/**
	 * The order of this list sets both the row order in the dialog and the record order in the
	 * saved file.
	 */
	public List propertis = new ArrayList();
	/**
	 * Base name without extension; the error messages and save() append ".cfg". save() opens it as
	 * a relative path, so it resolves against the process working directory.
	 */
	public static String CFG_FILE = "Config/check_xml";

	public SetupCheckXML(IActionAccess _acc)
	{
		super(_acc);
		// Directory path setting: it gets a text field and a "..." browse button, and because
		// fileName is null the chooser selects directories.
		CheckXMLProperty checkXMLProperty1 = new CheckXMLProperty("PathCheckPSN","Путь к каталогу с программой CheckXml",null,true,true, false);
		propertis.add(checkXMLProperty1);
		// On/off setting: it gets a checkbox and no browse button, and close() stores it as "true"
		// or "false".
		CheckXMLProperty checkXMLProperty2 = new CheckXMLProperty("FlagCheckPSN","Включить/выключить проверку программой CheckXml",null,false,true, true);
		propertis.add(checkXMLProperty2);

	}

	public void execute()
	{
		ConfigProp cp;
		try
		{
			cp = ConfigProp.loadLocaleConfig(CFG_FILE);
		}
		catch(IOException e)
		{
			MsgBox.showErrorMessage(acc.getParentComponent(),
					"Ошибка чтения файла настроек добазовой проверки: " +CFG_FILE+".cfg",e)	;
			return;
		}
		// Every execute() reloads all values from the file, so edits from an earlier cancelled
		// dialog do not carry over.
		for(Iterator iter = propertis.iterator(); iter.hasNext();)
		{
			CheckXMLProperty checkXMLProperty=(CheckXMLProperty)iter.next();
			checkXMLProperty.setValue((String)cp.get(checkXMLProperty.getKey()));
		}


		try
		{
			Window owner=UITools.getComponentOwner(acc.getParentComponent());
			CheckXMLDefaultsDlg dlg;
			// The owner's type picks the constructor, because the dialog's parent is passed as
			// either a Frame or a Dialog.
			if(owner instanceof Frame)
				dlg=new CheckXMLDefaultsDlg(this,(Frame)owner);
			else
				dlg=new CheckXMLDefaultsDlg(this,(Dialog)owner);
			// Size and position state is restored before showing and saved after, both under the
			// same key.
			dlg.restoreState(acc.getStateHolder(),"CheckXMLDefaultsDlg");
			dlg.setVisible(true);
			dlg.saveState(acc.getStateHolder(),"CheckXMLDefaultsDlg");
			// The file is written only on OK, after close() has already copied the widget values
			// into the properties.
			if(dlg.getReturnStatus()==OKCancelDlg.RET_OK)
				save();
		}
		catch(Exception ex)
		{
			MsgBox.showErrorMessage(acc.getParentComponent(),
					"Ошибка конфигупации файла настроек добазовой проверки: "
							+CFG_FILE+".cfg",ex);
		}
	}

	private void save() throws IOException
	{
		String escapeChars = " =#;";

		// The file is truncated and rewritten, so only keys held in propertis end up in it; any
		// other key read by execute() is dropped.
		PrintWriter out=new PrintWriter(new OutputStreamWriter(
				new FileOutputStream(CFG_FILE+".cfg")));
		try
		{
			for(Iterator iterator = propertis.iterator(); iterator.hasNext();)
			{
				CheckXMLProperty tag= (CheckXMLProperty)iterator.next();
				out.print(";"+tag.getDescription()+"\n");
				out.print(StringTools.decompile(tag.getKey(),escapeChars));
				out.print('=');
				// println after the added "\n" leaves an empty line between records.
				out.println(tag.getProperty()+"\n");
			}
		}finally
		{
			out.close();
		}
	}
	/**
	 * One setting: its config key, its label text, an optional exact file name for the chooser
	 * filter, and its current string value. The flags choose its widgets: isView shows a row,
	 * isCheck uses a checkbox instead of a text field, and isFile adds a browse button. The dialog
	 * stores the created widgets here.
	 */
	private class CheckXMLProperty
	{
		private String  key;
		private String  description;
		private String  fileName;
		private String  property;
		private JTextField jTextFiled;
		private JButton jButton;
		private JCheckBox jcheck;
		private boolean isFile;
		private boolean isView;
		private boolean isCheck;

		public CheckXMLProperty(String key,String description,String fileName,boolean isFile,boolean isView,boolean isCheck)
		{
			this.key = key;
			this.description = description;
			this.fileName=fileName;
			this.isFile=isFile;
			this.isView=isView;
			this.isCheck=isCheck;
		}
		public String getKey()
		{
			return key;
		}
		public void setKey(String key)
		{
			this.key =key;
		}
		public String getDescription()
		{
			return description;
		}
		public void setDescription(String description)
		{
			this.description=description;
		}
		/**
		 * The value comes either from the config file in execute() or from the widgets in the
		 * dialog's close().
		 */
		public void setValue(String value)
		{
			property=value;
		}
		public String getProperty()
		{
			if (property == null)
				return null;
			return property;
		}

		public String getFileName()
		{
			return fileName;
		}
		public void setFileName(String fileName)
		{
			this.fileName = fileName;
		}
		public void setJTextFiled(JTextField jTextFiled)
		{
			this.jTextFiled = jTextFiled;
		}
		public JTextField getJTextFiled()
		{
			return jTextFiled;
		}
		public void setJButton(JButton jButton)
		{
			this.jButton = jButton;
		}
		public JButton getJButton()
		{
			return jButton;
		}

		public boolean isFile()
		{
			return isFile;
		}
		public boolean isView()
		{
			return isView;
		}

		public boolean isCheck()
		{
			return isCheck;
		}
		public void setJCheckBox(JCheckBox jcheck)
		{
			this.jcheck =jcheck;
		}
		public JCheckBox getJCheckBox()
		{
			return jcheck;
		}

	}
	/**
	 * Edit dialog built over setup.propertis. Its three column panels stay row-aligned because
	 * each one adds exactly one component per viewed property, in list order.
	 */
	private static class CheckXMLDefaultsDlg extends OKCancelDlg
	{
		private final static String TITLE = "Настройка параметров добазовой проверки";

		private Component parentComponent;
		private final SetupCheckXML setup;

		public CheckXMLDefaultsDlg(SetupCheckXML setup,Frame parent) throws Exception
		{
			super(parent,TITLE);
			this.setup = setup;
			init(parent);
		}

		public CheckXMLDefaultsDlg(SetupCheckXML setup,Dialog parent) throws Exception
		{
			super(parent,TITLE);
			this.setup = setup;
			init(parent);
		}

		private void init(Component parent) throws Exception
		{
			init();
			pack();
			setLocationRelativeTo(parent);
		}

		private void init() throws Exception
		{
			// Kept as the parent for the blank-value message and the file chooser.
			parentComponent = super.getParentComponent();

			JPanel mainPanel = new JPanel(new GridBagLayout());

			mainPanel.setBorder(BorderFactory.createEmptyBorder(
					5, 5, 5, 5 ) );
			GridBagConstraints cbc = new GridBagConstraints();

			cbc.anchor = GridBagConstraints.NORTH;
			cbc.gridheight=1;
			cbc.fill= GridBagConstraints.BOTH;
			// The label column gets weight 0 and the value column weight 1, so extra width goes to
			// the fields.
			cbc.weightx=0.;
			mainPanel.add(createLabelsPanel(),cbc);
			cbc.weightx=1.0;
			mainPanel.add(createValuesPanel(),cbc);
			cbc=new GridBagConstraints();
			cbc.anchor = GridBagConstraints.NORTH;
			cbc.weightx=0.;
			// REMAINDER ends the row after the button column.
			cbc.gridwidth=GridBagConstraints.REMAINDER;
			mainPanel.add(createButtonPathPanel(),cbc);

			// An empty filler with weighty 1 takes up spare height, so the rows stay at the top.
			JPanel p=new JPanel();

			cbc=new GridBagConstraints();
			cbc.anchor=GridBagConstraints.SOUTH;
			cbc.weightx=1.;
			cbc.weighty=1.;
			cbc.gridwidth=GridBagConstraints.REMAINDER;
			cbc.gridheight=GridBagConstraints.REMAINDER;
			cbc.fill=GridBagConstraints.BOTH;
			mainPanel.add(p,cbc);

			Container cnt = getContentPane();

			cnt.add(mainPanel, BorderLayout.CENTER);
			cnt.add(createButtonPanel(), BorderLayout.SOUTH);
		}

		private JPanel createValuesPanel()
		{
			JPanel valuesPanel = new JPanel(new GridLayout(0,1));
			for(Iterator iter = setup.propertis.iterator(); iter.hasNext();)
			{
				CheckXMLProperty checkXMLProperty=(CheckXMLProperty)iter.next();
				if(!checkXMLProperty.isView())
					continue;
				if(checkXMLProperty.isCheck)
				{
					JCheckBox check = new JCheckBox();
					String str=checkXMLProperty.getProperty();
					// The match ignores case, so "TRUE" or "true" ticks the box; a missing value
					// leaves it unticked.
					if(str!=null)
						check.setSelected(checkXMLProperty.getProperty().equalsIgnoreCase("true"));

					final CheckXMLDefaultsDlg.CheckAction al= new CheckAction();
					check.addActionListener(al);
					checkXMLProperty.setJCheckBox(check);
					valuesPanel.add(check );
				}
				else
				{
					JTextField textFiled = new JTextField(checkXMLProperty.getProperty());
					checkXMLProperty.setJTextFiled(textFiled);
					valuesPanel.add(textFiled);
				}
			}
			return valuesPanel;
		}

		private JPanel createButtonPathPanel()
		{
			JPanel buttonPanel= new JPanel(new GridLayout(0,1) );
			for(Iterator iter = setup.propertis.iterator(); iter.hasNext();)
			{
				CheckXMLProperty checkXMLProperty=(CheckXMLProperty)iter.next();
				if(!checkXMLProperty.isView())
					continue;
				JButton jButton = new JButton("...");
				// Only file properties get setJButton, so ButtonListener finds a button only for
				// those rows.
				if(checkXMLProperty.isFile)
				{
					jButton.addActionListener(new ButtonListener(this));
					checkXMLProperty.setJButton(jButton);
					buttonPanel.add(jButton);
				}
				else
				{
					// hidden placeholder keeps the rows aligned with the labels
					jButton.setVisible(false);
					buttonPanel.add(jButton);
				}
			}
			return buttonPanel;
		}

		private JPanel createLabelsPanel()
		{
			JPanel labelsPanel= new JPanel(new GridLayout(0,1) );
			for(Iterator iter = setup.propertis.iterator(); iter.hasNext();)
			{
				CheckXMLProperty checkXMLProperty=(CheckXMLProperty)iter.next();
				if(!checkXMLProperty.isView())
					continue;
				labelsPanel.add( new Label( checkXMLProperty.getDescription()+": " ));
			}
			return labelsPanel;
		}

		protected void close(int retStatus)
		{
			boolean okToReturn = true;

			// Only status RET_OK copies the widgets back into the properties. Any other status closes
			// the dialog with the loaded values left in place.
			if(retStatus == RET_OK)
			{
				for(Iterator iter=setup.propertis.iterator();iter.hasNext();)
				{
					CheckXMLProperty checkXMLProperty=(CheckXMLProperty)iter.next();
					if(!checkXMLProperty.isView())
						continue;
					// Checkbox rows cannot be blank, so only text rows are validated.
					if(checkXMLProperty.isCheck)
					{
						boolean str=checkXMLProperty.getJCheckBox().isSelected();
						checkXMLProperty.setValue(String.valueOf(str));
					}
					else
					{
						String val=checkXMLProperty.getJTextFiled().getText();
						// Each blank text field shows its own message and keeps the dialog open.
						// The loop still runs to the end and stores every field's text.
						if(val==null || val.trim().length()==0)
						{
							JOptionPane.showMessageDialog(parentComponent,
									"Не указан параметр: " + checkXMLProperty.getDescription());
							okToReturn = false;
						}
						// Backslashes become forward slashes, e.g. "C:\CheckXml" is stored as
						// "C:/CheckXml".
						checkXMLProperty.setValue(val.replace('\\','/'));
					}
				}
			}
			if(okToReturn)
				super.close(retStatus);
		}

		public void windowOpened(WindowEvent evt)
		{
			super.windowOpened(evt);
		}

		private static class ButtonListener implements ActionListener
		{
			private final CheckXMLDefaultsDlg dlg;

			private ButtonListener(CheckXMLDefaultsDlg dlg)
			{
				this.dlg = dlg;
			}

			/**
			 * Finds the property whose registered button fired the event and fills that property's
			 * text field from a file chooser. A file property must also be a text property,
			 * because the text field is created only for non-checkbox rows.
			 */
			public void actionPerformed(ActionEvent e)
			{
				for(Iterator iter=dlg.setup.propertis.iterator(); iter.hasNext();)
				{
					CheckXMLProperty checkXMLProperty=(CheckXMLProperty)iter.next();
					if(!checkXMLProperty.isView())
						continue;
					JButton button=checkXMLProperty.getJButton();
					if(button !=null && button.equals(e.getSource()))
					{
						final JTextField textField = checkXMLProperty.getJTextFiled();
						File file = null;
						// The chooser starts from the path currently typed in the field.
						AdvancedFileChooser fileChooser = new AdvancedFileChooser(textField.getText());
						fileChooser.setDialogTitle(checkXMLProperty.getDescription());
						fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						// A configured fileName switches the chooser from picking directories to
						// picking that one file by name.
						if(checkXMLProperty.getFileName()!=null)
						{
							fileChooser.setFileFilter(new FileNameFileFilter(checkXMLProperty.getFileName(),"файл "+checkXMLProperty.getFileName()));
							fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
						}
						fileChooser.setMultiSelectionEnabled(false);
						int ret = fileChooser.showOpenDialog(dlg.parentComponent);
						if(ret == JFileChooser.APPROVE_OPTION)
							file = fileChooser.getSelectedFile();
						// A cancelled chooser leaves file null, so the field keeps its text.
						if(file != null)
							textField.setText(file.getPath().replace('\\','/'));
					}
				}
			}
			private static class FileNameFileFilter extends FileFilter
			{
				private String filePattern;
				private String desc;

				public FileNameFileFilter(String filePattern,String name)
				{
					this.filePattern = filePattern;
					desc = name;
				}
				/**
				 * Directories are accepted so the user can navigate. Files match by whole name
				 * ignoring case, e.g. pattern "a.txt" accepts "A.TXT" but not "a.txt.bak".
				 */
				public boolean accept(File f)
				{
					if(f.isDirectory())
						return true;
					String fName = f.getName();
					return fName.equalsIgnoreCase(filePattern);
				}
				public String getDescription()
				{
					return desc;
				}
			}
		}
		public class CheckAction implements ActionListener
		{
			public void actionPerformed(ActionEvent e)
			{
				for(Iterator iter = setup.propertis.iterator(); iter.hasNext();)
				{
					CheckXMLProperty checkXMLProperty=(CheckXMLProperty)iter.next();
					if(!checkXMLProperty.isCheck())
						continue;
					JCheckBox checkbox=checkXMLProperty.getJCheckBox();
					checkXMLProperty.setJCheckBox(checkbox);
				}
			}
		}

	}
}
