/*
 * Checks the ИдФайл value read from the file against the file name. XML files whose name prefix is
 * ДОХОД and whose ВерсФорм is 4.00 instead have their GUID compared with the last
 * underscore-separated part of the name. A missing ИдФайл is reported as broken XML structure.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.util.MNSUtils;

public class CheckIDFileXML extends CheckIDFile {

	public CheckIDFileXML() {
	}

	@Override
	public String check() throws Exception {
		String id = MNSUtils.getParameter(file, "ИдФайл", null);
		if(id != null) {
			if(MNSUtils.isXMLFile(file)) {
				// The prefix is the text before the first underscore, or the whole name if there
				// is none: "ДОХОД_A_1.xml" gives "ДОХОД".
				String nmlTyp = file.getName().indexOf("_") >= 0 ? file.getName().substring(0, file.getName().indexOf("_")) :
						file.getName();
				if(nmlTyp.equalsIgnoreCase("ДОХОД")) {
					String vers = MNSUtils.getParameter(file, "ВерсФорм", null);
					if("4.00".equals(vers)) {
						String fileGUID = MNSUtils.getParameter(file, "GUID", null);
						String fileWithoutExt = file.getName().substring(0, file.getName().indexOf("."));
						// For "ДОХОД_A_B_123.xml" the name without extension is "ДОХОД_A_B_123"
						// and the suffix is "123".
						String suffix = fileWithoutExt.substring(fileWithoutExt.lastIndexOf("_")+1);
						if(!suffix.equalsIgnoreCase(fileGUID))
							return "GUID (" + fileGUID + ") не совпадает с GUID, указанном в имени файла (" + suffix + ")!";
						else
							return null;
					}
				}
			}
			return simpleCheck(id);

		} else
			return "Нарушена структура XML-файла.";
	}

	public String simpleCheck(final String id) {
		// The name is cut at the first dot, so "X.Y.xml" gives "X", and the comparison is
		// case-sensitive.
		String idFile = file.getName().indexOf(".") >= 0 ? file.getName().substring(0, file.getName().indexOf(".")) :
				file.getName();
		if (!id.equals(idFile))
			return "ИдФайл (" + id +
					") не совпадает с ИдФайл, указанном в имени файла (" +
					idFile + ")!";
		return null;
	}

}
