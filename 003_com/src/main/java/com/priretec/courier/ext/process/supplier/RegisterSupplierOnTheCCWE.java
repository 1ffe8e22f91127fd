/*
 * Registers a supplier branch as a user on a remote admin service and emails it the new
 * credentials. The init method must run first, because it reads the route's XML file into a Config
 * that execute, sendToWE and sendEMail all rely on. In execute, certificates are taken from the
 * ".cer" attachments, supplier and branch rows are looked up in the dictionaries, and a login and
 * a random password are built. The organisation, user and certificates then go to the service in
 * one batch. Finally SendEMail turns the same data into XML, renders the subject and body with two
 * XSLT templates and sends the message.
 */
package com.priretec.courier.ext.process.supplier;

import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.ext.admin.ccwe.Activator;
import com.priretec.courier.ext.admin.ccwe.IAdminManager;
import com.priretec.courier.ext.oapi.Attach;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.process.AbstractDocumentProcess;
import com.priretec.courier.ext.tools.DictionaryValueDefault;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.xml.AbstractSAXDriver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.clf.Log;
import ru.priretec.notify.transport.EMailConfig;

/**
 * Назначение: обработчик процедуры регистрации поставщиков услуг в
 * Центре Сертификации Сети Электронной Почты
 *
 */
public class RegisterSupplierOnTheCCWE extends AbstractDocumentProcess implements IRuleProcess {
	private Config config;

	@Override
	public void init(RouteScript router) throws Exception {
		// The route's file is the only configuration source, so a change to it takes effect only
		// when init runs again.
		config = new Config(router.getFile());
	}

	/**
	 * регистрация пользователя в центре сертификации сети эл.почты
	 */
	@Override
	public void execute(Document document) throws Exception {
		// A document without any ".cer" attachment is skipped quietly: no lookups, no service call
		// and no email.
		List<byte[]> certificates = loadCertificates(document);
		if (!certificates.isEmpty()) {
			register(document, certificates);
		}
	}

	/**
	 * загрузить сертификаты из вложений документа
	 */
	private List<byte[]> loadCertificates(Document document) throws Exception {
		List<byte[]> certificates = new ArrayList<byte[]>();
		for (Iterator<Attach> it = document.getContent().getAttaches().iterator(); it.hasNext();) {
			Attach attach = it.next();
			String fileName = (String) attach.getProperty(AttachParams.FileName.name());
			// The suffix test is case-sensitive, so a name ending in ".CER" is ignored, and an
			// attachment with no file name is skipped.
			if (fileName != null && fileName.endsWith(".cer")) {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				attach.readData(outputStream);
				certificates.add(outputStream.toByteArray());
			}
		}
		return certificates;
	}

	/**
	 * Зарегистрировать поставщика услуг на Центре сертификации сети электронной почты
	 */
	private void register(Document document, List<byte[]> certificates) throws Exception {
		// The SUPPLIERID and KPP fields select both the dictionary rows and the login, so the same
		// document always yields the same login but a new password.
		String supplierId = document.field("SUPPLIERID").getStringValue();
		String kpp = document.field("KPP").getStringValue();

		// найти данные поставщика и его обособленного подразделения
		Map<String, String> supplier = findSupplierById(supplierId);
		List<Map<String, String>> listBranch = findBranchById(supplierId);
		Map<String, String> branch = findBranchByKPP(listBranch, kpp);

		// создание логина и пароля пользователя
		String login = createLogin(supplierId, kpp, listBranch);
		// Eight characters from the Base64 alphabet, built from 8 random bytes taken after a
		// 256-byte encoded block.
		String password = createPassword(8);

		// отправка данных в центр сертификации
		sendToWE(supplier, branch, login, password, certificates);

		// отправка письма поставщику
		sendEMail(supplier, branch, login, password);
	}

	/**
	 * создать пароль
	 */
	private String createPassword(int length) {
		SecureRandom generator = new SecureRandom();
		// The first 256 bytes only feed the Base64 string and the last length bytes pick
		// characters from it. For length 8 the 264 seed bytes encode to 352 characters.
		byte[] seed = generator.generateSeed(256 + length);
		char[] result = new char[length];
		String encode = new String(Base64.encode(seed));
		for (int i = 0; i < length; i++) {
			int index = seed[256 + i];
			// Masking with 0xff turns the signed byte into 0..255, so only the first 256 encoded
			// characters can be chosen and the index stays inside the 352-character string.
			result[i] = encode.charAt(index & 0xff);
		}
		return new String(result);
	}

