/*
 * Shows a dialog that lists the external data-preparation programs configured for the current
 * organization's module, then launches the chosen one through a batch file in the working
 * directory. execute() calls run(), which builds RunExtProgDlg. The dialog's constructor loads the
 * list from the ExtProgModules table via getExtProg() and adds one radio button per entry. When
 * the dialog closes, run() reads its flags. On OK it passes the selected program's path to
 * runProg(). On Настройка the dictionary editor has already been shown, and run() calls itself so
 * the dialog is rebuilt from the edited table.
 */
package com.priretec.ui.action;

import com.priretec.courier.admin.AdminSystemProperties;
import com.priretec.courier.app.Session;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.dictionary.view.DictViewDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.DBMS;
import com.priretec.util.Executor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ru.priretec.core.Log;

/**
 * Хэндлер для запуска внешних программ подготовки данных
 */

public class RunExtProgHandler extends Handler {

    /**
     * Command pattern "<working dir>\cstartextprog.bat" "{0}" "{1}", where user.dir is the JVM's
     * working directory. Each part is quoted so that paths with spaces stay single arguments.
     */
    public static final String ATTR_RUN = "\"".concat(System.getProperty("user.dir")).concat("\\")
            .concat("cstartextprog.bat").concat("\" \"{0}\" \"{1}\"");

    /**
     * Конструктор
     * @param _acc
     */
    public RunExtProgHandler(IActionAccess _acc) {
        super(_acc);
    }

    /**
     * Показать диалог выбора и запуска внешней программы
     */
    public void execute(){
        run();
    }

    /**
     * вывод диалогового окна
     */
    private void run(){
        Window parent = UITools.getComponentOwner(acc.getParentComponent());
        // The dialog is only shown when the owner window is a Frame; for any other owner execute()
        // does nothing.
        if (parent instanceof Frame) {
            RunExtProgDlg dlg = new RunExtProgDlg((Frame)parent);
            // Window state is stored under the same key in the shared state holder, so it persists
            // between openings.
            dlg.restoreState(acc.getStateHolder(), "SystemInfoDlg");
            dlg.setVisible(true);
            dlg.saveState(acc.getStateHolder(), "SystemInfoDlg");
            // run() reads the results right after setVisible returns. runProg stays null when
            // nothing was selected or the list was empty, so no process is started in that case.
            if ( dlg.isOKAction() ){
                if ( dlg.getRunProg() != null && dlg.getRunProg().length() > 0){
                    runProg(dlg.getRunProg());
                }
            }

            // After the settings editor is closed, the dialog is recreated so getExtProg() rereads
            // the table; each Настройка click adds one level of recursion.
            if ( dlg.isPropertyAction() ) {
                run();
            }
        }
    }

    /**
     * Запуск внешней программы
     */
    private void runProg(String runProg){
        try {
            Executor ex = new Executor(System.out, System.err);
            // {0} is the program's parent directory and {1} its absolute path; e.g.
            // C:\prep\load.exe gives "C:\prep" and "C:\prep\load.exe" as the batch file's
            // arguments.
            ex.exec(MessageFormat.format(ATTR_RUN, new Object[]{new File(runProg).getParent(), new File(runProg).getAbsolutePath()}));
        } catch ( Exception ex ){
            MsgBox.showErrorMessage("Ошибка запуска программы: " + runProg);
        }
    }


    /**
     * Диалоговое окно выбора программы подготовки данных
     */
    private class RunExtProgDlg extends StateableJDlg {

        /**
         * Program name mapped to executable path, for the current module only; filled once in
         * init().
         */
        private Map<String, String> extProgMap;
        /**
         * Each radio button mapped to the program name shown on it, so OKAction can go from the
         * selected button to a name, then to a path.
         */
        private HashMap<JRadioButton, String > extProgMapJCheckBox;
        /**
         * Set only by OKAction; read by run() after the dialog closes.
         */
        private String runProg;
        private static final String DEFAUL_HELP_ID ="com.priretec.ui.SystemInfoDlg.helpID";
        static final String TITLE = "Запуск программ подготовки данных";
        private boolean isOKAction = false;
        /**
         * Set by the Настройка button so run() knows to reopen the dialog.
         */
        private boolean isPropertyAction;

        /**
         * конструктор
         * @param parent Родительское окно
         */
        public RunExtProgDlg(Frame parent) {
            super (parent, TITLE, true);
            init();
            pack();
            setLocationRelativeTo(parent);
            setHelpID(DEFAUL_HELP_ID);
        }

        /**
         * Вернуть признак того, что нужно запустить программу на выполнение
         */
        public boolean isOKAction (){
            return isOKAction;
        }

        /**
         * @param runProg for set
         */
        public void setRunProg(String runProg) {
            this.runProg = runProg;
        }

        /**
         * @return runProg
         */
        public String getRunProg() {
            return runProg;
        }

        /**
         * @return isPropertyAction
         */
        public boolean isPropertyAction (){
            return isPropertyAction;
        }

        private class CloseAction implements ActionListener {
            public void actionPerformed (ActionEvent evt) {
                close();
            }
        }

        private class PropertyAction implements ActionListener {
            public void actionPerformed (ActionEvent evt) {
                // The flag is set before editDict() so it holds even if the editor fails, because
                // editDict() swallows exceptions.
                isPropertyAction = true;
                editDict();
                close();
            }
        }

