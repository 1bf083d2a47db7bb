/*
 * Check, repoint, feed and close one outgoing TCP connection.
 */
package com.jalleza.tcpplotter;

public interface TCPClientDelegate
{
    boolean isActive();
    void setAddressAndPort(String peerAddress, int peerPort, boolean closeIfChanged);
    void send(String message);
    void send(byte [] message);
    void close();
}
