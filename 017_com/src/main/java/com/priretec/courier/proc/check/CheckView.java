package com.priretec.courier.proc.check;

import com.priretec.courier.view.basic.ui.ErrorListView;
import com.priretec.util.Utility;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextArea;

public class CheckView
{

    /**
     * Вывод списка ошибок и преставблений в виде <code>JList</code>.
     * @param errors критические ошибки
     * @param warnings сообщения
     * @return компонент для отображения списка ошибок и преставблений
     */
    public static JComponent getView(List errors, List warnings)
    {
        return createView(errors, warnings);
    }

    /**
     * Вывод списка ошибок и преставблений в виде <code>JList</code>
     * для списка со строковый значением
     * @param result результат проверки.
     * @return компонент для отображения списка ошибок и преставблений
     */
    public static JComponent getView(List result)
    {
        return getView(result, false);
    }

    /**
     * A CheckResultList is fatal only when it has errors; warnings alone are not fatal. Any other
     * non-empty list is always fatal.
     */
    public static boolean isFatalErrors(List result)
    {
        if (result instanceof CheckResultList)
            return ((CheckResultList) result).getErrorCount() > 0;

        return result.isEmpty() ?
            false :  // список пустой - ошибок нет
            true;    // ошибка форматирования ошибки(!)
    }

    /**
     * Вывод списка ошибок и преставблений в виде <code>JList</code>.
     * @param result результат проверки.
     * @param errorOnly вывод ошибок или ошибок с сообщениями
     * @return компонент для отображения списка ошибок и преставблений
     */
    public static JComponent getView(List result, boolean errorOnly)
    {
        // Returns null when there is nothing to show. With errorOnly true, a result holding only
        // warnings also gives null, so callers must handle null.
        if (result instanceof CheckResultList)
        {
            if (((CheckResultList) result).haveErrors(errorOnly))
                return createView(result, null);

            return null;
        }

        // ошибки выводятся обычным текстом
        String message = Utility.makeFailedMessage(result);
        JTextArea view = new JTextArea(message);
        view.setEditable(false);
        return view;
    }

    /**
     * list1 is added before list2, so errors appear above warnings.
     */
    private static JComponent createView(List list1, List list2)
    {
        ErrorListView view = new ErrorListView();

        view.addErrors(list1);
        view.addErrors(list2);

        return view;
    }
}
