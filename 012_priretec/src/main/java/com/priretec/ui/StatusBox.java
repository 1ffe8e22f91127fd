package com.priretec.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * StatusBox - класс, расширяющий JPanel и предназначенный для представления
 * информации в строке статуса.
 * 
 * @see JPanel
 */
public class StatusBox extends JPanel {
	private JLabel label;

	private String labelText;

	/**
	 * Конструктор.
	 */
	public StatusBox() {
		// A null title makes the label show only the value, which starts empty here.
		this(null);
	}

	/**
	 * Конструктор.
	 * 
	 * @param labelText строка с заголовком для компоненты.
	 */
	public StatusBox(String labelText) {
		this(labelText, "");
	}

	/**
	 * Конструктор.
	 * 
	 * @param parent строка состояния.
	 * @param labelText строка с заголовком для компоненты.
	 */
	public StatusBox(StatusBar parent, String labelText) {
		this(labelText, "");
	}

	/**
	 * Конструктор.
	 * 
	 * @param parent строка состояния.
	 * @param labelText строка с заголовком для компоненты.
	 * @param value строка с содержимым компоненты.
	 */
	public StatusBox(StatusBar parent, String labelText, String value) {
		this(labelText, value);
	}

	/**
	 * Конструктор.
	 * 
	 * @param labelText строка с заголовком для компоненты.
	 * @param value строка с содержимым компоненты.
	 */
	public StatusBox(String labelText, String value) {
		super(new BorderLayout());

		setBorder(new BevelBorder(BevelBorder.LOWERED, SystemColor.controlLtHighlight, SystemColor.menu, SystemColor.menu, SystemColor.controlShadow));

		// With a title, the text is the title, one space, then the value: title "Rows" and value
		// "12" give "Rows 12". A null title shows only the value. An empty title still adds the
		// leading space.
		label = new JLabel(labelText != null ? labelText + " " + value : value, JLabel.LEFT);
		this.labelText = labelText;

		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		label.setHorizontalTextPosition(SwingConstants.LEFT);
		label.setVerticalTextPosition(SwingConstants.CENTER);

		add(label, BorderLayout.CENTER);
	}

	/**
	 * Установить значение для компоненты. Если было указано, что компонента
	 * должна отображать заголовок, то будет показан заголовок.
	 * 
	 * @param value строка с содержимым компоненты.
	 */
	public void setValue(String value) {
		// Uses the title fixed at construction, in the same format as the constructor.
		label.setText(labelText != null ? labelText + " " + value : value);
	}

	/**
	 * Получить предпочтительный размер компоненты, равный минимальному.
	 * 
	 * @return текущее предпочтительное значение размеров.
	 */
	@Override
	public Dimension getPreferredSize() {
		// Preference never asks for more than the minimum, so a layout gives the box just enough
		// room for its label.
		return getMinimumSize();
	}

	/**
	 * Установить границы компоненты, не превышающие её минимальный размер.
	 * 
	 * @param x координата X компоненты.
	 * @param y координата Y компоненты.
	 * @param w ширина компоненты.
	 * @param h высота компоненты.
	 */
	@Override
	public void setBounds(int x, int y, int w, int h) {
		// Each side is clipped to the minimum. A request of 300 wide with a minimum of 80 gives
		// 80, while a request below the minimum is kept as is.
		Dimension d = getMinimumSize();
		super.setBounds(x, y, w < d.width ? w : d.width, h < d.height ? h : d.height);
	}
}
