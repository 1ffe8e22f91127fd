/*
 * Shows a window listing the documents of one type for one organization over a date period, and
 * reports whether the user confirmed it. The constructor only stores the organization and document
 * system names and the two date strings. start builds the labels, loads the documents through
 * DocSelectFromReport and fills a read-only table. It then shows the window and blocks the calling
 * thread until end is called. end is reached from the button, the Enter and Escape keys, or
 * closing the window, and publishes the result through the volatile flag that start polls.
 */
package ru.priretec.pens.automate.report;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.ui.UITools;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import ru.priretec.clf.Log;

public class FrameTable extends JFrame implements ActionListener,WindowListener,KeyListener {

    /*======================================  АТРИБУТЫ  =====================================*/
    private static Log logger = Log.getLogger(FrameTable.class.getName());
    /**
     * Parses the incoming begin and end date strings, which must be eight digits: two for the day,
     * two for the month and four for the year.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
    /**
     * Formats the parsed dates for the period label, with dots between day, month and year.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy");

    private String  org = null;
    private String  reportDoc= null;
    private String  beginDate = null;
    private String  endDate = null;
    public String  message = null;
    public boolean rezult = false;
    private String  listError = null;
    /**
     * Volatile so that the write made by end on the event thread is seen by the loop in start,
     * which runs on another thread.
     */
    public volatile boolean flag = false;
    public ResultSet resultSet = null;
    /*======================================  КОНСТРУКТОРЫ  =====================================*/

    public FrameTable(String organization, String document, String bDate, String eDate){
        super("Комита отчет JE. Отчет по документам");
        this.org = organization;
        this.reportDoc = document;
        this.beginDate = bDate;
        this.endDate = eDate;
    }
    /*=======================================  МЕТОДЫ  ===========================================*/

    /**
     * Логика окна отчета
     * @return результат диалога
     */
    public boolean start(){
        String iconPath = "com/priretec/courier/image/ccje.gif";
        Image icon = UITools.loadImageIcon(iconPath).getImage();           //создаем иконку

        Dimension screenSize =
                Toolkit.getDefaultToolkit().getScreenSize();             //получить размер экрана

        setIconImage(icon);                                              //чтобы поместить иконку внутри окна

        JPanel pane1Text = new JPanel(new GridBagLayout());
        JPanel panelEnd  = new JPanel(new FlowLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        Label text = new Label("Отчет по документу: \"" + DocType.getDocTypeBySystemName(reportDoc).getName() + "\"");
        Label orgLabel = new Label("");
        // If the organization lookup throws SQLException, the label stays empty and the window
        // still opens.
        try {
            orgLabel.setText("Организация: \"" + Org.getOrgBySystemName(org).getName() + "\"");
        } catch (SQLException e) {
            e.printStackTrace(System.out);
        }
        Label period = new Label("За период с "+sdf2.format(getDate(beginDate))
                +" по "+sdf2.format(getDate(endDate)));
        pane1Text.setBorder(new EmptyBorder(10, 10, 10, 10));
        pane1Text.add(text,gbc);
        pane1Text.add(orgLabel,gbc);
        pane1Text.add(period,gbc);
        int vPolicy = 20; int hPolicy = 30;
        // getListDoc runs here, before the scroll pane border is built below, so any error it
        // records in listError is already set when the title is chosen.
        JTable jTable = new JTable(
                new DefaultTableModel(getValue(getListDoc()),getColumnName()));
        JScrollPane jsp = new JScrollPane(jTable,vPolicy,hPolicy);
        // When loading failed, the title shows the error text instead of the normal heading and
        // the table holds only what was read before the failure.
        jsp.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
                listError == null ? "Документы:" : listError));
        jTable.enable(false);                                            //запрещаем вносить в таблицу данные

        JButton ok = new JButton("Продолжить");                              //кнопки
        ((JFrame)this).getRootPane().setDefaultButton(ok);
        getRootPane().setDefaultButton(ok);                             //нажатие Enter кнопка работает
        // Enter and Escape are also handled by the key listener while the button has focus; a
        // repeated end(true) is harmless because end only sets two fields.
        ok.addActionListener(this);
        ok.addKeyListener(this);
        ok.setFocusable(true);
        addWindowListener(this);                                         //закрытие окна завершает диалог

