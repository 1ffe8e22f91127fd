/*
 * Lists only the certificate and revocation-list files (.cer, .crt, .crl) of a directory in a
 * one-column table. The user can pick some of them to import or open one in a certificate viewer.
 * The dialog machinery comes from TableFormSelectFile through TableFormSelectSomeFiles: init
 * builds the buttons and table, setValues fills the table through filterFile, and runViewer and
 * getReturnListFiles read back the selection and the chosen files. After setValues, row i of the
 * table names listFiles[i], because each accepted file adds a row and an array entry together.
 */
package ru.priretec.courier.deploy.pens.table;

import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class TableFormSelectCertFiles extends TableFormSelectSomeFiles
{
    public TableFormSelectCertFiles(Window parent, String caption, File _fullImportPath)
    {
    	super(parent, caption, _fullImportPath, "");
        // Empties the inherited result list before the user picks anything, so getReturnListFiles
        // later reports only choices made in this dialog.
        returnListFiles.clear();
    }

    /**
     * Lays out the path label at the top, the scrolling file table in the centre and five buttons
     * at the bottom, sized WIDTH by HEIGHT and centred on the screen.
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

        JPanel jPanel     = new JPanel(new GridBagLayout());
        JPanel button_panel = new JPanel();
        jPanel.setBorder(new EmptyBorder(10,10,10,10));

        buttonImport = new JButton("Импортировать");
        buttonImportAll = new JButton("Импортировать все");
        buttonShowFile = new JButton("Просмотр") ;
        buttonChangePath = new JButton("Сменить каталог ...");
        buttonExit = new JButton("Отмена");

        buttonShowFile.addActionListener(this);
        buttonImport.addActionListener(this);
        buttonChangePath.addActionListener(this);
        buttonExit.addActionListener(this);
        buttonImportAll.addActionListener(this);

        tableModel = new PFRTableModel(new Object [][] { 		},
                                       getColumnName());

        jTable = new JTable(tableModel);
        lsm = jTable.getSelectionModel();
        // The dialog's own valueChanged runs on every selection change, and that is where View and
        // Import can be turned on.
        lsm.addListSelectionListener(this);

        // These events come from the three-argument ActionEvent constructor, so their getWhen() is
        // 0.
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
        // Offsets half the dialog size from the screen middle; on a 1920x1080 screen with WIDTH
        // and HEIGHT of 300, the corner lands at 810,390.
        setLocation(screenSize.width/2  - WIDTH/2, screenSize.height/2 - HEIGHT/2 );
        buttonShowFile.setEnabled(false);
        // View and Import start disabled and wait for a selection.
        buttonImport.setEnabled(false);
    }

    public String[] getColumnName()
    {
        return new String[] {
                               "Имя файла"
                      		};

    }

    /**
     * Appends rows only for the files filterFile accepts and replaces listFiles with exactly
     * those, in the same order. For example, [a.cer, sub, b.txt, c.crl] gives rows a.cer and c.crl
     * and a two-element listFiles. A null array leaves both the table and listFiles untouched, and
     * rows already present are not removed.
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
        
        // The array is sized to the accepted count, so when nothing matches listFiles is empty and
        // runViewer does nothing.
        File[] files = new File[newList.size()];
        for (int i = 0, n = files.length; i < n; i++) {
        	files[i] = newList.get(i);
        }
        this.listFiles = files;
    }
    
    protected boolean filterFile(File file)
    {
    	// The extension check ignores case and needs the dot: "a.cer" and "A.CER" pass, "acer" does
    	// not. Directories are always rejected.
    	String name = file.getName().toLowerCase(Locale.ROOT);
    	if (!file.isDirectory() && (name.endsWith(".cer") || name.endsWith(".crt") || name.endsWith(".crl"))) {
            return true;
    	} else {
    		return false;
    	}
    }

    public void runViewer()
    {
        // Needs a lead selection index, which is used directly as an index into listFiles; this
        // works because setValues fills the rows and the array in the same order.
        if( listFiles.length > 0 && lsm != null) {
            if ( lsm.getLeadSelectionIndex() >=0) {
                String str = listFiles[ lsm.getLeadSelectionIndex() ].getPath();
                File f = new File(str);
                // Opens the chosen file as an MSCertificateStore and shows only the first
                // certificate in its list; any further certificates in the same file are not
                // shown.
                MSCertificateStore store = MSCertificateStore.openFileStore(null, f, false, true);
                MSCertificate cert = store.getCertificateList().get(0);
                cert.showViewDialog();
            }
        }
    }

    /**
     * Returns a new list of the chosen files that pass filter, all of them when filter is null, or
     * null when the result list is null. The file itself, not its parent directory, is passed to
     * accept as the first argument, with its bare name as the second.
     */
    public List<File> getReturnListFiles(FilenameFilter filter)
    {
        if (returnListFiles == null) {
        	return null;
        }

        List<File> v = new ArrayList<File>();
        for (int i = 0; i < returnListFiles.size(); i++)
        {
            if (filter == null || filter.accept(returnListFiles.get(i), returnListFiles.get(i).getName())) {
            	v.add( returnListFiles.get(i) );
            }
        }

        return v;
    }
}
