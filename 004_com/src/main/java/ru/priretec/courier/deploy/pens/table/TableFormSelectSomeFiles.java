/*
 * A Swing dialog that lists the files of an import directory which fit the chosen import type, and
 * lets the user import the selected files or all of them. setValues runs each file through
 * filterFile, which may check a year taken from the file name and then parses the XML to compare
 * its data type with the types allowed for the import type. Each accepted file gets a table row
 * showing a short type label, and listFiles is rebuilt so that its indexes match the table rows.
 * The inherited parser cache, keyed by file name, is filled by getSvedType, read by
 * checkImportType and cleared when the directory changes. init must run before setValues, because
 * it creates tableModel.
 */
package ru.priretec.courier.deploy.pens.table;

import com.priretec.ui.AdvancedFileChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;
import ru.priretec.pens.parser.PensFileParserXML;

public class TableFormSelectSomeFiles extends TableFormSelectFile{
	/**
	 * Year boundary used by checkYear: depending on the import type, a file's year must be below
	 * it, equal to it or above it.
	 */
	protected static final int MIDDLE_YEAR_SVED = 2001;
	/**
	 * Compared with the lowercased file name, so a name starting with "PZAPISKA" also matches.
	 */
	protected static final String ZAPISKA_PREFIX = "pzapiska";
	protected JButton buttonImportAll;
	protected JCheckBox checkRSVOffCheckBox;

	public TableFormSelectSomeFiles (Window parent, String caption, File _fullImportPath, String importType){
		// The superclass gets null and -1 here; this class does not use those two constructor
		// values itself.
		super(parent, caption, _fullImportPath, null, -1, importType);
		this.importType = importType;
	}

	public void init(){
		isExit = false;
		addWindowListener(new WindowsListener());
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		JPanel jPanel = new JPanel(new GridBagLayout());
		JPanel button_panel = new JPanel();
		
        jPanel.setBorder(new EmptyBorder(10, 10, 10, 10)); //пустая граница
		
        buttonImport = new JButton("Импорт выбранных файлов");
        buttonImportAll = new JButton("Импортировать все файлы");
        buttonShowFile = new JButton("Просмотреть файл");

        buttonChangePath = new JButton("Сменить каталог ...");
        buttonExit = new JButton("Выход");
        buttonShowFile.addActionListener(this);
		buttonImport.addActionListener(this);
		buttonChangePath.addActionListener(this);
		buttonExit.addActionListener(this);
		buttonImportAll.addActionListener(this);

		tableModel = new PFRTableModel(new Object[][]{}, getColumnName());
		jTable = new JTable(tableModel);
		jTable.getColumnModel().getColumn(0).setPreferredWidth(300);
		lsm=jTable.getSelectionModel();
		lsm.addListSelectionListener(this);
		// события с нулевым временем игнорируются в actionPerformed
		this.actionPerformed(new ActionEvent(buttonImport, 1 ,""));
		this.actionPerformed(new ActionEvent(buttonShowFile, 1 ,""));
		this.actionPerformed(new ActionEvent(buttonChangePath, 1 ,""));
		this.actionPerformed(new ActionEvent(buttonExit, 1 ,""));
		this.actionPerformed(new ActionEvent(buttonImportAll, 1 ,""));
		checkRSVOffCheckBox = new JCheckBox("Отключить проверки при импорте документов");
		// The checkbox is only placed on the panel for this one import type; isCheckRSVOff reads
		// it whatever the type.
		if (importType.equals("RSV+ADV-6-2+SZV-6-1+SZV-6-2")){
			button_panel.add(BorderLayout.NORTH, checkRSVOffCheckBox);
		}
		button_panel.add(BorderLayout.WEST, buttonImport);
		button_panel.add(BorderLayout.WEST, buttonImportAll);
		button_panel.add(BorderLayout.WEST, buttonShowFile);
		
		button_panel.add(BorderLayout.WEST, buttonChangePath);
		button_panel.add(BorderLayout.WEST, buttonExit);
		
		int verticalPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
		int horizontalPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
		JScrollPane jsp = new JScrollPane(jTable, verticalPolicy, horizontalPolicy);
		
		TitledBorder titleBorder = new TitledBorder(new EtchedBorder(1)," Файлы для импорта: ");
        labelPath = new JLabel(" Файлы в (" + fullImportPath.getPath() + "): ");
        jsp.setBorder(titleBorder);
        labelPath.setFont(labelPath.getFont().deriveFont(Font.BOLD));
        jPanel.add(labelPath);
		getContentPane().add(BorderLayout.NORTH, jPanel);
		getContentPane().add(BorderLayout.CENTER, jsp);
		getContentPane().add(BorderLayout.SOUTH, button_panel);
		        
		// The 150-pixel offsets are half of the 300x300 size, so the window opens centred on the
		// screen.
		setSize(300, 300);
		setLocation(screenSize.width/2-150,screenSize.height/2-150);

		// No row is selected yet, so both buttons start disabled; valueChanged turns them on
		// later.
		buttonShowFile.setEnabled(false);
		buttonImport.setEnabled(false);
	}
	
