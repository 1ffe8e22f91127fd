package com.priretec.courier.manager;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.manager.provider.RouteTypeProvider;
import com.priretec.courier.manager.provider.RuleTitleProvider;
import com.priretec.courier.manager.provider.RuleTypeProvider;
import com.priretec.courier.rule.EUnknownRule;
import com.priretec.courier.rule.IRuleInfo;
import com.priretec.courier.rule.RouteType;
import com.priretec.courier.rule.RuleTitle;
import com.priretec.courier.rule.RuleType;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * RU: Диспетчер правил.
 * EN: Rules manager.
 * 
 */
public class RuleManager extends Manager {
	private RuleTypeProvider ruleTypeProvider;
	private RuleTitleProvider ruleTitleProvider;
	private RouteTypeProvider routeTypeProvider;
	
	/**
	 * Unlike the other managers, the providers are created directly in the constructor; there is
	 * no init().
	 */
	RuleManager(){
		ruleTypeProvider = new RuleTypeProvider();
		ruleTitleProvider = new RuleTitleProvider();
		routeTypeProvider = new RouteTypeProvider();
	}
	
	/**
	 * RU: Определяет используется ли заголовок правила.
	 * EN: Defines whether the rule title is used.
	 * @param rule - заголовок правила
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean isUsageTitle(RuleTitle rule) throws SQLException{
		// This check and the three usage checks below all go to ruleTypeProvider, including the
		// title and route checks, not to ruleTitleProvider or routeTypeProvider.
		return ruleTypeProvider.isUsageTitle(getDBMS(), rule);
	}
	
	/**
	 * RU: Определяет используется ли маршрут.
	 * EN: Determines if the route is used.
	 * @param route - маршрут
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean isUsageRoute(RouteType route) throws SQLException{
		return ruleTypeProvider.isUsageRoute(getDBMS(), route);
	}
	
	/**
	 * RU: Определяет используется ли код отправки.
	 * EN: Determines whether the submission code is used.
	 * @param type - код отправки
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean isUsageDocType(DocType type) throws SQLException{
		return ruleTypeProvider.isUsageDocType(getDBMS(), type);
	}
	
	/**
	 * RU: Определяет используется ли папка.
	 * EN: Determines if the folder is used.
	 * @param folder - папка
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean isUsageFolder(Folder folder) throws SQLException{
		return ruleTypeProvider.isUsageFolder(getDBMS(), folder);
	}
	
	/**
	 * RU: Возвращает список всех доступных правил по заголовку.
	 * EN: Returns a list of all available rules for the title.
	 * @param rule - заголовок правила
	 * @return List<RuleType>
	 * @throws EDBException
	 */
	public List<RuleType> getRuleListByRule(RuleTitle rule) throws EDBException {
		return ruleTypeProvider.getRuleListByRule(getDBMS(), rule);
	}
	
	/**
	 * RU: Возвращает список всех доступных правил по папке.
	 * EN: Returns a list of all available rules for the folder.
	 * @param folder - папка
	 * @return List<RuleType>
	 * @throws EDBException
	 */
	public List<RuleType> getRuleListByFolder(Folder folder) throws EDBException {
		return ruleTypeProvider.getRuleListByFolder(getDBMS(), folder);
	}
	
	/**
	 * RU: Возвращает экземпляр правила по идентификатору.
	 * EN: Returns an instance of the rule by id.
	 * @param id - идентификатор
	 * @return RuleType
	 * @throws Exception
	 */
	public RuleType getRule(int id) throws Exception {
		// Declared to throw plain Exception, so callers must catch broadly, unlike the
		// SQLException-only lookups around it.
		return ruleTypeProvider.getRule(getDBMS(), id);
	}

	/**
	 * RU: Определяет есть ли точно такое же правило в указанной папке.
	 * EN: Determines if there is the same rule in the specified folder.
	 * @param rule - правило
	 * @return boolean
	 * @throws Exception
	 */
	public boolean isDuplicate(RuleType rule) throws Exception {
		// Also throws plain Exception.
		return ruleTypeProvider.isDuplicate(getDBMS(), rule);
	}

	/**
	 * RU: Возвращает список всех подходящих правил по фильтру (в разрезе папок).
	 * EN: Returns a list of all suitable rules for the filter (in the context of folders).
	 * @param filter - фильтр
	 * @return Map<Integer, Collection<RuleType>>
	 * @throws SQLException
	 */
	public Map<Integer,Collection<RuleType>> loadRule(IRuleInfo filter) throws SQLException {
		// The result groups rules under Integer keys; per the method doc, the grouping is by
		// folder.
		return ruleTypeProvider.loadRule(getDBMS(), filter);
	}

	/**
	 * RU: Копирует правила из одной папки в другую.
	 * EN: Copies rules from one folder to another.
	 * @param target - целевая папка
	 * @param source - исходная папка
	 * @throws Exception
	 */
	public void copy(IRuleInfo target, IRuleInfo source) throws Exception {
		// Arguments run target first and source second, the reverse of the usual copy order;
		// swapping them copies in the wrong direction. This is the only call in this manager that
		// does not pass getDBMS().
		ruleTypeProvider.copy(target, source);
	}

	/**
	 * RU: Возвращает список всех доступных заголовков правил.
	 * EN: Returns a list of all available rule headers.
	 * @return List<RuleTitle>
	 * @throws EDBException
	 */
	public List<RuleTitle> getRuleTitleList() throws EDBException{
		return ruleTitleProvider.getRuleTitleList(getDBMS());
	}
	
	/**
	 * RU: Возвращает экземпляра заголовка правила по идентификатору.
	 * EN: Returns an instance of the rule header by id.
	 * @param id - идентификатор
	 * @return RuleTitle
	 * @throws EUnknownRule
	 */
	public RuleTitle getRuleTitle(int id) throws EUnknownRule{
		// Both title lookups report failure as EUnknownRule, not SQLException.
		return ruleTitleProvider.getRuleTitle(getDBMS(), id);
	}
	
	/**
	 * RU: Возвращает экземпляра заголовка правила по имени.
	 * EN: Returns an instance of the rule header by name.
	 * @param name - имя
	 * @return RuleTitle
	 * @throws EUnknownRule
	 */
	public RuleTitle getRuleTitleByName(String name) throws EUnknownRule{
		return ruleTitleProvider.getRuleTitleByName(getDBMS(), name);
	}

	/**
	 * RU: Возвращает список всех доступных маршрутов.
	 * EN: Returns a list of all available routes.
	 * @return List<RouteType>
	 * @throws EDBException
	 */
	public List<RouteType> getRouteTypeList() throws EDBException {
		return routeTypeProvider.getRouteTypeList(getDBMS());
	}
	
	/**
	 * RU: Возвращает маршрут по идентификатору.
	 * EN: Returns the route by id.
	 * @param id - идентификатор
	 * @return RouteType
	 * @throws EDBException
	 */
	public RouteType getRouteType(int id) throws EDBException {
		return routeTypeProvider.getRouteType(getDBMS(), id);
	}
	
	/**
	 * RU: Возвращает маршрут по имени.
	 * EN: Returns the route by name.
	 * @param name - имя
	 * @return RouteType
	 * @throws EDBException
	 */
	public RouteType getRouteTypeByName(String name) throws EDBException {
		return routeTypeProvider.getRouteTypeByName(getDBMS(), name);
	}
}
