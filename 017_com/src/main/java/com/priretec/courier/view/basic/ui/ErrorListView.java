package com.priretec.courier.view.basic.ui;

import com.priretec.courier.proc.check.CheckResult;
import com.priretec.ui.UITools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Scrollable;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
 * Компонента для отображения списка ошибок.
 */
public class ErrorListView extends JScrollPane
{
    /**
     * Added twice to every row, once above and once below the message, so each row is 6 px taller
     * than its content.
     */
    private static final int DELTA = 3;

    /**
     * Background for odd rows (1, 3, ...); even rows stay white, giving alternating stripes.
     */
    private static final Color MY_COLOR = new Color(255, 240, 240);
    private static final Insets empty = new Insets(0, 0, 0, 0);

    private static final ImageIcon info_icon =
    UITools.loadImageIcon("com/priretec/courier/image/info.gif");
    private static final ImageIcon error_icon =
    UITools.loadImageIcon("com/priretec/courier/image/error.gif");

    public ErrorListView()
    {
        super(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
              JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // The errors field is initialized once super(...) returns, so it is already set here even
        // though it is declared further down.
        super.setViewportView(errors);
    }

    public void addErrors(List errorList)
    {
        int i = 0;

        // The row index restarts at 0 on every call, so each batch starts with a white row
        // whatever colour the previous batch ended on.
        for (Iterator it = errorList.iterator(); it.hasNext(); i++)
        {
            errors.addError(it.next(),
                            (i & 1) != 0 ? MY_COLOR : Color.white);
        }
    }

    public void reshape(int x, int y, int width, int height)
    {
        super.reshape(x, y, width, height);
    }

    private ErrorListComponent errors = new ErrorListComponent();

    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Компонента, содержащая список сообщений об ошибках.
     */
    class ErrorListComponent extends JComponent
    implements Scrollable
    {
        public ErrorListComponent()
        {
            setLayout(new ErrorLayout());
        }

        /**
         * Always adds exactly two children, icon label first, then message. ErrorLayout reads
         * children in pairs, with the icon at even and the message at odd indexes.
         */
        public void addError(Object error, Color backGround)
        {
            JLabel img = new JLabel();
            img.setOpaque(true);
            img.setBackground(backGround);

            // Only CheckResult entries get an icon. Any other object gets an empty label that
            // still takes the icon column width.
            if(error instanceof CheckResult)
            {
                img.setIcon(((CheckResult)error).isCritical() ?
                            error_icon : info_icon);
            }

            // String.valueOf turns a null entry into the text "null".
            JTextArea msg = new JTextArea(String.valueOf(error));
            msg.setEditable(false);
            msg.setLineWrap(true);
            msg.setWrapStyleWord(true);
            msg.setBackground(backGround);

            add(img);
            add(msg);
        }

        // реализация Scrollable ///////////////////////////////////////////////

        public boolean getScrollableTracksViewportHeight()
        {
            return false;
        }

        /**
         * Tracking the viewport width makes the text areas wrap to the visible width instead of
         * widening the view.
         */
        public boolean getScrollableTracksViewportWidth()
        {
            return true;
        }

        public Dimension getPreferredScrollableViewportSize()
        {
            return getPreferredSize();
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
        {
            // Both increments are 1, so each scroll step moves the view by a single pixel.
            return 1;
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
        {
            return 1;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////
    }

    /**
     * Класс, управляющий размещением компонент, отображающих сообщения об ошибках.
     */
    class ErrorLayout
    implements LayoutManager
    {
        public ErrorLayout()
        {
            size = new int[4];
        }

        public void removeLayoutComponent(java.awt.Component comp){}

        public void addLayoutComponent(String name, java.awt.Component comp){}

        public void layoutContainer(Container parent)
        {
            Component[] cs = parent.getComponents();
            Dimension d = parent.getSize();		//размеры контейнера
            countSize(cs, d.width);				//максимальный отступ до сообщений и максимальная полная ширина сообщения
            Insets insets = getBorderInsets(parent);

            // The message width is the narrowest minimum if widest preferred plus icon column does
            // not fit, and is then raised to fill the rest of the row. Example: width 300, icon
            // column 22, widest 400, narrowest 50 gives max(50, 278) = 278.
            int x = insets.left;
            int y = insets.top;
            //если не хватает места, то для сообщений разместить в min ширине
            int w = d.width < size[0] + size[2] ? size[1] : size[2];
            //если хватает места для компоненты, то разместить по всей ее ширине
            w = Math.max(w, d.width - size[0]);

            // Assumes an even child count as kept by addError; an odd count would index past the
            // array.
            for(int i = 0; i < cs.length; i += 2)
            {
                int h = cs[i + 1].getPreferredSize().height + DELTA + DELTA;
                cs[i].setBounds(x, y, size[0], h);			//уровень отступа и высота строки,
                //соответствующая высоте текста из которого она формируется
                cs[i + 1].setBounds(x + size[0], y, w, h);	//сообщение с определенной выше лейаутом шириной
                y += h;
            }
        }

        public Dimension minimumLayoutSize(Container parent)
        {
            // The minimum size uses the narrowest message minimum; the preferred size uses the
            // widest preferred message width.
            countSize(parent.getComponents(), parent.getWidth());
            Insets ins = getBorderInsets(parent);
            return new Dimension(size[0] + size[1] + ins.left + ins.right,
                                 size[3] + ins.top + ins.bottom);
        }

        public Dimension preferredLayoutSize(Container parent)
        {
            countSize(parent.getComponents(), parent.getWidth());
            Insets ins = getBorderInsets(parent);
            return new Dimension(size[0] + size[2] + ins.left + ins.right,
                                 size[3] + ins.top + ins.bottom);
        }

        private Insets getBorderInsets(Container parent)
        {
            // The shared zero insets are returned when the parent has no border.
            Insets ins = empty;

            if(parent instanceof JComponent)
            {
                Border b = ((JComponent)parent).getBorder();
                if(b != null)
                {
                    ins = b.getBorderInsets(parent);
                }
            }

            return ins;
        }

        /**
         * Определении размеров для размещения пар сообщение - отступ для
         * имеющихся комопнент.
         * size[0] - размер отступа,
         * size[1] - минимальная ширина сообщения
         * size[2] - максимальная ширина сообщения
         * size[3] - полная высота последовательности составляющих
         * @param cs Component[]
         * @param w int
         */
        private void countSize(Component[] cs, int w)
        {
            size[3] = 0;
            size[2] = 0;
            size[0] = 0;
            // Starts at MAX_VALUE so the first message's minimum width replaces it.
            size[1] = Integer.MAX_VALUE;

            for(int i = 0; i < cs.length; i += 2)
            {
                size[0] = Math.max(size[0], cs[i].getMinimumSize().width);
            }

            for(int i = 0; i < cs.length; i += 2)
            {
                Dimension d = cs[i].getMinimumSize();
                int h = d.height;
                size[0] = Math.max(size[0], d.width);

                d = cs[i + 1].getMinimumSize();
                h = Math.max(h, d.height);
                size[1] = Math.min(size[1], d.width);

                d = cs[i + 1].getPreferredSize();

                //если компонента является потомком текстовой компоненты,
                //то рассчитать предпочтительный размер потомка
                if(cs[i + 1] instanceof JTextComponent)
                {
                    JTextComponent tc = (JTextComponent)cs[i + 1];
                    View view = tc.getUI().getRootView(tc);
                    // Wraps the text to the container width less the widest icon and the 6 px gap,
                    // with unbounded height, so the Y span is the wrapped height. Example: width 300,
                    // icon 16 wraps at 278.
                    view.setSize(w - size[0] - 6, Integer.MAX_VALUE);
                    d.height = (int)view.getPreferredSpan(View.Y_AXIS);
                }

                size[2] = Math.max(size[2], d.width);
                // A row is as tall as the taller of icon and text, plus DELTA on both sides.
                size[3] += Math.max(h, d.height) + DELTA + DELTA;
            }

            // A 6 px gap after the widest icon, added after the loop; the wrap width above
            // subtracts it explicitly.
            size[0] += 6;

            if(size[1] == Integer.MAX_VALUE)
            {
                size[1] = 0;
            }
        }

        private int[] size;
    }
}
