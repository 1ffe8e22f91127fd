/*
 * Modal dialog for the update settings. After the controls are laid out, the network combo box is
 * filled with UpdateProperty items: the saved one from UpdateTransportProperty.load, if any, plus
 * one for each transport network whose transport is an AbstractUpdateTransport and whose name is
 * not already listed. These items carry the dialog's state: the start-up check box and the
 * access-settings button edit the selected item in place. Only OK writes the selected item back
 * through UpdateTransportProperty.save; Cancel or closing the window discards the edits. The
 * check-updates button runs UpdateTask.update for the selected item under a progress dialog.
 */
package ru.priretec.courier.util.update.form;

import com.priretec.beans.BeanEditDlg;
import com.priretec.courier.app.Session;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.Transport;
import com.priretec.courier.si.transport.update.AbstractUpdateTransport;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.EDBException;
import com.priretec.util.OldCoreUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import ru.priretec.core.Log;
import ru.priretec.courier.util.update.UpdateProperty;
import ru.priretec.courier.util.update.UpdateTask;
import ru.priretec.courier.util.update.UpdateTransportProperty;

public class UpdateSetupForm extends JDialog
{
    private static final long serialVersionUID = -2510766144505816030L;
    public JButton cancelButton;
    protected JCheckBox checkInRun;
    public JButton checkUpdate;
    private JPanel connectPanel;
    private JLabel networkLabel;
    private JLabel accessSettingsLabel;
    private JPanel mainPanel;
    /**
     * Holds only UpdateProperty objects; the handlers below cast getSelectedItem to that type.
     */
    public JComboBox networkComboBox;
    public JButton okButton;
    public JButton setupConnect;

    public UpdateSetupForm(Window parent)
    {
        // initComponents must run before loadProperty, because loading fills networkComboBox and
        // updateScreen reads checkInRun, both created there. The location is set after pack inside
        // initComponents, so the dialog's real size is used for centring.
        super(parent, DEFAULT_MODALITY_TYPE);
        initComponents();
        setLocationRelativeTo(parent);
        loadProperty();
    }

    /**
     * Copies runStartProgram of the selected item into the check box. With an empty combo box it
     * returns and leaves the check box as it is.
     */
    private void updateScreen()
    {
        UpdateProperty property = (UpdateProperty)networkComboBox.getSelectedItem();
        if (property == null)
            return;
        checkInRun.setSelected(property.isRunStartProgram());
    }

