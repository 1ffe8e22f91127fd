/*
 * Admin panel entry for the document generator: supplies its title, tooltip and help ID, and
 * builds a new MainAdminPanel on request. It has no icon, and data loading and listener
 * registration do nothing.
 */
package ru.priretec.courier.doc.generator;

import com.priretec.courier.admin.AdminPanelFactory;
import com.priretec.ui.tab.IChangeComponent;

import java.awt.Component;

import javax.swing.Icon;

public class DocumentGeneratorPanelFactory implements AdminPanelFactory
{
    public String getHelpID() {
        return "Document.generator.Help.ID";
    }

    public Icon getIcon() {
        return null;
    }

    /**
     * The passed component is ignored; every call returns a new panel.
     */
    public Component getPanel(IChangeComponent component) throws Exception {
        return new MainAdminPanel();
    }

    public String getTitle() {
        return "Генератор документов ВЕКТОР ЭКСПРЕСС JE";
    }

    public String getTooltip() {
        return getTitle();
    }

    public void loadData() throws Exception {
    }

    public void registerPropertyChangeListener(Component component) {
    }
}
