/*
 * Lets the user edit an EMailConfig in a tabbed OK/Cancel dialog, with a general tab bound to the
 * config bean and one tab per protocol setting, in protocol order. Edits reach the config only
 * when OK closes the dialog. The general panel is applied first, then each protocol panel writes
 * its settings back into the config's properties. If applying throws, an error box is shown and
 * the dialog stays open.
 */
package ru.priretec.notify.transport;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JTabbedPane;

public class EMailConfigDlg extends OKCancelDlg {

  private static final long serialVersionUID = -7594824922670662716L;

  static final String TITLE = "Конфигурация JavaMail";

  public static final String DEFAULT_HELP_ID = "ru.priretec.notify.transport.EMailConfigDlg.helpID";

  private EMailConfig config;

  private BeanPropertyPanel attribPanel;

  static class ProviderPanel extends BeanPropertyPanel {

    private static final long serialVersionUID = 617274194822564505L;
    /**
     * The settings object this tab edits; applyChanges fills it from the panel and then saves it
     * into the config.
     */
    ProviderSettings settings;

    ProviderPanel(ProviderSettings settings) throws Exception {
      super(settings);
      this.settings = settings;
      // This name becomes the tab title because the panel is added with
      // JTabbedPane.add(Component).
      setName("Настройки протокола " + settings.getProtocol());
    }

    public void applyChanges(EMailConfig config) throws Exception {
      super.applyChanges(settings);
      config.setProtocolSettings(settings);
    }
  }

  private List<ProviderPanel> panels = new ArrayList<ProviderPanel>();

  public EMailConfigDlg(Window parent, final EMailConfig config, final String helpID, final HelpBroker HB) throws Exception {
    super(parent, TITLE, helpID, HB);

    this.config = config;
    init();
    pack();
    setLocationRelativeTo(parent);
  }

  @Deprecated
  public EMailConfigDlg(Window parent, final EMailConfig config) throws Exception {
    this(parent, config, DEFAULT_HELP_ID, null);
  }

  private void init() throws Exception {
    Container cnt = getContentPane();
    JTabbedPane pane = new JTabbedPane();
    attribPanel = new BeanPropertyPanel(config);
    pane.addTab("Общие", attribPanel);
    Collection<ProviderSettings> protocolSettings = config.getProtocolSettings();
    Iterator<ProviderSettings> it = protocolSettings.iterator();
    while (it.hasNext()) {
      ProviderSettings settings = it.next();
      ProviderPanel panel = new ProviderPanel(settings);
      panels.add(panel);
      pane.add(panel);
    }

    cnt.add(pane, BorderLayout.CENTER);
    cnt.add(createButtonPanel(), BorderLayout.SOUTH);
  }

  @Override
  protected void close(int retStatus) {
    // 1 - закрытие кнопкой OK
    if (retStatus == RET_OK) try {
      attribPanel.applyChanges(config);
      Iterator<ProviderPanel> it = panels.iterator();
      while (it.hasNext()) {
        ProviderPanel panel = it.next();
        panel.applyChanges(config);
      }

    } catch (Exception e) {
      MsgBox.showErrorMessage(this, "Ошибка при установке свойств", e);
      // Returning here skips super.close, so the dialog stays open for correction; changes applied
      // before the failure remain in config.
      return;
    }
    super.close(retStatus);
  }
}
