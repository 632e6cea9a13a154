package com.hp.ocs.diameter.node;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Random;

/**
 * Diameter peer.
 * <p>
 * All settings of the peer, like {@link Peer#capabilities()}, are stored
 * inside the peer object. The connection to the peer can be configured with
 * idle-close and watchdog properties.
 * 
 * @see MessageDispatcher
 */
public class Peer {

    /**
     * Either a plain host name or an aaa/aaas URI. equals and hashCode depend only on this field.
     */
    private String _hostID; // Origin-Host
    private String _host;// Host
    private int _port;
    private boolean _secure;
    private String _realm;
    Connection _connection;
    private Capability _capabilities;
    /**
     * Public so that statistics code can read the counters directly.
     */
    public PeerStat _stat = new PeerStat(this);
    private Object _attachment;
    private int _rejectPercent;
    private Random _random = new Random();

    /**
     * Creates an instance based on established connection.
     * 
     * @param hostID the Origin-Host AVP
     * @param realm the Realm AVP
     * @param connection Connection to the peer
     */
    Peer(String hostID, String realm, Connection connection) {
        hostID(hostID, realm);
        setConnection(connection);
    }

    /**
     * Creates an instance based on hostID and URI, for connecting to the peer.
     * 
     * @param hostID the Origin-Host AVP
     * @param realm the Realm AVP
     * @param uri aaa/aaas diameter URI. Only host:port is supported.
     * @throws UnsupportedURIException If the uri supplied is not supported.
     */
    Peer(String hostID, String realm, URI uri) throws UnsupportedURIException {
        hostID(hostID, realm);
        setURI(uri);
    }

