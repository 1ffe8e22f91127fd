/*
 * Builds a dialog that shows facts about the running Java platform, the operating system and, when
 * database metadata is supplied, the connected database, each on its own tab. The constructor
 * calls init, which builds the tabs from system properties, Runtime and DatabaseMetaData and adds
 * an OK button that hides and disposes the window. The database tab's text is assembled in
 * createDBPanel from its own queries plus the strings returned by getCapInfo and getSQLLevelInfo.
 * Every SQLException is caught and written into the displayed text, so building the dialog never
 * throws SQLException.
 */
package com.priretec.ui;

import com.priretec.util.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

/**
 * Each tab is built once in the constructor, so the values shown are a snapshot taken when the
 * dialog is created, not refreshed while it is open.
 */
public class SysInfoDlg extends StateableJDlg {

    /**
     * Help identifier that both constructors pass to setHelpID.
     */
    private static final String DEFAUL_HELP_ID = "com.priretec.ui.SysInfoDlg.helpID";

    /*
     * ========================================================================
     * Constants
     * ========================================================================
     */

    static final String TITLE = "Системная информация";
    
    /*
     * ========================================================================
     * Constructores
     * ========================================================================
     */
    
    public SysInfoDlg (Frame parent) {
        // Passing null metadata means init adds no database tab, so this constructor shows only
        // the Java and system tabs.
        this(parent, null);
        setHelpID(DEFAUL_HELP_ID);
    }

    public SysInfoDlg (Frame parent, DatabaseMetaData dbInfo) {

        // Passes the fixed title and a true flag to the superclass constructor, before any
        // components exist.
        super(parent, TITLE , true);
        // Components must be added before pack so that pack can size the window to them.
        init(dbInfo);
        pack();
        // Positioning comes after pack because centering on the parent uses the final window size.
        setLocationRelativeTo(parent);
        setHelpID(DEFAUL_HELP_ID);
        
    }

    /*
     * ========================================================================
     * GUI
     * ========================================================================
     */

    /** Закрыть окно. */
    private class CloseAction implements ActionListener {

        /**
         * Hiding and then disposing releases the window, matching the DISPOSE_ON_CLOSE behaviour
         * of the title-bar close button.
         */
        public void actionPerformed(ActionEvent evt) {
            setVisible(false);
            dispose();
        }

    }

    /**
     * Инициализация компонентов.
     */
    private void init(DatabaseMetaData dbInfo) {

        //  Закрытие формы:
        //
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        
        // The CENTER and SOUTH constraints used below rely on the content pane having a
        // BorderLayout, the JDialog default.
        Container cnt = getContentPane();
        
        //  Основная панель:
        //
        JTabbedPane mainPanel = new JTabbedPane();
        
        mainPanel.addTab("Java", createJavaPanel());
        mainPanel.addTab("Система", createOSPanel());
        
        // The database tab is added only when metadata was passed in.
        if ((dbInfo != null)) 
            mainPanel.addTab("База данных", createDBPanel(dbInfo));

        cnt.add(mainPanel, BorderLayout.CENTER);
        
        //  Панель кнопок действий:
        //
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton b = new JButton("OK");
        b.addActionListener(new CloseAction());
        buttonPanel.add(b);
        // Making OK the default button lets Enter close the dialog.
        getRootPane().setDefaultButton(b);
        cnt.add(buttonPanel, BorderLayout.SOUTH);

    }

