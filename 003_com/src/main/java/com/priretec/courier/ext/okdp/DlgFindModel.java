package com.priretec.courier.ext.okdp;

import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Dialog for editing the code and name search masks; it keeps a reference to its owning search
 * dialog to reach its translateMaskCode.
 */
class DlgFindModel extends OKCancelDlg {

  private static final long serialVersionUID = 3226391822491842721L;

  private DlgFind dlgFind;

  private JTextField fieldCode = new JTextField(7);
  private JTextField fieldName = new JTextField(50);

  public DlgFindModel(DlgFind parent) {
    super(parent, "Модель поиска");
    dlgFind = parent;
    createDialog();
  }
  
  protected void createDialog() {
    JPanel mainPanel = new JPanel(new GridBagLayout());
    mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    GridBagConstraints
      cbc = new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                   GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                   new Insets(0, 0, 0, 5), 0, 0);
    mainPanel.add(new JLabel("Код"), cbc);
    ++cbc.gridy;
    mainPanel.add(new JLabel("Наименование"), cbc);

      cbc = new GridBagConstraints(1, 0, 1, 1, 0, 0,
                                   GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                   new Insets(0, 0, 0, 0), 0, 0);
    mainPanel.add(fieldCode, cbc);
    ++cbc.gridy;
    // The last row takes all the spare vertical space, so both rows stay at the top when the
    // dialog grows.
    cbc.weighty = 1.0;
    mainPanel.add(fieldName, cbc);

    Container cnt = getContentPane();

    cnt.add(new JScrollPane(mainPanel), BorderLayout.CENTER);
    cnt.add(createButtonPanel(), BorderLayout.SOUTH);

    pack();
  }

  public String getLikeCode() {
    return fieldCode.getText();
  }

  public void setLikeCode(String mask) {
    fieldCode.setText(mask);
  }

  public String getLikeName() {
    return fieldName.getText();
  }

  public void setLikeName(String mask) {
    fieldName.setText(mask);
  }

  public String getLikeCodeForSQL() {
    String code = translateMask(getLikeCode());
    // The dialog-specific code translation runs after wildcard translation, so it sees SQL
    // wildcards, not '*' and '?'.
    return dlgFind.translateMaskCode(code);
  }

  public String getLikeNameForSQL() {
    return translateMask(getLikeName());
  }

  /**
   * * - любое значение; ? - один символ; \(*,?) - символ (*,?) без преобразования;
   * @param mask \(*,?) - ?,* -> _,%
   * @return %,_,\(%,_) - \(*,?)
   */
  private String translateMask(String mask) {
    // A null mask means no mask, giving empty text.
    if (mask == null) {
      return "";
    }
    StringBuffer s = new StringBuffer(mask);
    for (int i = 0; i < s.length(); i++) {
      switch (s.charAt(i)) {
        case '%':
        case '_':
          // Inserting at i and stepping i past the new backslash keeps the loop from seeing the
          // same '%' or '_' again, e.g. "50%" becomes "50\%".
          s.insert(i++, '\\');
          break;
        case '*':
        case '?':
          // Turns the user's wildcards into LIKE wildcards: "ab*c?" becomes "ab%c_".
          s.setCharAt(i, s.charAt(i) == '*' ? '%' : '_');
          break;
        case '\\':
          // Only a backslash before '*' or '?' is removed; the loop's increment then skips that
          // character, so "\*" stays a literal "*". Other backslashes are kept.
          if (i + 1 < s.length() && "*?".indexOf(s.charAt(i + 1)) >= 0) {
            s.deleteCharAt(i);
          }
          break;
      }
    }
    return s.toString();
  }

  @Override
  public void restoreState(Properties prop, String part) {
    super.restoreState(prop, part);

    // A missing key restores an empty mask.
    setLikeCode(prop.getProperty(part + ".likeCode", ""));
    setLikeName(prop.getProperty(part + ".likeName", ""));
  }

  @Override
  public void saveState(Properties prop, String part) {
    super.saveState(prop, part);

    prop.setProperty(part + ".likeCode", getLikeCode());
    prop.setProperty(part + ".likeName", getLikeName());
  }
}
