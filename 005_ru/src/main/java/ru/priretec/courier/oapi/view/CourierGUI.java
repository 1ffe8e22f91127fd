package ru.priretec.courier.oapi.view;

import com.priretec.courier.app.IMainFrameConstants;

/**
 * Главное окно приложения Курьер
 */
public interface CourierGUI extends CourierFrame, IMainFrameConstants {
}
