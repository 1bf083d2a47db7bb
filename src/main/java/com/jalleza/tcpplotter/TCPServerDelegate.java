package com.jalleza.tcpplotter;

/**
 * Interface for delegate to be notified that data has arrived over TCP
 */
public interface TCPServerDelegate
{
    /**
     * Called on the UI thread. Only the first numBytes of buf are valid.
     */
    void onTCPDataReceived(String address, int portNum, byte[] buf, int numBytes);
}