	/**
	 * Найти поставщика по идентификатору
	 */
	private Map<String, String> findSupplierById(String supplierId) throws Exception {
		DictionaryValueDefault dict = new DictionaryValueDefault();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SUPPLIERID", supplierId);
		dict.setDictionary("supplier");
		dict.setParameters(parameters);
		List<Map<String, String>> listSupplier = dict.getValues();
		// If several rows match, only the first is used, and no match gives null.
		return !listSupplier.isEmpty() ? listSupplier.get(0) : null;
	}

	/**
	 * Найти все обособленные подразделения по идентификатору поставщика
	 */
	private List<Map<String, String>> findBranchById(String supplierId) throws Exception {
		DictionaryValueDefault dict = new DictionaryValueDefault();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SUPPLIERID", supplierId);
		dict.setDictionary("supplier_f");
		dict.setParameters(parameters);
		return dict.getValues();
	}

	/**
	 * Найти в списке обособленное подразделение по КПП
	 */
	private Map<String, String> findBranchByKPP(List<Map<String, String>> listBranch, String kpp) {
		for (Map<String, String> map : listBranch) {
			String kppBrach = map.get("KPP");
			// The call is made on the document's KPP so that a branch row without a KPP key does
			// not match. If the KPP matches no row, the result is null.
			if (kpp.equals(kppBrach)) {
				return map;
			}
		}
		return null;
	}

	/**
	 * Сформировать логин пользователя. Логин состоит из двух частей: 1) иденитфикатор
	 * поставщика с левосторонним дополнением нулями до длины 6 символов, 2) позиция
	 * обособленного подразделения в списке всех обособленных подразделений поставщика с
	 * левосторонним дополнением нулями до длины 3 символа
	 */
	private String createLogin(String supplierId, String kpp, List<Map<String, String>> listBranch) {
		// The position depends on the IDs of every branch of the supplier, so adding a branch with
		// a lower ID changes the login later branches would get.
		int branchPosition = calcBranchPosition(listBranch, kpp);
		String supplierCode = supplierId;
		String branchCode = Integer.toString(branchPosition);

		if (supplierCode.length() < 6) {
			// For supplierId "42" the prefix is "0000", which gives "000042". An ID of six
			// characters or more is kept whole, so logins are fixed-width only up to that length.
			supplierCode = "000000".substring(0, 6 - supplierCode.length()) + supplierCode;
		}

		if (branchCode.length() < 3) {
			// With position 2 and the supplier above, the login is "000042002". A position of 1000
			// or more adds a fourth digit.
			branchCode = "000".substring(0, 3 - branchCode.length()) + branchCode;
		}

		return supplierCode + branchCode;
	}

	/**
	 * Вычислить позицию обособленного подразделения с заданным КПП в отсортированном
	 * по ID списке всех обособленных подразделений поставщика
	 */
	private int calcBranchPosition(List<Map<String, String>> listBranch, String kpp) {
		// A supplier with no branch or a single branch always gets position 1, without reading any
		// ID or KPP.
		if (listBranch.size() < 2) {
			return 1;
		}

		int[] array = new int[listBranch.size()];
		int currentId = -1;

		for (int i = 0; i < array.length; i++) {
			Map<String, String> branch = listBranch.get(i);
			String kppBranch = branch.get("KPP");
			// Every branch row must have a numeric ID, or parseInt throws and registration stops.
			int id = Integer.parseInt(branch.get("ID"));
			array[i] = id;
			if (kpp.equals(kppBranch)) {
				currentId = id;
			}
		}

		// The array must be sorted before the binary search, and the result is the rank of the
		// matching ID.
		Arrays.sort(array);
		int index = Arrays.binarySearch(array, currentId);
		// With two or more branches this is the one-based rank of the branch ID in ascending
		// order. For IDs 7, 3, 5 with the KPP on ID 5, the sorted array is 3, 5, 7 and the result
		// is 2. An unmatched KPP leaves currentId at -1, which makes the search miss, so the count
		// of branches is returned. With duplicate IDs, any of the equal positions may be returned.
		return index >= 0 ? index + 1 : array.length;
	}

