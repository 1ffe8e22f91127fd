package com.priretec.courier.sml.j2ee.ui;

import com.priretec.util.Msg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 * List cell renderer based on a text pane instead of a JLabel.
 */
final class JTextAreaBoxCellRenderer extends JTextPane implements ListCellRenderer {

	/**
	 * Must stay fixed so serialized instances of this renderer still read back.
	 */
	private static final long serialVersionUID = -214960375145347527L;

	/**
	 * GRAY
	 */
	private final Color GRAY = new Color((Color.LIGHT_GRAY.getRGB() + Color.GRAY.getRGB()) / 2);

	/**
	 * The constructor
	 */
	public JTextAreaBoxCellRenderer() {
		super();
		// Needed so the background colours chosen in setDecore are actually painted.
		setOpaque(true);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(Box.createHorizontalStrut(0));
		setEditable(false);
	}

	/**
	 * Тут подготавливается внешний вид элемента списка
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		// Any value other than a list element is logged at DEBUG level and drawn as a new empty pane,
		// not as this shared renderer.
		if (!(value instanceof JTextAreaListElement)) {
			Msg.message(Msg.DEBUG, ".getListCellRendererComponent: value = '" + value + '\'');
			return new JTextPane();
		}
		JTextAreaListElement listElement = (JTextAreaListElement) value;
		// задаём рисовку в зависимости от locale
		setComponentOrientation(list.getComponentOrientation());
		boolean income = listElement.isIncome();

		// задаём и конечно же должен быть вывод текста
		setText(listElement.toString());

		// опять таки мы можем быть 'выключены'
		setEnabled(list.isEnabled());

		setDecore(isSelected, list, income);

		// устанавливаем границу в случае фокуса
		if (cellHasFocus)
			setFocus(true);

		// The same instance is returned for every cell, so each call has to reset text, font,
		// colours and border.
		return this;
	}

	/**
	 * Устанавливаем возможные декорации
	 * @param isSelected
	 * @param jList
	 * @param income
	 */
	private void setDecore(boolean isSelected, JList jList, boolean income) {
		// определяем шрифт и делаем его жирным, если это
		// входящее сообщение
		Font font = getFont();
		// The font is derived again on each call, so it switches between bold and plain for every
		// cell.
		if (income)
			setFont(font.deriveFont(Font.BOLD));
		else
			setFont(font.deriveFont(Font.PLAIN));

		// в зависимости от того, выбрана ли строка в списке
		// и от того - входящее это сообщение или исходящее -
		// устанавливаем цвета текста и фона
		if (isSelected) {
			// выбрана
			Color selectionBackground = UIManager.getColor("List.selectionBackground");
			Color selectionForeground = jList.getSelectionForeground();

			if (income) {
				// GRAY averages the packed LIGHT_GRAY (192) and GRAY (128) values, giving 160 per
				// channel. super.setBackground is used so that UI-default colours are not dropped
				// by the override below.
				super.setBackground(GRAY);
				setForeground(getShiftedColor(selectionForeground));
			} else {
				super.setBackground(selectionBackground);
				setForeground(selectionForeground);
			}
		} else {
			// не выбрана
			Color background = UIManager.getColor("List.textBackground");
			Color foreground = jList.getForeground();

			if (income) {
				super.setBackground(Color.LIGHT_GRAY);
				setForeground(getShiftedColor(foreground));
			} else {
				super.setBackground(background);
				setForeground(foreground);
			}
		}

		// задаём границу каждого элемента
		setBorder(BorderFactory.createEtchedBorder());
	}

	/**
	 * Тут высчитывается новый цвет на основе ранее заданного
	 * @param color
	 * @return
	 */
	private static Color getShiftedColor(Color color) {
		// Adds 100 to the packed RGB int, so only blue changes unless it passes 255. Black becomes
		// blue 100, while blue 200 gives blue 44 and carries 1 into green.
		return new Color(color.getRGB() + 100);
	}

	/**
	 * Установка фокуса
	 * @param hasFocus
	 */
	private void setFocus(boolean hasFocus) {
		if (hasFocus) {
			setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
		} else {
			setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		}
	}

	/**
	 * Отдаёт желаемый размер с учётом места под иконку 7x7
	 */
	public Dimension getPreferredSize() {
		// Reserves 7 px of width for an icon, and makes the height at least 7. For example, text
		// of 120x16 gives 127x16.
		Dimension iconD = new Dimension(7, 7);
		Dimension textD = super.getPreferredSize();
		int height = iconD.height < textD.height ? textD.height : iconD.height;
		int width = iconD.width + textD.width;
		return new Dimension(width, height);
	}

	/**
	 * Colors coming from the UI defaults are ignored.
	 */
	public void setBackground(Color pColor) {
		Color colorToSet = pColor;
		// UI-default colours become null, so the background is taken from the parent.
		if (colorToSet instanceof ColorUIResource) {
			colorToSet = null;
		}
		super.setBackground(colorToSet);
	}
}
