/*
 * Runs the sct4j client against a local server on a fixed port. Each session connects with a user
 * and password, sends statements through exec and reads cells from the returned dataset by row and
 * column index, with a typed accessor for each column type. Refusals expect exec to give null for
 * a missing table and connect_to_server to give false for a wrong password. Broken-reply cases use
 * short-lived sockets that answer a fixed list of replies and then close.
 */
package com.lanmeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.junit.ClassRule;
import org.junit.Test;

public class sct4jTest {
    /**
     * As a ClassRule, the server starts once and is shared by every test in the class.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    @Test
    public void runsStatementsAndReadsTypedResults() throws Exception {
        sct4j s = new sct4j();
        assertTrue(s.connect_to_server("127.0.0.1", server.port, "user", "user"));

        sct4j.dataset d = s.exec("show tables");
        assertEquals("t", d.as_string(0, 0));
        assertEquals("test", d.as_string(1, 0));

        d = s.exec("select * from t");
        assertEquals(2, d.rows());
        // Row index 1 is the second row, and its row id is expected to be 2.
        assertEquals(2, d.row_at(1).row_id());
        assertEquals(Date.valueOf("2024-02-29"), d.as_date(1, 0));
        assertEquals(2, d.as_int(1, d.col_of("id")));
        assertEquals(-8, d.as_byte(1, 2));
        assertEquals(-300, d.as_short(1, 3));
        assertEquals(-5000000000L, d.as_long(1, 4));
        assertEquals(-1.5f, d.as_float(1, 5), 0);
        assertEquals(-2.25, d.as_double(1, 6), 0);
        assertEquals("beta", d.as_string(1, 7));
        assertEquals(Time.valueOf("23:59:59"), d.as_time(1, 8));
        assertEquals(Timestamp.valueOf("2024-02-29 23:59:59"), d.as_timestamp(1, 9));

        d = s.exec("select * from test where first 2");
        assertEquals(2, d.rows());
        // An empty text field comes back as the empty string, not null.
        assertEquals("", d.as_string(1, 1));
        assertEquals(Date.valueOf("2024-02-02"), d.as_date(1, 2));
        assertEquals(2.5f, d.as_float(1, 3), 0);

        // A statement can return no rows but still carry column names and types.
        d = s.exec("fields_of test");
        assertEquals(0, d.rows());
        assertEquals("val", d.col_name(3));
        assertTrue(d.is_float(3));
        assertTrue(s.exit_to_server());
    }

    @Test
    public void refusals() throws Exception {
        sct4j s = new sct4j();
        assertTrue(s.connect_to_server("127.0.0.1", server.port, "user", "user"));
        assertNull(s.exec("select * from missing"));
        s.exit_to_server();

        assertFalse(new sct4j().connect_to_server("127.0.0.1", server.port, "user", "wrong"));
    }

    // a server that answers each packet it gets with the next reply, then hangs up
    static int answerThenHangUp(final byte[]... replies) throws IOException {
        // Port 0 asks for any free port, the backlog is 1 and only loopback is bound.
        final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread() {
            public void run() {
                try (ServerSocket l = listener; Socket c = l.accept()) {
                    for (byte[] reply : replies) {
                        // Each reply waits for one read of the client's bytes and ignores their
                        // content.
                        c.getInputStream().read(new byte[1024]);
                        c.getOutputStream().write(reply);
                    }
                } catch (IOException e) {
                }
            }
        }.start();
        // The listener is already bound, so a connect made before accept still succeeds.
        return listener.getLocalPort();
    }

    /**
     * The timeout fails the test if the client blocks on a broken reply instead of returning.
     */
    @Test(timeout = 10000)
    public void endsOnBrokenReplies() throws Exception {
        assertFalse(new sct4j().connect_to_server("127.0.0.1", answerThenHangUp(new byte[0]), "user", "user"));

        byte[] ok = {1, 0, 0, 0, 0};
        sct4j s = new sct4j();
        // Login gets a good reply, then each exec gets one of the two remaining replies before the
        // socket closes.
        assertTrue(s.connect_to_server("127.0.0.1", answerThenHangUp(ok, new byte[] {1, 0, 0, 0, 7}, new byte[] {9, 0, 0, 0, 0}), "user", "user"));
        assertNull(s.exec("show tables"));
        assertNull(s.exec("show tables"));
    }
}
