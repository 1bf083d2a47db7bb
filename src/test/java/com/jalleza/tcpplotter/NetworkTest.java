/*
 * Robolectric tests of the TCP server, of how it follows connectivity and port changes, and of
 * forwarding received data to a peer. Each test starts a DataScreen with time on the X axis; the
 * model settings it changes restart, move or stop the server and switch forwarding. Data is sent
 * as small XML fixes over loopback sockets, and a fix counts as plotted once DataScreenCache
 * reports its name as the last one. After each test the listen port goes back to 8093, Exit is
 * clicked, and no receiver for connectivity changes may remain.
 */
package com.jalleza.tcpplotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private DataScreen screen;
    private DataModelMgr model;

    @Before
    public void start() {
        screen = Robolectric.buildActivity(DataScreen.class).setup().get();
        model = DataModelMgr.getInstance();
        model.setBooleanValue(DataModelMgr.E_DT_X_TIME, true);
    }

    @After
    public void exit() {
        // Puts the default port back so later tests find the server where they expect it.
        model.setStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT, "8093");
        shadowOf(screen).clickMenuItem(R.id.exit);
        // Exit stops listening for connectivity changes.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    /**
     * Checks the condition up to 100 times, running the main looper and sleeping 50 ms between
     * checks, and fails if it still does not hold after about 5 seconds.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String fix(String name) {
        return "<Fix><Name>" + name + "</Name><Time>20261217100000</Time><Altitude>100</Altitude></Fix>";
    }

    // Sends an XML fix named name to the port, waits until it is plotted, returns the XML.
    private String sendAndWaitForPlot(int port, String name) throws Exception {
        String xml = fix(name);
        // Closing the socket at the end of the block ends the connection after one write.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.getOutputStream().write(xml.getBytes());
        }
        waitFor(() -> name.equals(DataScreenCache.getInstance().lastName));
        return xml;
    }

    private static void sendConnectivityBroadcast() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityChangeSetsListenAddressAndServerStillPlots() throws Exception {
        // Sending to the port the start set up shows that server is running before this test
        // changes the port.
        sendAndWaitForPlot(Maths.s2i(model.getStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT), false), "Net1"); // after the start's first connectivity notice
        model.setStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT, "18093"); // a port of this test's own
        NetworkMgr nm = NetworkMgr.getInstance(model, false);
        // Setting the listen address restarts the server on the new port 18093.
        model.setStringValue(DataModelMgr.E_DT_TCP_LISTEN_ADDR, "none yet"); // restarts the server
        sendConnectivityBroadcast(); // restarts it again with this machine's address
        String address = model.getStringValue(DataModelMgr.E_DT_TCP_LISTEN_ADDR);
        // Passes only for a dotted IPv4 address outside the loopback range.
        assertTrue(address, address.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !address.startsWith("127."));
        assertEquals(NetworkMgr.eNetworkConType.E_NCT_MOBILE, nm.connectionType); // Robolectric's default network
        model.setStringValue(DataModelMgr.E_DT_TCP_LISTEN_ADDR, "none yet");
        // Resets the address first, so the check below shows that register itself set it again.
        nm.register(screen); // as at the start: notifies once straight away
        assertEquals(address, model.getStringValue(DataModelMgr.E_DT_TCP_LISTEN_ADDR));
        sendAndWaitForPlot(18093, "Net2");

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network before the next broadcast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        sendConnectivityBroadcast();
        assertEquals(NetworkMgr.eNetworkConType.E_NCT_WIFI, nm.connectionType);
        // With no active network, the type becomes other while the listen address stays as before.
        shadowOf(cm).setActiveNetworkInfo(null); // no network reported, but the machine has an address
        sendConnectivityBroadcast();
        assertEquals(NetworkMgr.eNetworkConType.E_NCT_OTHER, nm.connectionType);
        assertEquals(address, model.getStringValue(DataModelMgr.E_DT_TCP_LISTEN_ADDR));
    }

    @Test
    public void portChangeMovesServerThatStillPlots() throws Exception {
        model.setStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT, "18094");
        sendAndWaitForPlot(18094, "Net3");
    }

    /**
     * Passes only when the connection is refused; any other exception fails the test.
     */
    private static void assertNotListening(int port) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            fail("listening on " + port + " while TCP input is off");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void noServerWhileTcpInputIsOff() throws Exception {
        model.setBooleanValue(DataModelMgr.E_DT_TCP, false);
        model.setStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT, "18098");
        assertNotListening(18098);
        // A screen started while TCP input is off must also leave the port closed.
        Robolectric.buildActivity(DataScreen.class).setup(); // a new start
        assertNotListening(18098);
        model.setBooleanValue(DataModelMgr.E_DT_TCP, true);
        sendAndWaitForPlot(18098, "Net4");
    }

    @Test
    public void everyChunkIsPlottedThoughTheUiThreadRunsLater() throws Exception {
        // Two chunks read from one connection, and two handed on from another thread, before the
        // UI thread runs any of them.
        try (Socket socket = new Socket("127.0.0.1", Maths.s2i(model.getStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT), false))) {
            // The 300 ms pauses give the server time to read each write as a chunk of its own.
            socket.getOutputStream().write(fix("Chunk1").getBytes());
            Thread.sleep(300);
            socket.getOutputStream().write(fix("Chunk2").getBytes());
            Thread.sleep(300);
        }
        // Chunk3 and Chunk4 are handed on from a thread other than the main one, before the main
        // looper runs.
        Thread other = new Thread(() -> { PlotTest.send(fix("Chunk3")); PlotTest.send(fix("Chunk4")); });
        other.start();
        other.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Collects the names kept in the data name history, which may also hold names from other
        // tests, so containsAll is used rather than an exact match.
        Set<String> names = new HashSet<>();
        for (int i = 0; i < model.getNumberOfValues(DataModelMgr.E_DT_DATA_NAME); i++)
            names.add(model.getValueAtIndex(DataModelMgr.E_DT_DATA_NAME, i));
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Chunk1", "Chunk2", "Chunk3", "Chunk4")));
    }

    // Threads running a TCPServerConnection's read loop.
    private static Set<Thread> readers() {
        Set<Thread> readers = new HashSet<>();
        // A thread counts as a reader when any frame of its stack is the run method of a class
        // whose name ends in TCPServerConnection.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack)
                if (frame.getClassName().endsWith("TCPServerConnection") && frame.getMethodName().equals("run"))
                    readers.add(thread);
        });
        return readers;
    }

    @Test
    public void stoppedConnectionThreadEnds() throws Exception {
        model.setStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT, "18096");
        // Readers that were running before are taken out below, so only the thread for this test's
        // connection is joined.
        Set<Thread> before = readers();
        try (Socket client = new Socket("127.0.0.1", 18096)) {
            Set<Thread> reader = new HashSet<>();
            waitFor(() -> { reader.addAll(readers()); reader.removeAll(before); return !reader.isEmpty(); });
            // Deletes the server on 18096 from the main thread while the client connection is
            // still open.
            TCPServer.deleteInstance(18096);
            assertFalse(Thread.currentThread().isInterrupted()); // the UI thread is left alone
            for (Thread thread : reader) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
            // A read of -1 means the server closed the client's connection when it stopped.
            assertEquals(-1, client.getInputStream().read());
        }
    }

    @Test
    public void forwardsToPeerOnlyWhenSendingIsOn() throws Exception {
        // Port 0 makes the system pick a free port, bound to loopback only with a backlog of one.
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            model.setBooleanValue(DataModelMgr.E_DT_SEND_DATA, false);
            model.setStringValue(DataModelMgr.E_DT_TCP_SEND_ADDR, "127.0.0.1");
            model.setStringValue(DataModelMgr.E_DT_TCP_SEND_PORT, String.valueOf(peer.getLocalPort()));
            model.setStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT, "18097");
            // Forwarding is switched on only after the peer address and port are set.
            model.setBooleanValue(DataModelMgr.E_DT_SEND_DATA, true);
            String xml = sendAndWaitForPlot(18097, "Fwd1");
            peer.setSoTimeout(5000);
            try (Socket in = peer.accept()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in.getInputStream()));
                // The forwarded fix must arrive as one line, the same text that was sent to the
                // server.
                assertEquals(xml, reader.readLine());
                model.setBooleanValue(DataModelMgr.E_DT_SEND_DATA, false);
                sendAndWaitForPlot(18097, "Fwd2");
                // A null line means the peer's connection reached its end of stream without more
                // data once forwarding was off.
                assertNull(reader.readLine()); // closed without sending
            }
            peer.setSoTimeout(500);
            try {
                // With sending off, no new connection may reach the peer within 500 ms.
                peer.accept();
                fail("connected while sending is off");
            } catch (SocketTimeoutException expected) {
            }
        }
    }

    @Test
    public void forwardingConnectsOnceAndAgainAfterThePeerCloses() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            model.setBooleanValue(DataModelMgr.E_DT_SEND_DATA, true); // so the client takes the peer
            model.setStringValue(DataModelMgr.E_DT_TCP_SEND_ADDR, "127.0.0.1");
            model.setStringValue(DataModelMgr.E_DT_TCP_SEND_PORT, String.valueOf(peer.getLocalPort()));
            Set<String> sent = new HashSet<>(), got = new HashSet<>();
            // Sends in quick succession, as messages arriving while a connect is under way, share
            // one connection.
            for (int i = 0; i < 4; i++) {
                sent.add(fix("Fwd" + i));
                // Sent straight to the forwarding client, without going through the server.
                DataScreenCache.getInstance().tcpClientDelegate.send(fix("Fwd" + i));
            }
            peer.setSoTimeout(5000);
            try (Socket in = peer.accept()) {
                in.setSoTimeout(5000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in.getInputStream()));
                // Compared as sets, so the four lines may arrive in any order over the single
                // accepted connection.
                for (int i = 0; i < 4; i++) got.add(reader.readLine());
                assertEquals(sent, got);
            }
            // The peer has closed: a failed write is shown, and a later send connects again.
            peer.setSoTimeout(300);
            // After the peer's socket closes, each round sends again and waits 300 ms for a new
            // connection; the test fails if none comes by the eleventh try.
            for (int i = 0; ; i++) {
                PlotTest.send(fix("Fwd9"));
                try (Socket in = peer.accept()) {
                    assertEquals(fix("Fwd9"), new BufferedReader(new InputStreamReader(in.getInputStream())).readLine());
                    break;
                } catch (SocketTimeoutException e) {
                    assertTrue("never connected again", i < 10);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The failed write to the closed connection must have been reported with this toast.
            assertTrue(ShadowToast.showedToast("Problem writing data via TCP"));
            // Forwarding is switched off again so that later tests do not try to reach this peer.
            model.setBooleanValue(DataModelMgr.E_DT_SEND_DATA, false);
        }
    }
}
