/*
 * Carries one user's login, display name, group and password as plain bean properties with no
 * validation or defaults; each property is null until its setter is called.
 */
package com.priretec.courier.ext.admin.ccwe.impl;

/**
 * Пользователь, которого надо завести или обновить на сервере
 */
public class UserSetup
{
    private String login;

    private String name;

    private String userGroup;

    /**
     * Stored exactly as passed to the setter and returned as the same String by the getter.
     */
    private String password;

    public String getLogin()
    {
        return login;
    }

    public void setLogin(String login)
    {
        this.login = login;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getUserGroup()
    {
        return userGroup;
    }

    public void setUserGroup(String userGroup)
    {
        this.userGroup = userGroup;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
