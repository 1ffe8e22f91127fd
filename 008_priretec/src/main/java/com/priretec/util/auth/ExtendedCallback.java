package com.priretec.util.auth;

import javax.security.auth.callback.Callback;

/**
 * Расширинный интерфейс
 */
public interface ExtendedCallback extends Callback {

}
