package com.priretec.ui.xmlmenu.main;

/**
 * Names of tags, attributes and values in the XML menu file. XML names are case-sensitive, so each
 * value must match the file exactly.
 */
public interface MenuConstants{
    // Основные тэги
    public static final String TAG_MAIN =       "menus";            // Основной тэг, содержащий все
    public static final String TAG_MENUDEF =    "MenuDef";          // Общие определения для меню, тулбаров и действий
    public static final String TAG_ACTION =     "Action";           // Вызов метода через отражение
    public static final String TAG_MULTIACTION ="MultiAction";      
    public static final String TAG_ACTIONLIST = "ActionList";       // Список действий
    public static final String TAG_MENUSTYLE =  "MenuStyle";        // Стиль элементов меню
    public static final String TAG_MENUBAR =    "MenuBar";          // Меню
    public static final String TAG_TOOLBAR =    "ToolBar";          // Панель инструментов
    public static final String TAG_MENU =       "Menu";             // Меню
    public static final String TAG_MENUGROUP =  "MenuGroup";        // Группы выбора в меню
    public static final String TAG_RADIOMENU =  "RadioMenu";        // Радио кнопка в меню
    public static final String TAG_CHECKMENU =  "CheckMenu";        // Чек-бокс в меню
    public static final String TAG_POPUPMENU =  "PopupMenu";        // Всплывающее меню
    public static final String TAG_SEPARATOR =  "Separator";        // Разделитель

    // Атрибуты 
    public static final String ATTR_ID =        "id";               
    public static final String ATTR_HANDLER =   "handler";       
    public static final String ATTR_HANDLER_PACKAGE = "handlerPackage";       
    public static final String ATTR_ACTIONS =   "actions";          // Список действий, разделенных пробелом
    public static final String ATTR_LABEL =     "label";       
    public static final String ATTR_ACCELERATOR_KEY ="accelerator_key"; 
    public static final String ATTR_ICON =      "icon";             // Иконка
    /**
     * MenuCreator seeds the defaults for the small and large icon directories as the base icon
     * directory plus "small/" and "large/".
     */
    public static final String ATTR_LARGE_ICON_DIR = "large_icondir";   
    public static final String ATTR_SMALL_ICON_DIR = "small_icondir";
    public static final String ATTR_ICON_DIR =  "icondir";          // Путь к иконкам
    public static final String ATTR_TOOLTIP =   "tooltip";          // Подсказка при переносе курсора над эл-том
    public static final String ATTR_BACKGROUND ="background";       // Цвет фона
    public static final String ATTR_FOREGROUND ="foreground";       // Цвет шрифта
    public static final String ATTR_BORDER =    "border";           // Border тип
    public static final String ATTR_MNEMONIC_KEY = "mnemonic";      // Мнемоническая подкладка
    public static final String ATTR_STYLE =     "style";            // Стиль элементов
    public static final String ATTR_FONT =      "font";             // Имя используемого шрифта (Arial, ..)
    public static final String ATTR_ACTIONLIST ="actionlist";       // Список действий
    public static final String ATTR_SELECTED =  "selected";         // Выделяющий эл-т

    public static final String ATTR_CHECKED =   "checked";          // Является ли эл-т checked ?
    public static final String ATTR_ENABLED =   "enabled";          // Доступность по умолчанию

    //Цвета
    public static final String COLOR_BLACK =    "black";
    public static final String COLOR_BLUE =     "blue";
    public static final String COLOR_CYAN =     "cyan";
    public static final String COLOR_DARKGRAY = "darkGray";
    public static final String COLOR_GRAY =     "gray";
    public static final String COLOR_GREEN =    "green";
    public static final String COLOR_LIGHTGRAY ="lightGray";
    public static final String COLOR_MAGENTA =  "magenta";
    public static final String COLOR_ORANGE =   "orange";
    public static final String COLOR_PINK =     "pink";
    public static final String COLOR_RED =      "red";
    public static final String COLOR_WHITE =    "white";

    // Границы
    public static final String COMPOUND_BORDER =     "CompoundBorder";
    public static final String EMPTY_BORDER =        "EmptyBorder";
    public static final String ETCHED_BORDER =       "EtchedBorder";
    public static final String LOWERED_BEVEL_BORDER ="LoweredBevelBorder";
    public static final String RAISED_BEVEL_BORDER = "RaisedBevelBorder";
}
