/*
 * Lets an optional style model restyle each rendered or edited cell, with an optional verifier
 * marking cells in error. prepareRenderer and prepareEditor first let JTable configure the
 * component, then call getStyle with the row, the model column and the selection, focus and error
 * flags, and applyStyle copies the style's non-null colours and font onto that component. Setting
 * the style model or verifier fires a property change and repaints, so the next paint uses the new
 * value. While no style model is set, cells render as plain JTable cells.
 */
package com.priretec.ui.table;

import com.priretec.ui.IStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Таблица с дополнительной стилизацией ячеек.
 * @see IStyleTableModel
 * @see IStyle
 */
public class StyledTable extends StateableJTable
	implements IStyledTable
{
	private static final long serialVersionUID = 1786334280644233269L;
	
	/**
	 * Source of per-cell styles; while null, neither prepareRenderer nor prepareEditor changes the
	 * component.
	 */
	private IStyleTableModel styleModel;
	/**
	 * Optional; while null, hasError returns false for every cell.
	 */
	private ITableCellVerifier verifier;
	
	/**
	 * Создает {@link StyledTable} без модели данных
	 */
	public StyledTable()
	{
		this(null);
	}
	
	/**
	 * Создает {@link StyledTable} на основании модели данных
	 * @param data модель данных
	 */
	public StyledTable(final TableModel data)
	{
		super(data);
	}

    /**
     * Возвращает используемую модель стилей
     * 
     * @return модель стилей
     * @see IStyleTableModel
     */ 
	@Override
	public IStyleTableModel getStyleModel()
	{
		return styleModel;
	}
	
    /**
     * Устанавливает модель стилей
     * 
     * @param newStyleModel модель стилей
     * @see IStyleTableModel
     */ 
	@Override
	public void setStyleModel(IStyleTableModel newStyleModel)
	{
		IStyleTableModel oldModel = styleModel;
		styleModel = newStyleModel;
		// Listeners receive this change under the property name "STYLE_MODEL".
		firePropertyChange("STYLE_MODEL", oldModel, styleModel);
		repaint();
	}
	
	public ITableCellVerifier getVerifier()
	{
		return verifier;
	}
	
	public void setVerifier(ITableCellVerifier vf)
	{
		ITableCellVerifier old = verifier;
		verifier = vf;
		firePropertyChange("VERIFIER", old, verifier);
		repaint();
	}
	
	/**
	 * A cell counts as in error when the verifier returns a non-negative code, so 0 gives true and
	 * -1 gives false.
	 */
	public boolean hasError(int row, int column)
	{
		return verifier != null && 
			   verifier.verify(row, column, getModel()) >= 0;
	}
	
	@Override
	public Component prepareEditor(TableCellEditor editor, int row, int column)
	{
		Component editorComponent = super.prepareEditor(editor, row, column);
		
			// An editor is styled as focused: hasFocus is passed as true.
			if (styleModel != null)
			{
				boolean isSelected = isCellSelected(row, column);
				// The view column is turned into a model index so the style model keeps addressing
				// the same data after the user reorders columns; hasError also receives this
				// converted index.
				column = convertColumnIndexToModel(column);
				IStyle style = 
					getStyle(row, column, getModel(), isSelected, true, hasError(row, column));
				applyStyle(editorComponent, style);
			}
		
		return editorComponent;
	}
	
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
		Component rendererComponent = super.prepareRenderer(renderer, row, column);
		
		if (getStyleModel() != null)
		{
			boolean isSelected = isCellSelected(row, column);
	
			// Unselected cells are first reset to the table's colours, because a reused renderer
			// component can keep colours set by an earlier cell's style.
			if (!isSelected)
			{
				rendererComponent.setForeground(super.getForeground());
				rendererComponent.setBackground(super.getBackground());
			}
			
			TableModel model = getModel();
			
			// As in JTable, a cell has focus only when it is the anchor of both the row and the
			// column selection and the table owns focus; the anchors are compared with view
			// indices, before conversion.
			boolean rowIsAnchor = 
				(selectionModel.getAnchorSelectionIndex() == row);			
			boolean colIsAnchor = 
				(columnModel.getSelectionModel().getAnchorSelectionIndex() == column);
			boolean hasFocus = (rowIsAnchor && colIsAnchor) && hasFocus();
			
			column = convertColumnIndexToModel(column);
			
			boolean atError = hasError(row, column);
			
			IStyle style = 
				getStyle(row, column, model, isSelected, hasFocus, atError);
			applyStyle(rendererComponent, style);
		}
		
		return rendererComponent;
	}

	protected IStyle getStyle(int row, int column, 
				TableModel model, boolean isSelected, boolean hasFocus, boolean atError)
	{
		IStyle result = null;
		
		if (styleModel != null)
		{
			result = styleModel.getStyle(row, column, model, isSelected, hasFocus, atError);
		}
		
		return result;
	}
	
	protected void applyStyle(Component component, IStyle style)
	{
		// A null style or component leaves the component exactly as prepared.
		if (style != null && component != null)
		{
			Color color;
			Font font;
			
			if ((color = style.getForeground()) != null)
			{
				component.setForeground(color);
			}
			
			if ((color = style.getBackground()) != null)
			{
				component.setBackground(color);
			}
			
			// An explicit font wins; otherwise only the style flags change, e.g. Font.BOLD keeps
			// the current family and size but makes the text bold.
			if ((font = style.getFont()) != null)
			{
				component.setFont(font);
			}
			else
			{
				int fontStyle = style.getFontStyle();
				component.setFont(component.getFont().deriveFont(fontStyle));
			}
		}
	}
}