	public String[] getColumnName(){
		return new String[]{"Имя файла", "Тип сведений"};
	}

	/**
	 * Rows are appended to whatever the table already holds, so a caller that reloads must clear
	 * the model first, as the directory change does.
	 */
	public void setValues(File[] listFiles){
		if (listFiles == null)
			return;
		
		List<File> newList = new ArrayList<File>(1);
		int n = listFiles.length;
		for (int i = 0; i < n; i++){
			File file = listFiles[i];
			if (filterFile(file)){
				tableModel.addRow(new Object[]{file.getName(), getSvedType(file)});
				newList.add(file);
			}
		}
		n = newList.size();
		File[] files = new File[n];
		for (int i = 0; i < n; i++){
			files[i] = newList.get(i);
		}
		// listFiles holds only the accepted files, in row order, so row i of the table is
		// listFiles[i]; actionPerformed relies on this when it maps selected rows to files.
		this.listFiles = files;
	}
	
    /**
     * Returns the label for the second column and stores the parsed file in the cache. A name
     * merely containing ".XML" passes, so "a.xml.bak" is parsed too. Files that are not XML, and
     * files that fail to parse, get an empty string.
     */
    private String getSvedType(File file) {
    	if (file.getName().toUpperCase().lastIndexOf(".XML") == -1)
    		return "";
    	
    	IPensFileParser pfp = new PensFileParserXML();
    	pfp.setFile(file);
    	try {
			pfp.parse();
		} catch (Exception e) {
			return "";
		}
		String typeSved = pfp.getTypeSved();
		String typeForm = pfp.getTypeForm();
		pensFileParserMap.put(file.getName(), pfp);
		
		// A non-empty form type wins. Otherwise four long data-type names become short labels, and
		// any other data type is shown unchanged.
		if (typeForm != null && typeForm.length() != 0)
			return typeForm;
		else {
			if (typeSved.equalsIgnoreCase("РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ"))
				return "РСВ-1";
			else if (typeSved.equalsIgnoreCase("РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_НЕ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ"))
				return "РСВ-2";
			else if (typeSved.equalsIgnoreCase("РАСЧЕТ_ПО_ВЗНОСАМ_ПО_ДОПОЛНИТЕЛЬНОМУ_ТАРИФУ_ЛЭВС"))
				return "РВ-3";
			else if (typeSved.equalsIgnoreCase("ОПИСЬ_СВЕДЕНИЙ_ПЕРЕДАВАЕМЫХ_СТРАХОВАТЕЛЕМ"))
				return "АДВ-6-2";
		}
		return typeSved;
    }
    
    public boolean isCheckRSVOff(){
    	return checkRSVOffCheckBox.isSelected();
    }

