/*
 * Parses an MNS file and lists every form of every payer in a table, where the user can open the
 * raw file in an external program or launch a form viewer for the selected row. show() first calls
 * getForms(), which fills formsMap from the parser. getValue() turns each map into a seven-column
 * row of the table model. The view-form action later reads columns 0, 1 and 6 of the selected row
 * to build the command through getParam(). isCopyFile decides which file the view-file button
 * opens and whether close() schedules that file for deletion at JVM exit.
 */
package com.priretec.courier.view.attach.menu;

import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.util.ReadablePeriod;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.mns.db.MNSTaxDeclaration;
import com.priretec.mns.doc.MNSPayer;
import com.priretec.ui.UITools;
import com.priretec.util.Executor;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ru.priretec.courier.deploy.nalog.exchange.check.util.MNSTableModel;

public class SelectTypeView {

    /**
     * Keys into the maps returned by getFormInfo; TDL_KORRECT reads the "TDL_DECL_VAR" entry.
     */
    public static String TDL_DECL_CODE = "TDL_DECL_CODE";
    public static String TDL_PERIOD_YEAR = "TDL_PERIOD_YEAR";
    public static String TDL_DECL_NAME = "TDL_DECL_NAME";
    public static String TDL_FORM_FORMAT = "TDL_FORM_FORMAT";
    public static String TDL_DECL_TYPE = "TDL_DECL_TYPE";
    public static String TDL_KORRECT = "TDL_DECL_VAR";
    
    /**
     * Viewer command patterns filled from getParam(): LAUNCH_2 reads arguments {0}, {1} and {3},
     * while LAUNCH_3 reads {0}, {1} and {2}.
     */
    public static String LAUNCH_2 = System.getProperty("user.dir")+"\\"+"exe\\MNSBSView\\MNSFormView.exe {0} {1} 1 {3}";
    public static String LAUNCH_3 = System.getProperty("user.dir")+"\\"+"exe\\MNSBSView\\MNSFormView.exe {0} {1} {2} 1";
    /**
     * Form file path built from the code in column 1 and the format version in column 6; for
     * example, "1151001" and "5.01" give "...\form_mnx\1151001.5.01.mnx".
     */
    public static String FORM_2 = System.getProperty("user.dir")+"\\"+"Exe\\MNSBSView\\form_mnx\\{0}.{1}.mnx";
    public static String FORM_3 = System.getProperty("user.dir")+"\\"+"Exe\\MNSBSView\\form_mnx\\{0}.{1}.mnx";
    
    public static final String ATTR_RUN = "\""+System.getProperty("user.dir")+"\\"+"cstart1.bat \" \"{0}\"";

    /**
     * Fixed dialog size in pixels, also used to centre the dialog on the screen in show().
     */
    public static final int WIDTH = 700;
    public static final int HEIGHT = 400;
    
    public Component acc;
    public JDialog dlg;
    public boolean cycle;
    public boolean isCopyFile;
    
    public JTable jTable;
    
    public File file;
    private File originalFile = null;
    
    private MNSTableModel tableModel;
    private ListSelectionModel lsm;
    
    private ArrayList<Map<String, String>> formsMap;
    private MNSParser mns_parser;
    
    private final JButton buttonShowFile = new JButton("Просмотреть файл");
    private final JButton buttonShow = new JButton("Просмотреть форму");
    private final JButton buttonNo = new JButton("Выход");
    
    
    public SelectTypeView(Component acc, File attFile, File originalFile, boolean isCopyFile) {
      this.acc = acc;
      this.file = attFile;
      this.originalFile = originalFile;
      this.isCopyFile = isCopyFile;
    }
    