    /**
     * A failure to load the saved settings is only logged; updateProperty stays null and the list
     * is built as if nothing had been saved.
     */
    private void loadProperty()
    {
        UpdateProperty updateProperty = null;
        try
        {
            updateProperty = UpdateTransportProperty.load();
        }
        catch (SQLException ex)
        {
            Log.error("Ошибка при получении настроек для обновления!", ex);
        }
        catch (ClassNotFoundException ex)
        {
            Log.error("Ошибка при получении настроек для обновления!", ex);
        }
        catch (IOException ex)
        {
            Log.error("Ошибка при получении настроек для обновления!", ex);
        }
        List<TransportNetwork> transportNetworks;
        try
        {
            transportNetworks = Session.getCoreManager().getNetworkManager().getTransportNetworkList();
        }
        catch (EDBException ex)
        {
            String msg = "Ошибка получения списка транспортов";
            Log.error(msg, ex);
            JOptionPane.showMessageDialog(this, msg, "Ошибка", JOptionPane.ERROR_MESSAGE);
            // Without the network list the combo box stays empty and updateScreen is not called,
            // so the check box keeps its initial unchecked state.
            return;
        }
        if (updateProperty == null)
        {
            for (TransportNetwork transportNetwork : transportNetworks)
            {
                try
                {
                    Transport transport;
                    try
                    {
                        transport = transportNetwork.getTransport();
                    }catch (NoSuchMethodError ex)
                    {
                        // fallback when the core has no TransportNetwork.getTransport()
                        transport = OldCoreUtils.getTransport(transportNetwork);
                    }
                    // Only networks whose transport supports updates are offered; each new item
                    // starts with the network's name and its default access context.
                    if (transport instanceof AbstractUpdateTransport)
                        networkComboBox.addItem(new UpdateProperty(transportNetwork.getName(), transportNetwork.getDefaultContext()));
                }
                catch (Exception e)
                {
                    // A failure for one network is logged and the loop continues with the rest.
                    Log.error("Ошибка получения типа транспорта!\n", e);
                }
            }
        }
        else
        {
            // The saved item is added first and selected, so it stays listed and shown even when
            // no current network has its name.
            networkComboBox.addItem(updateProperty);
            networkComboBox.setSelectedItem(updateProperty);
            for (TransportNetwork transportNetwork : transportNetworks)
            {
                try
                {
                    Transport transport;
                    try
                    {
                        transport = transportNetwork.getTransport();
                    }catch (NoSuchMethodError ex)
                    {
                        // fallback when the core has no TransportNetwork.getTransport()
                        transport = OldCoreUtils.getTransport(transportNetwork);
                    }
                    if (transport instanceof AbstractUpdateTransport)
                    {
                        boolean add = true;
                        // Duplicates are detected by comparing each item's toString() with the
                        // network name. Example: a saved item for network A and networks A and B
                        // give two entries, the saved A and a new B.
                        for (int i = 0; i < networkComboBox.getItemCount(); i++)
                        {
                            UpdateProperty property = (UpdateProperty)networkComboBox.getItemAt(i);
                            if (property.toString().equals(transportNetwork.getName()))
                            {
                                add = false;
                                break;
                            }
                        }
                        if (add)
                            networkComboBox.addItem(new UpdateProperty(transportNetwork.getName(), transportNetwork.getDefaultContext()));
                    }
                }
                catch (Exception e)
                {
                    Log.error("Ошибка получения типа транспорта!\n", e);
                }
            }
        }
        // Syncs the check box with whatever item ended up selected.
        updateScreen();
    }

