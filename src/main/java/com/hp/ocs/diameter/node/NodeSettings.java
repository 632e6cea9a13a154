package com.hp.ocs.diameter.node;

/**
 * The identity and listen address of a node, built by the application and
 * given to NodeManager (replaced as a whole by NodeManager.reconfigure).
 */
public class NodeSettings {
    private String _hostId;
    private String _realm;
    private int _vendorId;
    private Capability _capabilities;
    private String _host;
    private int _port;
    private String _productName;
    private int _firmwareRevision;

    /**
     * @param hostId our Diameter identity (Origin-Host)
     * @param realm our realm (Origin-Realm)
     * @param vendorId Vendor-Id sent in CER/CEA
     * @param capabilities the applications we support
     * @param host the address to listen on
     * @param port the port to listen on, 0 for a client-only node
     * @param productName Product-Name sent in CER/CEA
     * @param firmwareRevision Firmware-Revision, 0 to leave it out
     */
    public NodeSettings(String hostId, String realm, int vendorId,
            Capability capabilities, String host, int port,
            String productName, int firmwareRevision) {
        _hostId = hostId;
        _realm = realm;
        _vendorId = vendorId;
        _capabilities = capabilities;
        _host = host;
        _port = port;
        _productName = productName;
        _firmwareRevision = firmwareRevision;
    }

    public String hostId() {
        return _hostId;
    }

    public String realm() {
        return _realm;
    }

    public int vendorId() {
        return _vendorId;
    }

    public Capability capabilities() {
        return _capabilities;
    }

    public String host() {
        return _host;
    }

    public int port() {
        return _port;
    }

    public String productName() {
        return _productName;
    }

    public int firmwareRevision() {
        return _firmwareRevision;
    }

    @Override
    public String toString() {
        return "NodeSettings{" + _hostId + "," + _realm + "," + _host + ":"
                + _port + "," + _capabilities + "}";
    }
}