    /**
     * Parsing happens before any UI is built, so a parse error propagates to the caller and no
     * dialog appears.
     */
    public void show()  throws Exception{
      getForms();
      if (acc!=null)
        acc.setName("Выбор формы просмотра");
      Window parent = UITools.getComponentOwner(acc);
     
      // Application-modal, so setVisible(true) at the end blocks until close() disposes the
      // dialog.
      dlg = new JDialog(parent, "Выбор формы просмотра", Dialog.ModalityType.APPLICATION_MODAL);
      
      dlg.addWindowListener(new WindowsListener());
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.WEST;
      constraints.weightx = 1.0;
      constraints.gridwidth = GridBagConstraints.REMAINDER; 
      
      JPanel jPanel = new JPanel(new GridBagLayout());
      jPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
      
      JPanel button_panel = new JPanel();
        
      buttonShowFile.addActionListener(new ExitAction());
      buttonShow.addActionListener(new ExitAction());
      buttonNo.addActionListener(new ExitAction());
       
      button_panel.add("West", buttonShowFile);
      button_panel.add("West", buttonShow);
      button_panel.add("West", buttonNo);
      
      // The table shows a snapshot of formsMap taken at this point, with headers from
      // getColumnName().
      tableModel = new MNSTableModel(getValue(), getColumnName());
      
      jTable = new JTable(tableModel);
      lsm = jTable.getSelectionModel();
            
      int vsbPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
      int hsbPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
      
      JScrollPane jsp = new JScrollPane(jTable, vsbPolicy, hsbPolicy);
      
      jsp.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), "Документы:"));
      
      
      dlg.getContentPane().add("North", jPanel);
      dlg.getContentPane().add("Center", jsp );
      dlg.getContentPane().add("South", button_panel);
      
      dlg.pack();
    
      // Preselecting the first row sets a lead index, so the view-form button works without a
      // click.
      if(jTable.getRowCount() > 0) {
        jTable.addRowSelectionInterval(0,0);
        lsm.setLeadSelectionIndex(0);
      }
      
      dlg.setSize(WIDTH, HEIGHT);
      dlg.setLocation(screenSize.width / 2 - WIDTH / 2, screenSize.height / 2 - HEIGHT / 2);
      dlg.setVisible(true);

    }
    
    private class ExitAction implements ActionListener {     
      public void actionPerformed(ActionEvent e)  {              
        if (e.getSource().equals(buttonShowFile)) {  
          try {
            Executor ex = new Executor(System.out, System.err);
            // The path passed to the command depends on isCopyFile: the working copy if set,
            // otherwise originalFile.
            if (isCopyFile)
              JOptionPane.showMessageDialog(acc, "Документ подписан ЭЦП! Все внесенные изменения не будут сохранены!", 
                                             "Сообщение", JOptionPane.INFORMATION_MESSAGE);
            ex.exec(MessageFormat.format(ATTR_RUN, (isCopyFile)?file.getAbsolutePath():originalFile.getAbsolutePath()));
          } catch (InterruptedException e1) {
            CommonUtils.logMessage("Ошибка запуска программы просмотра файла", e1,true);
          } catch (IOException e1) {
            CommonUtils.logMessage("Ошибка запуска программы просмотра файла", e1,true);
          }
        }else if (e.getSource().equals(buttonShow)) {
          // A lead index of -1 means no selection, and the button then does nothing.
          int currentSelectedRow = lsm.getLeadSelectionIndex();
          if (currentSelectedRow!=-1){
            // The first character of the format version in column 6 picks the pattern pair: "2"
            // selects FORM_2 and LAUNCH_2, and any other character, such as the "5" of "5.01",
            // selects FORM_3 and LAUNCH_3.
            String num_form = tableModel.getValueAt(currentSelectedRow, 6).toString().substring(0, 1);
            String form = (num_form.equals("2"))?FORM_2:FORM_3;
            String launch = (num_form.equals("2"))?LAUNCH_2:LAUNCH_3;
            try{
              // Uses the parser's runReport, not the method of the same name in this class.
              mns_parser.runReport(launch, getParam(form, currentSelectedRow));
            }catch (Exception ex){
              CommonUtils.logMessage("Ошибка запуска программы просмотра форм отчетности", ex,true);
            }
          }
        } else if (e.getSource().equals(buttonNo)) { 
          close();        
        }else {
          close();
        }        
      }             
    } 
    
    /**
     * The copy is only marked for deletion when the JVM exits, not deleted now; cycle is cleared
     * after the dialog is disposed.
     */
    private void close()  {
      if (isCopyFile)
        file.deleteOnExit();
      dlg.setVisible(false);
      dlg.dispose();
      cycle=false;
    }
    
    private class WindowsListener implements WindowListener {

      public void windowIconified(WindowEvent e) {}
    
      public void windowDeiconified(WindowEvent e) {}
    
      public void windowActivated(WindowEvent e) {}
    
      public void windowDeactivated(WindowEvent e) {}
    
      public void windowOpened(WindowEvent e) {}
    
      public void windowClosed(WindowEvent e) {}
    
      public void windowClosing(WindowEvent e) {
        close();
      }
    }
    
    /**
     * Rebuilds formsMap on each call and wraps a parse failure with the file name. Forms are
     * flattened in payer order, and each payer's forms are requested with 1-based indexes (form_id
     * + 1).
     */
    public void getForms() throws Exception{
      
      formsMap = new ArrayList<Map<String, String>>(1);
      
      mns_parser = new MNSParser(file.getPath());
      try {
        mns_parser.parse();
      } catch (Exception e) {
        throw new Exception("Ошибка разбора файла:" + file.getName(), e);
      }

      int count_payers = mns_parser.getDocPayersSize();
      for (int payer_id = 0; payer_id < count_payers; payer_id++) {
        MNSPayer current_payer = mns_parser.getMNSDocument().getPayers().get(payer_id);
        int form_count = current_payer.getFormHeaders().size();
        for (int form_id = 0; form_id < form_count; form_id++) {
          Map<String, String> payersform = current_payer.getFormInfo(new MNSTaxDeclaration(), form_id + 1);
          formsMap.add(payersform);
        }
      }
    }
    
    private String[] getColumnName(){
      String[] col = {"\u2116", "КНД", "Наименование формы", "Отчетный период", "Вид формы", "Номер корректировки", "Версия формата"};
      return col;
    }

    /**
     * Row layout: 0 is the running number from "1", then code, name, readable period, kind,
     * correction number and format version. A TDL_KORRECT of "1" gives the primary kind with an
     * empty correction number; any other value gives the corrective kind with the number minus
     * one, so "3" shows "2".
     */
    private Object[][] getValue(){
      int field;
      Object[][] data = new Object[formsMap.size()][7];
      for (int header_id = 0; header_id < formsMap.size(); header_id++) {
        Map fieldMap = formsMap.get(header_id);
        data[header_id][0] = Integer.toString(header_id + 1);
        field = 1;
        data[header_id][field++] = fieldMap.get(TDL_DECL_CODE);
        data[header_id][field++] = fieldMap.get(TDL_DECL_NAME);
        String period = ReadablePeriod.getReadablePeriod(fieldMap);
        data[header_id][field++] = period;
        String vo = (((String)fieldMap.get(TDL_KORRECT)).equals("1"))?"первичный":"корректирующий";
        data[header_id][field++] = vo;
        // A TDL_KORRECT value that is not "1" must parse as an integer, or NumberFormatException
        // escapes from show().
        data[header_id][field++] = (((String) fieldMap.get(TDL_KORRECT)).equals("1"))?"":Integer.toString(new Integer((String) fieldMap.get(TDL_KORRECT)) - 1);
        data[header_id][field++] = fieldMap.get(TDL_FORM_FORMAT);
      }
      return data;
   }
    
    /**
     * Runs the formatted command and rethrows any IOException as ECheckFailed, keeping the
     * original as its cause.
     */
    public void runReport(String bat_file, Object[] param) throws ECheckFailed {
      try {       
          Runtime.getRuntime().exec(MessageFormat.format(bat_file, param));
      } catch(java.io.IOException exIO) {            
        throw (ECheckFailed)(new ECheckFailed(exIO.getMessage())).initCause(exIO);
      } 
    }
    
    

    /**
     * Builds the viewer arguments: [0] is the quoted file path, [1] the form path from columns 1
     * and 6, and [2] and [3] both hold the row number from column 0. Both launch patterns
     * therefore get the row number whichever slot they read.
     */
    private String[] getParam(String form, int currentSelectedRow){
      String param[] = new String[7];
      param[0] = "\""+file.getAbsolutePath()+"\"";
      param[1] = MessageFormat.format(form, tableModel.getValueAt(currentSelectedRow, 1).toString(), tableModel.getValueAt(currentSelectedRow, 6).toString());
      param[2] = tableModel.getValueAt(currentSelectedRow, 0).toString(); 
      param[3] = param[2];
      return param;
    }

  }
