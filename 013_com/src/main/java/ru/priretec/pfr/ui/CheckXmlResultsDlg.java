/*
 * Shows a modal dialog that lists, by file name, the files CheckXML reported errors for, and lets
 * the user open one in an external program. showDialog picks the parent window and builds the
 * dialog, whose constructor stores the list before building the UI. The table model reads that
 * same list on every call, so table row indices in model order are list indices. Viewing maps the
 * selected view row back to the list, copies that file to a temp file, and passes the temp file's
 * path to a batch file.
 */
package ru.priretec.pfr.ui;

import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.Executor;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import ru.priretec.core.Log;

public class CheckXmlResultsDlg extends JDialog {

    /**
     * The parent comes from the progress indicator's component, cast to Window, or the active
     * window when no indicator is given. The dialog is modal, so setVisible(true) blocks until the
     * dialog is hidden.
     */
    public static void showDialog(IProgressIndicator pi, List<File> fileList) {
        Window parent;
        if(pi == null) parent = UITools.getActiveWindow();
        else parent = (Window) pi.getParentComponent();
        CheckXmlResultsDlg dialog = new CheckXmlResultsDlg(parent, fileList);
        dialog.setVisible(true);
    }

    /**
     * Shared with TableExModel, which reads it directly. A list index equals a model row index.
     */
    private List<File> files;

    /**
     * files is assigned before initComponents because the table model set up there reads it for
     * row counts and values.
     */
    public CheckXmlResultsDlg(Window parent, List<File> fileList) {
        super(parent, Dialog.DEFAULT_MODALITY_TYPE);
        files = fileList;
        initComponents();
    }

    private void initComponents() {
        viewButton = new JButton();
        closeButton = new JButton();
        tableScrollPane = new JScrollPane();
        table = new JTable();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Программой CheckXML обнаружены ошибки");

        viewButton.setText("Просмотреть");
        viewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                viewButtonActionPerformed(evt);
            }
        });

        closeButton.setText("Закрыть");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        // With the row sorter on, view row order can differ from list order, which is why the view
        // action converts indices.
        table.setAutoCreateRowSorter(true);
        table.setModel(new TableExModel());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tableMouseClicked(evt);
            }
        });
        tableScrollPane.setViewportView(table);
        // Single selection on columns as well as rows, so one cell at most is selected.
        table.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Column 0 exists only because the one-column model was set just above. Getting it before
        // setModel would fail.
        table.getColumnModel().getColumn(0).setResizable(false);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(viewButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 292, Short.MAX_VALUE)
                        .addComponent(closeButton))
                    .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 472, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 222, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(closeButton)
                    .addComponent(viewButton))
                .addContainerGap())
        );

        // Centres a 500x300 dialog. For example, a 1920x1080 screen gives x=(1920-500)/2=710 and
        // y=(1080-300)/2=390.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-500)/2, (screenSize.height-300)/2, 500, 300);
    }

    /**
     * Only hides the dialog, which is enough to end the modal setVisible call in showDialog.
     */
    private void closeButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
    }

    private void viewButtonActionPerformed(ActionEvent evt) {
        // With no row selected, getSelectedRow returns -1 and nothing happens.
        int selectedRow = table.getSelectedRow();
        if(selectedRow == -1) {
            return;
        }
        
        // For example, when sorted descending by name, view row 0 may be list entry 2, so the view
        // index must go through convertRowIndexToModel.
        final File selectedFile = files.get(table.convertRowIndexToModel(selectedRow));

        File new_file = null;
        try {
            // The external program gets a temp copy, named after the selected file, rather than
            // the file itself.
            new_file = CFile.createTempFileName("tmp", selectedFile.getName());
        } catch (Exception ex) {
            Log.error("Ошибка создания временного файла", ex);
        }
        try {
            CFile.copyFile(selectedFile, new_file);
        } catch (IOException ex) {
            Log.error("Ошибка копирования файла " + selectedFile + " в файл " + new_file, ex);
        }
        
        Executor executor = new Executor(System.out, System.err);
        // The pattern quotes the path of cstart.bat in the working directory and quotes the {0}
        // argument. MessageFormat puts the temp file's absolute path in place of {0}.
        final String cmd = "\"" + System.getProperty("user.dir") + "\\" + "cstart.bat\" \"{0}\"";
        try {
            executor.exec(MessageFormat.format(cmd, new_file.getAbsolutePath()));
        } catch (Exception ex) {
            Log.error("Ошибка запуска внешней программы " + cmd, ex);
        }

    }

    /**
     * A double click on a selected row does the same as the view button. The handler ignores its
     * event, so null is passed.
     */
    private void tableMouseClicked(MouseEvent evt) {
        if(evt.getClickCount() == 2 && table.getSelectedRow() != -1) {
            viewButtonActionPerformed(null);
        }
    }

    /**
     * One column, with rows read live from files, so the row count always matches the list size.
     */
    private class TableExModel extends AbstractTableModel {
    String[] columnNames =  {"Имя файла"};

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        @Override
        public int getRowCount() {
               return files.size();
        }

        @Override
        public Object getValueAt(int row, int column) {
            // The column is ignored because there is only one, the file name without its
            // directory.
            return files.get(row).getName();
        }

    }
    /**
     * Created in initComponents, and used by the handlers only after that.
     */
    private JButton closeButton;
    private JScrollPane tableScrollPane;
    private JTable table;
    private JButton viewButton;
}
