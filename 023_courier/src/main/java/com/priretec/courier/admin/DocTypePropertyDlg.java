/*
 * Edits one document type in a tabbed dialog with these tabs: general fields, allowed signature
 * variants, a recipient list (only for types that can be sent), logged events, and print forms
 * (only when editing an existing type that has forms). The constructor stores the type and the
 * creation flag, then calls init. The builder methods called from init assign the member fields
 * and models that close later reads. On OK, close copies the form into docType and validates it.
 * It then saves the type, writes the signature and event access lists, runs the optional "apply to
 * all types" copies and saves the print panel. Invalid input or any exception keeps the dialog
 * open.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.view.docview.form.DocPrintForm;
import com.priretec.courier.view.docview.form.FormFactory;
import com.priretec.courier.view.docview.form.PrintFormVariant;
import com.priretec.ui.CommonConstraints;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.AdvancedTableColumnModel;
import com.priretec.ui.table.SubVectorTableModel;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.io.FileNotFoundException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Диалог редактирования свойств типов документов.
 */
public class DocTypePropertyDlg extends OKCancelDlg {
  private static final long serialVersionUID = 2496225454783126999L;

  /** Заголовок диалога. */
  static final String TITLE = "Свойства типа документов ";

  /** Идентификация стандартной справки. */
  public static final String  DEFAULT_HELP_ID = "com.priretec.courier.admin.DocTypePropertyDlg.helpID";

  /** Тип документов. */
  private DocType docType;

  /** Признак создания. */
  private boolean creationTime;

  /** Модель таблицы вариантов подписи. */
  private SubVectorTableModel<SignVariant> variantsTableModel;

  /** Модель таблицы событий. */
  private SubVectorTableModel<EventType> eventsTableModel;

  /**
   * Указывает на то, что свойства событий нужно применить для всех
   * типов документов.
   */
  private JCheckBox copyEvents;

  /** Выбор списка рассылки.*/
  private JComboBox recipientListChooser;

  /** Признак того, что нужно копировать список рассылки для всех типов. */
  private JCheckBox copyRecipients;

  /** Признак того, что работать нужно с теми списками рассылки, которые доступны для текущей оргАнизации. */
  private JCheckBox useCurrentOrgContext;

  /** Панель печати. */
  private DocTypePrintPanel printPanel;

  /** Системное имя. */
  private JTextField systemNameField;

  /** Наименование. */
  private JTextField nameField;

  /** Признак необходимости вести журнал обработки документов. */
  private JCheckBox createDocLogCheck;

  /** Признак необходимости проверять документ перед сохранением. */
  private JCheckBox checkBeforeSaveCheck;

  /** Признак необходимости сохранять документ, даже если он не прошел проверки. */
  private JCheckBox saveWrongCheck;

  /**
   * Создает окно "Свойства типа документов".
   *
   * @param parent родительский фрейм.
   * @param type тип документа.
   * @param creationTimeFlag признак создания.
   * @param helpID идентификация основной справки.
   * @param helpBroker загрузчик основного файла справки.
   * @throws Exception ошибка загрузки параметров.
   */
  public DocTypePropertyDlg(Window parent, DocType type, boolean creationTimeFlag, String helpID, HelpBroker helpBroker) throws Exception {
    super(parent, TITLE + type.getName(), helpID, helpBroker);
    this.docType = type;
    this.creationTime = creationTimeFlag;

    // init must run before pack, because pack sizes the window from the tabs that init adds.
    init();

    pack();
    setLocationRelativeTo(parent);
  }

  /** Инициализация параметров окна. */
  private void init() throws Exception {
    // Null name and system name become empty strings, so later reads such as the length checks in
    // isCorrectInput get a string instead of null.
    if (docType.getName() == null) {
      docType.setName("");
    }

    if (docType.getSystemName() == null) {
      docType.setSystemName("");
    }

    Container cnt = getContentPane();

    JTabbedPane mainPanel = new JTabbedPane();

    mainPanel.addTab("Общие", createDocTypePanel());
    mainPanel.addTab("Подписи", createVariantsPanel());
    
    // When the type cannot be sent, recipientListChooser, useCurrentOrgContext and copyRecipients
    // stay null, and close reads them only under the same canBeSended condition.
    if (docType.canBeSended()) {
      mainPanel.addTab("Адресаты", createDestinationPanel());
    }
    mainPanel.addTab("События", createEventsPanel());

    // The print tab is shown only when editing and at least one form loaded; otherwise printPanel
    // stays null, which close checks before saving it.
    if (!creationTime) {
      Map<String, DocPrintForm> forms = getDocPrintForms();
      if (!forms.isEmpty()) {
        printPanel = new DocTypePrintPanel(forms);
        mainPanel.addTab("Печать", printPanel);
      }
    }

    cnt.add(mainPanel, BorderLayout.CENTER);
    cnt.add(createButtonPanel(), BorderLayout.SOUTH);
  }

