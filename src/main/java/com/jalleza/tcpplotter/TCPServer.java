package com.jalleza.tcpplotter;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * One server per listening port, created and removed through the static getInstance and
 * deleteInstance.
 */
public class TCPServer
{
    private static Map<Integer, TCPServer> instances = null;

    /**
     * Size of each connection's receive buffer. One delivered chunk never exceeds this many bytes.
     */
    private int maxPktNumBytes = 0;
    private int listenPort = 0;
    private Thread listenThread = null;
    private boolean listen = false;
    TCPServerDelegate dataReceivedDelegate = null;
    private ServerSocket serverSocket;
    private LinkedList<TCPServerConnection>connections = null;
    private LinkedList<Thread>threads = null;

    private static String removeServer=null, removeConnection=null, openSocket=null, closeSocket=null;

    /**
     * Reads one accepted socket on its own thread and hands each chunk to the delegate on the UI
     * thread.
     */
    class TCPServerConnection implements Runnable
    {
        private Socket socket = null;
        private InputStream input = null;
        private InetAddress peerAddress = null;
        private int peerPortNum = 0;
        private byte[] buf = null;
        private int numBytes = 0;
        boolean closed = false;

        TCPServerConnection(Socket socket)
        {
            this.socket = socket;
            try
            {
                this.peerAddress = this.socket.getInetAddress();
                this.peerPortNum = this.socket.getPort();
                this.input = this.socket.getInputStream();
                // The same buffer is reused for every read, so each chunk is handed on as a copy.
                this.buf = new byte[maxPktNumBytes];

                AndroidUtils.getInstance().displayAlertMsg((openSocket != null) ? openSocket : "Opened TCP socket", true);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        void stop()
        {
            try
            {
                this.socket.close();
                closed = true;
                AndroidUtils.getInstance().displayAlertMsg((closeSocket != null) ? closeSocket : "Closed TCP socket", true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // No interrupt: stop may run on the UI thread. closed ends the read loop when the
            // reader calls stop, and the closed socket makes its read throw when another does.
        }

        public void run()
        {
            while (!closed)
            {
                int inBytes = 0, index = 0;
                try
                {
                    // Keeps reading while bytes are already waiting and merges them into one
                    // chunk. E.g. with maxPktNumBytes 1024, if 300 bytes arrive and 200 more are
                    // available, one 500-byte chunk is delivered.
                    do
                    {
                        inBytes = this.input.read(this.buf, index, maxPktNumBytes - index);
                        if (inBytes > 0) index += inBytes;
                    }
                    while (inBytes > 0 && this.input.available() > 0);

                    // read returns -1 once the peer closes. That leaves index at 0 and stops the
                    // connection.
                    if (index > 0)
                    {
                        this.numBytes = index;
                        // The next read may refill buf before the UI thread runs this chunk.
                        final byte[] data = Arrays.copyOf(this.buf, this.numBytes);
                        if (dataReceivedDelegate != null)
                        {
                            AndroidUtils.getInstance().getActivity().runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    dataReceivedDelegate.onTCPDataReceived((peerAddress != null) ? peerAddress.getHostAddress() : null, peerPortNum, data, data.length);
                                }});
                        }
                    } else
                    {
                        stop();
                    }
                }
                catch (Exception e)
                {
                    // The socket is closed or broken: reading again would only throw again.
                    e.printStackTrace();
                    break;
                }
            }
            // Reached once the connection is stopped or its read fails.
            try
            {
                input.close();
                socket.close();
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Accepts connections on listenPort while listen is set. Closing serverSocket makes the
     * blocked accept throw, which ends this thread.
     */
    class TCPServerListener implements Runnable
    {
        // Remove closed connections from the connection list.
        private synchronized void removeClosedConnections()
        {
            int numConn = connections.size();
            for (int i=0; i<numConn; i++)
            {
                TCPServerConnection conn =  connections.get(i);
                if (conn.closed)
                {
                    connections.remove(conn);
                    numConn--;
                    i--;        // The next connection has moved into slot i.
                    AndroidUtils.getInstance().displayAlertMsg((removeConnection != null) ? removeConnection : "Removed TCP connection", true);
                }
            }
        }

        public void run()
        {
            try
            {
                // serverSocket is null after a bind failure, so accept throws and the listener ends.
                while (listen)
                {
                    Socket socket = serverSocket.accept();
                    TCPServerConnection connection = new TCPServerConnection(socket);
                    Thread connectionThread = new Thread(connection);

                    // Under the server's lock, as stopListening walks and empties the same lists.
                    synchronized (TCPServer.this)
                    {
                        connections.add(connection);
                        threads.add(connectionThread);
                    }

                    connectionThread.start();

                    // Under the server's lock, as stopListening empties the same list.
                    synchronized (TCPServer.this) {removeClosedConnections();}
                }

                serverSocket.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts listening straight away. Instances come only from getInstance.
     */
    @SuppressWarnings("WeakerAccess")
    private TCPServer(int port, int maxPktNumBytes)
    {
        this.maxPktNumBytes = maxPktNumBytes;
        this.listenPort = port;

        this.connections = new LinkedList<>();
        this.threads = new LinkedList<>();

        startListening();
    }

    private synchronized void startListening()
    {
        listen = true;
        // The socket is opened before the thread starts, so a deleteInstance straight after
        // getInstance closes it and frees the port. A bind failure, such as a port already in use,
        // leaves only a stack trace.
        try {serverSocket = new ServerSocket(listenPort);}
        catch (Exception e) {e.printStackTrace();}
        this.listenThread = new Thread(new TCPServerListener());
        this.listenThread.start();
    }

    private synchronized void stopListening()
    {
        // The socket is closed before the connections are stopped, so accept cannot add new ones
        // during the loop.
        listen = false;
        try {serverSocket.close();}
        catch (Exception e) {e.printStackTrace();}

        int len = connections.size();
        for (int i=0; i<len; i++)
        {
            connections.get(i).stop();
        }

        // Remove the stopped connections and their threads
        for (int i=0; i<len; i++)
        {
            connections.remove();
            threads.remove();
        }
    }

    /**
     * maxPktNumBytes only applies when the port has no server yet. An existing server keeps its
     * buffer size.
     */
    static synchronized TCPServer getInstance(int port, int maxPktNumBytes)
    {
        Integer key = port;
        if (instances == null)
        {
            instances = new HashMap<>();
            instances.put(key, new TCPServer(port, maxPktNumBytes));
        }
        else
        {
            if (!instances.containsKey(key))
                instances.put(key, new TCPServer(port, maxPktNumBytes));
        }
        return instances.get(key);
    }

    /**
     * Does nothing when the port has no server.
     */
    static synchronized void deleteInstance(int port)
    {
        Integer key = port;
        if (instances != null)
        {
            if (instances.containsKey(key))
            {
                TCPServer server = instances.remove(key);
                // Stop listening and do any house keeping.
                server.stopListening();
                // The JDK frees the port once the listener's thread has left accept, so a new
                // server on the same port waits for that.
                try {server.listenThread.join(1000);}
                catch (InterruptedException e) {Thread.currentThread().interrupt();}
                AndroidUtils.getInstance().displayAlertMsg((removeServer != null) ? removeServer : "Removed TCP server", true);
            }
        }
    }

    /**
     * A null for any message keeps that message's default text.
     */
    static void setText(String strRemoveServer, String strRemoveConnection, String strOpenSocket, String strCloseSocket)
    {
        removeServer = strRemoveServer;
        removeConnection = strRemoveConnection;
        openSocket = strOpenSocket;
        closeSocket = strCloseSocket;
    }
}
