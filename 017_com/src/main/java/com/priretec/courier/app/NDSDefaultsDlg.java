package com.priretec.courier.app;

import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.text.LimitLengthDocument;
import com.priretec.util.DBDefaults;
import com.priretec.util.DBMS;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.WindowEvent;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Окно задания НДС по умолчанию
 */
public class NDSDefaultsDlg extends OKCancelDlg {

    /**
     * Заголовок окна
     */
    private final static String TITLE = "Настройки НДС по умолчанию";

    /**
     * Соответствующие строки НДС
     */
    private JTextField text_ndsuse;
    /**
     * All three fields are created in initFields() before createValuesPanel() adds them.
     */
    private JTextField text_ndsno;
    private JTextField text_ndsnosence;

    /**
     * Подключение к БД
     */
    private DBMS db;

    /**
     * Длина поля строки
     */
    private static final int VALID_LENGTH = 255;

    /**
     * Конструктор окна
     * @param parent фрейм-владелец
     * @param db подключение к БД
     * @throws Exception
     */
    public NDSDefaultsDlg(Frame parent, DBMS db) throws Exception {
        // init(parent, db) sets db before any field reads its default.
        super(parent, TITLE);
        init(parent, db);
    }

    /**
     * Конструктор окна
     * @param parent диалог-владелец
     * @param db подключение к БД
     * @throws Exception
     */
    public NDSDefaultsDlg(Dialog parent, DBMS db) throws Exception {
        super(parent, TITLE);
        init(parent, db);
    }

    /**
     * Инициализация
     * @param parent владелец
     * @param db подключение к БД
     * @throws Exception
     */
    private void init(Component parent, DBMS db) throws Exception {
        // Must come before init(), because initFields() reads the stored defaults through db.
        this.db = db;
        init();
        // pack() runs after all content is added, so the size is final before the dialog is
        // centred on parent.
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Типичная инициализация окна
     * @throws Exception
     */
    private void init() throws Exception {
        // Fields must exist before createValuesPanel() adds them.
        initFields();

        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Labels sit in the first column. Values take the spare width through weightx 1. The empty
        // filler panel below takes the spare height through weighty 1, so both columns stay at the
        // top.
        GridBagConstraints cbc = new GridBagConstraints();
        cbc.anchor = GridBagConstraints.NORTH;
        cbc.gridheight = 1;
        cbc.fill = GridBagConstraints.VERTICAL;
        mainPanel.add(createLabelsPanel(), cbc);

        cbc = new GridBagConstraints();
        cbc.anchor = GridBagConstraints.NORTH;
        cbc.weightx = 1;
        cbc.gridheight = 1;
        cbc.gridwidth = GridBagConstraints.REMAINDER;
        cbc.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(createValuesPanel(), cbc);

        JPanel p = new JPanel();
        cbc = new GridBagConstraints();
        cbc.anchor = GridBagConstraints.SOUTH;
        cbc.weightx = 1;
        cbc.weighty = 1;
        cbc.gridwidth = GridBagConstraints.REMAINDER;
        cbc.gridheight = GridBagConstraints.REMAINDER;
        cbc.fill = GridBagConstraints.BOTH;
        mainPanel.add(p, cbc);

        Container cnt = getContentPane();
        cnt.add(mainPanel, BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * Инициализация полей
     * @throws SQLException
     */
    private void initFields() throws SQLException {
        // The fallback is used when NDS_USE is not stored. It uses MessageFormat syntax: {0} is a
        // percent, {1} has at least one digit and {2} at least two. For example, 36 and 5 give
        // "36-05". VALID_LENGTH bounds the document and also sets the column count.
        text_ndsuse = new JTextField(
            new LimitLengthDocument(VALID_LENGTH),
            DBDefaults.getValue(
                db,
                "NDS_USE",
                ", в т.ч. НДС {0,number,percent} - {1,number,#0}-{2,number,00}"
            ),
            VALID_LENGTH
        );
        text_ndsno = new JTextField(
            new LimitLengthDocument(VALID_LENGTH),
            DBDefaults.getValue(
                db,
                "NDS_NO",
                ", без НДС"
            ),
            VALID_LENGTH
        );
        text_ndsnosence = new JTextField(
            new LimitLengthDocument(VALID_LENGTH),
            DBDefaults.getValue(
                db,
                "NDS_NOSENCE",
                ", НДС не облагается"
            ),
            VALID_LENGTH
        );
    }

    /**
     * Содержимое полей
     * @return панель со значениями НДС
     */
    private JPanel createValuesPanel() {
        // One column with any number of rows. The order must match the labels in
        // createLabelsPanel().
        JPanel valuesPanel = new JPanel(new GridLayout(0,1));
        valuesPanel.add(text_ndsuse);
        valuesPanel.add(text_ndsno);
        valuesPanel.add(text_ndsnosence);
        return valuesPanel;
    }

    /**
     * Надписи для полей значений
     * @return панель с надписями
     */
    private JPanel createLabelsPanel() {
        // Same order as the fields in createValuesPanel().
        JPanel labelsPanel = new JPanel(new GridLayout(0,1));
        labelsPanel.add(new JLabel("НДС:"));
        labelsPanel.add(new JLabel("Без НДС:"));
        labelsPanel.add(new JLabel("НДС не облагается:"));
        return labelsPanel;
    }

    /**
     * @see OKCancelDlg#close(int)
     */
    protected void close(int retStatus) {
        boolean okToReturn = true;
        // Only status RET_OK saves. If a later key fails, the earlier keys may already be written. On
        // failure the dialog stays open so the user can retry or cancel.
        if (retStatus == RET_OK) {
            try {
                // Сохраняем в таблице настроек
                DBDefaults.setValue(db, "NDS_USE", text_ndsuse.getText());
                DBDefaults.setValue(db, "NDS_NO", text_ndsno.getText());
                DBDefaults.setValue(db, "NDS_NOSENCE", text_ndsnosence.getText());
            } catch (Exception ex) {
                MsgBox.showErrorMessage(
                    this,
                    "Ошибка при сохранении настроек",
                    ex
                );
                okToReturn = false;
            }
        }
        if (okToReturn) {
            super.close(retStatus);
        }
    }

    /**
     * @see OKCancelDlg#windowOpened(WindowEvent)
     */
    public void windowOpened(WindowEvent evt) {
        // The first field gets focus when the dialog opens.
        text_ndsuse.requestFocus();
        super.windowOpened(evt);
    }

}