  /**
   * Collects print forms keyed by each variant's toString. A variant whose form file is missing is
   * skipped silently, and any other error is reported as a warning and logged, so the map may be
   * empty. Variants with equal toString keep only the last form put.
   */
  private Map<String, DocPrintForm> getDocPrintForms(){
    Map<String, DocPrintForm> result = new HashMap<String, DocPrintForm>();
    List<PrintFormVariant> variants = FormFactory.getInstance().getPrintFormVariants(docType);
    for(PrintFormVariant variant : variants){
      try {
        DocPrintForm printForm = FormFactory.getInstance().getPrintForm(docType, variant);
        result.put(variant.toString(), printForm);
      } catch(FileNotFoundException ignore){
          // отсутствующая форма пропускается
      } catch(Exception ex){
        Msg.message(Msg.WARNING, "Ошибка при чтении форм печати: " + ex);
        Msg.logStackTrace(ex);
      }
    }
    return result;
  }

  /**
   * Создает панель редактирования параметров DocType.
   * @return панель DocType.
   */
  private JComponent createDocTypePanel() throws Exception {
    // createPanel must run first because it creates the field members. In creation mode the fields
    // stay blank and the system name stays editable; in edit mode they are filled from docType and
    // the system name is locked.
    JComponent attribPanel = createPanel();
    if (!creationTime) {
      systemNameField.setText(docType.getSystemName());
      systemNameField.setEditable(false);
      nameField.setText(docType.getName());
      createDocLogCheck.setSelected(docType.isCreateDocLog());
      // The listener is attached before the initial values are set and only in edit mode. If
      // isCheckBeforeSave is true, setSelected changes the state, so the listener enables
      // saveWrongCheck. If it is false, the state does not change, no event fires, and
      // saveWrongCheck stays disabled from the next line.
      checkBeforeSaveCheck.addChangeListener(new WrongListener());
      saveWrongCheck.setEnabled(false);
      checkBeforeSaveCheck.setSelected(docType.isCheckBeforeSave());
      saveWrongCheck.setSelected(docType.isSaveWrong());
    }

    return attribPanel;
  }

  /**
   * Создает панельку параметров.
   *
   * @return панель параметров.
   */
  private JComponent createPanel() throws Exception {
    // Each call to the four-argument overload appends one label and field row, so the rows appear
    // in call order.
    JComponent panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createTitledBorder("Тип документа"));

    systemNameField = new JTextField();
    createPanel(panel, systemNameField,
            "Системное имя",
            "Системное имя типа документа");

    nameField = new JTextField();
    createPanel(panel, nameField,
            "Наименование",
            "Наименование типа документа");

    createDocLogCheck = new JCheckBox();
    createPanel(panel, createDocLogCheck,
            "Вести журнал",
            "Вести журнал об обработке документа");

    checkBeforeSaveCheck = new JCheckBox();
    createPanel(panel, checkBeforeSaveCheck,
            "Проверять при сохранении",
            "Проверять содержимое документа перед сохранением");

    saveWrongCheck = new JCheckBox();
    createPanel(panel, saveWrongCheck,
            "Сохранять ошибочные",
            "Сохранять документы, не прошедшие проверку");

