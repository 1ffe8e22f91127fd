/*
 * Builds a modal tabbed dialog that lists the installed modules and their components, read from
 * the system database, followed by Java runtime and operating system details and, when JDBC
 * metadata is given, database details. Construction runs init, which reads VersioningModules and,
 * for each row, runs a ComponentsModules lookup to fill one read-only text tab per module. The
 * Java and system tabs are built from system properties, Runtime, Locale and TimeZone, and the
 * database tab from several DatabaseMetaData helpers. A failure while reading modules is shown and
 * logged, and the remaining tabs are still added. The OK button is the default button and hides
 * and disposes the dialog.
 */
package com.priretec.ui;

import com.priretec.util.DBMS;
import com.priretec.util.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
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

import ru.priretec.core.Log;

/**
 * Dialog showing version information of the installed modules, Java, the
 * operating system and the database.
 */
public class SystemInfoDlg extends StateableJDlg {
    private static final long serialVersionUID = -6766494304549448976L;
    /**
     * Help topic key that both constructors pass to setHelpID.
     */
    private static final String DEFAUL_HELP_ID = "com.priretec.ui.SystemInfoDlg.helpID";

    /**
     * Dialog title; it is package-private and static, so other classes in this package can use the
     * same caption.
     */
    static final String TITLE = "\u0421\u0438\u0441\u0442\u0435\u043c\u043d\u0430\u044f \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f";
    
    /**
     * Delegates with null metadata, so init adds no database tab for dialogs built this way.
     */
    public SystemInfoDlg (Frame parent) {
        this (parent, null);
        setHelpID(DEFAUL_HELP_ID);
    }

    /**
     * The dialog is modal (true). init must run before pack so the packed size fits the finished
     * tabs, and setLocationRelativeTo comes after pack so centring uses that final size.
     */
    public SystemInfoDlg (final Frame parent, final DatabaseMetaData dbInfo) {
        super(parent, TITLE, true);
        init(dbInfo);
        pack ();
        setLocationRelativeTo (parent);
        setHelpID(DEFAUL_HELP_ID);
    }

    /**
     * Listener for the OK button. An inner class is used so it can reach the enclosing dialog
     * through SystemInfoDlg.this.
     */
    protected class CloseAction implements ActionListener {
        public void actionPerformed (ActionEvent evt) {
            SystemInfoDlg.this.setVisible (false);
            // dispose after hiding releases the window's native resources, matching
            // DISPOSE_ON_CLOSE for the title-bar close button.
            SystemInfoDlg.this.dispose();
        }
    }

