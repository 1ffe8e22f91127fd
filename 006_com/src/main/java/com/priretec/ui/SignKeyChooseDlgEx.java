/*
 * Presents a single-selection table of SignKey beans, with a filter input above it and a
 * certificate-view button below it. Running the filter through FilterAction calls applyFilter,
 * which replaces listData with the sign manager's filtered key list. getSignKey maps the selected
 * table row back to its model row to return the chosen key. The view button takes the selected
 * key's public key reference and looks for a certificate with that ID across all opened
 * certificate stores. Table and filter state are saved and restored under the part prefix the
 * caller passes.
 */
package com.priretec.ui;

import com.priretec.beans.BeanTable;
import com.priretec.beans.BeanTableModel;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.model.CommonUtils;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SignKeyChooseDlgEx extends OKCancelDlg implements FilteredList {

  private BeanTableModel listData;

  private BeanTable listView;

  private FilterConditionInputPanel filterPanel;

  private JButton buttonViewCert;

  public static final String DEFAULT_HELP_ID = "com.priretec.courier.doc.sign.SignKeyChooseDlg.helpID";

  //Конструктор
  public SignKeyChooseDlgEx(Window parent, String title) {
    super(parent, title);
    // init gets the parent's owner, not the parent itself, so error boxes and centring use the
    // window one level up; if that owner is null, setLocationRelativeTo centres the dialog on the
    // screen.
    init(parent.getOwner());
  }

  private void init(Window parent) {
    // If building the table panel throws, an error is shown and the main panel is not added, but
    // the dialog still gets its OK/Cancel buttons and is packed.
    try {
      getContentPane().add(createMainPanel(), BorderLayout.CENTER);
    } catch (Exception e) {
      MsgBox.showErrorMessage(parent, "Ошибка отображения списка ключей", e);
    }
    getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(parent);
  }

  private JPanel createMainPanel() throws Exception {
    JPanel p = new JPanel(new BorderLayout());
    // The model is typed by SignKey, which is what lets getSignKey cast its beans back;
    // applyFilter later replaces its data.
    listData = new BeanTableModel(SignKey.class);
    listView = new BeanTable(listData);
    listView.addMouseListener(new TableMouseListener());
    ListSelectionModel smodel = listView.getSelectionModel();
    // Single selection keeps getSignKey's result to at most one row.
    smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // getFilterPanel creates the panel lazily, so this is the same instance that applyFilter and
    // saveState read later.
    p.add(getFilterPanel(), BorderLayout.NORTH);
    p.add(new JScrollPane(listView), BorderLayout.CENTER);
    p.add(getButtonPanel(), BorderLayout.SOUTH);

    return p;
  }

  /**
   * Saves the state of the window
   *
   * @param prop properties
   * @param part part id
   */
  public void saveState(Properties prop, String part) {
    // The null checks cover a createMainPanel failure that happened before these fields were
    // assigned.
    if (listView != null) {
      listView.saveState(prop, part);
    }
    if (filterPanel != null) {
      // The filter panel gets its own sub-key under the same part, e.g. part "Keys" stores it as
      // "Keys.FilterPanel", so its entries stay separate from the table's.
      filterPanel.saveState(prop, part + ".FilterPanel");
    }
    super.saveState(prop, part);
  }
  /**
   * Restores the state of the window
   *
   * @param prop prop properties
   * @param part id of the part
   */
  public void restoreState(Properties prop, String part) {
    // Restore runs in the reverse order of saveState: the dialog's own state first, then the table
    // and the filter.
    super.restoreState(prop, part);
    if (listView != null) {
      listView.restoreState(prop, part);
    }
    if (filterPanel != null) {
      filterPanel.restoreState(prop, part + ".FilterPanel");
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  //Реализация FilteredList
  public boolean isFilterAble() {
    return true;
  }
  public FilterConditionInputPanel getFilterPanel() {
    if (filterPanel == null) {
      filterPanel = new FilterConditionInputPanel(new FilterAction(this));
    }
    return filterPanel;
  }
  public void applyFilter() {
    // The condition is wrapped in percent signs before it is passed to getFilteredSignKeyList,
    // e.g. "abc" becomes "%abc%".
    String filerValue = filterPanel.getFilterCondition();
    try {
      listData.setData(Session.getCoreManager().getSignManager().getFilteredSignKeyList("%" + filerValue + "%"));
    } catch (Exception e) {
      MsgBox.showErrorMessage(this, "Ошибка при попытке отображения списка: ", e);
    }
  }

  public SignKey getSignKey() {
    // The selected row is converted to a model row index before the bean is looked up; a negative
    // value means nothing is selected, and null is returned.
    int selectedRow = listView.getSelectedModelRow();
    if (selectedRow >= 0) {
      return (SignKey)listData.getBean(selectedRow);
    }
    return null;
  }

  /**
   * Each call creates a new button and listener and reassigns buttonViewCert, so ViewCertAction's
   * source check matches only the most recently created button.
   */
  public JPanel getButtonPanel() {
    JPanel buttonPanel = new JPanel();
    buttonViewCert = new JButton("Просмотр сертификата");
    buttonViewCert.addActionListener(new ViewCertAction());
    buttonPanel.add(buttonViewCert, BorderLayout.CENTER);
    return buttonPanel;
  }

  class TableMouseListener extends MousePopupAdapter {
    public void mouseDoubleClicked(MouseEvent evt) {
      // A double click closes the dialog with RET_OK.
      close(RET_OK);
    }
  }

  public class ViewCertAction implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      // Only events from buttonViewCert are handled, and with no selected key the action returns
      // without any message.
      if (e.getSource().equals(buttonViewCert)) {
        SignKey selectedKey = getSignKey();
        if (selectedKey == null) {
          return;
        }
        // The key's public key reference is used as a certificate ID; if no store holds a matching
        // certificate, an error box says it is missing from the store.
        MSCertificate certificate = getCertById(selectedKey.getPublicKeyRef());
        if (certificate != null) {
          CommonUtils.showMSCert(certificate);
        } else {
          MsgBox.showErrorMessage("Выбранный сертификат отсутствует в хранилище!");
        }
      }
    }
  }

  private MSCertificate getCertById(String certId) {
    // Every store from openStores is scanned in order, and the first certificate whose ID equals
    // certId ignoring case is returned; a null certId never matches, so the method returns null.
    List<MSCertificateStore> mSCertificateStore = MSCertificateStore.openStores();
    for (MSCertificateStore msCertificateStore : mSCertificateStore) {
      for (MSCertificate msCertificate : msCertificateStore.getCertificateList()) {
        if (msCertificate.getID().equalsIgnoreCase(certId)) {
          return msCertificate;
        }
      }
    }

    return null;
  }

}
