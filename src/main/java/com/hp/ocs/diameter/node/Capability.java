/*
 * Keeps the supported vendor ids and the plain and vendor-specific auth and acct application ids
 * as five independent insertion-ordered sets. It answers membership questions on them and derives
 * the common capability of two nodes set by set.
 */
package com.hp.ocs.diameter.node;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The applications and vendors a node supports, as advertised in CER/CEA.
 */
public class Capability {

    /** A vendor-specific application. */
    public static class VendorApplication {
        public int _vendorID;
        public int _applicationID;

        public VendorApplication(int vendorID, int applicationID) {
            _vendorID = vendorID;
            _applicationID = applicationID;
        }

        @Override
        public int hashCode() {
            // Combines both ids. For example, vendor 5 and application 4 give 5*31+4 = 159.
            // Overflow simply wraps, and equals makes the final decision.
            return _vendorID * 31 + _applicationID;
        }

        @Override
        public boolean equals(Object obj) {
            // instanceof also returns false for null.
            if (!(obj instanceof VendorApplication)) {
                return false;
            }
            VendorApplication other = (VendorApplication) obj;
            return _vendorID == other._vendorID
                    && _applicationID == other._applicationID;
        }

        @Override
        public String toString() {
            return _vendorID + ":" + _applicationID;
        }
    }

    /**
     * LinkedHashSet ignores duplicates and keeps insertion order, so toString and iteration list
     * ids in the order they were added.
     */
    Set<Integer> _supportedVendor = new LinkedHashSet<Integer>();
    Set<Integer> _authApp = new LinkedHashSet<Integer>();
    Set<Integer> _acctApp = new LinkedHashSet<Integer>();
    Set<VendorApplication> _authVendor = new LinkedHashSet<VendorApplication>();
    Set<VendorApplication> _acctVendor = new LinkedHashSet<VendorApplication>();

    public void addSupportedVendor(int vendor) {
        _supportedVendor.add(vendor);
    }

    public void addAuthApp(int app) {
        _authApp.add(app);
    }

    public void addAcctApp(int app) {
        _acctApp.add(app);
    }

    public void addVendorAuthApp(int vendor, int app) {
        _authVendor.add(new VendorApplication(vendor, app));
    }

    public void addVendorAcctApp(int vendor, int app) {
        _acctVendor.add(new VendorApplication(vendor, app));
    }

    public boolean isAllowedAuthApp(int app) {
        return _authApp.contains(app);
    }

    public boolean isAllowedAcctApp(int app) {
        return _acctApp.contains(app);
    }

    public boolean isAllowedAuthApp(int vendor, int app) {
        // Builds a temporary key. Lookup depends on VendorApplication's equals and hashCode
        // matching on both ids.
        return _authVendor.contains(new VendorApplication(vendor, app));
    }

    public boolean isAllowedAcctApp(int vendor, int app) {
        return _acctVendor.contains(new VendorApplication(vendor, app));
    }

    /** @return true when no auth application, plain or vendor-specific, is left. */
    public boolean isAuthEmpty() {
        return _authApp.isEmpty() && _authVendor.isEmpty();
    }

    /**
     * @return a new Capability holding what both sides support.
     */
    public static Capability calculateIntersection(Capability ours, Capability peers) {
        // Each set copies ours and then keeps only what peers also has, so neither input changes
        // and the result follows our order. For example, ours auth {4,1} against peers {1,4,16}
        // gives {4,1}.
        Capability common = new Capability();
        common._supportedVendor.addAll(ours._supportedVendor);
        common._supportedVendor.retainAll(peers._supportedVendor);
        common._authApp.addAll(ours._authApp);
        common._authApp.retainAll(peers._authApp);
        common._acctApp.addAll(ours._acctApp);
        common._acctApp.retainAll(peers._acctApp);
        common._authVendor.addAll(ours._authVendor);
        common._authVendor.retainAll(peers._authVendor);
        common._acctVendor.addAll(ours._acctVendor);
        common._acctVendor.retainAll(peers._acctVendor);
        return common;
    }

    @Override
    public String toString() {
        return "Capability{vendors=" + _supportedVendor + ",auth=" + _authApp
                + ",acct=" + _acctApp + ",vendorAuth=" + _authVendor
                + ",vendorAcct=" + _acctVendor + "}";
    }
}
