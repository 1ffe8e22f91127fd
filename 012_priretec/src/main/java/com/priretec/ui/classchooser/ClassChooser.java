/*
 * A chooser that browses ClassExplorer nodes one package at a time in a modal dialog built fresh
 * by each showDialog call. The list model is registered as a property-change listener for the
 * dialog's lifetime, and navigation goes through setCurrentPackage, which fires "packageChanged".
 * open is shared by double click and OK: on a package it navigates, and on an accepted class it
 * records selectedNode, sets APPROVE_OPTION and disposes the dialog. Cancel or closing the window
 * leaves CANCEL_OPTION.
 */
package com.priretec.ui.classchooser;

import com.priretec.ui.UITools;
import com.priretec.util.ClassExplorer;
import com.priretec.util.ClassFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Диалог выбора класса из дерева пакетов (ClassExplorer): список показывает
 * подпакеты текущего пакета и его классы, прошедшие фильтр. Двойной щелчок по
 * пакету открывает его, по классу - выбирает класс.
 */
public class ClassChooser extends JComponent {

    private static final long serialVersionUID = 1L;

    public static final int APPROVE_OPTION = 0;
    public static final int CANCEL_OPTION = 1;

    /**
     * Fallback for setCurrentPackage and setHomePackage when they receive null.
     */
    private ClassExplorer.Node root;
    private ClassExplorer.Node homePackage;
    private ClassExplorer.Node currentPackage;
    private ClassExplorer.Node selectedNode;
    private ClassFilter classFilter;

    private JDialog dialog;
    /**
     * Reset at each showDialog and set to APPROVE_OPTION only by open.
     */
    private int returnValue = CANCEL_OPTION;

    public ClassChooser(ClassExplorer.Node root) {
        this.root = root;
        this.homePackage = root;
        this.currentPackage = root;
    }

    public ClassExplorer.Node getCurrentPackage() {
        return currentPackage;
    }

    /**
     * Открывает пакет; подписчики (список) получают событие "packageChanged".
     */
    public void setCurrentPackage(ClassExplorer.Node node) {
        ClassExplorer.Node old = currentPackage;
        // A null node resets to root.
        currentPackage = node != null ? node : root;
        // The event is not fired when the old and new nodes are equal and non-null.
        firePropertyChange("packageChanged", old, currentPackage);
    }

    public ClassExplorer.Node getHomePackage() {
        return homePackage;
    }

    public void setHomePackage(ClassExplorer.Node node) {
        homePackage = node != null ? node : root;
    }

    public void setClassFilter(ClassFilter filter) {
        ClassFilter old = classFilter;
        classFilter = filter;
        // Fired under the name "fileFilterChanged", even though it carries a class filter.
        firePropertyChange("fileFilterChanged", old, filter);
    }

    public ClassFilter getClassFilter() {
        return classFilter;
    }

    public boolean isClassSelectionEnabled() {
        return true;
    }

    /**
     * Класс принимается, если он загружается и проходит фильтр (без фильтра -
     * любой класс).
     */
    public boolean accept(ClassExplorer.Node node) {
        // A null node or a package is never accepted.
        if (node == null || !node.isClass()) {
            return false;
        }
        if (classFilter == null) {
            return true;
        }
        // A node whose type is null is rejected whenever a filter is set.
        Class<?> type = node.getType();
        return type != null && classFilter.accept(type);
    }

    /**
     * @return выбранный класс; null, если выбор отменён.
     */
    public ClassExplorer.Node getSelectedNode() {
        return selectedNode;
    }

    /**
     * Показывает модальный диалог выбора.
     * @return APPROVE_OPTION, если класс выбран, иначе CANCEL_OPTION
     */
    public int showDialog(Component parent) {
        // Cleared so that a choice from an earlier call cannot be returned.
        selectedNode = null;
        returnValue = CANCEL_OPTION;
        // DEFAULT_MODALITY_TYPE is application-modal, so setVisible(true) below blocks until the
        // dialog is disposed.
        dialog = new JDialog(UITools.getComponentOwner(parent), "Выбор класса",
                JDialog.DEFAULT_MODALITY_TYPE);
        // Closing the window only disposes it, so returnValue stays CANCEL_OPTION.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        final BasicNodeModel model = new BasicNodeModel(this);
        // Removed again after the dialog closes, so a model from an earlier call stops receiving
        // events.
        addPropertyChangeListener(model);
        final JList list = new JList(model);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList l, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                ClassExplorer.Node node = (ClassExplorer.Node) value;
                // Packages are shown in brackets, e.g. "[util]", to tell them from classes.
                String text = node.isPackage() ? "[" + node.getName() + "]" : node.getName();
                return super.getListCellRendererComponent(l, text, index, isSelected, cellHasFocus);
            }
        });
        final JLabel path = new JLabel(getPackageName());
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The label is refreshed after open because a package double click changes the
                // current package; a rejected class does nothing.
                if (e.getClickCount() > 1) {
                    open((ClassExplorer.Node) list.getSelectedValue());
                    path.setText(getPackageName());
                }
            }
        });

        JButton up = new JButton("Вверх");
        up.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The root has no parent, so Up stops there.
                if (currentPackage.getParent() != null) {
                    setCurrentPackage(currentPackage.getParent());
                    path.setText(getPackageName());
                }
            }
        });
        JButton home = new JButton("Домой");
        home.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCurrentPackage(homePackage);
                path.setText(getPackageName());
            }
        });
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Same as a double click: on a package OK navigates and the dialog stays open.
                open((ClassExplorer.Node) list.getSelectedValue());
                path.setText(getPackageName());
            }
        });
        JButton cancel = new JButton("Отмена");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });

        JPanel top = new JPanel(new BorderLayout());
        JPanel nav = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        nav.add(up);
        nav.add(home);
        top.add(path, BorderLayout.CENTER);
        top.add(nav, BorderLayout.EAST);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(top, BorderLayout.NORTH);
        dialog.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter triggers OK.
        dialog.getRootPane().setDefaultButton(ok);
        dialog.setSize(400, 400);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);

        removePropertyChangeListener(model);
        // With dialog null, a later open call outside showDialog selects a class without disposing
        // anything.
        dialog = null;
        return returnValue;
    }

    /**
     * Пакет открывается, класс выбирается и закрывает диалог.
     */
    void open(ClassExplorer.Node node) {
        if (node == null) {
            return;
        }
        if (node.isPackage()) {
            setCurrentPackage(node);
        } else if (accept(node)) {
            selectedNode = node;
            returnValue = APPROVE_OPTION;
            // open is package-private and can run while no dialog is shown.
            if (dialog != null) {
                dialog.dispose();
            }
        }
    }

    private String getPackageName() {
        String name = currentPackage == null ? null : currentPackage.getFullName();
        // The root shows as "(корень)" when its full name is null or empty.
        return name == null || name.length() == 0 ? "(корень)" : name;
    }
}
