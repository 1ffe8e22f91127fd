package com.priretec.ui.awt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * Класс MouseDialog используется для генерации
 * псевдослучайной последовательности байтов
 * при последовательном считывании координат мыши
 * и нажатий клавиш.<br>
 * Для получения последовательности используется метод
 * {@link #getRawData()}.
 */
public class MouseDialog extends Dialog
                            implements MouseMotionListener, KeyListener {

    private static final String TITLE = "Генерация случайного числа";
    /**
     * Number of samples collected; also the progress bar maximum and the length of the returned
     * array.
     */
    private static final int MAX_RAW_DATA = 128;

    private Component imgPanel;
    private Label msgLabel;
    private ProgressBar bar;
    private byte[] rawData = new byte[MAX_RAW_DATA];
    private int index;

    /**
     * Создает модальное окно для считывания координат
     * мыши и нажатий клавиш.
     * @param frame рамка, от которой зависит данный компонент
     * @param image изображение для отображения в шапке диалога
     */
    public MouseDialog(Frame frame, String image) {
        super(frame, TITLE, true);

        init(image);
    }

    /**
     * Создает модальное окно для считывания координат
     * мыши и нажатий клавиш.
     * @param dlg диалог, от которого зависит данный компонент
     * @param image изображение для отображения в шапке диалога
     */
    public MouseDialog(Dialog dlg, String image) {
        super(dlg, TITLE, true);

        init(image);
    }

    private void init(String image) {
        imgPanel = new ImagePanel(image);
        add(imgPanel, BorderLayout.NORTH);

        // Only motion and key events delivered to the header image are sampled; the message and
        // bar areas add nothing.
        imgPanel.addMouseMotionListener(this);
        imgPanel.addKeyListener(this);

        msgLabel = new Label("Подвигайте, пожалуйста, "
                             + "мышкой в окне.",
                             Label.CENTER);
        add(msgLabel, BorderLayout.CENTER);

        bar = new ProgressBar(MAX_RAW_DATA);
        add(bar, BorderLayout.SOUTH);

        // pack() must run before getSize() below; before it the size is still zero, and the
        // dialog's corner would land at the screen center.
        pack();
        setResizable(false);


        Dimension paneSize = getSize();
        Dimension screenSize = getToolkit().getScreenSize();

        setLocation((screenSize.width - paneSize.width) / 2,
                    (screenSize.height - paneSize.height) / 2);

        // Runs last because it touches imgPanel and msgLabel, which must already exist.
        setMessageColor(Color.black, Color.lightGray);
    }

    /**
     * Устанавливает цвет, которым выводится информация
     * для пользователя.
     * @param color цвет шрифта
     * @param bgColor цвет фона
     */
    public void setMessageColor(Color color, Color bgColor) {
        setForeground(color);
        setBackground(bgColor);

        imgPanel.setForeground(color);
        imgPanel.setBackground(bgColor);

        msgLabel.setForeground(color);
        msgLabel.setBackground(bgColor);
    }

    /**
     * Устанавливает цвет, которым выводится прогресс
     * выполнения операции получения последовательности байтов.
     * @param color цвет выполнения считывания информации
     * @param bgColor цвет фона
     */
    public void setProgressColor(Color color, Color bgColor) {
        bar.setForeground(color);
        bar.setBackground(bgColor);
    }

    // mouse motion listener

    public void mouseDragged(MouseEvent evt) {
        nextMouseEvent(evt);
    }

    public void mouseMoved(MouseEvent evt) {
        nextMouseEvent(evt);
    }

    private void nextMouseEvent(MouseEvent evt) {
        // Click count and pointer coordinates are summed into one value; modifiers and timestamp
        // are added in nextEvent.
        int data = evt.getClickCount();

        Point p = evt.getPoint();

        data += p.x;
        data += p.y;

        nextEvent(evt, data);
    }

    public void keyTyped(KeyEvent evt) {
    }

    public void keyReleased(KeyEvent evt) {}

    public void keyPressed(KeyEvent evt) {
        int data = evt.getKeyCode();

        nextEvent(evt, data);
    }

    private void nextEvent(InputEvent evt, int data) {
        // Events after the 128th sample are ignored, so the array is never written past its end.
        if (index >= MAX_RAW_DATA)
            return;

        data += evt.getModifiers();

        // Both 32-bit halves of the event time are added, so equal positions at different times
        // give different values.
        long when = evt.getWhen();
        data += (int)when;
        data += (int)(when >>> 32);

        // Folds the four bytes of data into one by XOR; the cast keeps the low byte. Example:
        // 0x01020304 gives 0x04^0x03^0x02^0x01 = 0x04.
        rawData[index++] = (byte)(data ^ (data >>> 8)
                                  ^ (data >>> 16) ^ (data >>> 24));

        bar.setCurrentValue(index);

        // Disposing lets the owner's blocked modal setVisible(true) call return, after which the
        // filled array is read.
        if (index >= MAX_RAW_DATA)
            this.dispose();
    }

    /**
     * Возвращает последовательность байтов,
     * полученных в процессе считывания.
     */
    public byte[] getRawData() {
        // Returns the dialog's own array, not a copy; it is full only after 128 samples were
        // taken.
        return rawData;
    }

}
