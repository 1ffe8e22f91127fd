package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LockedDocTypes;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * <p>
 * Проверка блокировки документов у корреспондента
 * </p>
 */
public class CheckBlockDocs extends AbstractCheckProc
{
	public CheckBlockDocs()
	{
		super("Проверка блокировки документов");
	}
	
	/**
	 * Идентификатор поля со значением системы.
	 */
	private static String SYSTEMNAME = "SYSTEMNAME";

	/**
	 * Название поля со значением системы.
	 */
	private String systemName = "";
	
	private String param_block;
	
	private int block = 0;

	/**
	 * Инициализация процедуры.
	 * 
	 * @param xnode
	 *            Element
	 */
	public void init(Element xnode)
	{
		super.init(xnode);
		systemName = xnode.getAttribute("field");
		// DOM getAttribute returns "" for an absent attribute, so a missing field falls back to
		// SYSTEMNAME.
		if (systemName == null || systemName.trim().length() == 0) {
			systemName = SYSTEMNAME;
		}
		param_block = xnode.getAttribute("param_block");
		// A non-numeric param_block is ignored and block stays 0.
		if(param_block != null && param_block.trim().length() != 0){
			try{
				block = Integer.parseInt(param_block.trim());
			} catch (NumberFormatException ex) {
			}
		}
	}

	/**
	 * Проверка документа. Если у корреспондента заблокированы документы
	 * для заданного направления, проверка неуспешна.
	 * 
	 * @param dc
	 *            DocContent
	 * @throws ECheckFailed
	 */
	public void checkDoc(DocContent dc) throws ECheckFailed
	{
		ExternalOrg extOrg = null;
		int ext_org = 0;
		
		try{
			extOrg = ExternalOrg.getExternalOrgBySystemName(dc.getField(systemName).getValue());
		} catch (EDBObjectNotFound ex) {
			Msg.message(Msg.ALERT, "Новый корреспондент : " + dc.getField(systemName).getValue() + " блокировки не установлены");	
		} catch (SQLException ex) {
			// Any other SQLException means the correspondent could not be read: it is logged and the
			// check fails.
			Msg.message(Msg.ALERT, "Ошибка чтения корреспондента " + dc.getField(systemName).getValue() + " : " + ex.getMessage());
			fail(dc, " не удалось получить данные корреспондента ");
		}
		// для нового корреспондента блокировки не установлены
		if(extOrg == null){
			return;
		}
		// block 1 checks the incoming blocking flag, block 2 the outgoing one; any other value
		// checks neither flag but still runs the type query below.
		if(block == LockedDocTypes.INCOMING && extOrg.isIncomeDocsBlocking()){
			fail(dc, " у корреспондента блокированы документы на прием ");
		}
		if(block == LockedDocTypes.OUTGOING && extOrg.isOutgoingDocsBlocking()){
			fail(dc, " у корреспондента блокированы документы на отправку ");
		}
		List docTypeID = new ArrayList();
		ext_org = extOrg.getDBID();
		// block is passed as DocTransferDirection, so only types locked for that direction count;
		// any such row leads to fail.
		docTypeID = blockingTypeDocsID(ext_org, block);
		if(docTypeID == null){
			fail(dc, " не удалось получить блокировки документов корреспондента ");
		}
		if(!docTypeID.isEmpty()){
			fail(dc, " у корреспондента установлена блокировка документов ");
		}		
	}
	
	/**
	 * Возвращает идентификаторы заблокированных типов документов корреспондента
	 * для направления передачи, или null, если их не удалось прочитать.
	 */
	private List blockingTypeDocsID(int ext_org, int param_block){
		List blockDocs = new ArrayList();
		String select = "SELECT DocType FROM LockedDocTypes WHERE Org = ? AND DocTransferDirection=? ";
		DBMS db = null;
		PreparedStatement stmt = null;
		try
		{
			db = DBMS.getSystemDBMS();			
			stmt = db.prepareStatement(select);
			try
			{
				int id = 0;
				stmt.setInt(1, ext_org);
				stmt.setInt(2, param_block);
				ResultSet rs = stmt.executeQuery();
				try
				{
					while (rs.next()) 
					{
						id = rs.getInt("DocType");
						blockDocs.add(String.valueOf(id));
					}
				}
				finally
				{
					rs.close();
				}
			}
			finally
			{
				stmt.close();
			}
		} catch (SQLException e) {
			Msg.message(Msg.ALERT, "Ошибка чтения блокировок документов корреспондента " + ext_org + " : " + e.getMessage());
			// null signals a read error, distinct from an empty list meaning no locked types.
			return null;
		}
		return blockDocs;

	}
}
