package ru.priretec.backup.task.backup;

import com.priretec.courier.doc.Org;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.SubVectorPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Диалог выбора организаций из списка.
 */
public class OrgSelectionDlg extends OKCancelDlg {
	/**
	 * Fixed so serialized dialogs stay compatible when the class changes.
	 */
	private static final long serialVersionUID = 5461248945389090169L;

	/** Заголовок диалога*/
	public static final String TITLE = "Выбор организаций";
	
	private SubVectorPanel<Org> chooser;
	private List<Org> orgList, choosedOrgs;

	public static final String DEFAULT_HELP_ID =
		"ru.priretec.backup.task.backup.OrgSelectionDlg.helpID";

	/**
	 * Constructor.
	 * @param parent Parent frame.
	 * @param _orgList Список организаций.
	 * @param helpID ID помощи.
	 * @param HB Объект помощи.
	 */
    public OrgSelectionDlg(Window parent, List<Org> _orgList, String helpID, HelpBroker HB) {
        super(parent, TITLE, helpID, HB);
        orgList = _orgList;
        // Components must be added before pack() so that pack sizes the dialog to them.
        init();
        pack();
        // Centring happens after pack() so it uses the final dialog size.
        setLocationRelativeTo(parent);
    }

    /**
     * Constructor.
     * @param parent Parent frame.
     * @param _orgList Список организаций.
     */
    @Deprecated
    public OrgSelectionDlg(Window parent, List<Org> _orgList) {
    	// No HelpBroker is passed to the base dialog.
    	this(parent, _orgList, DEFAULT_HELP_ID, null);
    }

    private void init() {
        Container cnt = getContentPane();
        // All orgList entries start on the available side and the selection starts empty.
        chooser = new SubVectorPanel<Org>("Возможные:", "Выбрано:", orgList, new ArrayList<Org>());
        chooser.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Организации"));
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(chooser, "Center");

        cnt.add(mainPanel, "Center");
        cnt.add(createButtonPanel(), "South");
	}

    /* (non-Javadoc)
     * @see com.priretec.ui.OKCancelDlg#close(int)
     */
    protected void close(int retStatus) {
    	// 1 - нажата кнопка OK
    	if ((retStatus == RET_OK) && !chooser.isSelectedEmpty()) choosedOrgs = chooser.getSelectedElements();
    	// choosedOrgs is assigned only for status 1 with a non-empty selection; otherwise it keeps
    	// its earlier value.
    	super.close(retStatus);
	}

	/**
     * @return Список выбранных организаций.
     */
    public List<Org> getChoosedOrgs() {
		// Returns null after Cancel or an empty selection if OK was never accepted with a
		// non-empty selection.
		return choosedOrgs;
	}
}