    /**
     * Diameter URI aaa or aaas : host : port
     * 
     * @return URI for this peer if available, if requests for TLS, return URI
     *         with aaas
     */
    public URI uri() {
        URI result;

        try {
            // A hostID that is already a URI is returned as it is, ignoring _secure and _port.
            if (_hostID.toLowerCase().startsWith("aaa:") ||
                    _hostID.toLowerCase().startsWith("aaas:")) {
                result = new URI(_hostID);
            } else {
                result = new URI(_secure ? "aaas" : "aaa", null, _hostID, _port, null, null, null);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // Callers receive null when the URI cannot be built.
            result = null;
        }
        return result;
    }

    /**
     * @return the host identity (Origin-Host) of the peer.
     */
    public String hostID() {
        return _hostID;
    }

    /**
     * @return the host name or address of the peer.
     */
    public String host() {
        return _host;
    }

    /**
     * @return get the port for connecting to peer
     */
    public int port() {
        return _port;
    }

    /**
     * @param port the port for establishing a connection to the peer
     */
    public void port(int port) {
        this._port = port;
    }

    /**
     * @return true if TLS/TCP
     */
    public boolean secure() {
        return _secure;
    }

    /**
     * Sets the secure/TLS flag.
     * 
     * @param secure whether to use TLS for this Peer
     */
    public void secure(boolean secure) {
        _secure = secure;
    }

    /**
     * Hash of the hostID only.
     */
    @Override
    public int hashCode() {
        return _hostID.hashCode();
    }

    /**
     * Compares to object, using only the hostID. Not checking the connection
     * instance, or a connection state.
     */
    @Override
    public boolean equals(Object obj) {
        // Compares only _hostID, case-sensitively, which is consistent with hashCode.
        if (!(obj instanceof Peer)) {
            return false;
        }
        Peer other = ((Peer) obj);
        return _hostID.equals(other._hostID);
    }

    /**
     * @return the realm set for this peer
     */
    public String realm() {
        return this._realm;
    }

    /**
     * Sets the hostID of the peer and the realm. If the realm parameter is
     * null, the realm is taken from the hostID without its first label.
     * 
     * @param hostID the Origin-Host
     * @param realm the realm, or null
     */
    void hostID(String hostID, String realm) {

        String hostName;
        this._hostID = hostID;
        hostName = hostID; // assume it's not a URI
        try {
            if (hostName.toLowerCase().startsWith("aaa:") ||
                    hostName.toLowerCase().startsWith("aaas:")) {

                // For a URI hostID, realm derivation uses only its host part.
                hostName = new URI(_hostID).getHost();
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        _realm = realm;
        if (_realm == null) {
            // no realm given: use the host without its first label
            int idx = hostName.indexOf('.');
            // For example, "node1.example.com" gives "example.com". With no dot, indexOf returns
            // -1 and the whole string is kept.
            _realm = hostName.substring(idx + 1);
        }
    }

    @Override
    public String toString() {
        URI uri = uri();
        // uri() is null for a host id that cannot form a URI; the host id is shown then.
        StringBuilder b = new StringBuilder(uri != null ? uri.toString() : _hostID);
        if (_connection == null) {
            // Appended directly after the URI, with no separator.
            b.append("Not connected");
        } else {
            b.append('[');
            if (_connection._channel != null) {
                b.append(_connection._channel.socket().getLocalSocketAddress());
                b.append('|');
                b.append(_connection._channel.socket().getRemoteSocketAddress());
            } else {
                b.append(_connection._address);
            }
            b.append(']');
        }
        return b.toString();
    }

    /** @return the capabilities of the peer */
    public Capability capabilities() {
        return _capabilities;
    }

    /** @param capabilities the capabilities set for the peer */
    public void capabilities(Capability capabilities) {
        this._capabilities = capabilities;
    }

    /**
     * @return Returns the connection for this peer.
     */
    public Connection getConnection() {
        return _connection;
    }

    /** Set the connection to the peer */
    void setConnection(Connection connection) {
        // Host and port come from the connection's address. The secure flag is always reset to
        // false here.
        _host = connection.getAddress().getAddress().getHostAddress();

        this._connection = connection;
        // Back-link so the connection can reach this peer.
        connection._peer = this;
        _port = connection.getAddress().getPort();
        _secure = false;
    }

    /**
     * informs with uri, for the Peer to connect to.
     * 
     * @param uri based on "aaa://host:port" or "aaas://host:port"
     * @exception UnsupportedURIException throw if the URI is not supported
     */
    void setURI(URI uri) throws UnsupportedURIException {

        // Sanity check
        if ((uri.getScheme() != null) &&
                (!uri.getScheme().equals("aaa")) && !uri.getScheme().equals("aaas")) {
            throw new UnsupportedURIException("Only aaa: schemes are supported");
        }
        if (uri.getUserInfo() != null) {
            throw new UnsupportedURIException("userinfo not supported in Diameter URIs");
        }
        if ((uri.getPath() != null) && (!uri.getPath().equals(""))) {
            throw new UnsupportedURIException("path not supported in Diameter URIs");
        }

        this._port = uri.getPort();
        if (this._port == -1) {
            // 3868 is the standard Diameter port.
            this._port = 3868; // For connecting.
        }

        this._host = uri.getHost();
        // Creates an unconnected Connection for outgoing use, linked back to this peer.
        _connection = new Connection(new InetSocketAddress(uri.getHost(), this._port));
        _connection._peer = this;
        _secure = "aaas".equals(uri.getScheme());
    }

    public boolean isInitiatedConnection() {
        // Relies on _connection being set, which both constructors do.
        return _connection._initiatedConnection;
    }

    /**
     * Set "Idle-connection" logical disconnection. Setting the value to 0 will
     * disable the idle-close facility
     * 
     * @param seconds idle close timeout in seconds. Zero to disable.
     */
    public void setConnectionIdleCloseTimeout(long seconds) {
        // Applies to the timers of the current connection; seconds are converted to milliseconds
        // there.
        _connection.getTimers().setIdleCloseTimeout(seconds);
    }

    /**
     * Set Watchdog settings. Setting the value to 0 for watchdog will disable
     * this facility.
     * 
     * @param maxWatchdog max number of DWR retries.
     * @param seconds watchdog interval in seconds (zero to disable).
     */
    public void setConnectionWatchdog(int maxWatchdog, long seconds) {
        _connection.getTimers().setWatchdog(maxWatchdog, seconds);
    }

    /**
     * @return the attachment object, or null if not available
     */
    public Object getAttachment() {
        return _attachment;
    }

    /**
     * Set an attachment object. Use null to remove.
     * 
     * @param attachment the attachment object.
     */
    public void setAttachment(Object attachment) {
        this._attachment = attachment;
    }

    /**
     * Validates the hostID: either an aaa/aaas URI, or a host name with at
     * least two dots.<br/>
     * <b>Does Not</b> do a name-lookup for the host name.
     */
    public static boolean isValidHostID(String hostID) {
        try {
            String scheme;

            // Any parse failure ends in the catch and returns false.
            URI u = new URI(hostID);

            // illegal
            if (u.getUserInfo() != null) {
                return false;
            }

            // no scheme, make sure it's something like host.domain
            if (u.getScheme() == null) {
                int firstDot = hostID.indexOf('.');

                // invalid = Valid host has at least one dot
                if (firstDot == -1) {
                    return false;
                }

                // make sure it's host.domain-name
                if (hostID.indexOf('.', firstDot + 1) == -1) {
                    // Plain names need at least two dots, e.g. "a.b" is rejected and "a.b.c" is
                    // accepted.
                    return false;
                }
                return true;
            }

            // only the diameter schemes are accepted
            scheme = u.getScheme();
            // The scheme comparison is case-sensitive.
            if (scheme.equals("aaa") || scheme.equals("aaas")) {
                return true;
            }

            return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param percent percent of ignored requests
     * @return The former percent previously set, or -1 if percent is out of
     *         range.
     */
    public int setRejectPercent(int percent) {
        if (percent < 0 || percent > 100) {
            // An out-of-range value leaves the current percent unchanged.
            return -1;
        }
        int backup = _rejectPercent;
        _rejectPercent = percent;
        return backup;
    }

    /**
     * Get the reject percent.
     * 
     * @return reject percent value
     */
    public int getRejectPercent() {

        return _rejectPercent;
    }

    /**
     * test to see if percent should be rejected.
     * 
     * @return true if there is a need to reject the next available message.
     */
    public boolean isBusy() {
        if (_rejectPercent <= 0) {
            // zero, never busy
            return false;
        }
        int i = _random.nextInt(100);
        // nextInt(100) yields 0 to 99, so 100 always rejects and 25 rejects about one call in
        // four.
        return i < _rejectPercent;
    }
}
