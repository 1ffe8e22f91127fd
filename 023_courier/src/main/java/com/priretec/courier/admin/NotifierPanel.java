/*
 * Builds a panel for editing a Notifier's notify methods. One NotifyMethodEditor is made per
 * method, and each adds a row of controls to the panel's shared GridBagLayout: an enable checkbox,
 * an address field, an optional property button and a test button. Ticking or clearing the
 * checkbox enables or disables the rest of its row. getConfiguredNotifier asks each editor, in row
 * order, for a NotifyMethod built from its current controls, and wraps them in a new Notifier
 * rather than writing into the one it was given.
 */
package com.priretec.courier.admin;

import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.IconAction;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.priretec.notify.Notifier;
import ru.priretec.notify.NotifyMethod;
import ru.priretec.notify.transport.NotifyTransport;

class NotifierPanel extends JPanel
{
    /**
     * Holds the controls for one method. It keeps that method's transport, so the method it builds
     * later reuses the same transport object.
     */
    static class NotifyMethodEditor implements ActionListener
    {
        IActionAccess acc;
        NotifyTransport transport;
        JCheckBox enableBox;
        JTextField  addressField;
        /**
         * propertyAction is null when the transport returns no property action; every use of it
         * checks for that.
         */
        Action propertyAction, testAction;
        
        NotifyMethodEditor(NotifyMethod method, IActionAccess actionAccess)
        {
            acc = actionAccess;
            transport = method.getTransport();
            // The checkbox label is the transport's toString, and its starting state is the
            // method's enabled flag.
            enableBox = new JCheckBox(transport.toString(), method.isEnabled());
            enableBox.addActionListener(this);
            addressField = new JTextField(method.getAddress());
            propertyAction = transport.getPropertyEditAction(acc);
            testAction = new TestAction();
            // Puts the field and actions in the same state as the checkbox before the row is
            // shown.
            setEnabled(method.isEnabled());
        }
        public void actionPerformed(ActionEvent evt)
        {
            setEnabled(enableBox.isSelected());
        }
        /**
         * The checkbox itself is left enabled here, so the user can always switch the row back on.
         */
        void setEnabled(boolean enabled)
        {
            addressField.setEnabled(enabled);
            testAction.setEnabled(enabled);
            if(propertyAction != null)
                propertyAction.setEnabled(enabled);
        }
        /**
         * Adds one row of four columns. The address field takes two columns when there is no
         * property button, so every test button lands in the last column. The field alone has
         * weightx and fill, so it takes up the extra width.
         */
        void appendToPanel(JPanel panel)
        {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(2,2,2,2);
            gbc.gridwidth = 1;
            panel.add(enableBox, gbc);
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(2,2,2,2);
            if(propertyAction != null)
                gbc.gridwidth = 1;
            else
                gbc.gridwidth = 2;
            gbc.weightx = 1.0;
            gbc.fill = GridBagConstraints.BOTH;
            panel.add(addressField, gbc);
            if(propertyAction != null)
            {
                gbc = new GridBagConstraints();
                gbc.anchor = GridBagConstraints.NORTHWEST;
                gbc.insets = new Insets(2,2,2,2);
                gbc.gridwidth = 1;
                panel.add(new JButton(propertyAction), gbc);
            }
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(2,2,2,2);
            // REMAINDER ends the row, so the next editor starts on a new line.
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            panel.add(new JButton(testAction), gbc);
        }
        
        /**
         * Reads the controls as they are now, so unsaved edits in the field are included.
         */
        NotifyMethod getConfiguredMethod()
        {
            return new NotifyMethod(transport, enableBox.isSelected(),
                    addressField.getText());
        }

        class TestAction extends IconAction
        {
            TestAction()
            {
                super("\u0422\u0435\u0441\u0442", "\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0430 \u0442\u0435\u0441\u0442\u043e\u0432\u043e\u0433\u043e \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u044f");
            }
            /**
             * Uses the text currently in the field, not a saved address. An empty field shows an
             * error and sends nothing.
             */
            public void actionPerformed(ActionEvent evt)
            {
                Component parent = acc.getParentComponent();
                if(addressField.getText() == null
                        || addressField.getText().length() == 0)
                {
                    JOptionPane.showMessageDialog(parent, 
                            "\u041d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e \u0443\u043a\u0430\u0437\u0430\u0442\u044c \u0430\u0434\u0440\u0435\u0441!",
                            "\u041e\u0448\u0438\u0431\u043a\u0430", JOptionPane.ERROR_MESSAGE);
                }
                else 
                    try
                    {
                        // Any Throwable from the send, errors included, ends in the failure
                        // message and a logged stack trace rather than leaving this method.
                        transport.send(addressField.getText(), 
                            "This is a test of operator notification. \u042d\u0442\u043e \u0442\u0435\u0441\u0442\u043e\u0432\u043e\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435.");                        
                        JOptionPane.showMessageDialog(parent, 
                                "\u0422\u0435\u0441\u0442\u043e\u0432\u043e\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e", 
                                "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", JOptionPane.INFORMATION_MESSAGE);
                    }
                    catch(Throwable ex)
                    {
                        JOptionPane.showMessageDialog(parent,
                             "\u0422\u0435\u0441\u0442\u043e\u0432\u043e\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043d\u0435 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e!" +
                             "\n\u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u043e\u0441\u0442\u044c \u0430\u0434\u0440\u0435\u0441\u0430 \u0438 \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a.",
                             "\u041e\u0448\u0438\u0431\u043a\u0430", JOptionPane.ERROR_MESSAGE);
                        Msg.logStackTrace(ex);
                    }
            }
        
        }
        
    }

    /**
     * Raw list of NotifyMethodEditor, in the same order as the rows and as the notifier's methods.
     */
    private List editors = new ArrayList();
    NotifierPanel(Notifier notifier, IActionAccess acc)
    {
        super(new GridBagLayout());
        // Each method becomes one editor and one row, appended in iteration order.
        Iterator i = notifier.getNotifyMethods();
        while(i.hasNext())
        {
            NotifyMethod method = (NotifyMethod)(i.next());
            NotifyMethodEditor editor = new NotifyMethodEditor(method, acc);
            editors.add(editor);
            editor.appendToPanel(this);
        }
    }
    Notifier getConfiguredNotifier()
    {
        List methods = new ArrayList();
        Iterator i = editors.iterator();
        while(i.hasNext())
        {
            NotifyMethodEditor editor = (NotifyMethodEditor)(i.next());
            methods.add(editor.getConfiguredMethod());
        }
        // The methods keep the editors' order, so the new notifier lists them as the old one did.
        return new Notifier(methods);
    }
}