    panel.add(new JPanel(), CommonConstraints.remainderPanel);
    return panel;
  }

  /**
   * Упрощенная процедура создания надписи - поле ввода параметра.
   *
   * @param panel формируемая панель.
   * @param field поле ввода.
   * @param fieldName имя поля ввода - надпись.
   * @param toolTip подсказка, поясняющая, для чего поле.
   */
  private void createPanel(JComponent panel, JComponent field, String fieldName, String toolTip) {
    // setLabelFor ties the label to its field, and the tooltip goes on the field rather than the
    // label.
    JLabel label = new JLabel(fieldName);
    label.setLabelFor(field);
    field.setToolTipText(toolTip);
    panel.add(label, CommonConstraints.labelConstraint);
    panel.add(field, CommonConstraints.fieldConstraint);
  }

  /**
   * Headers and tips are paired by index, two columns each: the item and the "allow" flag.
   */
  private static String[] colNames = {
      "Набор подписей",
      "Разрешить",
  };

  private static String[] colTips = {
      "Вариант набора подписей",
      "Разрешить подписывание документа данным набором",
  };

  private static String[] colEventsNames = {
          "События",
          "Разрешить",
  };

  private static String[] colEventsTips = {
          "Регистрируемые события",
          "Разрешить регистрацию для данного типа документов",
  };

  /**
   * Создание панели работы с вариантами подписей для типа документов.
   * @return панель работы с вариантами подписей для DocType.
   */
  private JComponent createVariantsPanel() throws EDBException {
    // The model gets every sign variant plus the subset currently linked to this type; close later
    // writes the model's getSubList() back through AccessManager.
    List<SignVariant> list = Session.getCoreManager().getSignManager().getSignVariantList();
    List<SignVariant> subList = Session.getCoreManager().getSignManager().getSignVariantsByDocType(docType);
    variantsTableModel = new SubVectorTableModel<SignVariant>(colNames, colTips, list, subList);

        //Обновление всех типов документов
    variantsTableModel.addTableModelListener(new TableModelListener(){
         public void tableChanged(TableModelEvent e){
            Session.getCoreManager().getDocTypeManager().clearCache();
         }
    });

    AdvancedTable<SignVariant> variantsView = new AdvancedTable<SignVariant>(variantsTableModel);
    variantsView.setColumnModel(new AdvancedTableColumnModel(variantsTableModel.getColumnsInfo()));
    stateableHolder.registryStateable(variantsView, "VariantListView");
    variantsView.setToolTipText("Варианты необходимых подписей");

    ListSelectionModel smodel = variantsView.getSelectionModel();
    smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    return new JScrollPane(variantsView);
  }

  private Component createDestinationPanel() throws Exception {
    recipientListChooser = new JComboBox(Session.getCoreManager().getOrgManager().getRecipientLists().toArray());
    RecipientList curr = docType.getDefaultRecipientList();
    recipientListChooser.setSelectedItem(curr);
    recipientListChooser.setToolTipText("Определение списка рассылки для данного типа документа");

    useCurrentOrgContext = new JCheckBox("Использовать доступные для текущей организации");
    useCurrentOrgContext.setSelected(docType.isUseCurrentOrgContext());
    useCurrentOrgContext.setToolTipText("Использовать доступные для текущей организации списки рассылок");

    copyRecipients = new JCheckBox("Применить для всех типов документов");
    copyRecipients.setHorizontalAlignment(SwingConstants.LEFT);
    copyRecipients.setToolTipText("Применить список рассылки для всех типов документов");

    // The label and combo share the first row. Each checkbox takes a full row of its own, and the
    // final empty label gets all spare width and height (weight 1, fill BOTH), which keeps the
    // rows at the top.
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    panel.add(new JLabel("Список рассылки:"), gbc);
    gbc = new GridBagConstraints();
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    panel.add(recipientListChooser, gbc);

    gbc = new GridBagConstraints();
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;

    panel.add(useCurrentOrgContext, gbc);

    gbc = new GridBagConstraints();
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    panel.add(copyRecipients, gbc);

    gbc = new GridBagConstraints();
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.weighty = 1.0;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    panel.add(new JLabel(), gbc);

    return panel;
  }

  /**
   * Создание панели работы с событиями для типа документов.
   * @return панель работы с событиями для DocType.
   */
  private JComponent createEventsPanel() throws EDBException {

    // Only non-audit event types are offered, and those already linked to this type start out in
    // the sub-list.
    List<EventType> listEvents = EventType.getNotAuditTypes();
    List<EventType> subListEvents = EventType.getTypesByDocType(docType);

    eventsTableModel = new SubVectorTableModel<EventType>(colEventsNames, colEventsTips, listEvents, subListEvents);

    AdvancedTable<EventType> eventsView = new AdvancedTable<EventType>(eventsTableModel);
    eventsView.setColumnModel(new AdvancedTableColumnModel(eventsTableModel.getColumnsInfo()));
    stateableHolder.registryStateable(eventsView, "EventListView");
    eventsView.setToolTipText("Протоколируемые события с документами");

    ListSelectionModel smodel = eventsView.getSelectionModel();
    smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.LEADING));

    copyEvents = new JCheckBox("Применить для всех типов документов");
    copyEvents.setToolTipText("Применить настройки событий для всех типов документов");
    panelButton.add(copyEvents);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(eventsView), BorderLayout.CENTER);
    panel.add(panelButton, BorderLayout.SOUTH);

    return panel;
  }

  // ==========================================================================
  //   Проверка корректности выполненных установок
  //

  /** Вызывается при необходимости выхода из диалога. */
  @Override
  protected void close(int retStatus) {
    // Stays true for cancel and for a fully successful OK; either invalid input or an exception
    // clears it, and the dialog then stays open.
    boolean okToExit = true;

    // только для режима OK
    if (retStatus == RET_OK) {
      try {
        // Runs before validation because isCorrectInput reads the values from docType. As a
        // result, docType holds the edited values even when validation fails.
        applyChanges();
        if (isCorrectInput()) {

          if (docType.canBeSended()) {
            RecipientList curr = (RecipientList) recipientListChooser.getSelectedItem();   
            docType.setDefaultRecipientList(curr);
            docType.setUseCurrentOrgContext(useCurrentOrgContext.isSelected());
            // Called after setDefaultRecipientList, so copyDefaultRecipientList reads the newly
            // chosen list; it also runs before the type itself is saved.
            if (copyRecipients.isSelected()) {
              copyDefaultRecipientList();
            }
          }

          // The type is saved before its sign variant and event access rows are written through
          // the shared DBMS.
          Session.getCoreManager().save(docType);

          DBMS db = Session.getCoreManager().getDBMS();
          AccessManager.setAccess(db, "SignVariant", docType, variantsTableModel.getSubList());
          AccessManager.setAccess(db, "EventType", docType, eventsTableModel.getSubList());

          // Copying event settings to other types runs only after this type's own event access has
          // been written.
          if (copyEvents.isSelected()) {
            EventType.copyToOtherTypes(docType);
          }

          if (printPanel != null) {
            printPanel.save();
          }

          EventsHistory.getInstance().clearFilter();
        }
        else {
          okToExit = false;
        }
      }
      catch (Exception e) {
        // Steps that already ran before the exception, such as the save or a copy, are not
        // reverted by this method.
        MsgBox.showErrorMessage(this,"Ошибка при сохранении", e);
        okToExit = false;
      }
    }
    if (okToExit) {
      super.close(retStatus);
    }
  }

  /** Внесение редактируемых изменений. */
  private void applyChanges() {
    docType.setSystemName(systemNameField.getText());
    docType.setName(nameField.getText());
    docType.setCheckBeforeSave(checkBeforeSaveCheck.isSelected());
    docType.setSaveWrong(saveWrongCheck.isSelected());
    docType.setCreateDocLog(createDocLogCheck.isSelected());
  }

  /** Проверка корректности введеных установок. */
  private boolean isCorrectInput() throws Exception {

    // Checks run in order and the first failure's message is shown. For example, an empty system
    // name shows "Не указано Системное имя!" and returns false. Exceptions thrown here are caught
    // below, so the method reports failure by its result.
    boolean result = true;
    try {

      // Системное имя
      if (0 == docType.getSystemName().length()) {
        throw new Exception("Не указано Системное имя!");
      }

      // Uniqueness is checked only when creating. If the lookup finds a type, the plain Exception
      // thrown next is not an EUnknownDocType, so it reaches the outer catch; EUnknownDocType
      // means the name is free.
      if (creationTime) {
        try {
          Session.getCoreManager().getDocTypeManager().getTypeForSystem(docType.getSystemName());
          throw new Exception("Указаное системное имя уже используется в системе.");
        } catch(EUnknownDocType ignore){
            // нормальное состояние проверки
        }
      }

      // Наименование
      if (0 == docType.getName().length()) {
        throw new Exception("Не указано Наименование!");
      }

      // The system name is limited to 255 characters and checked for disallowed symbols. The label
      // is passed in for the message, and any exception message is shown by the catch below.
      UserInputField.checkWrongSize(docType.getSystemName(), 255, "Системное имя");
      UserInputField.checkIllegalSymbols(docType.getSystemName(), "Системное имя");

    } catch (Exception e) {
      JOptionPane.showMessageDialog(this, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
      result = false;
    }
    return result;
  }

  /**
   * Keeps saveWrongCheck enabled only while checkBeforeSaveCheck is selected. Unchecking
   * checkBeforeSaveCheck also clears saveWrongCheck, so "save wrong" cannot stay on without
   * checking.
   */
  class WrongListener implements ChangeListener {

    public void stateChanged(ChangeEvent e) {
      saveWrongCheck.setEnabled(checkBeforeSaveCheck.isSelected());
        if(!checkBeforeSaveCheck.isSelected()){
          saveWrongCheck.setSelected(false);
        }
    }
  }

  /**
   * Writes this type's default list to all document types with the named statement, binding the
   * list's DBID or SQL NULL when there is no list. It then updates the document type manager in
   * memory. An SQLException propagates to close, which shows it and keeps the dialog open.
   */
  private void copyDefaultRecipientList() throws SQLException {
    RecipientList recipientList = docType.getDefaultRecipientList();

    DBMS db = Session.getCoreManager().getDBMS();
    // Lock and release are paired through finally, so the connection is released even if
    // executeUpdate fails; the statement is closed before that release.
    db.lockConnection();
    try{
      PreparedStatement stmt = db.getStatement("DocType.setRecipientListToAllTypes");
      try{
          if (recipientList != null) {
            stmt.setInt(1, recipientList.getDBID());
          } else {
            stmt.setNull(1, java.sql.Types.INTEGER);
          }

          stmt.executeUpdate();

      }finally{
        stmt.close();
      }
    }finally{
      db.releaseConnection();
    }

    // Reached only after the update succeeded; a database failure skips this in-memory update.
    Session.getCoreManager().getDocTypeManager().setDefaultRecipients(recipientList);
  }
}
