package com.hp.ocs.diameter.node;

import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A state for a node, holds the seq. numbers used in the {@link NodeManager}.
 * <p>
 * The numbers are only valid for the duration of the state, for example after
 * restarting the {@link NodeManager}, please change the {@link NodeState}
 * instance, so the numbers won't get duplicates.
 * 
 */
class NodeState {
    private int _stateID;
    private int _endToEndIdentifier;
    private final Lock _lockEndID = new ReentrantLock();

    NodeState() {
        // Seconds since the epoch, truncated to int.
        _stateID = ((int) (System.currentTimeMillis() / 1000L));
        // Shift binds tighter than OR, so the top 12 bits come from the low 12 bits of the state
        // ID and the low 20 bits are random. This keeps identifiers from different node starts
        // apart.
        _endToEndIdentifier = _stateID << 20 | new Random().nextInt() & 0xFFFFF;
    }

    /** returns the state ID given for all messages */
    public int stateId() {
        return _stateID;
    }

    /**
     *
     * @return the next End-To-End identifier, guarded by a lock.
     */
    public int nextEndToEndIdentifier() {
        _lockEndID.lock();
        try {
            // Wraps from Integer.MAX_VALUE to Integer.MIN_VALUE. The lock keeps concurrent callers
            // from getting the same value.
            return ++_endToEndIdentifier;
        } finally {
            _lockEndID.unlock();
        }
    }
}