        //Располагаем кнопки под рабочей областью окна
        panelEnd.add("Center", ok);
        panelEnd.setBorder(new EmptyBorder(10, 30, 10, 30));//отступы от края фрейма (верх,лево,низ,право)

        //Размещаем компоненты в окне
        getContentPane().add("North", pane1Text);
        getContentPane().add("Center", jsp);
        getContentPane().add("South", panelEnd);

        setSize(500,500);                                                //задаем размер окна
        int width = getSize().width;                                     //ширина
        int height = getSize().height;                                   //высота

        // Centers the window, e.g. on a 1920x1080 screen the corner goes to 960-250=710 and
        // 540-250=290.
        setLocation(screenSize.width/2 - width/2,
                      screenSize.height/2 - height/2);                   //установим исходное место появления окна на экране

        show();                                                          //voila - возникло!
        // Blocks the calling thread until end sets flag; since end is driven by Swing events,
        // start must not be called on the event dispatch thread or this loop would never exit.
        while (true){
            if (flag)break;
        }
        dispose();
        return rezult;
    }

    /**
     * Создает массив имен колонок для таблицы
     * @return массив имен колонок
     */
    private String[] getColumnName(){
        String[] title = {"Дата документа", "Отчетный период", "Статус"};
        return title;
    }

    /**
     * Создает двумерный массив значений (данных) для таблицы
     * @return двумерный массив значений
     */
    private Object[][] getValue(List listDoc){

        // One row per document in list order, with columns in the same order as getColumnName: the
        // DD field value, the PERIOD field value and the state name; an empty list gives a table
        // with headers only.
        int size = listDoc.size();
        Object[][] data = new Object[size][3];
        for (int i=0; i<size; i++) {
            Doc currentDoc = (Doc)listDoc.get(i);
            data[i][0] = currentDoc.getField("DD").getValue();
            data[i][1] = currentDoc.getField("PERIOD").getValue();
            data[i][2] = currentDoc.getState().getName();
        }
        return data;
    }

    /**
     * Получить лист документов
     * @return  лист документов
     */
    private List getListDoc(){

        // Documents collected before an exception are kept, so on failure the list may be partial
        // while listError holds the message.
        List docList = new ArrayList();
        logger.fine("<----getListDoc()");
        // The upper bound given to the query is the day after the end date, produced by addDay.
        DocSelectFromReport dsc =
                new DocSelectFromReport( org,
                                 reportDoc,
                                 getDate(beginDate),
                                 addDay(getDate(endDate)));
        try {
            DocIterator docIter = dsc.getDocIDIterator();
            while (docIter.hasNext()){
                Doc currentDoc = docIter.next();
                docList.add(currentDoc);
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            listError = "Не удалось получить список документов: " + e;
        }
        return docList;
    }

    /**
     * Добавить ко входящей дате день
     */
    private Date addDay(Date date){

        // Calendar.add rolls over month and year, so the last day of December becomes the first of
        // January of the next year.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH,1);
        logger.fine("addDay: ("+date+") = " + cal.getTime());
        return cal.getTime();
    }


    /**
     * Взять дату из строки
     * @return Date
     */
    private Date getDate(String date){

        // Returns null when the string does not match ddMMyyyy; the exception is only printed.
        Date returnDate = null;
        try {
            returnDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace(System.out);
        }
        logger.fine("getDate: ("+date+") = " + returnDate);
        return returnDate;
    }


    /**
     * Завершение диалогового окна
     */
    public void end(boolean flag){
        // rezult is written before the volatile flag, so the thread leaving the loop in start sees
        // the result set here.
        this.rezult = flag;
        this.flag = true;
    }

    public void actionPerformed(ActionEvent e) {

        String command = e.getActionCommand();
        // A JButton's action command defaults to its label, so this check depends on the button
        // text set in start.
        if (command.equals("Продолжить")) {
            end(true);
        }
    }

    public void windowOpened(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        // Closing the window counts as cancelling.
        end(false);
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER){
            end(true);
        }
        // Escape cancels, while Enter above confirms.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) end(false);
    }

    public void keyReleased(KeyEvent e) {
    }

}
