/*
 * Fills a document with a local organisation's details. It reads INN and KPP from the first row of
 * EGRUL_ORG_PROPERTY, sets the fixed abonent type and the organisation fields, then certificate
 * info. It then copies connection settings from the organisation's first CSCP EGRUL access
 * context. execute assigns docContent before any setValue call, and setCSCPContext uses that same
 * field for the phone table, so it must run after docContent is set.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.PhoneNumberList;
import com.priretec.courier.si.transport.cscp.CSCPAccessContextEGRUL;
import com.priretec.ui.MsgBox;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;

import ru.priretec.core.Log;

/**
 * Получение данных об организации.
 */
public class GetEGRULOrgInfo extends GetBaseOrgInfo {
	
	public GetEGRULOrgInfo() {
		this("Загрузка информации по организации");
	}
	
	public GetEGRULOrgInfo(String desc) {
		super(desc);
	}

	 public void execute(LocalOrg lo, DocContent dc) throws Exception {
		// Empty defaults stay when the table has no rows; only the first row is read and any
		// further rows are ignored.
		String inn = "";
		String kpp = "";
		
		DBMS dbms = Session.getCommonManager().getDBMS();
		PreparedStatement ps = dbms.prepareStatement("SELECT * FROM EGRUL_ORG_PROPERTY");
		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			if (rs.next()) {
				inn = rs.getString("INN");
				kpp = rs.getString("KPP");
			}
		} finally {
			// rs is still null if executeQuery threw; ps is closed in either case.
			if (rs != null)
				rs.close();
			ps.close();
		}
		
		docContent = dc;
		setValue("ABONENTTYPE", "Юридическое лицо");
		setValue("SYSTEMNAME", lo.getSystemName());
		setValue("NAME", lo.getName());
		setValue("INN", inn);
		setValue("KPP", kpp);
		setCertInfo(lo, "certabonent", dc, true);
		// CSCP
		setCSCPContext(lo);
	}
	
	 public void setCSCPContext(LocalOrg lo){
			// Null when no matching context exists or the lookup threw; then no connection fields
			// are set.
			CSCPAccessContextEGRUL actx = getAcessContextEgrul(lo);
			if (actx != null){
				setValue("SERVERADDRESS", actx.getServerAddress());
				setValue("SERVERPORT", Integer.toString(actx.getServerPort()));
				if (actx.isUseDUN()){
					setValue("ISDIALUP", "true");
					try {
						setValue("DIALUPNAME", actx.getDUNEntry().getEntryName());
					} catch (Exception e) {
						MsgBox.showErrorMessage("Ошибка загрузке настроек: " + e.getMessage());
						Log.error("Ошибка загрузке настроек: ", e);
					}
					setValue("DIALUPUSER", actx.getDUNUserName());
					setValue("DIALUPPASSWORD", actx.getDUNPassword());

					PhoneNumberList plist = actx.getPhoneList();
					IDocTable t = docContent.getTable("phone");
					clearTable(t);
					for (int i = 0; i < plist.getList().size(); i++) {
						// Each phone number is added as a new row and written at index
						// getRowCount() - 1, the row just added; three numbers fill rows 0, 1 and
						// 2 of an empty table.
						t.addRow();
						t.setValue(plist.getList().get(i), t.getRowCount() - 1, "PHONE");
					}
				}
			}
		}
		
		 public CSCPAccessContextEGRUL getAcessContextEgrul(LocalOrg lo) {
				try {
					List<NetworkAccess> nal = Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(lo);

					for (NetworkAccess na : nal) {
						AccessContext actx = na.getContext();
						// The first context of this type is returned; later network accesses are
						// not examined.
						if (actx instanceof CSCPAccessContextEGRUL) {
							return (CSCPAccessContextEGRUL) actx;
						}
					}
				} catch (Exception e) {
				}
				return null;
			}

	
}
