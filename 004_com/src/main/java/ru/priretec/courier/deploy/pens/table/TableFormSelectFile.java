/*
 * Runs a modal dialog that lists a directory's files in a one-column table. From there the user
 * can import selected files, open one in an external viewer, switch directory, confirm sending a
 * document without its attachment, or quit. The constructor runs init; the caller then calls
 * showWindow with the files and, once the dialog closes, reads isExit, isContinue and
 * getReturnListFiles. setValues keeps listFiles aligned row for row with the table, and the
 * import, view and selection handlers turn selected row indices back into files through that
 * array. Subclasses change what is listed by overriding filterFile, and may replace init,
 * setValues and runViewer.
 */
package ru.priretec.courier.deploy.pens.table;

import com.priretec.ui.StateableJDlg;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.priretec.core.Files;
import ru.priretec.core.Log;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;
import ru.priretec.ui.Request;

public class TableFormSelectFile extends StateableJDlg implements ActionListener, ListSelectionListener
{
    // Атрибуты запуска
    public static final String    ATTR_RUN = "\"" + System.getProperty("user.dir") + "\\" + "cstart.bat\" \"{0}\"";
    // Формат команды запуска просмотра
    public static final MessageFormat runFormat           = new MessageFormat(ATTR_RUN);

    public    PFRTableModel tableModel;
    public    JTable        jTable;
    public    ListSelectionModel lsm;
    protected String        importType;

    protected JButton     buttonShowFile, buttonImport, buttonChangePath, buttonNext, buttonExit;
    protected JLabel      labelPath;
    protected File        fullImportPath;

    public static  final int       WIDTH = 300;
    public static  final int       HEIGHT = 300;
    /**
     * After setValues, table row i corresponds to listFiles[i]. The array starts with one entry
     * before any files are shown.
     */
    public         File listFiles[] = {new File("Нет файла")};
    /**
     * Holds the files the Import button collects; this class only appends to it and never clears
     * it, and callers read it after the dialog closes.
     */
    public         List<File> returnListFiles = new ArrayList<File>(1);
    public         String [] mask;
    public         boolean isExit, isContinue;
    /**
     * Sets how many selected rows enable Import; ATTR_COUNT_ALL_FILES (-1) enables it for any
     * number of rows.
     */
    public         int          countImpFiles;
    public static final int      ATTR_COUNT_ALL_FILES = -1;
    public         Map<String, IPensFileParser> pensFileParserMap;

    /**
     * Leaves importType null and otherwise matches the six-argument constructor; init runs here,
     * so the dialog is built when construction returns.
     */
    public TableFormSelectFile(Window parent, String caption, File _fullImportPath, String[] _mask, int countImpFiles)
    {
        super(parent, caption, true);
        pensFileParserMap = new HashMap<String, IPensFileParser>();

        fullImportPath = _fullImportPath;
        mask = _mask;
        this.countImpFiles = countImpFiles;
        init();
    }

    public TableFormSelectFile(Window parent, String caption, File _fullImportPath, String[] _mask, int countImpFiles, String importType)
    {
        super(parent, caption, true);
        this.importType = importType;
        pensFileParserMap = new HashMap<String, IPensFileParser>();

        fullImportPath = _fullImportPath;
        mask = _mask;
        this.countImpFiles = countImpFiles;
        init();
    }