	/**
	 * отправить данные по регистрации в Центр сертификации
	 */
	private void sendToWE(Map<String, String> supplier, Map<String, String> branch, String login, String password,
			List<byte[]> certificates) throws Exception {
		Activator activator = new Activator();
		// The JNDI settings come from the "jndi" setup of the config and must be set before
		// getService, which is called on the next line.
		activator.setJndiProperties(config.getJndiProperties());
		IAdminManager service = activator.getService();
		service.init();

		String supplierId = supplier.get("SUPPLIERID");
		// The INN value is passed both as the organisation name and as its second name argument
		// below.
		String supplierName = supplier.get("INN");
		String userName = branch.get("NAME");
		// The group, sign set and sign type come from the "identification" setup and apply the
		// same way to every supplier.
		String userGroup = config.getIdentificationProperties().getProperty("userGroup");
		String signSet = config.getIdentificationProperties().getProperty("signSet");
		String signType = config.getIdentificationProperties().getProperty("signType");

		service.setOrg(supplierId, supplierName, supplierName);
		service.setUser(login, userName, userGroup, password);
		// Each attached certificate is added with the same sign set, sign type and a true flag.
		for (byte[] certificate : certificates) {
			service.addCertificate(certificate, signSet, signType, true);
		}

		// The organisation, user and certificates staged above are submitted together under the
		// admin login and password from the "admin" setup.
		service.execute(config.getAdminLogin(), config.getAdminPassword());
	}

	/**
	 * Отправить письмо поставщику в ответ на регистрацию нового пользователя
	 */
	private void sendEMail(Map<String, String> supplier, Map<String, String> branch, String login, String password)
			throws Exception {
		// The password reaches this object only in memory, and its only output is the email.
		SendEMail sender = new SendEMail();
		sender.setSupplier(supplier);
		sender.setBranch(branch);
		sender.setLogin(login);
		sender.setPassword(password);
		sender.setConfig(config);
		sender.sendEMail();
	}

	/**
	 * Reads six named setup sections from one XML file: four property sets and two XSLT template
	 * strings.
	 */
	class Config {
		private Properties identificationProperties = new Properties();
		private Properties adminProperties = new Properties();
		private Properties jndiProperties = new Properties();
		private Properties emailProperties = new Properties();
		private String xsltBody;
		private String xsltSubject;

		Config(java.io.File file) throws TransformerFactoryConfigurationError, Exception {
			byte[] buffer = CFile.getFileBytes(file);
			InputSource source = new InputSource();
			// The same InputSource is reused, and initSource gives it a fresh ByteArrayInputStream
			// each time. Without that, the second XPath evaluation would read an exhausted stream.
			identificationProperties = loadProperties(initSource(source, buffer), "identification");
			adminProperties = loadProperties(initSource(source, buffer), "admin");
			jndiProperties = loadProperties(initSource(source, buffer), "jndi");
			emailProperties = loadProperties(initSource(source, buffer), "email");
			xsltBody = loadXslt(initSource(source, buffer), "xslt-body");
			xsltSubject = loadXslt(initSource(source, buffer), "xslt-subject");
		}

		private InputSource initSource(InputSource source, byte[] buffer) {
			source.setByteStream(new ByteArrayInputStream(buffer));
			return source;
		}

