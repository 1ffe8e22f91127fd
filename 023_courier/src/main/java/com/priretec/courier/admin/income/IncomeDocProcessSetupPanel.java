/*
 * Edits an IncomeDocProcess configuration in a Swing panel. One tab holds the all-types switch
 * with a cascade of dependent checkboxes and two combos, the other a table of per-type setup
 * holders; a timetable view is added only when the process state name is "IncomeDocProcess".
 * Clicks on the checkboxes and radio buttons are written into docProcess at once through a
 * reflective setter call, while item listeners keep the enabling in step and write cascaded
 * unticks themselves. save copies the table list, both combo selections and the shown timetable
 * into docProcess, then calls saveConfiguration.
 */
package com.priretec.courier.admin.income;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.process.IncomeDocProcess;
import com.priretec.courier.process.IncomeDocTypeSetupHolder;
import com.priretec.ui.CommonConstraints;
import com.priretec.ui.IStateable;
import com.priretec.ui.timetable.TimeTableMainPanel;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IncomeDocProcessSetupPanel extends JPanel implements IStateable
{
  private static final long serialVersionUID = -527085427520574115L;

  private IncomeDocProcess docProcess;

  private JRadioButton btnProcessAll;
  private JRadioButton btnProcessTypes;

  private JCheckBox chkPerformCheck;
  private JCheckBox chkAcceptRepeated;
  private JCheckBox chkReturnBad;
  private JCheckBox chkProcess;
  private JCheckBox chkUseHolidaySetup;
  private JCheckBox chkOneByOne;
  private JCheckBox chkArchive;
  private JCheckBox chkPrint;

  private JLabel lblSetState;
  private JComboBox cmbStates;

  private JLabel lblSetFolderTypes;
  private JComboBox cmbFolderTypes;

  private TimeTableMainPanel timeTableView;
  /**
   * True only when the process state name equals "IncomeDocProcess"; when false, timeTableView is
   * never created and every timetable step is skipped.
   */
  private boolean schedulerEnable = true;
  /**
   * Holder whose timetable is currently shown; setTimeTable writes the view back into it before
   * switching to another holder.
   */
  private IncomeDocTypeSetupHolder currentHolder;
  private SetupHolderTable processTypes;
  private SetupHolderTableModel processTypesModel;


  public IncomeDocProcessSetupPanel(IncomeDocProcess config) throws Exception
  {
    super(new BorderLayout());
    docProcess = config;
    init();
  }
  /**
   * Order matters: the controls must exist before the tab builders place them, and the table must
   * exist before ComponentEnabler wraps it. restoreState runs after the item listeners are
   * attached, so restored selections fire them, and processGroupEnable then syncs enabling even
   * where no selection changed.
   */
  private void init() throws Exception
  {
    schedulerEnable = "IncomeDocProcess".compareTo(docProcess.getStateName()) == 0;
    initControlComponents();
    JTabbedPane tp = new JTabbedPane();
    tp.addTab(Labels.getLabel("all.types.label"), null, createCommonParametersPanel(), Labels.getLabel("all.types.tab.pane.tooltip"));
    tp.addTab(Labels.getLabel("chosen.types.label"), null, createChoosedParametersPanel(), Labels.getLabel("chosen.types.tab.pane.tooltip"));
    add(tp, BorderLayout.CENTER);

    if (schedulerEnable) {
      timeTableView = new TimeTableMainPanel(docProcess.getTimeTable());
      add(timeTableView, BorderLayout.SOUTH);
      tp.addChangeListener(new TabbedPaneSwitchListener());
      
    }

    btnProcessTypes.addItemListener(new ComponentEnabler(processTypes));
    btnProcessAll.addItemListener(new ProcessEnabler());
    chkPerformCheck.addItemListener(new PerformCheckEnabler());
    chkProcess.addItemListener(new ProcessCheckEnabler());
    chkArchive.addItemListener(new ArchiveCheckEnabler());

    restoreState();
    processGroupEnable();
    setActionListener();
  }

  private void initControlComponents()
  {
    btnProcessAll = new JRadioButton(Labels.getLabel("all.types.label"));
    btnProcessAll.setActionCommand("ProcessAll");
    btnProcessTypes = new JRadioButton(Labels.getLabel("chosen.types.label"));
    // Shares the "ProcessAll" command with btnProcessAll; its action listener inverts the value,
    // so selecting this button calls setProcessAll(false).
    btnProcessTypes.setActionCommand("ProcessAll");
    ButtonGroup setupGroup = new ButtonGroup();
    setupGroup.add(btnProcessAll);
    setupGroup.add(btnProcessTypes);


    chkPerformCheck = new JCheckBox(Labels.getLabel("perform.check.checkbox"));
    chkPerformCheck.setActionCommand("PerformCheck");

    chkAcceptRepeated = new JCheckBox(Labels.getLabel("accept.repeated.checkbox"));
    chkAcceptRepeated.setActionCommand("AcceptRepeated");

    chkReturnBad = new JCheckBox(Labels.getLabel("return.bad.docs.checkbox"));
    chkReturnBad.setActionCommand("ReturnBadDocs");

    chkProcess = new JCheckBox(Labels.getLabel("process.docs.checkbox"));
    chkProcess.setActionCommand("ProcessDocs");

    chkUseHolidaySetup = new JCheckBox(Labels.getLabel("use.holidays.checkbox"));
    chkUseHolidaySetup.setActionCommand("UseHolidays");

    chkOneByOne = new JCheckBox(Labels.getLabel("one.by.one.checkbox"));
    chkOneByOne.setActionCommand("OneByOne");

    chkArchive = new JCheckBox(Labels.getLabel("archive.docs.checkbox"));
    chkArchive.setActionCommand("ArchiveDocs");

    chkPrint = new JCheckBox(Labels.getLabel("do.print.checkbox"));
    chkPrint.setActionCommand("DoPrint");

    lblSetState = new JLabel(Labels.getLabel("set.status.to.label"));

    cmbStates = new JComboBox();
    cmbStates.setToolTipText(Labels.getLabel("set.status.to.tooltip"));
    lblSetState.setLabelFor(cmbStates);

    lblSetFolderTypes = new JLabel(Labels.getLabel("set.folder.to.label"));
    cmbFolderTypes = new JComboBox();
    lblSetFolderTypes.setLabelFor(cmbFolderTypes);
  }

  /**
   * Copies docProcess values into the controls, always giving the two radio buttons opposite
   * states. A setSelected that changes state fires the item listener, e.g. processAll false
   * selects btnProcessTypes and ComponentEnabler enables the table.
   */
  private void restoreState()
  {
    boolean processAll = docProcess.isProcessAll();
    btnProcessAll.setSelected(processAll);
    btnProcessTypes.setSelected(! processAll);

    cmbStates.setSelectedItem(docProcess.getDocState());

    cmbFolderTypes.setSelectedItem(docProcess.getFolderType());

    chkPerformCheck.setSelected(docProcess.isPerformCheck());
    chkAcceptRepeated.setSelected(docProcess.isAcceptRepeated());
    chkReturnBad.setSelected(docProcess.isReturnBadDocs());
    chkProcess.setSelected(docProcess.isProcessDocs());
    chkUseHolidaySetup.setSelected(docProcess.isUseHolidays());
    chkArchive.setSelected(docProcess.isArchiveDocs());
    chkPrint.setSelected(docProcess.isDoPrint());
    chkOneByOne.setSelected(docProcess.isOneByOne());
  }

  private Component createCommonParametersPanel() throws Exception
  {
    JPanel mainPanel = new JPanel(new BorderLayout());
    JPanel panel = new JPanel(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    panel.add(btnProcessAll, gbc);

    JPanel allpanel = new JPanel(new GridLayout(0, 1));
    allpanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), BorderFactory.createEmptyBorder(0, 20, 0, 0)));

    allpanel.add(chkPerformCheck);
    allpanel.add(chkAcceptRepeated);
    allpanel.add(chkReturnBad);
    allpanel.add(chkProcess);
    allpanel.add(chkOneByOne);
    allpanel.add(chkUseHolidaySetup);
    allpanel.add(chkPrint);
    allpanel.add(createStatePanel());
    allpanel.add(chkArchive);
    allpanel.add(createFolderPanel());
    
    gbc.weighty = 5.0;
    panel.add(allpanel, gbc);

    mainPanel.add(new JScrollPane(panel), BorderLayout.NORTH);

    return new JScrollPane(mainPanel);
  }

  private Component createChoosedParametersPanel() throws Exception
  {
    JPanel mainPanel = new JPanel(new BorderLayout());

    mainPanel.add(btnProcessTypes, BorderLayout.NORTH);
    processTypesModel = new SetupHolderTableModel();
    // The table gets its own ArrayList holding the same holder objects; save hands this list back
    // through setProcessTypes.
    processTypesModel.setData(new ArrayList<IncomeDocTypeSetupHolder>(docProcess.getProcessTypes()));
    processTypes = new SetupHolderTable(processTypesModel);
    // Starts disabled; ComponentEnabler enables it while btnProcessTypes is selected.
    processTypes.setEnabled(false);
    // Row clicks and arrow keys only rebind the timetable, so they are wired only when the
    // timetable exists.
    if (schedulerEnable) {
      processTypes.addMouseListener(new TableItemChangeListener());
      processTypes.addKeyListener(new TableItemKeyListener());
    }
    processTypes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    mainPanel.add(new JScrollPane(processTypes), BorderLayout.CENTER);

    return mainPanel;
  }

  private Component createFolderPanel()
  {
    JPanel folderTypesPanel = new JPanel(new GridBagLayout());
    folderTypesPanel.add(lblSetFolderTypes, CommonConstraints.labelConstraint);

    try {
      List<FolderType> folderTypes = Session.getCoreManager().getFolderManager().getFolderTypeList();
      // Entries with system name "Root" or "Default" are removed through the iterator, which keeps
      // the loop from failing with a concurrent modification.
      for (Iterator<FolderType> it = folderTypes.iterator(); it.hasNext(); )  {
        FolderType type = it.next();
        if ("Root".compareTo(type.getSystemName()) == 0 || "Default".compareTo(type.getSystemName()) == 0)  {
          it.remove();
        }
      }

      // Sorted in FolderType's natural order; on any failure the combo keeps its empty model, and
      // the error is shown and logged.
      Collections.sort(folderTypes);
      cmbFolderTypes.setModel(new DefaultComboBoxModel(folderTypes.toArray()));
    }
    catch (Exception ex)  {
      Msg.message(Msg.ALERT, "Ошибка чтения списка типов папок!");
      Msg.logStackTrace(ex);
    }
    folderTypesPanel.add(cmbFolderTypes, CommonConstraints.fieldConstraint);

    return folderTypesPanel;
  }

  private Component createStatePanel()
  {
    JPanel statePanel = new JPanel(new GridBagLayout());
    statePanel.add(lblSetState, CommonConstraints.labelConstraint);
    try {
      List<DocState> states = Session.getCoreManager().getStateManager().getDocStateList();
      // null is appended after sorting so it stays last and means no state to set; save passes it
      // on as null. On failure the combo holds only the configured state.
      Collections.sort(states);
      states.add(null);
      cmbStates.setModel(new DefaultComboBoxModel(states.toArray()));
    }
    catch (Exception ex)  {
      Msg.message(Msg.ALERT, "Ошибка чтения списка состояний документов!");
      Msg.logStackTrace(ex);
      cmbStates.addItem(docProcess.getDocState());
    }
    statePanel.add(cmbStates, CommonConstraints.fieldConstraint);

    return statePanel;
  }

  /**
   * Enabling is a chain where each level also needs the one before. Perform-check needs all-types;
   * repeated, bad-docs and process need perform-check ticked; holidays, archive, print, one-by-one
   * and the state combo need process ticked; the folder combo needs archive ticked. E.g. all-types
   * on, perform-check on and process off leave only the first four checkboxes enabled.
   */
  private void processGroupEnable()
  {
    chkPerformCheck.setEnabled(btnProcessAll.isSelected());
    boolean t = chkPerformCheck.isSelected() && btnProcessAll.isSelected();
    chkAcceptRepeated.setEnabled(t);
    chkReturnBad.setEnabled(t);
    chkProcess.setEnabled(t);

    t = t && chkProcess.isSelected();
    chkUseHolidaySetup.setEnabled(t);
    chkArchive.setEnabled(t);
    chkPrint.setEnabled(t);
    chkOneByOne.setEnabled(t);
    cmbStates.setEnabled(t);
    lblSetState.setEnabled(t);

    t = t && chkArchive.isSelected();
    lblSetFolderTypes.setEnabled(t);
    cmbFolderTypes.setEnabled(t);
  }

  public void setUserLoginName(String loginName)
  {
    docProcess.setUserLoginName(loginName);
  }

  private void setActionListener()
  {
    btnProcessTypes.addActionListener(new ControlsActionListener(true));
    ControlsActionListener listener = new ControlsActionListener(false);
    btnProcessAll.addActionListener(listener);
    chkPerformCheck.addActionListener(listener);
    chkReturnBad.addActionListener(listener);
    chkProcess.addActionListener(listener);
    chkArchive.addActionListener(listener);
    chkAcceptRepeated.addActionListener(listener);
    chkUseHolidaySetup.addActionListener(listener);
    chkPrint.addActionListener(listener);
    chkOneByOne.addActionListener(listener);
  }

  class ControlsActionListener implements ActionListener
  {
    private final boolean revertValue;

    public ControlsActionListener(boolean revertValue)
    {
      this.revertValue = revertValue;
    }

    /**
     * The setter name is "set" plus the action command, e.g. chkPrint's "DoPrint" calls
     * setDoPrint(boolean) with its tick state. Lookup and invocation exceptions are dropped, so a
     * command without a matching boolean setter changes nothing.
     */
    public void actionPerformed(ActionEvent evt)
    {
      String command = evt.getActionCommand();
      try {
        Method method = docProcess.getClass().getMethod("set" + command, new Class[]{boolean.class});
        boolean value = ((AbstractButton)evt.getSource()).isSelected();
        method.invoke(docProcess, new Object[]{Boolean.valueOf(revertValue ? ! value : value)});
      }
      catch (Exception ignore) {}
    }
  }
  /**
   * Fires on both selection and deselection; rebinding with index 0 after deselection finds no
   * holder and disables the timetable view.
   */
  class ProcessEnabler implements ItemListener
  {
    public void itemStateChanged(ItemEvent evt)
    {
      processGroupEnable();
      setTimeTable(0);
    }
  }

  /**
   * Enables the wrapped component exactly while the radio button raising the event is selected;
   * the cast requires the source to be a JRadioButton.
   */
  class ComponentEnabler implements ItemListener
  {
    private Component comp;
    ComponentEnabler(Component comp)
    {
      this.comp = comp;
    }
    public void itemStateChanged(ItemEvent evt)
    {
      comp.setEnabled(((JRadioButton)evt.getSource()).isSelected());
    }
  }

  class PerformCheckEnabler implements ItemListener
  {
    public void itemStateChanged(ItemEvent evt)
    {
      processGroupEnable();
      // Unticking perform-check unticks process, which in turn clears its dependents through
      // ProcessCheckEnabler. These changes fire item events, not action events, so
      // ControlsActionListener does not see them and they are written to docProcess here.
      if (evt.getStateChange() != ItemEvent.SELECTED)  {
        chkProcess.setSelected(false);
        docProcess.setProcessDocs(false);
      }
    }
  }

  /**
   * Unticking process clears its six dependents in both the controls and docProcess, since
   * setSelected raises no action event. Clearing chkArchive also fires ArchiveCheckEnabler, which
   * disables the folder combo.
   */
  class ProcessCheckEnabler implements ItemListener
  {
    public void itemStateChanged(ItemEvent evt)
    {
      processGroupEnable();
      if (evt.getStateChange() != ItemEvent.SELECTED)  {
        chkOneByOne.setSelected(false);
        chkArchive.setSelected(false);
        chkUseHolidaySetup.setSelected(false);
        chkAcceptRepeated.setSelected(false);
        chkReturnBad.setSelected(false);
        chkPrint.setSelected(false);
        docProcess.setOneByOne(false);
        docProcess.setArchiveDocs(false);
        docProcess.setUseHolidays(false);
        docProcess.setAcceptRepeated(false);
        docProcess.setReturnBadDocs(false);
        docProcess.setDoPrint(false);
      }
    }
  }

  class ArchiveCheckEnabler implements ItemListener
  {
    /**
     * Sets only the folder label and combo, straight from the archive tick, without rechecking the
     * higher levels of the chain.
     */
    public void itemStateChanged(ItemEvent evt)
    {
      boolean result = evt.getStateChange() == ItemEvent.SELECTED;
      lblSetFolderTypes.setEnabled(result);
      cmbFolderTypes.setEnabled(result);
    }
  }

  /**
   * setTimeTable(0) runs before saveConfiguration so the timetable still shown in the view is
   * written into its holder and saved; afterwards the view shows the all-types holder.
   */
  public void save() throws Exception
  {
    docProcess.setProcessTypes(processTypesModel.getData());
    docProcess.setDocState((DocState)cmbStates.getSelectedItem());
    docProcess.setFolderType((FolderType)cmbFolderTypes.getSelectedItem());
    setTimeTable(0);
    docProcess.saveConfiguration();
  }

  /**
   * Обработка событий при смене закладок
   */
  class TabbedPaneSwitchListener implements ChangeListener
  {
    /**
     * The new tab index decides which holder the timetable shows.
     */
    public void stateChanged(ChangeEvent evt)
    {
      setTimeTable(((JTabbedPane)evt.getSource()).getSelectedIndex());
    }
  }

  /**
   * Обработка событий при смене выбора строки в таблице
   */
  class TableItemChangeListener extends MouseAdapter
  {
    /**
     * Each press rebinds the timetable to the selected row, first saving edits into the previous
     * holder.
     */
    public void mousePressed(MouseEvent evt)
    {
      setTimeTable(1);
    }
  }

  class TableItemKeyListener extends KeyAdapter
  {
    /**
     * Up and down arrows move the row selection, so the timetable is rebound once the key is
     * released.
     */
    public void keyReleased(KeyEvent evt)
    {
      switch (evt.getKeyCode()) {
        case KeyEvent.VK_UP:
        case KeyEvent.VK_DOWN:
          setTimeTable(1);
          break;
      }
    }
  }

  /**
   * Writes the view's selection back to the previous holder, then shows the holder chosen by
   * getCurrentHolder; with no holder the view is cleared and disabled.
   */
  private void setTimeTable(int tabSelectedIndex)
  {
    if (schedulerEnable) {
      if (currentHolder != null)  {
        currentHolder.setTimeTable(timeTableView.getSelected());
      }
      IncomeDocTypeSetupHolder holder = getCurrentHolder(tabSelectedIndex);
      currentHolder = holder;
      timeTableView.setSelected(holder != null ? holder.getTimeTable() : null);
      timeTableView.setEnabled(holder != null);
    }
  }

  /**
   * A holder is chosen only when the tab matches the selected radio button. Tab 0 with all-types
   * gives docProcess.getConfig(), and tab 1 with chosen types gives the selected table row.
   * All-types on tab 1, or no selected row, gives null.
   */
  private IncomeDocTypeSetupHolder getCurrentHolder(int tabSelectedIndex)
  {
    IncomeDocTypeSetupHolder result = null;
    if (btnProcessAll.isSelected() && tabSelectedIndex == 0)  {
      result = docProcess.getConfig();
    }
    else  {
      if (btnProcessTypes.isSelected() && tabSelectedIndex == 1)  {
        int index = processTypes.getSelectedRow();
        if (index > -1) {
          result = processTypesModel.getData().get(index);
        }
      }
    }
    return result;
  }

  /**
   * Persists only the table's own state, under part plus ".processTypes", e.g.
   * "income.processTypes" for part "income".
   */
  public void saveState(Properties prop, String part)
  {
    processTypes.saveState(prop, part + ".processTypes");
  }

  public void restoreState(Properties prop, String part)
  {
    processTypes.restoreState(prop, part + ".processTypes");
    // The timetable is then rebound as if the first tab were shown.
    setTimeTable(0);
  }
}