	public void valueChanged(ListSelectionEvent e) {
	    // Import needs at least one selected row; viewing a file needs exactly one.
	    if(0!=jTable.getSelectedRowCount()){
	      buttonImport.setEnabled(true);
	    }
	    else{
	      buttonImport.setEnabled(false);
	    }
	    if(1!=jTable.getSelectedRowCount()){
	      buttonShowFile.setEnabled(false);
	    }
	    else{
	      buttonShowFile.setEnabled(true);
	    }
	}
	
	/**
	 * Проверка файла на соответсвие нижеследующим условиям:<p> 
	 * - файл не является каталогом<p>
	 * - для части типов импорта год в имени файла подходит к типу импорта<p>
	 * - тип сведений в файле допустим для типа импорта<p>
	 * 
	 */
    protected boolean filterFile(File file) {
    	if (file.isDirectory())
    		return false;
    	if (!"ADV-6-2+SZV-6-1+SZV-6-2".equalsIgnoreCase(importType) &&
    		!"RSV+ADV-6-2+SZV-6-1+SZV-6-2".equalsIgnoreCase(importType) &&
    		!"ADV-6-2+SPV-1".equalsIgnoreCase(importType) &&
    		!"DSV".equalsIgnoreCase(importType) &&
    		!"REESTRDSV".equalsIgnoreCase(importType) &&
    		!"ZPF".equalsIgnoreCase(importType) &&
    		!"ZVUK".equalsIgnoreCase(importType) &&
    		!"PACHRSV".equalsIgnoreCase(importType) &&
    		!"ADV-1+ADV-2+ADV-3".equalsIgnoreCase(importType) &&
    		!"ADV-6-2+SZV-6-3".equalsIgnoreCase(importType)){
    		// Only import types outside the list above go through the year check; for example
    		// "SZV1" does, while "DSV" does not.
    		if (!checkYear(file))
    			return false;
    	}
    	try {
    		return checkImportType(file);
		} catch (Exception e) {
			// Any exception from the type check rejects the file instead of stopping the listing.
			return false;
		}
    }
    