		private Properties loadProperties(InputSource source, String beanName) throws XPathExpressionException,
				FileNotFoundException, IOException {
			Properties result = new Properties();
			XPath xPath = XPathFactory.newInstance().newXPath();
			// The name is placed into the XPath expression as it is, so it must not contain a
			// single quote.
			Node beanNode = (Node) xPath
					.evaluate("config/setup[@name='" + beanName + "']", source, XPathConstants.NODE);
			if (beanNode != null) {
				String resourceFile = xPath.evaluate("@resource", beanNode);
				// A missing resource attribute evaluates to an empty string, whose File does not
				// exist, so no file is loaded.
				if (resourceFile != null && new File(resourceFile).exists()) {
					try (FileInputStream in = new FileInputStream(resourceFile)) {
						result.load(in);
					}
				}
				// Inline property elements are applied after the resource file, so an inline value
				// replaces a file value with the same name.
				NodeList nodeList = (NodeList) xPath.evaluate("property", beanNode, XPathConstants.NODESET);
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node item = nodeList.item(i);
					String propertyName = xPath.evaluate("@name", item);
					// The value is the string value of the whole property element, which is its
					// text.
					String propertyValue = xPath.evaluate("self::node()", item);
					result.setProperty(propertyName, propertyValue);
				}
			}
			return result;
		}

		private String loadXslt(InputSource source, String beanName) throws XPathExpressionException,
				TransformerFactoryConfigurationError, TransformerException {
			String result = null;
			XPath xPath = XPathFactory.newInstance().newXPath();
			// A missing setup section leaves the template null.
			Node beanNode = (Node) xPath
					.evaluate("config/setup[@name='" + beanName + "']", source, XPathConstants.NODE);
			if (beanNode != null) {
				String resourceFile = xPath.evaluate("@resource", beanNode);
				if (resourceFile != null && new File(resourceFile).exists()) {
					StringWriter writer = new StringWriter();
					// An identity transform copies the XSLT file into a string. The file is parsed
					// as XML, so it must be well formed.
					Source xsltSoure = new StreamSource(new File(resourceFile));
					Transformer transformer = TransformerFactory.newInstance().newTransformer();
					transformer.transform(xsltSoure, new StreamResult(writer));
					result = writer.getBuffer().toString();
				} else {
					// Without a usable resource file, the template is the setup element's own
					// text, trimmed. The XSLT is therefore written as escaped text inside the
					// element.
					result = xPath.evaluate("self::node()", beanNode).trim();
				}
			}
			return result;
		}

		public String getAdminLogin() {
			return adminProperties.getProperty("login");
		}

		public String getAdminPassword() {
			return adminProperties.getProperty("password");
		}

		public Properties getIdentificationProperties() {
			return identificationProperties;
		}

		public Properties getJndiProperties() {
			return jndiProperties;
		}

		public Properties getEmailProperties() {
			return emailProperties;
		}

		public String getXsltBody() {
			return xsltBody;
		}

