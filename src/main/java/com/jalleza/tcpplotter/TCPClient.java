/*
 * Keeps one TCP connection to a configured peer, opened on first use, and writes byte arrays or
 * text lines to it on background threads. getInstance hands out one shared client built from the
 * address and port of its first call. Each send connects if its writer is missing, writes, and on
 * a failed connect or write shows an alert and closes the socket, so a later send reconnects.
 * setAddressAndPort records a new peer and can close the open connection so the next send reaches
 * it, while close flushes and drops both writers and the socket under the client's lock.
 */
package com.jalleza.tcpplotter;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class TCPClient implements TCPClientDelegate
{
    /**
     * Shared client created by the first getInstance call and returned by every later one.
     */
    private static TCPClient instance;

    /**
     * One socket serves both writers, and each writer is created by its own send method the first
     * time it is needed.
     */
    private Socket socket = null;
    private PrintWriter textBufOut = null;
    private DataOutputStream binBufOut = null;
    // Sends take turns on this lock, not on the client's own, so close() never waits for a connect.
    private final Object sendLock = new Object();

    private String peerAddress = null;
    private int peerPort = 0;

    /**
     * Alert text for a failed send, set through setText; when null the built-in English message is
     * shown.
     */
    private static String problemWriting = null;

    TCPClient()
    {
    }

    TCPClient(String peerAddress, int peerPort)
    {
        // A null address leaves the field null rather than replacing it.
        if (peerAddress != null) this.peerAddress = peerAddress;
        this.peerPort = peerPort;
    }

    protected static synchronized TCPClient getInstance(String peerAddress, int peerPort)
    {
        // Only the first call's address and port are used; later calls get the same client even
        // with different arguments.
        if (instance == null) instance = new TCPClient(peerAddress, peerPort);
        return instance;
    }

    @Override
    public synchronized boolean isActive()
    {
        // True from the first send that creates a socket until close clears it.
        return (this.socket != null);
    }

    @Override
    public synchronized void setAddressAndPort(String peerAddress, int peerPort, boolean closeIfChanged)
    {
        boolean addressChanged = false;
        // compareTo returns 0 only for identical strings, so a change of case also counts as a new
        // address.
        if (this.peerAddress.compareTo(peerAddress) != 0)
        {
            this.peerAddress = peerAddress;
            addressChanged = true;
        }
        boolean portChanged = false;
        if (this.peerPort != peerPort)
        {
            this.peerPort = peerPort;
            portChanged = true;
        }
        // Without closeIfChanged, open writers keep talking to the old peer, and the new one is
        // only used when a send has to reconnect.
        if ((addressChanged || portChanged) && (closeIfChanged)) close();
    }

    @Override
    public void send(byte[] data)
    {
        // Each send starts its own thread, which keeps network work off the caller's thread. Two
        // sends take turns on sendLock, so they connect once, but may still run in any order.
        Runnable writer = new Runnable()
        {
            public void run()
            {
                synchronized (sendLock)
                {
                    boolean ok = true;
                    // Connects only on the first binary send or after a failure or close has
                    // cleared the writer.
                    if (binBufOut == null)
                    {
                        try
                        {
                            // Resolves a host name or a literal IP address; a lookup or connect
                            // failure throws, which leaves ok false.
                            InetAddress serverAddr = InetAddress.getByName(peerAddress);
                            socket = new Socket(serverAddr, peerPort);
                            binBufOut = new DataOutputStream(socket.getOutputStream());
                        }
                        catch (Exception ignored)
                        {
                            ok = false;
                        }
                    }

                    // Skipped when the connect failed, so no write is tried and the failure path
                    // below runs.
                    if (binBufOut != null)
                    {
                        try
                        {
                            binBufOut.write(data);
                            binBufOut.flush();
                        }
                        catch (Exception ignored)
                        {
                            ok = false;
                        }
                    }

                    if (!ok)
                    {
                        AndroidUtils.getInstance().displayAlertMsg((problemWriting != null) ? problemWriting : "Problem writing data via TCP", true);
                        if (socket != null)
                        {
                            try
                            {
                                socket.close();
                            }
                            catch (Exception ignored)
                            {
                            }
                            // Cleared so the next binary send opens a fresh connection.
                            binBufOut = null;
                        }
                    }
                }
            }
        };
        // A new thread per call, so the caller never blocks on resolving, connecting or writing.
        new Thread(writer).start();
    }


    @Override
    public void send(String data)
    {
        Runnable writer = new Runnable()
        {
            public void run()
            {
                synchronized (sendLock)
                {
                    // Reuses the text writer across sends and connects only when it is missing.
                    if (textBufOut == null)
                    {
                        try
                        {
                            InetAddress serverAddr = InetAddress.getByName(peerAddress);
                            socket = new Socket(serverAddr, peerPort);
                            // The final true turns on auto-flush, so each println reaches the
                            // socket straight away.
                            textBufOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                        }
                        catch (Exception ignored)
                        {
                        }
                    }

                    if (textBufOut != null)
                    {
                        // println adds the platform line separator, so the peer receives one line
                        // per send.
                        textBufOut.println(data);
                        textBufOut.flush();
                    }
                    // PrintWriter reports write errors through checkError rather than throwing. A
                    // failed write, like a failed connect, alerts and lets the next send reconnect.
                    if (textBufOut == null || textBufOut.checkError())
                    {
                        AndroidUtils.getInstance().displayAlertMsg((problemWriting != null) ? problemWriting : "Problem writing data via TCP", true);
                        if (socket != null)
                        {
                            try
                            {
                                socket.close();
                            }
                            catch (Exception ignored)
                            {
                            }
                            // Cleared so the next text send reconnects.
                            textBufOut = null;
                        }
                    }
                }
            }
        };
        new Thread(writer).start();
    }

    /**
     * Clears both writers and the socket, so isActive turns false and the next send reconnects.
     */
    @Override
    public synchronized void close()
    {
        // Flushes pending text before closing, so lines already queued are not lost.
        if (this.textBufOut != null)
        {
            this.textBufOut.flush();
            this.textBufOut.close();
        }
        if (this.socket != null)
        {
            // Errors on close are ignored, because the fields are cleared either way.
            try {this.socket.close();} catch (Exception ignored) {}
        }
        textBufOut = null;
        binBufOut = null;
        socket = null;
    }

    /**
     * Sets the alert shown when a send fails; passing null brings back the default message.
     */
    static void setText(String warning)
    {
        problemWriting = warning;
    }

}