    /**
     * Returns true only when the file's data type equals one of the types PensUtil allows for
     * importType and passes the extra rule for that import type. A cached parser is reused, but a
     * new one is not put into the cache here; getSvedType adds entries.
     */
    protected boolean checkImportType(File file) throws Exception{
    	if (file.getName().toUpperCase().lastIndexOf(".XML") == -1)
    		return false;

		IPensFileParser pfp;
		if (!pensFileParserMap.containsKey(file.getName())){
			pfp = new PensFileParserXML();
			pfp.setFile(file);
			try{
				boolean isParse = pfp.parse();
				// If parse returns false, the file is rejected just as it is when parse throws.
				if (!isParse)
					return false;
			}catch(Exception e){
	    		return false;
			}
		}else
			pfp = pensFileParserMap.get(file.getName());
		String typeSved = pfp.getTypeSved();
		String typeForm = pfp.getTypeForm();
		String[] availiableTypes = PensUtil.getAvailiableImportTypes(importType);
		for (String availiableType: availiableTypes){
			// The first matching allowed type settles the answer; the branches below narrow it for
			// particular import types.
			if (availiableType.equalsIgnoreCase(typeSved)){
				if ("ADV-1+ADV-2+ADV-3".equalsIgnoreCase(importType)){
					if (!typeSved.equalsIgnoreCase("АНКЕТА_ЗЛ") &&
						!typeSved.equalsIgnoreCase("ЗАЯВЛЕНИЕ_ОБ_ОБМЕНЕ") &&	
						!typeSved.equalsIgnoreCase("ЗАЯВЛЕНИЕ_О_ДУБЛИКАТЕ"))
						return false;
				}else if ("ADV-6-2+SZV-6-3".equalsIgnoreCase(importType)){
					if (!typeSved.equalsIgnoreCase("ОПИСЬ_СВЕДЕНИЙ_ПЕРЕДАВАЕМЫХ_СТРАХОВАТЕЛЕМ") &&
						!typeSved.equalsIgnoreCase("СВЕДЕНИЯ_О_СУММЕ_ВЫПЛАТ_И_ВОЗНАГРАЖДЕНИЙ"))	
						return false;
				}else if ("ZVUK".equalsIgnoreCase(importType)){
					if (!typeSved.equalsIgnoreCase("ЗАЯВЛЕНИЕ_О_ВЫБОРЕ_УК") &&
						!typeForm.equalsIgnoreCase("УВЕДОМЛЕНИЕ_НПФ"))	
						return false;
				}else if ("ADV-6-2+SZV-6-1+SZV-6-2".equalsIgnoreCase(importType) &&
						  availiableType.equalsIgnoreCase("СВЕДЕНИЯ_О_СТРАХОВЫХ_ВЗНОСАХ_И_СТРАХОВОМ_СТАЖЕ_ЗЛ")){
					if (typeForm.equalsIgnoreCase("СЗВ-6-1") ||
						typeForm.equalsIgnoreCase("СЗВ-6-2"))
						return true;
					else
						return false;
				}else if ("ADV-6-2+SPV-1".equalsIgnoreCase(importType) &&
						  availiableType.equalsIgnoreCase("СВЕДЕНИЯ_О_СТРАХОВЫХ_ВЗНОСАХ_И_СТРАХОВОМ_СТАЖЕ_ЗЛ")){
					if (typeForm.equalsIgnoreCase("СПВ-1"))
						return true;
					else
						return false;
				}else if("RSV+ADV-6-2+SZV-6-1+SZV-6-2".equalsIgnoreCase(importType)){
					if (typeSved.equalsIgnoreCase("ОПИСЬ_СВЕДЕНИЙ_ПЕРЕДАВАЕМЫХ_СТРАХОВАТЕЛЕМ") ||
						(typeSved.equalsIgnoreCase("СВЕДЕНИЯ_О_СТРАХОВЫХ_ВЗНОСАХ_И_СТРАХОВОМ_СТАЖЕ_ЗЛ") && typeForm.equalsIgnoreCase("СЗВ-6-1")) ||
						(typeSved.equalsIgnoreCase("СВЕДЕНИЯ_О_СТРАХОВЫХ_ВЗНОСАХ_И_СТРАХОВОМ_СТАЖЕ_ЗЛ") && typeForm.equalsIgnoreCase("СЗВ-6-2")) ||
						typeSved.equalsIgnoreCase("СВЕДЕНИЯ_О_СУММЕ_ВЫПЛАТ_И_ВОЗНАГРАЖДЕНИЙ") ||
						typeSved.equalsIgnoreCase("РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ") ||
						typeSved.equalsIgnoreCase("РАСЧЕТ_ПО_СТРАХОВЫМ_ВЗНОСАМ_НА_ОПС_И_ОМС_ПЛАТЕЛЬЩИКАМИ_НЕ_ПРОИЗВОДЯЩИМИ_ВЫПЛАТЫ_ФЛ") ||
						typeSved.equalsIgnoreCase("РАСЧЕТ_ПО_ВЗНОСАМ_ПО_ДОПОЛНИТЕЛЬНОМУ_ТАРИФУ_ЛЭВС")){
						return true;
					}
					return false;
				}
				// Import types with no extra rule accept any allowed data type.
				return true;
			}
		}
		return false;
	} 
	
