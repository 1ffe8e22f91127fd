/*
 * Lays out tab- and newline-separated text as a grid of labels, one grid row per line and one cell
 * per tab-separated piece. The constructor prepares one shared GridBagConstraints, and the private
 * methods split the text and change its gridx, gridy and anchor before each add. StringTokenizer
 * drops empty tokens, so blank lines take no row and doubled tabs leave no empty cell.
 */
package com.priretec.courier.ext.action.fill;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * ///////////////////
 * формат ввода строк
 *
 * текст1<TAB>текст2<LF>
 * текст3<TAB>текст4<TAB>текст5<LF>
 *
 *
 * ////////////////////
 * выходной формат
 *
 * текст1   текст2
 * текст3   текст4   текст5
 *
 */

class FormatedTextJPane extends JPanel {
	private static final long serialVersionUID = -879231248766570478L;
	private GridBagConstraints constraints;

	FormatedTextJPane(String textOrig) {
		super();
		setLayout(new GridBagLayout());
		constraints = new GridBagConstraints();
		// Five pixels of padding on each side keeps neighbouring cells from touching. The same
		// constraints object is reused for every label because GridBagLayout keeps its own copy on
		// add.
		constraints.insets.left = 5;
		constraints.insets.right = 5;

		divideTextToLines(textOrig);
	}

	private void divideTextToLines(String textOrig) {
		StringTokenizer st = new StringTokenizer(textOrig, "\n", false);

		int i = 0;

		while (st.hasMoreTokens()) {
			divideLineToElements(st.nextToken(), i++);
		}
	}

	private void divideLineToElements(String line, int i) {
		constraints.gridy = i;
		StringTokenizer st = new StringTokenizer(line, "\t", false);
		int k = 0;
		while (st.hasMoreTokens()) {
			constraints.gridx = k++;
			// k has already been incremented here, so k == 1 means the first cell. The first cell
			// is left-aligned and the later cells are right-aligned.
			constraints.anchor = k == 1 ? GridBagConstraints.WEST
			        : GridBagConstraints.EAST;
			add(new JLabel(st.nextToken().trim()), constraints);
		}
	}

}
