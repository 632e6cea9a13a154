package com.hp.ocs.diameter.node;

/**
 * Timers used in {@link Connection} : handling watchdog packets, and more.
 * <p>
 * See {@link Peer#setConnectionIdleCloseTimeout(long)} and
 * {@link Peer#setConnectionWatchdog(int, long)} for configuration settings.
 * 
 * <h3>About the Timers in this Class</h3>The implementation is as follows :
 * <ol>
 * <li>On reset and on every received message, the field
 * {@link #_lastTimeReceivedMessage} is updated.</li>
 * <li>When receiving an application level message, the time is saved in the
 * field {@link #_lastTimeReceivedRealMessage}. This is needed to handle the
 * {@link #_configIdleCloseTimeout} parameter.</li>
 * <li>When a DWR or DWA message arrives, {@link #_lastTimeReceivedDW} is
 * updated.</li>
 * </ol>
 * <p>
 * Configuration parameters:
 * <table>
 * <tr>
 * <th>variable name</th>
 * <th>RFC name</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>{@link #_configWatchdogTimer}</td>
 * <td>Tw</td>
 * <td>Time interval for sending watchdog requests; zero or less disables the
 * watchdog.</td>
 * </tr>
 * <tr>
 * <td>{@link #_configIdleCloseTimeout}</td>
 * <td>Ti</td>
 * <td>Time to wait before disconnecting idle clients (clients with no
 * application messages); zero disables it.</td>
 * </tr>
 * <tr>
 * <td>{@link #_configMaxWatchdog}</td>
 * <td></td>
 * <td>Number of DWR sent before giving up on the peer.</td>
 * </tr>
 * </table>
 * <p>
 * The actions taken when a timer runs out:
 * <p>
 * 
 * <table border="1">
 * <tr>
 * <th>State</th>
 * <th>Action</th>
 * </tr>
 * <tr>
 * <td>receive DW*</td>
 * <td>reset pending DWR</td>
 * </tr>
 * <tr>
 * <td>no message received in Tw</td>
 * <td>send DWR</td>
 * </tr>
 * <tr>
 * <td>{@link #_configMaxWatchdog} DWR sent and no message received in 2 * Tw</td>
 * <td><b>disconnect</b></td>
 * </tr>
 * </table>
 * * = DW is DWR or DWA
 * <p>
 * If capabilities were not exchanged within Tw (3 seconds when Tw is
 * negative), the connection is disconnected.
 **/
class ConnectionTimers {
    /** Action the caller of {@link ConnectionTimers#calcAction(boolean)} has to take. */
    public static enum TimerAction {
        none, disconnect_no_cer, disconnect_idle, disconnect_no_dw, dwr, disconnect_time_arrived,
    }

    /**
     * Epoch milliseconds. All three start at construction time, so a new instance measures its
     * first timeouts from when it was created.
     */
    private long _lastTimeReceivedMessage = System.currentTimeMillis();
    private long _lastTimeReceivedRealMessage = System.currentTimeMillis();
    private long _lastTimeReceivedDW = System.currentTimeMillis();
    /**
     * Set by sentDWR and cleared by any received message or DW, so a pending DWR means nothing has
     * arrived since the last DWR was sent.
     */
    private boolean _pendingDWR = false;
    private int _pendingCounterDWR = 0;

    // Config Settings
    private long _configWatchdogTimer;
    private long _configIdleCloseTimeout;
    private int _configMaxWatchdog;

    /**
     * Absolute epoch milliseconds; 0 means no disconnect is scheduled.
     */
    private long _disconnectTime;

    /**
     * Restarts every timer from now and drops any scheduled disconnect.
     */
    public void reset() {
        _lastTimeReceivedMessage = System.currentTimeMillis();
        _lastTimeReceivedRealMessage = System.currentTimeMillis();
        _lastTimeReceivedDW = System.currentTimeMillis();
        _pendingDWR = false;
        _pendingCounterDWR = 0;
        _disconnectTime = 0;
    }