    /**
     * Создание панели с информацией о Java.
     */
    private JComponent createJavaPanel() {
    
        // Absent keys are shown as "unknown" through the two-argument getProperty calls.
        Properties p = System.getProperties();
        String def = "unknown";
        JPanel javaInfoPanel;
        JTextArea java;
        String s;
        
        // GridLayout(0, 1) gives any number of rows in a single column, so each titled section
        // gets equal height.
        JPanel panel = new JPanel(new GridLayout(0, 1));
        
        //  Java API:
        //
        javaInfoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        javaInfoPanel.setBorder(BorderFactory
                .createTitledBorder("Java API"));
        // For example, java.version 17 and java.class.version 61.0 produce "Версия 17 (61.0),
        // производство ...".
        s = "Версия " + p.getProperty("java.version", def)
        		   + " (" + p.getProperty("java.class.version", def) + ")"
        		   + ", производство " + p.getProperty("java.vendor", def)
             	   + " (" + p.getProperty("java.vendor.url", def)
            	   + ") ";

        // A non-editable text area with no border, the panel's background and a bold font is used
        // as a multi-line label whose text can still be selected.
        java = new JTextArea(s);
        java.setEditable(false);
        java.setBorder(null);
        java.setBackground(javaInfoPanel.getBackground());
        java.setFont(java.getFont().deriveFont(java.getFont().BOLD));
        java.setDisabledTextColor(Color.BLACK);
        javaInfoPanel.add(java);
        panel.add(javaInfoPanel);

        //  JVM:
        //
        javaInfoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        javaInfoPanel.setBorder(BorderFactory.createTitledBorder("Виртуальная машина Java"));

        // Fallback chain: the VM name line if java.vm.name exists, otherwise the java.compiler
        // value, otherwise a "no information" message. Because java.vm.info defaults to an empty
        // string, a missing value shows as "()".
        if (p.getProperty("java.vm.name") != null) {
        	s = p.getProperty("java.vm.name") 
        	     + ", версия " + p.getProperty("java.vm.version", def)
        	     + " (" + p.getProperty("java.vm.info","")	+ ")"
        	     + ", производство " + p.getProperty("java.vm.vendor", def);
        } else if (p.getProperty("java.compiler") != null) {
        	s =  "JIT " + p.getProperty("java.compiler");
        } else {
        	s = "Нет информации.";
        }
        java = new JTextArea(s);
        java.setEditable(false);
        java.setBorder(null);
        java.setBackground(javaInfoPanel.getBackground());
        java.setFont(java.getFont().deriveFont(java.getFont().BOLD));
        java.setDisabledTextColor(Color.BLACK);
        javaInfoPanel.add(java);
        panel.add(javaInfoPanel);
        
        //  Runtime:
        //
        javaInfoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        javaInfoPanel.setBorder(BorderFactory.createTitledBorder("Runtime"));

        Runtime rtm = Runtime.getRuntime();
        s = "";
        if (p.getProperty("java.runtime.name") != null) {
            s = p.getProperty("java.runtime.name", def) 
            		+ ", версия " + p.getProperty("java.runtime.version", def) + ". ";
        }
        // Sizes are integer kilobytes. For example, a total of 262144000 bytes with 131072000 free
        // gives "Занято памяти 128000 Кб из 256000 Кб".
        s = s	+ "\n     Занято памяти " + ((rtm.totalMemory() - rtm.freeMemory())/1024)
        					  + " Кб из " + rtm.totalMemory()/1024 + " Кб.";
        // The new string is fully built before it is assigned. If maxMemory or availableProcessors
        // throws, nothing is appended and s keeps the earlier lines.
        try {
            s = s + "\n     Всего доступно: памяти - " + rtm.maxMemory()/1024 
            				   + " Кб, процессоров - " + rtm.availableProcessors();
        } catch (Throwable ignore) {}
        java = new JTextArea(s);
        java.setEditable(false);
        java.setBorder(null);
        java.setBackground(javaInfoPanel.getBackground());
        java.setFont(java.getFont().deriveFont(java.getFont().BOLD));
        java.setDisabledTextColor(Color.BLACK);
        javaInfoPanel.add(java);
        panel.add(javaInfoPanel);

        // The scroll pane lets the sections stay readable when the tab is smaller than their
        // preferred size.
        return new JScrollPane(panel);

    }
    
    /**
     * Создание панели с информацией об операционной системе.
     */
    private JComponent createOSPanel() {
    
        Properties p = System.getProperties();
        String def = "unknown";
        JPanel osInfoPanel;
        JTextArea osInfo;
        String s;
        
        JPanel panel = new JPanel(new GridLayout(0, 1));

        //	Operation system:
        //
        osInfoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        osInfoPanel.setBorder(BorderFactory.createTitledBorder("Операционная система"));

        // Produces one line of the form "name, платформа arch, версия version", with "unknown" for
        // any absent property.
        s = p.getProperty("os.name", def) 
            + ", платформа " + p.getProperty("os.arch", def)
            + ", версия " + p.getProperty("os.version", def);
        osInfo = new JTextArea(s);
        osInfo.setEditable(false);
        osInfo.setBorder(null);
        osInfo.setBackground(osInfoPanel.getBackground());
        osInfo.setFont(osInfo.getFont().deriveFont(osInfo.getFont().BOLD));
        osInfo.setDisabledTextColor(Color.BLACK);
        osInfoPanel.add(osInfo);
        panel.add(osInfoPanel);

        //  Файловая система:
        //
        osInfoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        osInfoPanel.setBorder(BorderFactory.createTitledBorder("Файловая система"));

        // When a property is absent, "unknown" is shown in its place, including inside the
        // parentheses.
        s = "Кодировка " + p.getProperty("file.encoding", def )
            + " (" +p.getProperty("file.encoding.pkg", def )+ ")";
        osInfo = new JTextArea(s);
        osInfo.setEditable(false);
        osInfo.setBorder(null);
        osInfo.setBackground(osInfoPanel.getBackground());
        osInfo.setFont(osInfo.getFont().deriveFont(osInfo.getFont().BOLD));
        osInfo.setDisabledTextColor(Color.BLACK);
        osInfoPanel.add(osInfo);
        panel.add(osInfoPanel);

        //  Пользователь:
        //
        osInfoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        osInfoPanel.setBorder(BorderFactory.createTitledBorder("Пользователь"));

        // Language, country and time-zone names are rendered through the default locale and the
        // default time zone, both read at construction time.
        Locale l = Locale.getDefault();
        s = p.getProperty("user.name", def )
            + ", язык " +  l.getDisplayLanguage()
            + ", страна " + l.getDisplayCountry()
            + ", часовой пояс " + TimeZone.getDefault().getDisplayName();
        osInfo = new JTextArea(s);
        osInfo.setEditable(false);
        osInfo.setBorder(null);
        osInfo.setBackground(osInfoPanel.getBackground());
        osInfo.setFont(osInfo.getFont().deriveFont(osInfo.getFont().BOLD));
        osInfo.setDisabledTextColor(Color.BLACK);
        osInfoPanel.add(osInfo);

        panel.add(osInfoPanel);

        return new JScrollPane(panel);

    }
    
