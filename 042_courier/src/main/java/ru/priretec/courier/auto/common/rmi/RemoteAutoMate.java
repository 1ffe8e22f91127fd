package ru.priretec.courier.auto.common.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import ru.priretec.courier.auto.common.CommandFailedException;
import ru.priretec.courier.auto.common.QueueOverflowException;
import ru.priretec.courier.auto.common.UnknownCommandNameException;

/** The automation server as other programs reach it over RMI. */
public interface RemoteAutoMate extends Remote {

    /** Runs the named command with the arguments and waits until it has finished. */
    Object runAndWait(String commandName, Object[] args)
            throws RemoteException, UnknownCommandNameException, QueueOverflowException, CommandFailedException;
}