    /**
     * Ctor.
     * 
     * @param maxWatchdog max pending DWR retries
     * @param watchdogTimerValue See {@link #_configWatchdogTimer} (in seconds).
     * @param idleCloseTimeoutValue See {@link #_configIdleCloseTimeout} (in
     *            seconds).
     */
    ConnectionTimers(int maxWatchdog, long watchdogTimerValue, long idleCloseTimeoutValue) {
        _configMaxWatchdog = maxWatchdog;
        // Seconds are stored as milliseconds, e.g. 30 becomes 30000. A negative value stays
        // negative, so the watchdog stays disabled.
        _configWatchdogTimer = watchdogTimerValue * 1000;
        _configIdleCloseTimeout = idleCloseTimeoutValue * 1000;
    }

    /** Records the time of DWR received, clean up pending DWR. */
    void receivedDWR() {
        _lastTimeReceivedDW = System.currentTimeMillis();
        _pendingDWR = false;
        _pendingCounterDWR = 0;
    }

    /** Records the time of DWA received, clean up pending DWR. */
    void receivedDWA() {
        _lastTimeReceivedDW = System.currentTimeMillis();
        _pendingDWR = false;
        _pendingCounterDWR = 0;
    }

    /** Records the time of a received message, clean up pending DWR. */
    void receivedMessage() {
        _lastTimeReceivedMessage = System.currentTimeMillis();
        _pendingDWR = false;
        _pendingCounterDWR = 0;
    }

    /**
     * Records the time of an application message received, taken from the
     * last received message time. An application message is not a
     * CER/DWR/DWA related packet.
     */
    void receivedRealMessage() {
        // Copies the last received time instead of reading the clock, so receivedMessage must run
        // first for the same message.
        _lastTimeReceivedRealMessage = _lastTimeReceivedMessage;
    }

    /**
     * Records time of DWR sent, and increments the pending counter.
     * 
     * @see #calcAction(boolean)
     */
    void sentDWR() {
        // Resetting the receive time below makes each retry and the final disconnect count from
        // the most recent DWR.
        _pendingDWR = true;

        // the receive timeout of the DWR is measured from the time it was sent
        _lastTimeReceivedMessage = System.currentTimeMillis();

        _pendingCounterDWR++;
    }

    /**
     * Calculates timeout.
     * 
     * @return the earliest timestamp where something can happen
     * @param capabilitiesExchanged true if CER was received / connection is
     *            established
     * @see #calcAction(boolean)
     */
    long calcNextTimeout(boolean capabilitiesExchanged) {
        if (!capabilitiesExchanged) {
            // Before capabilities exchange, only the receive deadline matters. The configured Tw
            // is used as it is here, while calcAction substitutes 3 seconds for a negative Tw.
            return _lastTimeReceivedMessage + _configWatchdogTimer;
        }

        long nextWatchdog;
        if (!_pendingDWR) {
            nextWatchdog = _lastTimeReceivedMessage + _configWatchdogTimer;
        } else {
            // With a DWR pending, the next event is the 2 * Tw disconnect check, e.g. DWR sent at
            // t with Tw = 30 s gives t + 60000.
            nextWatchdog = _lastTimeReceivedMessage + _configWatchdogTimer + _configWatchdogTimer;
        }
        // The idle deadline applies only when it is non-zero, and the earlier of the two deadlines
        // wins.
        if (_configIdleCloseTimeout != 0) {
            long nextIdle = _lastTimeReceivedRealMessage + _configIdleCloseTimeout;
            if (nextIdle < nextWatchdog) {
                return nextIdle;
            }
        }
        return nextWatchdog;
    }

