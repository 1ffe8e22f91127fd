/*
 * Shows a dialog asking for a payment year and a document number, and returns the entries as a
 * Result snapshot. show builds the dialog for the owner window of the parent component, fills both
 * fields from values stored under the class's simple name, displays it, stores the current entries
 * back, then reads the return status. Because the entries are saved whatever the return status,
 * the next opening starts with the last typed values.
 */
package com.priretec.courier.action.handlers.search;

import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Диалог поиска по номеру контракту и году.
 */
class DlgSearchContractNumber extends OKCancelDlg {
    
    /**
     * Plain snapshot of the dialog outcome; number and year stay null unless ok is true.
     */
    public class Result {
        boolean ok;
        String number, year; 
        public boolean isOk() {
            return ok;
        }
        public String getNumber() {
            return number;
        }
        public String getYear() {
            return year;
        }
    }

    /**
     * Выводит диалоговое окно и возвращает результаты.
     * @param acc доступ к функциям системы.
     * @param title заголовок диалогового окна.
     * @return результаты.
     */
    public static Result show(IActionAccess acc, String title) {
        DlgSearchContractNumber dlg = createDialog(acc, title);
        // Restoring before setVisible pre-fills the fields; the prefix is the simple class name,
        // so the stored keys are "DlgSearchContractNumber.Year" and
        // "DlgSearchContractNumber.Number".
        dlg.restoreState(acc.getStateHolder(), DlgSearchContractNumber.class.getSimpleName());
        dlg.setVisible(true);
        // Called regardless of how the dialog was closed, so entries typed before a cancel are
        // remembered too.
        dlg.saveState(acc.getStateHolder(), DlgSearchContractNumber.class.getSimpleName());
        return dlg.getResult();
    }

    private static DlgSearchContractNumber createDialog(IActionAccess acc, String title) {
        Window owner = UITools.getComponentOwner(acc.getParentComponent());
        // Any owner that is not a Frame is cast to Dialog, matching the two constructors.
        return (owner instanceof Frame)
               ? new DlgSearchContractNumber((Frame)owner, title)
               : new DlgSearchContractNumber((Dialog)owner, title);
    }

	/**
	 * The column counts 4 and 12 only set the preferred widths; they do not limit how much text
	 * can be typed.
	 */
	private JTextField fieldYear = new JTextField(4);
	private JTextField fieldNumber = new JTextField(12);

	/**
     * Конструктор.
     * @param parent владелец диалога.
     * @param title заголовок диалогового окна.
     */
    protected DlgSearchContractNumber(Dialog parent, String title) {
		super(parent, title);
		init();
	}
    
    protected DlgSearchContractNumber(Frame parent, String title) {
		super(parent, title);
		init();
	}
    
    private String getYear() {
		return fieldYear.getText();
	}
	
	private void setYear(String year) {
		fieldYear.setText(year);
	}
    
    private String getNumber() {
		return fieldNumber.getText();
	}
	
	private void setNumber(String number) {
		fieldNumber.setText(number);
	}
    
    /**
     * Field initialisers have already run when the constructors call this, so both text fields
     * exist and can be laid out; pack then sizes the dialog to the two panels.
     */
    private void init() {
		Container cnt = getContentPane();
		cnt.add(createPanel(), BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
        pack();
	}
    
    private Container createPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints ac1 = new GridBagConstraints();
		GridBagConstraints ac2 = new GridBagConstraints();
		// Label and field constraints share one Insets object and both anchor left; REMAINDER on
		// the field constraint ends each row, giving two label and field rows.
		ac1.insets = ac2.insets = new Insets(0, 5, 0, 5);
		ac2.anchor = GridBagConstraints.WEST;
		ac1.anchor = GridBagConstraints.WEST;
		ac2.gridwidth = GridBagConstraints.REMAINDER;
		
		panel.add(new JLabel("Год платежа"), ac1);
		panel.add(fieldYear, ac2);
		panel.add(new JLabel("Номер документа"), ac1);
		panel.add(fieldNumber, ac2);
		
		// Wrapping the grid in a leading FlowLayout keeps it at its preferred size on the left
		// instead of stretching it.
		JPanel root = new JPanel(new FlowLayout(FlowLayout.LEADING));
		root.add(panel);
		root.setBorder(BorderFactory.createEtchedBorder());
		return root;
	}
    
    @Override
    public void saveState(Properties prop, String part) {
		super.saveState(prop, part);
		prop.setProperty(part + ".Year", getYear());
		prop.setProperty(part + ".Number", getNumber());
	}
    
    @Override
    public void restoreState(Properties prop, String part) {
		super.restoreState(prop, part);
		// A missing key yields null, which setText treats as empty text.
		setYear(prop.getProperty(part + ".Year"));
		setNumber(prop.getProperty(part + ".Number"));
	}
    
    private Result getResult() {
        Result result = new Result();
        // Only return status RET_OK counts as confirmation, and only then are the fields copied.
        if( getReturnStatus() != RET_OK ) result.ok = false; else {
            result.ok = true;
            result.number = getNumber();
            result.year = getYear();
        }
        return result;
    }
}