    /**
     * Builds the dialog contents: one tab per module, plus Java, system and database tabs.
     */
    private void init (final DatabaseMetaData dbInfo) {
        // Closing from the title bar disposes the dialog just as the OK button does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        Container cnt = getContentPane ();
        JTabbedPane mainPanel = new JTabbedPane();

        // The database queries use the shared system connection, not the dbInfo argument, so
        // module tabs appear even when no metadata is passed.
        final DBMS db = DBMS.getSystemDBMS();
        // One formatter serves both module and component build dates, giving two-digit day and
        // month and a four-digit year separated by dots.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        try {
            // The lock is taken before the try, so releaseConnection in the matching finally runs
            // only if locking succeeded and runs even when a query or statement below throws.
            db.lockConnection();
            try {
                PreparedStatement stmt = db.prepareStatement("SELECT * FROM VersioningModules");
                try {
                    ResultSet rs = stmt.executeQuery();
                    try {
                        // Each VersioningModules row produces exactly one tab. If the table is
                        // empty, only the Java, system and database tabs appear.
                        while (rs.next ()) {
                            // getValue turns null columns into empty strings so the text and the
                            // tab title never show "null". The system name is kept only to look up
                            // the module's components.
                            final String modSysName = getValue(rs.getString("ModuleSystemName"));
                            final String modName = getValue(rs.getString("ModuleName"));
                            final String modVersion = getValue(rs.getString("Version"));
                            final String modBuild = getValue(rs.getString("Build"));
                            Date date = rs.getDate("BuildDate");
                            // A null BuildDate becomes an empty string instead of being formatted.
                            final String modBuildDate = date != null ? dateFormat.format(date) : "";

                            final StringBuffer sb = new StringBuffer();
                            final JPanel panel = new JPanel(new BorderLayout());
                            final JTextPane txtpane = new JTextPane();
                            txtpane.setEditable(false);
                            // The text pane copies the panel's colours and font so the read-only
                            // text looks like a plain label area, not an input field.
                            txtpane.setForeground(panel.getForeground());
                            txtpane.setBackground(panel.getBackground());
                            txtpane.setFont(panel.getFont());

                            sb.append("\u0410\u0440\u043c: \"");
                            sb.append(modName).append("\"");
                            sb.append("\n\u0412\u0435\u0440\u0441\u0438\u044f: "); sb.append(modVersion);
                            sb.append("\n\u0421\u0431\u043e\u0440\u043a\u0430: "); sb.append(modBuild);
                            sb.append("\n\u0414\u0430\u0442\u0430 \u0441\u0431\u043e\u0440\u043a\u0438: "); sb.append(modBuildDate);

                            // A fresh statement is prepared for each module row and closed in its
                            // own finally before the next row, so only one inner statement is open
                            // at a time while the outer result set stays open.
                            PreparedStatement stmtIn = db.prepareStatement("SELECT * FROM ComponentsModules WHERE SystemName=?");
                            try {
                                // Components are matched on the module's system name. An empty
                                // name, including one that was null in the table, is bound as an
                                // empty string.
                                stmtIn.setString(1, modSysName);
                                ResultSet rsIn = stmtIn.executeQuery();
                                try {
                                    // Each matching component adds a blank line, its quoted name
                                    // and three labelled lines. A module with no components shows
                                    // only its own header block.
                                    while (rsIn.next()) {
                                        final String compName = getValue(rsIn.getString("Name"));
                                        final String compVersion = getValue(rsIn.getString("Version"));
                                        final String compBuild = getValue(rsIn.getString("Build"));
                                        date = rsIn.getDate("BuildDate");
                                        final String compBuildDate = date != null ? dateFormat.format(date) : "";

                                        sb.append("\n\n");
                                        sb.append("\"").append(compName).append("\"");
                                        sb.append("\n\u0412\u0435\u0440\u0441\u0438\u044f: "); sb.append(compVersion);
                                        sb.append("\n\u0421\u0431\u043e\u0440\u043a\u0430: "); sb.append(compBuild);
                                        sb.append("\n\u0414\u0430\u0442\u0430 \u0441\u0431\u043e\u0440\u043a\u0438: "); sb.append(compBuildDate);
                                    }
                                } finally {
                                    rsIn.close();
                                }
                            } finally {
                                stmtIn.close();
                            }

                            // The text is set only once, after all components are appended, so
                            // each tab gets the whole module description in one call.
                            txtpane.setText(sb.toString());
                            // Moving the caret to the start keeps the scroll pane showing the top
                            // of the text, not the position where setText left the caret.
                            txtpane.setCaretPosition(0);
                            panel.add(new JScrollPane(txtpane));
                            // The tab title joins name, version and build with single spaces. For
                            // example, name "Core", version "2.1" and empty build give "Core 2.1 "
                            // with a trailing space.
                            mainPanel.addTab(modName + " " + modVersion + " " + modBuild, panel);
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    stmt.close();
                }
            } finally {
                // The release sits in the outermost finally, so it happens after both result sets
                // and statements are closed, in reverse order of opening.
                db.releaseConnection();
            }
        } catch (Exception ex) {
            String msg = "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u0431\u0440\u0430\u0449\u0435\u043d\u0438\u0438 \u043a \u0431\u0430\u0437\u0435:" + ex.getMessage();
            // The error is both shown to the user and logged with its stack trace. The message
            // carries the exception text after the label.
            MsgBox.showErrorMessage(msg);
            Log.error(msg, ex);
        }

        // These tabs always follow the module tabs, in this order. The database tab is last and
        // present only with non-null metadata.
        mainPanel.addTab("Java", createJavaPanel());
        mainPanel.addTab("\u0421\u0438\u0441\u0442\u0435\u043c\u0430", createOSPanel());
        if (dbInfo != null) {
            mainPanel.addTab("\u0411\u0430\u0437\u0430 \u0434\u0430\u043d\u043d\u044b\u0445", createDBPanel(dbInfo));
        }

        cnt.add (mainPanel, BorderLayout.CENTER);

        // The button row sits below the tabs in the content pane's SOUTH region.
        JPanel buttonPanel = new JPanel (new FlowLayout(FlowLayout.CENTER));
        JButton b = new JButton ("OK");
        b.addActionListener(new CloseAction ());
        buttonPanel.add (b);
        // Making OK the root pane's default button lets Enter close the dialog.
        getRootPane ().setDefaultButton (b);
        cnt.add (buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Null-to-empty helper used for every module and component column. Non-null values, including
     * empty strings, pass through unchanged.
     */
    public static String getValue(final String val) {
        return val != null ? val : "";
    }

    /**
     * Creates the panel with Java information.
     */
    private JComponent createJavaPanel () {
        // All values come from the live system properties. Each missing key falls back to def
        // ("unknown"), except where a different default is given.
        Properties p = System.getProperties();
        String def = "unknown";
        // GridLayout(0, 1) means one column with as many rows as sections added, so the three
        // titled sections stack with equal height.
        JPanel panel = new JPanel (new GridLayout(0, 1));

        // Java API version and vendor
        JPanel javaInfoPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
        javaInfoPanel.setBorder (BorderFactory.createTitledBorder ("Java API"));
        String s = "\u0412\u0435\u0440\u0441\u0438\u044f " + p.getProperty ("java.version", def);
        s += " (" + p.getProperty ("java.class.version", def) + ")";
        s += ", \u043f\u0440\u043e\u0438\u0437\u0432\u043e\u0434\u0441\u0442\u0432\u043e " + p.getProperty ("java.vendor", def);
        s += " (" + p.getProperty ("java.vendor.url", def) + ") ";
        
        // A non-editable JTextArea with no border and the panel's background shows selectable text
        // that looks like a label. The bold derived font keeps the current size.
        JTextArea javaInfo = new JTextArea (s);
        javaInfo.setEditable (false);
        javaInfo.setBorder (null);
        javaInfo.setBackground (javaInfoPanel.getBackground ());
        javaInfo.setFont (javaInfo.getFont ().deriveFont (Font.BOLD));
        javaInfo.setDisabledTextColor (Color.BLACK);
        javaInfoPanel.add (javaInfo);
        panel.add (javaInfoPanel);

        // Java virtual machine
        JPanel jvmInfoPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
        jvmInfoPanel.setBorder (BorderFactory.createTitledBorder ("\u0412\u0438\u0440\u0442\u0443\u0430\u043b\u044c\u043d\u0430\u044f \u043c\u0430\u0448\u0438\u043d\u0430 Java"));

        // The most detailed available source is chosen: VM name, version, info and vendor when
        // java.vm.name exists; otherwise a JIT line from java.compiler; otherwise a fixed
        // no-information text.
        if (p.getProperty ("java.vm.name") != null) {
            s = p.getProperty ("java.vm.name") + ", \u0432\u0435\u0440\u0441\u0438\u044f ";
            s += p.getProperty ("java.vm.version", def);
            // java.vm.info falls back to an empty string, not "unknown", so a missing value shows
            // as empty parentheses.
            s += " (" + p.getProperty ("java.vm.info", "") + ")";
            s += ", \u043f\u0440\u043e\u0438\u0437\u0432\u043e\u0434\u0441\u0442\u0432\u043e " + p.getProperty ("java.vm.vendor", def);
        } else if (p.getProperty ("java.compiler") != null) {
            s = "JIT " + p.getProperty ("java.compiler");
        } else {
            s = "\u041d\u0435\u0442 \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438.";
        }
        JTextArea jvm = new JTextArea(s);
        jvm.setEditable(false);
        jvm.setBorder(null);
        jvm.setBackground(jvmInfoPanel.getBackground());
        jvm.setFont(jvm.getFont().deriveFont(Font.BOLD));
        jvm.setDisabledTextColor(Color.BLACK);
        jvmInfoPanel.add(jvm);
        panel.add(jvmInfoPanel);

        // Runtime and memory usage
        JPanel rtmInfoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        rtmInfoPanel.setBorder(BorderFactory.createTitledBorder("Runtime"));
        Runtime rtm = Runtime.getRuntime();
        
        // s is cleared first, so without java.runtime.name the runtime text starts directly with
        // the memory line.
        s = "";
        if (p.getProperty("java.runtime.name") != null) {
            s = p.getProperty("java.runtime.name", "unknown") + ", \u0432\u0435\u0440\u0441\u0438\u044f "
                    + p.getProperty("java.runtime.version", "unknown") + ". ";
        }
        // Used memory is total minus free, divided by 1024 with integer truncation. For example,
        // total 65,536,000 bytes and free 16,384,000 bytes give 48000 KB used of 64000 KB.
        s += "\n     \u0417\u0430\u043d\u044f\u0442\u043e \u043f\u0430\u043c\u044f\u0442\u0438 "
                + (rtm.totalMemory() - rtm.freeMemory()) / 1024
                + " \u041a\u0431 \u0438\u0437 "
                + rtm.totalMemory() / 1024
                + " \u041a\u0431.";

        // The right-hand side is fully evaluated before the +=, so if maxMemory or
        // availableProcessors throws, s is left unchanged and the line is simply missing.
        try {
            s += "\n     \u0412\u0441\u0435\u0433\u043e \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e: \u043f\u0430\u043c\u044f\u0442\u0438 - "
                    + rtm.maxMemory() / 1024
                    + " \u041a\u0431, \u043f\u0440\u043e\u0446\u0435\u0441\u0441\u043e\u0440\u043e\u0432 - "
                    + rtm.availableProcessors();
        } catch (Throwable ignore) {
        }
        JTextArea rtmi = new JTextArea(s);
        rtmi.setEditable(false);
        rtmi.setBorder(null);
        rtmi.setBackground(rtmInfoPanel.getBackground());
        rtmi.setFont(rtmi.getFont().deriveFont(Font.BOLD));
        rtmi.setDisabledTextColor(Color.BLACK);
        rtmInfoPanel.add(rtmi);
        panel.add(rtmInfoPanel);
        // Wrapping the stacked sections in a scroll pane keeps them reachable if the tab is
        // smaller than their preferred size.
        return new JScrollPane(panel);
    }

    /**
     * Creates the panel with operating system information.
     */
    private JComponent createOSPanel() {
        // Same pattern as the Java tab: three titled, left-aligned sections stacked in one column,
        // each holding one bold read-only text area.
        Properties p = System.getProperties();
        String def = "unknown";

        JPanel panel = new JPanel(new GridLayout(0, 1));
        // Operating system
        JPanel osInfoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        osInfoPanel.setBorder(BorderFactory.createTitledBorder("\u041e\u043f\u0435\u0440\u0430\u0446\u0438\u043e\u043d\u043d\u0430\u044f \u0441\u0438\u0441\u0442\u0435\u043c\u0430"));
        // OS name, architecture and version each fall back to "unknown" separately, so a partial
        // property set still gives a readable line.
        String s = p.getProperty("os.name", "unknown");
        s += ", \u043f\u043b\u0430\u0442\u0444\u043e\u0440\u043c\u0430 " + p.getProperty("os.arch", "unknown");
        s += ", \u0432\u0435\u0440\u0441\u0438\u044f " + p.getProperty("os.version", "unknown");
        JTextArea osInfo = new JTextArea(s);
        osInfo.setEditable(false);
        osInfo.setBorder(null);
        osInfo.setBackground(osInfoPanel.getBackground());
        osInfo.setFont(osInfo.getFont().deriveFont(Font.BOLD));
        osInfo.setDisabledTextColor(Color.BLACK);
        osInfoPanel.add(osInfo);
        panel.add(osInfoPanel);

        // File system encoding
        JPanel fileInfoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fileInfoPanel.setBorder(BorderFactory.createTitledBorder("\u0424\u0430\u0439\u043b\u043e\u0432\u0430\u044f \u0441\u0438\u0441\u0442\u0435\u043c\u0430"));
        // Shows the file.encoding property and, in parentheses, file.encoding.pkg. Either value is
        // "unknown" when its property is absent.
        s = "\u041a\u043e\u0434\u0438\u0440\u043e\u0432\u043a\u0430 " + p.getProperty("file.encoding", "unknown");
        s += " (" + p.getProperty("file.encoding.pkg", "unknown") + ")";
        JTextArea fileInfo = new JTextArea(s);
        fileInfo.setEditable(false);
        fileInfo.setBorder(null);
        fileInfo.setBackground(fileInfoPanel.getBackground());
        fileInfo.setFont(fileInfo.getFont().deriveFont(Font.BOLD));
        fileInfo.setDisabledTextColor(Color.BLACK);
        fileInfoPanel.add(fileInfo);
        panel.add(fileInfoPanel);

        // User, locale and time zone
        JPanel userInfoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        userInfoPanel.setBorder(BorderFactory.createTitledBorder("\u041f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044c"));
        // Language and country names come from the default Locale's display methods, so they are
        // rendered in that same locale's language.
        Locale l = Locale.getDefault();
        s = p.getProperty("user.name", "unknown");
        s += ", \u044f\u0437\u044b\u043a " + l.getDisplayLanguage();
        s += ", \u0441\u0442\u0440\u0430\u043d\u0430 " + l.getDisplayCountry();
        // TimeZone.getDefault().getDisplayName() gives the default zone's long name in the default
        // locale.
        s += ", \u0447\u0430\u0441\u043e\u0432\u043e\u0439 \u043f\u043e\u044f\u0441 " + TimeZone.getDefault().getDisplayName();

        JTextArea user = new JTextArea(s);
        user.setEditable(false);
        user.setBorder(null);
        user.setBackground(userInfoPanel.getBackground());
        user.setFont(user.getFont().deriveFont(Font.BOLD));
        user.setDisabledTextColor(Color.BLACK);
        userInfoPanel.add(user);
        panel.add(userInfoPanel);
        return new JScrollPane(panel);
    }

    /**
     * Creates the panel with database information.
     */
    private JComponent createDBPanel (final DatabaseMetaData dbInfo) {
        // The database text is gathered in one buffer and set once into a read-only pane, like the
        // module tabs.
        final StringBuffer sb = new StringBuffer();
        final JPanel panel = new JPanel (new BorderLayout ());
        panel.setBorder (BorderFactory.createTitledBorder ("\u0411\u0430\u0437\u0430 \u0434\u0430\u043d\u043d\u044b\u0445"));

        final JTextPane txtpane = new JTextPane();
        txtpane.setEditable(false);
        txtpane.setForeground(panel.getForeground());
        txtpane.setBackground(panel.getBackground());
        txtpane.setFont(panel.getFont());

        // Product details and driver details are read in two separate try blocks, so a failure in
        // the first still lets the driver line be attempted. Each failure appends an error line
        // with the exception text.
        try {
            sb.append ("URL: "); sb.append (dbInfo.getURL ());
            sb.append ("\n\u0411\u0414: "); sb.append (dbInfo.getDatabaseProductName());
            sb.append ("\n\u0412\u0435\u0440\u0441\u0438\u044f: "); sb.append (dbInfo.getDatabaseProductVersion());
            sb.append ("\n\u041f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044c: "); sb.append (dbInfo.getUserName());
            // The numeric default isolation level is turned into a readable name through
            // getTransactionName.
            sb.append ("\n\u0423\u0440\u043e\u0432\u0435\u043d\u044c \u0442\u0440\u0430\u043d\u0437\u0430\u043a\u0446\u0438\u0439 \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e: "); sb.append (getTransactionName(dbInfo.getDefaultTransactionIsolation()));
        } catch (SQLException e) {
            sb.append ("\n\u041e\u0448\u0438\u0431\u043a\u0430: ").append (e);
        }
        try {
            sb.append ("\n\u0414\u0440\u0430\u0439\u0432\u0435\u0440 \u0411\u0414 "); sb.append (dbInfo.getDriverName());
            sb.append (", \u0432\u0435\u0440\u0441\u0438\u044f "); sb.append (dbInfo.getDriverVersion());
        } catch (SQLException e) {
            sb.append ("\n\u041e\u0448\u0438\u0431\u043a\u0430: ").append (e);
        }
        sb.append('\n');
        // The capability list and the SQL grammar summary each catch their own SQLException, so
        // their text is always appended, even if partly filled.
        sb.append (getCapInfo(dbInfo));
        sb.append (getSQLLevelInfo(dbInfo));

        txtpane.setText (sb.toString ());
        txtpane.setCaretPosition (0);
        panel.add (new JScrollPane (txtpane));
        return panel;
    }

    /**
     * Returns the display name of a transaction isolation level.
     */
    private String getTransactionName(int level) {
        // Passes the level straight to Debug.getTransactionName. It is kept as a method so the
        // database tab and the supported-levels list format names the same way.
        return Debug.getTransactionName(level);
    }

    /**
     * @return description of the database capabilities.
     */
    private String getCapInfo (final DatabaseMetaData dbInfo) {
        StringBuffer sb = new StringBuffer ();
        // A single try covers every metadata call below. The first SQLException stops the list,
        // keeps the text built so far and adds an error line.
        try {
            if (dbInfo.usesLocalFiles ()) {
                sb.append ("\n\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442 \u043b\u043e\u043a\u0430\u043b\u044c\u043d\u044b\u0435 \u0444\u0430\u0439\u043b\u044b.");
            }
            if (dbInfo.usesLocalFilePerTable ()) {
                sb.append ("\n\u041e\u0442\u0434\u0435\u043b\u044c\u043d\u044b\u0439 \u0444\u0430\u0439\u043b \u043d\u0430 \u0442\u0430\u0431\u043b\u0438\u0446\u0443.");
            }
            sb.append ("\n\n\u041f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u044e\u0442\u0441\u044f \u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e\u0441\u0442\u0438:");
            // alterCap combines the two ALTER TABLE checks. Only ADD gives "ADD", only DROP gives
            // "DROP", both give "ADD/DROP", and neither gives no line.
            String alterCap = null;
            if (dbInfo.supportsAlterTableWithAddColumn()) {
                alterCap = "ADD";
            }
            if (dbInfo.supportsAlterTableWithDropColumn()) {
                alterCap = alterCap == null ? "DROP" : "ADD/DROP";
            }
            if (alterCap != null) {
                sb.append ("\nALTER TABLE ").append (alterCap).append (" COLUMN");
            }

            if (dbInfo.supportsConvert ()) {
                sb.append ("\n\u0424\u0443\u043d\u043a\u0446\u0438\u044f CONVERT");
            }
            if (dbInfo.supportsGroupBy ()) {
                sb.append ("\nGROUP BY");
            }
            if (dbInfo.supportsOuterJoins ()) {
                sb.append ("\nOUTER JOIN");
                // Full outer join support is checked before limited support, so at most one
                // qualifier follows "OUTER JOIN", and none is added if neither holds.
                if (dbInfo.supportsFullOuterJoins ()) {
                    sb.append (" - \u043f\u043e\u043b\u043d\u0430\u044f \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0430.");
                } else if (dbInfo.supportsLimitedOuterJoins ()) {
                    sb.append (" - \u043e\u0433\u0440\u0430\u043d\u0438\u0447\u0435\u043d\u0430\u044f \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0430.");
                }
            }
            if (dbInfo.supportsPositionedDelete ()) {
                sb.append ("\n\u041f\u043e\u0437\u0438\u0446\u0438\u043e\u043d\u043d\u044b\u0439 DELETE");
            }
            if (dbInfo.supportsPositionedUpdate ()) {
                sb.append ("\n\u041f\u043e\u0437\u0438\u0446\u0438\u043e\u043d\u043d\u044b\u0439 UPDATE");
            }
            if (dbInfo.supportsSelectForUpdate ()) {
                sb.append ("\nSELECT FOR UPDATE");
            }
            if (dbInfo.supportsStoredProcedures ()) {
                sb.append ("\n\u0425\u0440\u0430\u043d\u0438\u043c\u044b\u0435 \u043f\u0440\u043e\u0446\u0435\u0434\u0443\u0440\u044b");
            }
            if (dbInfo.supportsLikeEscapeClause ()) {
                sb.append ("\nLIKE 'pattern' {escape 'esc'}");
            }
            sb.append ("\n\u0417\u043d\u0430\u043a escape \u0434\u043b\u044f LIKE \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e: ").append (dbInfo.getSearchStringEscape ());
            if (dbInfo.supportsUnion ()) {
                sb.append ("\nUNION");
            }
            // " ALL" is appended to whatever line ends the buffer at that point, so it reads as
            // "UNION ALL" when UNION was reported.
            if (dbInfo.supportsUnionAll ()) {
                sb.append (" ALL");
            }

            // getSQLKeywords returns the driver's comma-separated list of extra keywords, appended
            // directly after the label.
            sb.append ("\n\u0421\u043f\u0438\u0441\u043e\u043a \u0434\u043e\u043f. \u043a\u043b\u044e\u0447\u0435\u0432\u044b\u0445 \u0441\u043b\u043e\u0432:").append (dbInfo.getSQLKeywords ());
            sb.append('\n');

            // All four null-ordering checks are independent, so every one the driver reports is
            // appended to the same line, one after another.
            sb.append ("\n\u0420\u0430\u0441\u043f\u043e\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0439 NULL:");
            if (dbInfo.nullsAreSortedAtStart ()) {
                sb.append (" \u0432 \u043d\u0430\u0447\u0430\u043b\u0435 \u043d\u0430\u0431\u043e\u0440\u0430");
            }
            if (dbInfo.nullsAreSortedAtEnd ()) {
                sb.append (" \u0432 \u043a\u043e\u043d\u0446\u0435 \u043d\u0430\u0431\u043e\u0440\u0430");
            }
            if (dbInfo.nullsAreSortedHigh ()) {
                sb.append (" \u0432 \u043f\u043e\u0437\u0438\u0446\u0438\u0438 '\u0431\u043e\u043b\u044c\u0448\u0435'");
            }
            if (dbInfo.nullsAreSortedLow ()) {
                sb.append (" \u0432 \u043f\u043e\u0437\u0438\u0446\u0438\u0438 '\u043c\u0435\u043d\u044c\u0448\u0435'");
            }

            sb.append ("\n\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u044b\u0435 \u0443\u0440\u043e\u0432\u043d\u0438 \u0442\u0440\u0430\u043d\u0437\u0430\u043a\u0446\u0438\u0439: ");
            // first stops a separator from being added before the first supported level. For
            // example, if only READ_COMMITTED and SERIALIZABLE are supported, the result is their
            // two names joined by ", ".
            boolean first = true;
            for (int level: tranLevels) {
                if (dbInfo.supportsTransactionIsolationLevel (level)) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append (", ");
                    }
                    sb.append (getTransactionName(level));
                }
            }
            sb.append('\n');
            
        } catch (SQLException e) {
            sb.append ("\n\u041e\u0448\u0438\u0431\u043a\u0430: ");
            sb.append (e.toString ());
        }
        return sb.toString ();
    }

    /**
     * @return supported SQL grammar levels (ODBC and ANSI92).
     */
    private String getSQLLevelInfo (final DatabaseMetaData dbInfo) {
        StringBuffer sb = new StringBuffer ();
        try {
            sb.append ("SQL-\u0433\u0440\u0430\u043c\u043c\u0430\u0442\u0438\u043a\u0430: ");
            if (dbInfo.supportsExtendedSQLGrammar ()) {
                sb.append ("\u0420\u0430\u0441\u0448\u0438\u0440\u0435\u043d\u043d\u044b\u0439");
            } else if (dbInfo.supportsCoreSQLGrammar ()) {
                sb.append ("\u0411\u0430\u0437\u043e\u0432\u044b\u0439");
            } else if (dbInfo.supportsMinimumSQLGrammar ()) {
                sb.append ("\u041c\u0438\u043d\u0438\u043c\u0430\u043b\u044c\u043d\u044b\u0439");
            }
            sb.append (" \u0443\u0440\u043e\u0432\u0435\u043d\u044c ODBC. ");
            if (dbInfo.supportsANSI92FullSQL ()) {
                sb.append ("\u041f\u043e\u043b\u043d\u044b\u0439");
            } else if (dbInfo.supportsANSI92IntermediateSQL ()) {
                sb.append ("\u041f\u0440\u043e\u043c\u0435\u0436\u0443\u0442\u043e\u0447\u043d\u044b\u0439");
            } else if (dbInfo.supportsANSI92EntryLevelSQL ()) {
                sb.append ("\u041d\u0430\u0447\u0430\u043b\u044c\u043d\u044b\u0439");
            }
            sb.append (" \u0443\u0440\u043e\u0432\u0435\u043d\u044c \u0441\u0442\u0430\u043d\u0434\u0430\u0440\u0442\u0430 ANSI92.");
        } catch (SQLException e) {
            sb.append ("\u041e\u0448\u0438\u0431\u043a\u0430: ");
            sb.append (e.toString ());
        }
        return sb.toString ();
    }

    /**
     * Levels checked by getCapInfo, listed in this order, from TRANSACTION_NONE up to
     * SERIALIZABLE. The order here is the order of the supported-levels line.
     */
    private static int tranLevels[] = {
        Connection.TRANSACTION_NONE,
        Connection.TRANSACTION_READ_UNCOMMITTED,
        Connection.TRANSACTION_READ_COMMITTED,
        Connection.TRANSACTION_REPEATABLE_READ,
        Connection.TRANSACTION_SERIALIZABLE
    };
}
