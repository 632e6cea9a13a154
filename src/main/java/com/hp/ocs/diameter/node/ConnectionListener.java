package com.hp.ocs.diameter.node;

/**
 * An application can implement this interface to be notified of connection
 * lifecycle events.
 * <p>
 */
public interface ConnectionListener {

    /**
     * Notification that the socket of a connection has been connected.
     *
     * @param connection the connection whose socket is connected
     * @param initiator true if this node initiated the connection
     * @return whether the connection may proceed
     */
    boolean onConnectionSocketConncted( Connection connection, boolean initiator );
    
    /**
     * Notification that the capability exchange with a Peer is in progress.
     * @param peer Peer
     */
    int onConnectionCapbilityExchanging( Peer peer );

    /**
     * Notification that Peer is ready to exchange messages.
     * @param peer Peer
     */
    void onConnectionReady( Peer peer );

    /**
     * Notification that the connection to a Peer has been closed.
     * @param peer Peer
     */
    void onConnectionClosed( Peer peer );


    /**
     * An exception freighted with information that is generated about the state of an
     * Connection . If the application has implemented this
     * interface it can choose to take some action such as logging the event or
     * alerting an operator.
     */
    public void onConnectionException( Connection connection, ConnectionExceptionSource source, Exception exception );
    
    /**
     * Source of Connection Exception.
     */
    public enum ConnectionExceptionSource {
        /**
         * Names the stage in which the exception reported through onConnectionException arose:
         * while connecting, reading or writing.
         */
        connecting,reading,writing
    }
}
