package com.hp.ocs.diameter.proxy;

import com.hp.ocs.diameter.message.AVP_FailedAVP;
import com.hp.ocs.diameter.message.Message;
import com.hp.ocs.diameter.node.MessageDispatcher;
import com.hp.ocs.diameter.node.Peer;

/*
 * This interface defines the interface of classes that represent a session in proxy mode.
 */
public interface ProxySession {

    /*
     * Returns the Session-Id in this session.
     */
    public String sessionId();

    /*
     * Handle a request received in the proxy.
     */
    public int handleRequest(Message request, Peer peer);

    /*
     * Handle the answer to a pending request.
     */
    public void handleAnswer(Message answer, Object state, Peer peer);

    /*
     * Handle a non-answer received for a request.
     */
    public void handleNonAnswer(Message answer, Object state, Peer peer);

    /*
     * Calculates the next timeout time for this session. Timeout times are compared with the result from 
     * System.currentTimeMillis().
     */
    public long calcNextTimeout();

    /*
     * Handle a timeout. 
     */
    public void handleTimeout();

    /*
     * Returns the FAILED-AVP to be inserted in an Answer message sent by the proxy.
     */
    public AVP_FailedAVP getFailedAVP();

    /*
     * Notify a send failed.
     * @param msg the message that could not be sent
     * @param peer the destination peer
     * @param reason reason,{@code SendFailedReason}
     */
    public void notifySendFailed(Message msg, Peer peer, MessageDispatcher.SendFailedReason reason);
}