    /**
     * Создание панели с информацией о базе данных.
     */
    private JComponent createDBPanel(DatabaseMetaData dbInfo) {
        // All database text is collected in one buffer and set on the text pane in a single call
        // at the end.
        StringBuffer sb = new StringBuffer();

        // With BorderLayout the single scroll pane added later fills the whole titled panel.
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder("База данных"));

        JTextPane txtpane = new JTextPane();
        txtpane.setEditable(false);
        // The text pane copies the panel's colours and font so that it reads as part of the panel
        // rather than as an input field.
        txtpane.setForeground(panel.getForeground());
        txtpane.setBackground(panel.getBackground());
        txtpane.setFont(panel.getFont());

        //  Информация с базы данных:
        //
        try {
            // On a SQLException the error is appended after whatever was already written, and the
            // driver section below still runs, because each section has its own try block.
            sb.append("URL: ");
            sb.append(dbInfo.getURL());
            sb.append("\nБД: ");
            sb.append(dbInfo.getDatabaseProductName());
            sb.append("\nВерсия: ");
            sb.append(dbInfo.getDatabaseProductVersion());
            sb.append("\nПользователь: ");
            sb.append(dbInfo.getUserName());
            sb.append("\nУровень транзакций по умолчанию: ");
            // The integer isolation level returned by the metadata is turned into a display name
            // through getTransactionName.
            sb.append(getTransactionName(dbInfo.getDefaultTransactionIsolation()));
        } catch (SQLException e) {
            sb.append("\nОшибка: " + e);
        }

        //  Информация о драйвере:
        //
        try {
            sb.append("\nДрайвер БД ");
            sb.append(dbInfo.getDriverName());
            sb.append(", версия ");
            sb.append(dbInfo.getDriverVersion());
        } catch (SQLException e) {
            sb.append("\nОшибка: " + e);
        }

        //  Информация о возможностях и запросе:
        //
        sb.append('\n');
        // Both helpers catch their own SQLException and return text, so a failure in one does not
        // prevent the other from running.
        sb.append(getCapInfo(dbInfo));
        sb.append(getSQLLevelInfo(dbInfo));

        txtpane.setText(sb.toString());
        // Moving the caret back to the start makes the pane open scrolled to the top instead of at
        // the end of the inserted text.
        txtpane.setCaretPosition(0);
        panel.add(new JScrollPane(txtpane));