    private void initComponents()
    {
        mainPanel = new JPanel();
        checkInRun = new JCheckBox();
        connectPanel = new JPanel();
        networkLabel = new JLabel();
        networkComboBox = new JComboBox();
        setupConnect = new JButton();
        accessSettingsLabel = new JLabel();
        checkUpdate = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Настройка системы обновлений");
        // Each handler below only forwards to a private method, so control behaviour lives in
        // those methods, not in this layout code.
        setModal(true);
        setName("UpdateSetupForm");
        setResizable(false);
        mainPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        mainPanel.setFont(new Font("Tahoma", Font.BOLD, 11));
        checkInRun.setText("Проверять наличие обновлений при запуске программы");
        checkInRun.setHorizontalTextPosition(SwingConstants.LEADING);
        checkInRun.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkInRunActionPerformed(evt);
            }
        });

        connectPanel.setBorder(BorderFactory.createTitledBorder(null, " Способ связи ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 0)));
        networkLabel.setText("Сеть");
        networkComboBox.setMaximumRowCount(4);
        networkComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                networkComboBoxActionPerformed(evt);
            }
        });
        setupConnect.setText("...");
        setupConnect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setupConnectActionPerformed(evt);
            }
        });
        accessSettingsLabel.setText("Настройки доступа");
        checkUpdate.setText("Проверить наличие обновлений");
        checkUpdate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkUpdateActionPerformed(evt);
            }
        });

        GroupLayout connectPanelLayout = new GroupLayout(connectPanel);
        connectPanel.setLayout(connectPanelLayout);
        // The combo box can shrink to 0 and prefers 513 pixels, while the check button is fixed at
        // 276.
        connectPanelLayout.setHorizontalGroup(connectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(connectPanelLayout.createSequentialGroup().addGroup(connectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(checkUpdate, GroupLayout.PREFERRED_SIZE, 276, GroupLayout.PREFERRED_SIZE).addGroup(connectPanelLayout.createSequentialGroup().addGroup(connectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(accessSettingsLabel).addComponent(networkLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(connectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(networkComboBox, 0, 513, Short.MAX_VALUE).addComponent(setupConnect)))).addContainerGap()));
        connectPanelLayout.setVerticalGroup(connectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(connectPanelLayout.createSequentialGroup().addGroup(connectPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(networkComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(networkLabel)).addGap(10, 10, 10).addGroup(connectPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(accessSettingsLabel).addComponent(setupConnect)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(checkUpdate).addContainerGap()));

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(mainPanelLayout.createSequentialGroup().addContainerGap().addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(mainPanelLayout.createSequentialGroup().addComponent(checkInRun).addContainerGap()).addComponent(connectPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))));
        mainPanelLayout.setVerticalGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup().addContainerGap().addComponent(checkInRun).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(connectPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(35, 35, 35)));

        okButton.setText("ОК");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        cancelButton.setText("Отмена");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addGap(219, 219, 219).addComponent(okButton, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE).addContainerGap(270, Short.MAX_VALUE)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(cancelButton).addComponent(okButton)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // pack computes the dialog size from the layouts; the size is fixed afterwards because the
        // dialog is not resizable.
        pack();
    }

    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        // Closes without saving; in-place edits to the combo items are not written to the table.
        dispose();
    }

    private void okButtonActionPerformed(ActionEvent evt)
    {
        UpdateProperty updateProperty = (UpdateProperty)networkComboBox.getSelectedItem();
        try
        {
            // Saves only the selected item; the other entries in the list are not stored.
            UpdateTransportProperty.save(updateProperty);
        }
        catch (IOException ex)
        {
            Log.error("Ошибка при сохранении настроек системы обновления!", ex);
        }
        catch (SQLException ex)
        {
            Log.error("Ошибка при сохранении настроек системы обновления!", ex);
        }
        // The dialog closes even when saving failed; IO and SQL errors are only logged, not shown
        // to the user.
        dispose();
    }

    private void checkInRunActionPerformed(ActionEvent evt)
    {
        Object selectObject = networkComboBox.getSelectedItem();
        if (selectObject == null)
            return;
        ((UpdateProperty)selectObject).setRunStartProgram(checkInRun.isSelected());
    }

    private void checkUpdateActionPerformed(ActionEvent evt)
    {
        Object selectObject = networkComboBox.getSelectedItem();
        if (selectObject == null)
            return;
        // Made final so the anonymous worker below can capture it.
        final UpdateProperty property = (UpdateProperty)selectObject;
        try
        {
            final ProgressDialog dlg = new ProgressDialog(UITools.getComponentOwner(this), "Обновление", "Обновление");
            dlg.runWork(new IPIRunnable() {
                public void run(IProgressIndicator progressIndicator) throws Throwable {
                    UpdateTask.update(property, true, dlg);
                }
            });
        }
        catch (Exception ex)
        {
            // Shown for exceptions that escape the ProgressDialog constructor or runWork; the user
            // also sees the exception's message.
            String msg = "Ошибка при обновлении!\n"+ex.getMessage()+
                    "\nПроверьте настройки системы обновлений";
            Log.error(msg, ex);
            JOptionPane.showMessageDialog(this, msg, "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void networkComboBoxActionPerformed(ActionEvent evt)
    {
        // Any selection change refreshes the check box from the newly selected item.
        updateScreen();
    }

    private void setupConnectActionPerformed(ActionEvent evt)
    {
        try
        {
            Object selectObject = networkComboBox.getSelectedItem();
            if (selectObject == null)
                return;
            // Edits the selected item's access context. When the item has none, the network's
            // default context is looked up by the item's display name instead.
            AccessContext context = ((UpdateProperty)selectObject).getContext();
            if (context == null)
            {
                TransportNetwork transportNetwor = Session.getCoreManager().getNetworkManager().getTransportNetworByName(selectObject.toString());
                context = transportNetwor.getDefaultContext();
            }
            BeanEditDlg dlg = new BeanEditDlg(this, context, true, "com.priretec.beans.BeanEditDlg.1", null);
            // The editor's saved state is restored before it is shown and stored again after
            // setVisible returns, under the same state key.
            dlg.restoreState(Session.getSession().getStateHolder(), "com.priretec.beans.BeanEditDlg");
            dlg.setVisible(true);
            dlg.saveState(Session.getSession().getStateHolder(), "com.priretec.beans.BeanEditDlg");
        }
        catch (Exception ex)
        {
        	// Any failure, including an unknown network name, is only printed to standard error;
        	// nothing is shown to the user.
        	ex.printStackTrace();
        }
    }
}
