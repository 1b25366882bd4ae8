package com.talviza.cameracounter;

import java.util.EventObject;

/**
 * Events of a JniorConnection, which is the source of each.
 */
public interface JniorConnectionListener
{
    void connectionAttempt(EventObject evt);

    void connectionEstablished(EventObject evt);

    void connectionLost(EventObject evt);

    void monitorReceived(EventObject evt);
}
