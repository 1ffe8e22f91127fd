/*
 * Lists only the files of a directory whose lowercased names fully match a given regular
 * expression. The user can import some of them, import all of them, or view one. As in
 * TableFormSelectCertFiles, init builds the layout and setValues fills the table through
 * filterFile, keeping listFiles aligned with the rows. The buttons and selection then act on those
 * rows through the inherited handlers.
 */
package ru.priretec.courier.deploy.pens.table;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class TableFormSelectRegInfoFiles extends TableFormSelectSomeFiles
{
    /**
     * Matched against the lowercased name with matches(), so the pattern must cover the whole name
     * and be written in lowercase letters.
     */
    private Pattern pattern;

    public TableFormSelectRegInfoFiles(Window parent, String caption, File _fullImportPath, Pattern pattern)
    {
    	super(parent, caption, _fullImportPath, "");
        // Empties the inherited result list, so only files chosen in this dialog are returned.
        returnListFiles.clear();
        this.pattern = pattern;
    }

    /**
     * Builds the same layout as the certificate dialog, labelling the directory button as a choice
     * of directory, and resets isExit.
     */
    public void init()
    {
        isExit = false;
        addWindowListener(new WindowsListener());

        // получить размер экрана
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;

        JPanel jPanel       = new JPanel(new GridBagLayout());
        JPanel button_panel = new JPanel();
        jPanel.setBorder(new EmptyBorder(10,10,10,10));

        buttonImport     = new JButton("Импортировать");
        buttonImportAll  = new JButton("Импортировать все");
        buttonShowFile   = new JButton("Просмотр") ;
        buttonChangePath = new JButton("Выбор каталога ...");
        buttonExit       = new JButton("Отмена");

        buttonShowFile.addActionListener(this);
        buttonImport.addActionListener(this);
        buttonChangePath.addActionListener(this);
        buttonExit.addActionListener(this);
        buttonImportAll.addActionListener(this);

        tableModel = new PFRTableModel(new Object [][] { 		},
                                       getColumnName());

        jTable = new JTable(tableModel);
        lsm = jTable.getSelectionModel();
        lsm.addListSelectionListener(this);

        // These events have a zero timestamp from the three-argument ActionEvent constructor.
        actionPerformed(new ActionEvent(buttonImport,1,""));
        actionPerformed(new ActionEvent(buttonShowFile,1,""));
        actionPerformed(new ActionEvent(buttonChangePath,1,""));
        actionPerformed(new ActionEvent(buttonExit,1,""));
        actionPerformed(new ActionEvent(buttonImportAll,1,""));

        button_panel.add("West",buttonImport);
        button_panel.add("West",buttonImportAll);
        button_panel.add("West",buttonShowFile);
        button_panel.add("West",buttonChangePath);
        button_panel.add("West",buttonExit);
        int vertical=ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
        int horizontal=ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
        JScrollPane jsp=new JScrollPane(jTable,vertical,horizontal);
        TitledBorder titleBorder = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED)," Файлы для импорта: ");
        labelPath = new JLabel(" Файлы в ("+ fullImportPath.getPath()+"): ");
        jsp.setBorder(titleBorder);
        labelPath.setFont(labelPath.getFont().deriveFont(Font.BOLD));

        jPanel.add(labelPath);
        getContentPane().add("North", jPanel);
        getContentPane().add("Center", jsp);
        getContentPane().add("South", button_panel);
        setSize(WIDTH, HEIGHT);
        setLocation(screenSize.width/2  - WIDTH/2, screenSize.height/2 - HEIGHT/2 );
        buttonShowFile.setEnabled(false);
        // View and Import start disabled until the selection listener turns them on.
        buttonImport.setEnabled(false);
    }

    protected boolean filterFile(File file)
    {
        // toLowerCase() uses the default locale. For example, the pattern reginfo_\d+\.xml accepts
        // "RegInfo_12.XML" (lowercased to reginfo_12.xml) but rejects "RegInfo_12.xml.bak",
        // because matches() needs the whole name. Directories are always rejected.
        if (!file.isDirectory() && pattern.matcher(file.getName().toLowerCase()).matches()) {
            return true;
        } else {
    	    return false;
        }
    }
    
    public String[] getColumnName()
    {
        return new String[] {
                               "Имя файла"
                      		};
    }

    /**
     * Adds rows only for accepted files and makes listFiles exactly those files in row order; a
     * null array returns without touching the table.
     */
    public void setValues(File listFiles[])
    {
        if (listFiles == null) {
        	return;
        }
        
        List<File> newList = new ArrayList<File>(1);
        for (int i = 0, n = listFiles.length; i < n; i++) {
        	File file = listFiles[i];
        	if (filterFile(file)) {
        	    tableModel.addRow( new Object[] { file.getName() });
        	    newList.add(file);
        	}
        }
        
        // The array is sized to the accepted count, so when no name matches listFiles ends up
        // empty.
        File[] files = new File[newList.size()];
        for (int i = 0, n = files.length; i < n; i++) {
        	files[i] = newList.get(i);
        }
        this.listFiles = files;
    }
}