        private void editDict(){
            Window parent = UITools.getComponentOwner(RunExtProgDlg.super.getOwner());
            try {
                String[] selectPath = {"ExtProgModules"};
                SelectPath searchParh = new SelectPath(selectPath);
                // The path has a single step, so the first step's target is the ExtProgModules
                // dictionary.
                SelectPath.PathStep step = (SelectPath.PathStep) searchParh.getSteps().next();
                DictViewDlg dictDlg = new DictViewDlg(parent, step.getTarget(), "com.priretec.dictionary.view.DictViewDlg.1",
                        HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
                Properties state = acc.getStateHolder();
                dictDlg.restoreState(state, "DictSelectDlg");
                dictDlg.setVisible(true);
                // The editor's state goes under its own key, separate from this dialog's key.
                dictDlg.saveState(state, "DictSelectDlg");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class OKAction implements ActionListener {
            public void actionPerformed (ActionEvent evt) {
                // The OK flag is raised even when no button is selected; run() then finds runProg
                // null and starts nothing.
                isOKAction = true;
                Set<JRadioButton> keySet = extProgMapJCheckBox.keySet();
                // A ButtonGroup allows at most one selected button, so at most one path is
                // assigned.
                for (JRadioButton jRadioButton : keySet) {
                    if( jRadioButton.isSelected() ){
                        setRunProg(extProgMap.get(extProgMapJCheckBox.get(jRadioButton)));
                    }
                }
                close();
            }
        }

        private void close() {
            // Hiding the dialog returns control to run(), which then reads the flags; dispose()
            // releases the window's resources.
            setVisible(false);
            dispose();
        }

        private void init() {

            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            Container cnt = getContentPane();

            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            // REMAINDER puts every radio button on its own row.
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.weightx = 1;
            c.weighty = 0;

            JPanel mainPanel = new JPanel(gbl);
            TitledBorder tb = new TitledBorder("Выбор программы подготовки данных: ");
            mainPanel.setBorder(tb);
            // Must run before the buttons are built, because both the panel contents and the
            // default button depend on whether this map is empty.
            extProgMap = getExtProg();
            extProgMapJCheckBox = new HashMap<JRadioButton, String>(1);

            // With no programs configured, a label naming the module is shown instead of choices,
            // so the user is pointed to Настройка.
            if(extProgMap.isEmpty()){
                OrgLoaderService orgSrvc = OrgLoaderService.getInstance();
                String moduleName = orgSrvc.getModuleName(Session.getSession().getCurrentOrg());
                String moduleNameStr = OrgLoaderService.getVersionModuleBySystemName(moduleName).getModName();
                mainPanel.add(new Label("Для модуля " + moduleNameStr + " не настроены внешние программы подготовки данных. Необходимо выполнить настройку."));
            }
            else{
                // флаг выбора RadioButton
                ButtonGroup bg = new ButtonGroup();
                // Only the first button created is preselected. Its position comes from HashMap
                // iteration order, not the table's row order.
                boolean isSelected = true;
                for (String progName : extProgMap.keySet()) {
                    JRadioButton jRadioButton = new JRadioButton(progName, isSelected);
                    isSelected = false;
                    bg.add(jRadioButton);
                    mainPanel.add(jRadioButton, c);
                    extProgMapJCheckBox.put(jRadioButton, progName);
                }
            }

            cnt.add(mainPanel, BorderLayout.CENTER);

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

            JButton ok = new JButton("OK");
            ok.addActionListener(new OKAction());
            buttonPanel.add(ok);

            JButton exit = new JButton("Отмена");
            exit.addActionListener(new CloseAction());
            buttonPanel.add(exit);

            JButton property = new JButton("Настройка");
            property.addActionListener(new PropertyAction());
            buttonPanel.add(property);

            // Enter triggers Настройка when there is nothing to run, and OK otherwise.
            if(extProgMap.isEmpty()){
                getRootPane().setDefaultButton(property);
            }
            else {
                getRootPane().setDefaultButton(ok);
            }

            cnt.add(buttonPanel, BorderLayout.SOUTH);

        }

        private Map<String,String> getExtProg(){
            // If two rows share a ProgName, the later row's path replaces the earlier one.
            Map<String, String> result = new HashMap<String, String>(1);
            DBMS db = DBMS.getSystemDBMS();
            String moduleName, systemName;
            systemName = Session.getSession().getCurrentOrg().getSystemName();
            moduleName = OrgLoaderService.getInstance().getModuleName(Session.getSession().getCurrentOrg());
            try {
                // The system connection is locked for the query and released in the outermost
                // finally. The result set and statement are closed in inner finally blocks, so
                // each is released even when a step throws.
                db.lockConnection();
                try {
                    PreparedStatement stmt = db.prepareStatement("SELECT * FROM ExtProgModules");
                    try {
                        ResultSet rs = stmt.executeQuery();
                        try {
                            while(rs.next()){
                                // All rows are read and filtered here by comparing
                                // ModulesSystemName with the current organization's module name.
                                if(moduleName.equals(rs.getString("ModulesSystemName"))){
                                    result.put(rs.getString("ProgName"), rs.getString("Path"));
                                }
                            }
                        } finally {
                            rs.close();
                        }
                    } finally {
                        stmt.close();
                    }
                } finally {
                    db.releaseConnection();
                }
            }  catch (Exception ex) {
                // On any database error the user sees a message, the error is logged, and whatever
                // was collected so far (possibly empty) is returned.
                String msg = "Ошибка при обращении к базе:" + ex.getMessage();
                MsgBox.showErrorMessage(msg);
                Log.error(msg, ex);
            }
            return result;
        }


    }

}
