package com.priretec.ui.format;

import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;

import javax.help.HelpBroker;

/**
 * <p>Диалоговое окно настройки формата<br>
 */
@SuppressWarnings("serial")
public class FormatEditDlg extends OKCancelDlg
{
    public static final String DEFAULT_HELP_ID = "com.priretec.ui.format.FormatEditDlg.helpID";
    
    /**
     * Конструктор диалогового окна
     * @param parent - родительское окно (может быть null)
     * @param title - заголовок окна
     * @param _formatEditPanel - контрол редактирования формата
     * @param helpID - идентификатор раздела справочной системы, соответствующего диалоговому окну 
     * @param HB - объект помощи
     */
    public FormatEditDlg(Window parent, String title,
                         AbstractFormatEditPanel _formatEditPanel, String helpID, HelpBroker HB)
    {
        // The help id and HelpBroker go to the superclass. Contents are added only after it is
        // constructed.
        super(parent, title, helpID, HB);
        init(_formatEditPanel);
        // Positions the dialog relative to the parent. With a null parent it is centered on the
        // screen.
        setLocationRelativeTo(parent);
    }

    /**
     * @param parent - родительское окно (может быть null)
     * @param title - заголовок окна
     * @param _formatEditPanel - контрол редактирования формата
     */
    @Deprecated
    public FormatEditDlg(Window parent, String title, AbstractFormatEditPanel _formatEditPanel)
    {
        // Uses the default help id and no HelpBroker.
        this(parent, title, _formatEditPanel, DEFAULT_HELP_ID, null);
    }
    
    /**
     * Инициализация диалогового окна
     * @param _formatEditPanel - контрол редактирования формата
     */
    private void init(AbstractFormatEditPanel _formatEditPanel)
    {
        Container cnt = getContentPane();
        // The panel fills the centre and the buttons go below. This relies on the content pane
        // using BorderLayout.
        cnt.add(_formatEditPanel.getFormatEditComponent(), BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
        return;
    }
}
