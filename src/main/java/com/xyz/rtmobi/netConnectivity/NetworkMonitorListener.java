package com.xyz.rtmobi.netConnectivity;

/**
 * Callbacks for network connectivity changes.
 */
public interface NetworkMonitorListener {

    /**
     * Called when the connection is established.
     */
    public void connectionEstablished();

    /**
     * Called when the connection is lost.
     */
    public void connectionLost();

    /**
     * Called when the connection check is in progress.
     */
    public void connectionCheckInProgress();
}
