package com.priretec.courier.ext.admin.ccwe.impl;

import java.rmi.RemoteException;

import ru.priretec.ccee.components.usermgr.GroupInfo;
import ru.priretec.ccee.components.usermgr.UserInfo;
import ru.priretec.ccee.logicnew.LogicException;
import ru.priretec.ccee.logicnew.ejb.AdminUCFacade;

/**
 * Обеспчивает манипуляции над пользователями КИС
 */
class UserManager {

    private AdminUCFacade adminUCFacade;

    UserManager(AdminUCFacade adminUCFacade) {
        this.adminUCFacade = adminUCFacade;
    }

    /**
     * Создает конечного пользователя или обновляет его данные
     *
     * @param usi настройки для пользователя
     * @throws RemoteException если произошла ошибка при взаим-ии с КИС
     * @throws LogicException  если пароль пуст или произошла ошибка при взаим-ии с КИС
     */
    void execute(UserSetup usi) throws RemoteException, LogicException {
        // Проверка пользователя на существование
        UserInfo userInfo = adminUCFacade.findUserByLoginName(usi.getLogin());

        // The password is checked for every call, even when the user exists and nothing else
        // changes, so an empty password always fails.
        if (usi.getPassword() == null || usi.getPassword().length() == 0) {
            throw new LogicException("Пароль не может быть пустым!");
        }
        if (userInfo == null) {
            // Если данного пользователя нет, то создадим его
            createUserInfo(usi);
        } else {
            // Если данный пользователь уже создан, то требуется засетить его параметры
            updateUserInfo(userInfo, usi);
        }
    }

    /**
     * Обеспечивает назначение уже существуещей группе конечного пользователя
     *
     * @param userInfo      пользователь
     * @param userGroupName группа
     * @throws RemoteException если произошла ошибка при взаим-ии с КИС
     * @throws LogicException  если группа не найдена или произошла ошибка при взаим-ии с КИС
     */
    private void setUserGroup(UserInfo userInfo, final String userGroupName)
            throws RemoteException, LogicException {
        GroupInfo groupInfo = adminUCFacade.findUserGroupByName(userGroupName);
        if (groupInfo == null) {
            throw new LogicException("Группа с именем '" + userGroupName + "' не найдена!");
        }
        // Both the group object and its id are set so that the two agree.
        userInfo.setGroup(groupInfo);
        userInfo.setGroupId(groupInfo.getId());
    }

    /**
     * Обеспечивает модификацию данных о конечном пользователе
     *
     * @param userInfo данные о пользователе
     * @param usi      настройки для пользователя
     * @throws RemoteException если произошла ошибка при взаим-ии с КИС
     * @throws LogicException  если произошла ошибка при взаим-ии с КИС
     */
    private void updateUserInfo(UserInfo userInfo, UserSetup usi) throws RemoteException, LogicException {
        boolean change;
        // A null name keeps the current name.
        boolean changeName = usi.getName() != null && !usi.getName().equals(userInfo.getPersonName());
        // The password is never null here because execute rejected empty and null passwords.
        boolean changePassword = !usi.getPassword().equals(userInfo.getPassword());
        // A null group keeps the current group. When a group is given, the existing user must
        // already have a group.
        boolean changeUserGroup = usi.getUserGroup() != null && !usi.getUserGroup().equals(userInfo.getGroup().getName());
        change = changeName || changePassword || changeUserGroup;
        // updateUser is called only when something differs. A missing group throws before that
        // call, so no partial change is stored.
        if (change) {
            // Если фактические данные не соответсвуют эталонным
            if (changeUserGroup) {
                // Обеспечиваем нужную группу конечного пользователя
                setUserGroup(userInfo, usi.getUserGroup());
            }
            if (changeName) {
                userInfo.setPersonName(usi.getName());
            }
            if (changePassword) {
                userInfo.setPassword(usi.getPassword());
            }
            // Обновляем данные
            adminUCFacade.updateUser(userInfo);
        }
    }

    /**
     * Создает конечного пользователя
     *
     * @param usi настройки для пользователя
     * @throws RemoteException     если произошла ошибка при взаим-ии с КИС
     * @throws LogicException      если произошла ошибка при взаим-ии с КИС
     */
    private void createUserInfo(UserSetup usi) throws RemoteException, LogicException {
        UserInfo userInfo = new UserInfo();
        userInfo.setLoginName(usi.getLogin());
        userInfo.setPersonName(usi.getName());
        userInfo.setPassword(usi.getPassword());
        // Группа пользователя должна быть создана заранее
        this.setUserGroup(userInfo, usi.getUserGroup());
        // A missing group throws before createUser, so no user is created without a group.
        String userId = adminUCFacade.createUser(userInfo);
        userInfo.setId(userId);
    }
}