	public void actionPerformed(ActionEvent event) {
	    // The checks below are separate ifs, not else-ifs, so every button comparison is made for
	    // each event.
	    if(event.getWhen()<=0) return;
	    if (buttonExit.equals(event.getSource())){
	    	isExit = true;
	    	closeWindow();
	    }
	    if (buttonShowFile.equals(event.getSource())){
			runViewer();
	    }
		
	    if (buttonChangePath.equals(event.getSource())) {
	      JFileChooser chooser = new AdvancedFileChooser(fullImportPath);
	      chooser.setDialogTitle("Выбор каталога");
	      chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	      chooser.setMultiSelectionEnabled(false);
	      if (chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION){
	        File dir = chooser.getSelectedFile();
	        if (dir!=null){
	          // If the chosen path does not exist, its parent directory is used instead. If the
	          // path is a file, for example /data/in/a.xml, the check below turns it into
	          // /data/in.
	          if (!dir.exists()){
	            fullImportPath=dir.getParentFile();
	          }
	          else{
	            fullImportPath=dir;
	          }
	        }
	        if (fullImportPath.isFile()){
	          fullImportPath = fullImportPath.getParentFile();
	        }
	        labelPath.setText(" Файлы в (" + fullImportPath.getPath() + "):");
	        // This holds the raw directory listing for a moment; setValues then replaces it with
	        // the filtered files.
	        listFiles = PensUtil.getListFilesFromDir(fullImportPath, mask);
			tableModel.setNumRows(0);
			// The cache is keyed only by file name, so it is cleared here to stop parsers from the
			// old directory being reused for files of the same name.
			pensFileParserMap.clear();
			setValues(listFiles);
	      }
	    }
	    
		if (buttonImport.equals(event.getSource())){
			// Selected row indexes are used directly as indexes into listFiles, which setValues
			// keeps in row order.
			for (int index : jTable.getSelectedRows()){
		    	returnListFiles.add(listFiles[index]);
		    }
			closeWindow();
		}
		
		if (buttonImportAll.equals(event.getSource())){
			// When nothing is listed, a warning is shown and the window stays open.
			if (listFiles != null && listFiles.length > 0){
				returnListFiles.addAll(Arrays.asList(listFiles));
				closeWindow();
			}else
				JOptionPane.showMessageDialog(null, "Список файлов для импорта пуст", "Импорт невозможен", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Takes a year from the file name in one of two forms and checks it against MIDDLE_YEAR_SVED
	 * for the import type. Any name that cannot be parsed is rejected.
	 */
	protected boolean checkYear(File file) {
		int year;
		String fileName = file.getName().toLowerCase();
		if (fileName.startsWith(ZAPISKA_PREFIX)){
			int index = fileName.indexOf(".");
			if (index == -1)
				return false;
			try{
				// The two characters before the first dot are a two-digit year: "pzapiska05.xml"
				// gives "05", which becomes 2005, and "pzapiska98.xml" gives 1998.
				year = Integer.parseInt(fileName.substring(index - 2, index));
				if (year < 97)	
					year += 2000;
				else 
					year += 1900;
			}catch (NumberFormatException e){
				return false;
			}
		}else{
			if (fileName.indexOf("-y-") == -1 || fileName.toLowerCase().indexOf("-org-") == -1)
				return false;
			try{
				// The year is the text between "-y-" and "-org-": "a-y-2003-org-1.xml" gives 2003.
				// If "-org-" comes before "-y-", substring throws IndexOutOfBoundsException and
				// the file is rejected.
				year = Integer.parseInt(fileName.substring(fileName.toLowerCase().indexOf("-y-") + 3, fileName.toLowerCase().indexOf("-org-")));
			}catch(NumberFormatException e){
				return false;
			}catch(IndexOutOfBoundsException e){
				return false;
			}
		}
		// Only three cases pass: "SZV1" with a year before 2001, "SZV3+ADV10" with exactly 2001,
		// and an empty import type with a year after 2001. Any other import type that reaches this
		// point is rejected.
		if (("SZV1".equalsIgnoreCase(importType) && year < MIDDLE_YEAR_SVED) ||
			("SZV3+ADV10".equalsIgnoreCase(importType) && year == MIDDLE_YEAR_SVED ) ||
			(importType.equals("") && year > MIDDLE_YEAR_SVED))
			return true;
		return false;
	}

}
