package com.hp.ocs.diameter.node;

import com.hp.ocs.diameter.message.Message;

/**
 * Client should implement this interface for <i>Node Endpoints</i>, so that the
 * message request/reply are answered.
 */
public interface MessageDispatcher {

    /** reason for notifySendFailed command. */
    public enum SendFailedReason {
        /** Peer/Connection queue was full. */
        dropped,
        /** no answer given. */
        timeout,
        /** Error occured during reading/writing the message. */
        exception,
    }

    /**
     * Handles received messages and callbacks.
     * 
     * @param message Diameter message received with answer/request
     * @param origPeer the peer that the message was received from.
     * @return true if this object took ownership of the message, false if this
     *         object didn't use the message.
     */
    boolean handle(Message message, Peer origPeer);

    /**
     * Notify the Client that a Request that was sent was lost before an answer
     * was received.
     * 
     * @param requestDroppedMessage the request that wasn't handled properly
     * @param peer the peer where this attempt failed
     * @param reason reason for notifying (see {@link SendFailedReason})
     * @return <ul>
     *         <li>false if the client will not resend the
     *         requestDroppedMessage
     *         <li>true if this object, or other object later, will resend the
     *         message.
     *         </ul>
     */
    boolean notifySendFailed(Message requestDroppedMessage, Peer peer,
            SendFailedReason reason);

    /**
     * Callback used to indicate if a message that cannot be handled fast
     * should be rejected while the peer is busy.
     * 
     * @param message the received message
     * @param origPeer the peer that the message was received from
     * @return true if the message may be rejected
     */
    boolean canRejectOnBusy(Message message, Peer origPeer);
}