    /**
     * Checks for Timeout. Handles getting messages/answers and building timeout
     * dates.
     * 
     * @param capabilitiesExchanged true if CER was exchanged, and CEA
     *            received.
     * @return what needs to be done by the caller (see {@link TimerAction}).
     */
    TimerAction calcAction(boolean capabilitiesExchanged) {
        long now = System.currentTimeMillis();
        // A negative Tw falls back to 3000 ms for the CER deadline. A zero Tw is not replaced, so
        // the deadline is the last receive time itself.
        long watchDog = _lastTimeReceivedMessage
                + (_configWatchdogTimer < 0 ? 3 * 1000 : _configWatchdogTimer);
        if (!capabilitiesExchanged && now >= watchDog) {
            // special case, only if we didn't receive CER on time
            _lastTimeReceivedMessage = watchDog;
            return TimerAction.disconnect_no_cer;
        }

        // Should we disconnect due to non-active peer?
        if (_configIdleCloseTimeout != 0) {
            // Checked before the watchdog, so an idle disconnect takes priority over sending a
            // DWR.
            if (now >= _lastTimeReceivedRealMessage + _configIdleCloseTimeout) {
                return TimerAction.disconnect_idle;
            }
        }

        /*
         * Watchdog buffers and retries:
         */
        if (now >= _lastTimeReceivedMessage + _configWatchdogTimer) {
            // The checks run in a fixed priority order: no CER, idle, watchdog, then the scheduled
            // disconnect.
            if (isWatchdogEnable()) {

                if (!_pendingDWR) {
                    // no pending
                    return TimerAction.dwr;
                } else {
                    // pending retry or disconnect
                    if (_pendingCounterDWR < _configMaxWatchdog) {
                        // Example with max 3 and Tw = 30 s, where the caller calls sentDWR after
                        // each dwr: DWRs go out after 30, 60 and 90 s of silence, and
                        // disconnect_no_dw comes at 150 s.
                        return TimerAction.dwr; // retry
                    } else {
                        // Once the maximum is reached, the peer gets 2 * Tw after the last DWR
                        // before being dropped.
                        if (now >= _lastTimeReceivedMessage + _configWatchdogTimer
                                + _configWatchdogTimer) {
                            return TimerAction.disconnect_no_dw;
                        }
                    }
                }
            }
        }

        // A value of 0 disables this check. Firing requires now to be strictly past the set time.
        if (_disconnectTime > 0) {
            if (now > _disconnectTime) {
                return TimerAction.disconnect_time_arrived;
            }
        }

        return TimerAction.none;
    }

    /** Checks if watchdog enabled. */
    public boolean isWatchdogEnable() {
        // Zero or negative disables the watchdog.
        return _configWatchdogTimer > 0;
    }

    /** @return {@link #_configIdleCloseTimeout} */
    public long getConfigIdleCloseTimeout() {
        return _configIdleCloseTimeout;
    }

    /** @return {@link #_configWatchdogTimer} */
    public long getConfigWatchdogTimer() {
        return _configWatchdogTimer;
    }

    /** @return {@link #_configMaxWatchdog} */
    public int getConfigMaxWatchdog() {
        return _configMaxWatchdog;
    }

    /** @return {@link #_lastTimeReceivedRealMessage} */
    public long getLastTimeReceivedRealMessage() {
        return _lastTimeReceivedRealMessage;
    }

    /** @return {@link #_lastTimeReceivedMessage} */
    public long getLastTimeReceivedMessage() {
        return _lastTimeReceivedMessage;
    }

    /** @param idleCloseTimeoutValue {@link #_configIdleCloseTimeout} (in seconds) */
    public void setIdleCloseTimeout(long idleCloseTimeoutValue) {
        this._configIdleCloseTimeout = idleCloseTimeoutValue * 1000;
    }

    /**
     * Sets watchdog properties.
     * 
     * @param maxWatchdog see {@link #_configMaxWatchdog}.
     * @param watchdogTimerValue see {@link #_configWatchdogTimer} (in seconds).
     */
    void setWatchdog(int maxWatchdog, long watchdogTimerValue) {
        this._configMaxWatchdog = maxWatchdog;
        this._configWatchdogTimer = watchdogTimerValue * 1000;
    }

    /**
     * while retrying, but still connected.
     */
    boolean isWatchdogRetrying() {
        // True only from the second unanswered DWR onward.
        return _pendingDWR && _pendingCounterDWR > 1;
    }

    void setDisconnectTime(long when) {
        this._disconnectTime = when;
    }

    void clearDisconnectTimer() {
        this._disconnectTime = 0;
    }
}
