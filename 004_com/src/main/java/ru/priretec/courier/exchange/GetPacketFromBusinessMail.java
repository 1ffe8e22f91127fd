/*
 * Pulls incoming packets out of the business-mail route folders. init resolves three folder and
 * prefix settings, falling back to built-in defaults when a property is missing or blank.
 * importDoc then scans each matching subfolder, archives, forwards and registers every packet file
 * it accepts, deletes it and returns how many it handled.
 */
package ru.priretec.courier.exchange;

import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;
import java.util.Date;
import java.util.Map;

import ru.priretec.core.Files;
import ru.priretec.core.Log;

public class GetPacketFromBusinessMail extends SendPacketToBusinessMail {

	private String in_routeCSCPDir;
	private String in_prefix;
	private String in_routeDP;

	/**
	 * Needs at least two underscores before a zip ending in any case; the text between the first
	 * and last underscore becomes sysNameStrah.
	 */
	private static String patternFileName = ".*_.*_.*.(z|Z)(i|I)(p|P)";

	@Override
	public void init(Map prop) throws Exception {
		this.in_routeCSCPDir = (String) prop.get("in.routeCSCPDir");
		String in_routeCSCPDir_Default = "C:\\cscppfr\\route";
		if (in_routeCSCPDir == null || in_routeCSCPDir.trim().equals(""))
			in_routeCSCPDir = in_routeCSCPDir_Default;

		this.in_routeDP = (String) prop.get("in.routeDP");
		String in_routeDP_Default = "C:\\DPROUTE\\IN";
		if (in_routeDP == null || in_routeDP.trim().equals(""))
			in_routeDP = in_routeDP_Default;

		this.in_prefix = (String) prop.get("in.prefix");
		String in_prefix_Default = "-IN";
		if (in_prefix == null || in_prefix.trim().equals(""))
			in_prefix = in_prefix_Default;
	}

	@Override
	public int importDoc(IProgressIndicator iProgressIndicator) throws Exception {
		int packetCount = 0;

		File dpDir = new File(in_routeDP);
		if (!dpDir.exists()) {
			Log.warn(new StringBuilder("Отсутствует каталог ПО \"Деловая почта\": ").append(in_routeDP).toString());
			return 0;
		}

		// Only subfolders whose name contains in_prefix are scanned; the text before the prefix,
		// e.g. 101 from 101-IN, is passed on as the source organisation.
		for (File currentDir : dpDir.listFiles()) {
			if (!currentDir.isDirectory() || currentDir.getName().indexOf(in_prefix) < 0)
				continue;
			for (File file : currentDir.listFiles()) {
				if (file.isDirectory())
					continue;
				if (file.getName().matches(patternFileName)) {
					// Files failing the access check are logged, stay in the folder and are not
					// counted.
					if (!Files.checkAccessRights(file)) {
						Log.error(new StringBuilder("Ошибка открытия файла: \" ").append(file.getName())
								.append("\" (Файл имеет атрибут только для чтения)").toString());
					} else {
						// E.g. 7_123-456_abc.zip gives 123-456.
						String sysNameStrah = file.getName().substring(file.getName().indexOf("_") + 1,
								file.getName().lastIndexOf("_"));

						String cscpPathWithPrefix = new StringBuilder(in_routeCSCPDir).append("\\")
								.append(currentDir.getName()).toString();
						// Cuts at the first occurrence of in_prefix in the whole path, e.g.
						// C:\cscppfr\route\101-IN becomes C:\cscppfr\route\101, then
						// \<sysNameStrah> is added. Folders without the prefix are skipped
						// above.
						String cscpPath = new StringBuilder(
								cscpPathWithPrefix.substring(0, cscpPathWithPrefix.indexOf(in_prefix))).append("\\")
								.append(sysNameStrah).toString();
						File cscpDir = new File(cscpPath);
						if (!cscpDir.exists()) {
							Log.warn(new StringBuilder("Отсутствует каталог обмена в модуле CSCP: ")
									.append(cscpDir.getName()).append(". Каталог был создан автоматически.")
									.toString());
							cscpDir.mkdirs();
						}
						Date date = new Date();
						copyToArch(file, date, currentDir.getName().substring(0,
								currentDir.getName().indexOf(in_prefix)), sysNameStrah);
						copyToBusinessMail(file, cscpDir);
						registerPacket(date, file.getName(),
								currentDir.getName().substring(0, currentDir.getName().indexOf(in_prefix)), sysNameStrah);
						// Deletion comes last: if archiving, copying or registering throws,
						// importDoc exits with the file still in place.
						file.delete();
						packetCount++;
					}
				}
			}
		}
		return packetCount;
	}

}