        return panel;
    }

    /** Проверяемые уровни изоляции транзакций. */
    private static int[] tranLevels ={
		    Connection.TRANSACTION_NONE
			    ,Connection.TRANSACTION_READ_UNCOMMITTED
			    ,Connection.TRANSACTION_READ_COMMITTED
			    ,Connection.TRANSACTION_REPEATABLE_READ
			    ,Connection.TRANSACTION_SERIALIZABLE
	    };

    /**
     * Создание списка возможностей БД.
     */
    private String getCapInfo(DatabaseMetaData dbInfo) {
        // The whole method sits in one try block, so the first SQLException stops all further
        // checks. The partial text and the error are then returned.
        StringBuffer sb = new StringBuffer();
        try {
            if (dbInfo.usesLocalFiles()) { sb.append("\nИспользует локальные файлы."); }
            if (dbInfo.usesLocalFilePerTable()) { sb.append("\nОтдельный файл на таблицу."); }

            sb.append("\n\nПоддерживаются возможности:");

            String alterCap = null;
            // Column-alteration support is merged into one line: add only gives "ADD", drop only
            // gives "DROP", both give "ADD/DROP", and neither omits the line.
            if (dbInfo.supportsAlterTableWithAddColumn()) { alterCap = "ADD"; }
            if (dbInfo.supportsAlterTableWithDropColumn()) {
                alterCap = ((alterCap==null) ? "DROP" : "ADD/DROP");
            }
            if (alterCap != null) { sb.append("\nALTER TABLE " + alterCap + " COLUMN"); }

            if (dbInfo.supportsConvert()) { sb.append("\nФункция CONVERT"); }
            if (dbInfo.supportsGroupBy()) { sb.append("\nGROUP BY"); }

            // Full support is checked before limited support. If neither holds, only "OUTER JOIN"
            // is shown.
            if (dbInfo.supportsOuterJoins()) {
                sb.append("\nOUTER JOIN");
                if (dbInfo.supportsFullOuterJoins()) {
                	sb.append(" - полная поддержка.");
                } else if (dbInfo.supportsLimitedOuterJoins()) {
                	sb.append(" - ограниченая поддержка.");
                }
            }

            if (dbInfo.supportsPositionedDelete()) { sb.append("\nПозиционный DELETE"); }
            if (dbInfo.supportsPositionedUpdate()) { sb.append("\nПозиционный UPDATE"); }
            if (dbInfo.supportsSelectForUpdate()) { sb.append("\nSELECT FOR UPDATE"); }
            if (dbInfo.supportsStoredProcedures()) { sb.append("\nХранимые процедуры"); }
            if (dbInfo.supportsLikeEscapeClause()) { sb.append("\nLIKE 'pattern' {escape 'esc'}"); }

            sb.append("\nЗнак escape для LIKE по умолчанию: " + dbInfo.getSearchStringEscape());

            if (dbInfo.supportsUnion()) { sb.append("\nUNION"); }
            if (dbInfo.supportsUnionAll()) { sb.append(" ALL"); }
            sb.append("\nСписок доп. ключевых слов:" + dbInfo.getSQLKeywords());

            sb.append('\n');

            sb.append("\nРасположения значений NULL:");
            // Each true flag appends its own phrase, so several may appear together, and if none
            // is true only the heading remains.
            if (dbInfo.nullsAreSortedAtStart()) { sb.append(" в начале набора"); }
            if (dbInfo.nullsAreSortedAtEnd()) { sb.append(" в конце набора"); }
            if (dbInfo.nullsAreSortedHigh()) { sb.append(" в позиции 'больше'"); }
            if (dbInfo.nullsAreSortedLow()) { sb.append(" в позиции 'меньше'"); }

            sb.append("\nДоступные уровни транзакций: ");
            // The first flag keeps a comma from appearing before the first name. For example,
            // support for READ_COMMITTED and SERIALIZABLE yields their two names separated by ",
            // ".
            boolean first = true;
            for (int i = 0; i < tranLevels.length; i++) {
		        int level = tranLevels[i];
				    if (dbInfo.supportsTransactionIsolationLevel(level)) {
				        if (first) {
				            first = false;
                        } else {
				            sb.append(", ");
				        }
				        sb.append(getTransactionName(level));
				    }
		    }

            // The trailing newline separates this text from the SQL grammar line that
            // createDBPanel appends next.
            sb.append('\n');

        } catch (SQLException e) {
            sb.append("\nОшибка: ");
            sb.append(e.toString());
        }

        return sb.toString();
    }
  
    /**
     * Возвращает имя уровня изоляции транзакций.
     */
    private String getTransactionName(int level) {
        // Delegates the naming of isolation levels to the Debug helper, so this dialog shows the
        // same names as that helper.
        return Debug.getTransactionName(level);
    }

    /**
     * Описание поддерживаемых уровней SQL-грамматики.
     */
    private String getSQLLevelInfo(DatabaseMetaData dbInfo) {
        // Each ladder tests the highest level first and reports only the first match. For example,
        // extended false and core true gives "Базовый уровень ODBC.".
        StringBuffer sb = new StringBuffer();
        try {
            sb.append("SQL-грамматика: ");
            if (dbInfo.supportsExtendedSQLGrammar()) {
            	sb.append("Расширенный");
            } else if (dbInfo.supportsCoreSQLGrammar()) {
            	sb.append("Базовый");
            } else if (dbInfo.supportsMinimumSQLGrammar()) {
            	sb.append("Минимальный");
            }
            // The suffix is appended even when no level matched, which leaves the level word
            // empty.
            sb.append(" уровень ODBC. ");
            if (dbInfo.supportsANSI92FullSQL()) {
            	sb.append("Полный");
            } else if (dbInfo.supportsANSI92IntermediateSQL()) {
            	sb.append("Промежуточный");
            } else if (dbInfo.supportsANSI92EntryLevelSQL()) {
            	sb.append("Начальный");
            }
            sb.append(" уровень стандарта ANSI92.");
        } catch (SQLException e) {
            // On error the text built so far stays in the buffer, and the message follows it on
            // the same line.
            sb.append("Ошибка: ");
            sb.append(e.toString());
        }
        
        return sb.toString();
    }
    
}