    /**
     * Resets both outcome flags and builds the layout, with Import and View disabled until
     * valueChanged sees a suitable selection.
     */
    public void init()
    {
        isExit     = false;
        isContinue = false;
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

        buttonImport = new JButton("Импортировать файл");
        buttonShowFile = new JButton ("Просмотреть файл");
        buttonChangePath = new JButton("Сменить каталог ...");
        buttonNext = new JButton("Далее");
        buttonExit = new JButton("Выход");

        buttonShowFile.addActionListener(this);
        buttonImport.addActionListener(this);
        buttonChangePath.addActionListener(this);
        buttonNext.addActionListener(this);
        buttonExit.addActionListener(this);

        tableModel = new PFRTableModel(new Object [][] { 		},
                                            getColumnName());

        jTable = new JTable(tableModel);
        lsm = jTable.getSelectionModel();
        lsm.addListSelectionListener(this);

        // These events have a zero timestamp, so the getWhen guard in actionPerformed returns at
        // once and no button action runs.
        actionPerformed(new ActionEvent(buttonImport,1,""));
        actionPerformed(new ActionEvent(buttonShowFile,1,""));
        actionPerformed(new ActionEvent(buttonChangePath,1,""));
        actionPerformed(new ActionEvent(buttonNext,1,""));
        actionPerformed(new ActionEvent(buttonExit,1,""));

        button_panel.add("West",buttonImport);
        button_panel.add("West",buttonShowFile);
        button_panel.add("West",buttonChangePath);
        button_panel.add("West",buttonNext);
        button_panel.add("West",buttonExit);
        int vertical=ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
        int horizontal=ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
        JScrollPane jsp=new JScrollPane(jTable,vertical,horizontal);
        TitledBorder titleBorder = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED)," Выбранные файлы: ");
        labelPath = new JLabel(" Файлы в ("+fullImportPath.getPath()+"): ");
        jsp.setBorder(titleBorder);
        labelPath.setFont(labelPath.getFont().deriveFont(Font.BOLD));

        jPanel.add(labelPath);
        getContentPane().add("North", jPanel);
        getContentPane().add("Center", jsp);
        getContentPane().add("South", button_panel);
        setSize(WIDTH, HEIGHT);
        setLocation(screenSize.width/2  - WIDTH/2, screenSize.height/2 - HEIGHT/2 );
        // Because the dialog is modal, the show() call in showWindow blocks the caller until
        // closeWindow hides it.
        setModal(true);
        buttonShowFile.setEnabled(false);
        buttonImport.setEnabled(false);
    }

    /**
     * Fills the table, lets pack replace the earlier setSize, centres the dialog on its parent and
     * shows it. The caller gets control back only after the dialog is hidden.
     */
    public void showWindow(File listFiles[])
    {
        this.listFiles = listFiles;
        setValues(this.listFiles );
        pack();
        setLocationRelativeTo(super.getParent());
        show();
    }

    public String[] getColumnName()
    {
        return new String[] {
                               "Имя файла"
                      		};
    }

    /**
     * Adds a row for each file filterFile accepts and replaces listFiles with those files in the
     * same order. A null array leaves everything as it was, and existing rows are kept.
     */
    public void setValues(File listFiles[])
    {
        if(listFiles != null) {
            List<File> newList = new ArrayList<File>(1);
            for (int i = 0, n = listFiles.length; i < n; i++) {
            	File file = listFiles[i];
            	if (filterFile(file)) {
            		tableModel.addRow( new Object[] { file.getName() });
            		newList.add(file);
            	}
            }
            
            File[] files = new File[newList.size()];
            for (int i = 0, n = files.length; i < n; i++) {
            	files[i] = newList.get(i);
            }
            this.listFiles = files;
        }
    }

    public void actionPerformed(ActionEvent event)
    {
        // Drops events with a timestamp of zero or less, such as those sent by init; user clicks
        // carry their real event time.
        if (event.getWhen() <= 0) {
        	return;
        }
        
        // The checks are not chained with else, but an event has a single source, so at most one
        // branch acts.
        if( buttonNext.equals(event.getSource())) {
            showMessage();
        }

        if ( buttonExit.equals(event.getSource())) {
            isExit=true;
            closeWindow();
        }

        if( buttonShowFile.equals(event.getSource())) {
            runViewer();
        }

        if( buttonChangePath.equals(event.getSource())) {
            // A null result from the chooser changes nothing. Otherwise the label is updated, the
            // files are reread with mask and the rows are cleared before setValues, so the rows
            // and listFiles stay aligned.
            File tmpPath = Request.chooseDir("",fullImportPath);
            if ( tmpPath != null ) {
                fullImportPath=tmpPath;
                labelPath.setText(" Файлы в ("+fullImportPath.getPath()+"):");
                listFiles= PensUtil.getListFilesFromDir(fullImportPath,mask );
                tableModel.setNumRows(0);
                setValues(listFiles);
            }
        }

        // Adds the file behind each selected row to returnListFiles, relying on the rows matching
        // listFiles index for index, then closes the dialog.
        if( buttonImport.equals(event.getSource()) ) {
            int index[];
            for (int i : index = jTable.getSelectedRows())
                returnListFiles.add(listFiles[i]);
            closeWindow();
            return;
        }
    }

    protected boolean filterFile(File file)
    {
        // Keeps every entry that is not a directory; subclasses narrow this.
        return !file.isDirectory();
    }
    
    public boolean isExit()
    {
        return isExit;
    }


    public boolean isContinue()
    {
        return isContinue;
    }

    /**
     * "Да" (option 0) sets isContinue and closes the dialog. "Нет" (1), or closing the box
     * (JOptionPane gives -1), leaves the dialog open with isContinue unchanged.
     */
    public void showMessage()
    {
        StringBuffer sb= new StringBuffer();
        sb.append("Вы действительно хотите отправить документ \"Протокол\" без документа \"ПротоколПриложение\"?");

        int result= showDialog(sb);
        switch(result) {
            case 0:
                isContinue=true;
                closeWindow();
                break;
            case 1:
                break;
            default:
                break;
        }
    }

    /**
     * Returns the index of the chosen entry in options, or JOptionPane.CLOSED_OPTION when the box
     * is closed; with a null parent, the box is centred on the screen.
     */
    public int showDialog(StringBuffer logsSb)
    {
        Object options[] = {"Да", "Нет"};
        return JOptionPane.showOptionDialog(null,logsSb.toString(),
                                            "Внимание!",
                                             JOptionPane.DEFAULT_OPTION,
                                             JOptionPane.WARNING_MESSAGE,null,options,options[0]);
    }

    /**
     * Copies the lead-selected file to a temporary file and starts the viewer command on that
     * copy, so the viewer opens the copy and not the file in the import directory.
     */
    public void runViewer()
    {
        if( listFiles.length > 0 && lsm != null) {
            if ( lsm.getLeadSelectionIndex() >=0) {
                String str = listFiles[ lsm.getLeadSelectionIndex() ].getPath();
                File from = new File(str);
                File to;
                try {
                // The check is case-sensitive: for "rep.do" the temp file is requested as
                // "rep.do.xls", while "rep.DO" keeps its own name.
                if (from.getName().endsWith(".do")) {
                    to = Files.createTempFile(from.getName() + ".xls");
                } else {
                    to = Files.createTempFile(from.getName());
                }

                    Files.copy(from, to);
                    // runFormat quotes the cstart.bat path, taken from the working directory when
                    // the class loads, and the copy's path. With user.dir C:\app and copy
                    // C:\tmp\x.txt, the command is "C:\app\cstart.bat" "C:\tmp\x.txt".
                    String cmd = runFormat.format(new Object[] {to.getPath()});
                    final Process proc = Runtime.getRuntime().exec(cmd);
                    final File copy = to;
                    // A separate thread waits for the viewer to exit and only then deletes the
                    // copy. An exception before this point skips the delete.
                    new Thread() {
                        public void run() {
                            try {
                                proc.waitFor();
                                copy.delete();
                            } catch (InterruptedException ex) {
                                Log.error("Ошибка при запуске View", ex);
                            }
                        }
                    }.start();
                } catch (Exception ex) {
                    Log.error("Ошибка при запуске View", ex);
                }
            }
        }
    }

    /**
     * Hides and then releases the dialog; hiding it is what lets the blocked show() in showWindow
     * return to the caller.
     */
    public void closeWindow()
    {
        setVisible(false);
        dispose();
    }

    /**
     * View needs exactly one selected row. Import needs exactly countImpFiles rows, or any count,
     * even zero, when it is -1. With countImpFiles 2, selecting 1 or 3 rows disables Import and
     * selecting 2 enables it.
     */
    public void valueChanged( ListSelectionEvent ex )
    {
        int rowCount=jTable.getSelectedRowCount();
        if ( rowCount == 1) {
            buttonShowFile.setEnabled(true);
        } else {
            buttonShowFile.setEnabled(false);
        }
        if ((countImpFiles == rowCount) || (countImpFiles == ATTR_COUNT_ALL_FILES )) {
            buttonImport.setEnabled(true);
        } else {
            buttonImport.setEnabled(false);
        }
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public List<File> getReturnListFiles()
    {
        return returnListFiles;
    }

    /**
     * Every handler is empty, so closing from the window frame sets neither isExit nor isContinue
     * and adds no files.
     */
    class WindowsListener implements WindowListener
    {
            public void windowIconified(WindowEvent e)   {}
            public void windowDeiconified(WindowEvent e) {}
            public void windowActivated(WindowEvent e)   {}
            public void windowDeactivated(WindowEvent e) {}
            public void windowOpened(WindowEvent e)      {}
            public void windowClosed(WindowEvent e)      {}
            public void windowClosing(WindowEvent e)     {}
    }
}
