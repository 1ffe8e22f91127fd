/*
 * Stand-in for the client interfaces of the J2EE lock and message server
 * (SML), which is not rebuilt. The program runs without it through its own
 * no-server path (WorkWithSML=false in courier.cfg selects EmptySMLManager,
 * which reports no operation as held by another user); this type only lets
 * DecryptTaskEGRUL name the user that holds an operation on that server.
 */
package com.priretec.sml.interfaces;

/**
 * Операция, заблокированная пользователем на сервере блокировок.
 */
public interface Operation extends java.io.Serializable {
    String getUserName();
}