		public String getXsltSubject() {
			return xsltSubject;
		}
	}

	/**
	 * Carries the supplier, branch, credentials and config set by the outer class. All five must
	 * be set before sendEMail.
	 */
	class SendEMail {
		private Log logger = Log.getLogger(getClass().getName());
		private Map<String, String> supplier;
		private Map<String, String> branch;
		private String login;
		private String password;
		private Config config;

		public void setSupplier(Map<String, String> supplier) {
			this.supplier = supplier;
		}

		public void setLogin(String login) {
			this.login = login;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setBranch(Map<String, String> branch) {
			this.branch = branch;
		}

		public void setConfig(Config config) {
			this.config = config;
		}

		public void sendEMail() throws Exception {
			String address = branch.get("EMAIL");
			String sourceData = createSourceData();
			// The subject and body come from one XML string, rendered with different templates.
			// Both are built before the address checks, so a transform error stops the send even
			// when no recipient is found.
			String subject = createMessageSubject(sourceData);
			String body = createMessageBody(sourceData);
			ConfigProp prop = new ConfigProp(config.getEmailProperties());
			EMailConfig emailConfig = new EMailConfig(prop);
			// The "smtp" template message is created from the "email" properties, and only the
			// sender, recipient, subject and text are changed below.
			MimeMessage msg = emailConfig.getMessageTemplate("smtp");

			// When debug.mail.smtp.to is set, every message goes to that address instead of the
			// branch EMAIL.
			String sender = prop.getProperty("debug.mail.smtp.to", "");
			if (sender.length() != 0) {
				address = sender;
			}

			// An empty branch EMAIL with no debug address means no mail is sent, and no error is
			// raised.
			if (address.length() == 0) {
				return;
			}

			String from = prop.getProperty("mail.smtp.from", "");
			if (!from.isEmpty()) {
				// Without mail.smtp.from, the sender is left as the template provides it.
				msg.setFrom(new InternetAddress(from));
			}
			// The address string is passed as it is, so a comma-separated list gives several
			// recipients.
			msg.setRecipients(Message.RecipientType.TO, address);
			msg.setSubject(subject);
			msg.setText(body);
			Transport.send(msg);
		}

		private String createMessageBody(String sourceData) throws TransformerException {
			return createMessageText(sourceData, config.getXsltBody());
		}

		private String createMessageSubject(String sourceData) throws TransformerException {
			return createMessageText(sourceData, config.getXsltSubject());
		}

		private String createMessageText(String sourceData, String xsltMessage) throws TransformerException {
			// исходные данные и результат содержат пароль, поэтому в журнал не пишутся
			if (logger.isDebugEnabled()) {
				logger.finest("transform xslt:\n" + xsltMessage);
			}
			StringWriter writer = new StringWriter();
			Source xmlSource = new StreamSource(new StringReader(sourceData));
			Source xsltSource = new StreamSource(new StringReader(xsltMessage));
			// A new transformer is compiled from the template on each call, so the subject and
			// body templates are each parsed once per email.
			Transformer transformer = TransformerFactory.newInstance().newTransformer(xsltSource);
			transformer.transform(xmlSource, new StreamResult(writer));
			String result = writer.getBuffer().toString();
			if (logger.isDebugEnabled()) {
				logger.finest("transform result length: " + result.length());
			}
			return result;
		}

		/**
		 * Builds XML of the form config/autorization/login, config/supplier/... and
		 * config/branch/.... These are the element paths the subject and body templates must
		 * select.
		 */
		private String createSourceData() throws TransformerException {
			Map<String, String> mapAutorization = new HashMap<>();
			mapAutorization.put("login", login);
			mapAutorization.put("password", password);

			XMLGenerator generator = new XMLGenerator();
			generator.addMap("autorization", mapAutorization);
			generator.addMap("supplier", supplier);
			generator.addMap("branch", branch);

			StringWriter writer = new StringWriter();
			// The generator acts as the XMLReader, and the identity transformer serialises the SAX
			// events it emits into text.
			Source xmlSource = new SAXSource(generator, new InputSource());
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(xmlSource, new StreamResult(writer));
			return writer.getBuffer().toString();
		}
	}

	/**
	 * XML генератор на основе именованных словарей: корневой элемент config, в нём
	 * элемент для каждого словаря, внутри которого элементы с текстовыми значениями
	 * для каждой пары ключ-значение
	 */
	class XMLGenerator extends AbstractSAXDriver {
		/**
		 * Outer keys become the child elements of config. HashMap order means the order of these
		 * sections is not fixed.
		 */
		private Map<String, Map<String, String>> map;
		private Attributes emptyAttrib = new AttributesImpl();

		void addMap(String name, Map<String, String> map) {
			if (this.map == null) {
				this.map = new HashMap<String, Map<String, String>>();
			}
			// Adding a second map under an existing name replaces the first one.
			this.map.put(name, map);
		}

		@Override
		protected void generateDocument() throws SAXException {
			ContentHandler contentHandler = getContentHandler();
			// Every element is started with empty namespace and local names and a qualified name
			// only, with no attributes.
			contentHandler.startElement("", "", "config", emptyAttrib);
			for (Map.Entry<String, Map<String, String>> entry : map.entrySet()) {
				String name = entry.getKey();
				contentHandler.startElement("", "", name, emptyAttrib);
				generateMap(contentHandler, entry.getValue());
				contentHandler.endElement("", "", name);
			}
			contentHandler.endElement("", "", "config");
		}

		private void generateMap(ContentHandler contentHandler, Map<String, String> map) throws SAXException {
			// Each map key is used as an element name, so dictionary column names must be valid
			// XML names. Each value becomes the element's text.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String name = entry.getKey();
				char[] c = entry.getValue().toCharArray();
				contentHandler.startElement("", "", name, emptyAttrib);
				contentHandler.characters(c, 0, c.length);
				contentHandler.endElement("", "", name);
			}
		}
	}
}
