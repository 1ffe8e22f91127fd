/*
 * Dialog asking whether an existing file should be overwritten. It offers four buttons: Yes, Yes
 * for all, No, No for all. Yes and No reuse the parent's OK and cancel listeners. The two "for
 * all" buttons close the dialog with their own codes, RET_YESALL and RET_NOALL, so the caller can
 * tell the four answers apart by the return status.
 */
package ru.priretec.backup.utils;

import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Диалог для принятия решения по вопросу замены копируемого файла
 * его существующей на диске копией.
 * <p>Используемые константы:</p>
 * <ul>
 * <li>RET_YESALL - необходимо заменить файл и все последующие</li>
 * <li>RET_NOALL - не заменять файл и все последующие</li>
 * </ul>
 */
public class ReplaceQuestionDlg extends OKCancelDlg {
    private static final long serialVersionUID = -7100921002115012496L;
    public static final String TITLE = "Вопрос";
    /**
     * Passed to close as the return status. Callers compare the dialog's status with these values.
     */
    public static final int RET_YESALL = 2;
    public static final int RET_NOALL = 3;
    public static final String DEFAULT_HELP_ID =
            "ru.priretec.backup.utils.ReplaceQuestionDlg.helpID";

    public ReplaceQuestionDlg(Window parent,String desc,String helpID,HelpBroker HB) {
        super(parent,TITLE,helpID,HB);
        init(parent,desc);
    }

    /** @deprecated */
    @Deprecated
    public ReplaceQuestionDlg(Window parent,String desc) {
        this(parent,desc,DEFAULT_HELP_ID,null);
    }

    /**
     * Replaces the parent's button panel. The buttons run left to right as Yes, Yes for all, No,
     * No for all. Yes is the default button, so Enter confirms a single replacement.
     */
    protected JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        final JButton b = createOKButton();
        buttonPanel.add(b);
        getRootPane().setDefaultButton(b);
        buttonPanel.add(createYesForAllButton());
        buttonPanel.add(createCancelButton());
        buttonPanel.add(createNoForAllButton());
        return buttonPanel;
    }

    /**
     * Создает кнопку "Да".
     * @return JButton - кнопка, закрывающая диалог с подтверждением
     */
    protected JButton createOKButton() {
        // Keeps the parent's OK listener, so "Yes" closes with the parent's OK status.
        final JButton b = new JButton("Да");
        b.addActionListener(new OKCancelDlg.OKButtonListener(this));
        return b;
    }

    /**
     * Same cancel listener under the label "No", so "No" returns the cancel status.
     */
    protected JButton createCancelButton() {
        final JButton b = new JButton("Нет");
        b.addActionListener(new OKCancelDlg.CancelButtonListener(this));
        return b;
    }

    /**
     * Inner, not static, so that it can call close on the enclosing dialog.
     */
    class YesForAllButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            close(RET_YESALL);
        }
    }

    private JButton createYesForAllButton() {
        JButton b = new JButton("Да для всех");
        b.addActionListener(new YesForAllButtonListener());
        return b;
    }

    class NoForAllButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            close(RET_NOALL);
        }
    }

    private JButton createNoForAllButton() {
        JButton b = new JButton("Нет для всех");
        b.addActionListener(new NoForAllButtonListener());
        return b;
    }

    /**
     * Shows two labels: the description with "already exists!" appended, then the question
     * "Overwrite?". The buttons go below, and pack runs before the dialog is positioned over its
     * parent.
     */
    private void init(Window parent,String desc) {
        final Container cnt = getContentPane();
        final JPanel panel = new JPanel(new GridLayout(3,1));
        panel.setBorder(BorderFactory.
                        createEmptyBorder(5,5,5,5));
        // desc is shown unchanged, so the caller decides whether it holds a name or a full path.
        panel.add(new JLabel(desc + "  уже существует!"));
        Box.createVerticalGlue();
        panel.add(new JLabel("Переписать?"));
        cnt.add(panel,BorderLayout.CENTER);
        cnt.add(createButtonPanel(),BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }
}
