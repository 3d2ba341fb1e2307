/*
 * Exercises the driver end to end against the stub server: table and column listings through
 * DatabaseMetaData, reading a query's rows and column types, wildcard name filtering, and the
 * cases where connect or executeQuery return null. The asserted values depend on the table named
 * test in the stub's data.
 */
package com.lanmeria.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.lanmeria.StubServer;

public class DriverTest {
    /**
     * As a ClassRule, it starts one server for the whole class, before register() runs and before
     * any test reads server.port.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    @BeforeClass
    public static void register() throws SQLException {
        DriverManager.registerDriver(new Driver());
    }

    String url() {
        // Host and port follow the jdbc:sct: prefix directly, with no // and no database name.
        return "jdbc:sct:127.0.0.1:" + server.port;
    }

    @Test
    public void runsTheJobOfJdbcTest() throws Exception {
        java.sql.Connection conn = DriverManager.getConnection(url(), "user", "user");
        java.sql.DatabaseMetaData metaData = conn.getMetaData();
        // Catalog "sdb" and schema "" are passed even though getTables reads only the table
        // pattern; exactly one row is expected.
        java.sql.ResultSet rs = metaData.getTables("sdb", "", "test", null);
        assertTrue(rs.next());
        assertEquals("test", rs.getString(3));
        assertEquals("TABLE", rs.getString(4));
        assertFalse(rs.next());

        rs = metaData.getColumns("sdb", "", "test", "id");
        assertTrue(rs.next());
        assertEquals("id", rs.getString(4));
        assertEquals(Types.INTEGER, rs.getInt(5));
        assertEquals("INT", rs.getString(6));
        assertFalse(rs.next());

        rs = conn.createStatement().executeQuery("select * from test where first 2;");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt("id"));
        assertEquals("alice", rs.getString("name"));
        assertTrue(rs.next());
        assertEquals("", rs.getString("name"));
        assertEquals(Date.valueOf("2024-02-02"), rs.getDate("dt"));
        assertEquals(2.5f, rs.getFloat("val"), 0);
        assertFalse(rs.next());
        java.sql.ResultSetMetaData types = rs.getMetaData();
        assertEquals(Types.INTEGER, types.getColumnType(1));
        assertEquals(Types.VARCHAR, types.getColumnType(2));
        assertEquals(Types.DATE, types.getColumnType(3));
        assertEquals(Types.FLOAT, types.getColumnType(4));
        conn.close();
    }

    @Test
    public void namePatterns() throws Exception {
        java.sql.Connection conn = DriverManager.getConnection(url(), "user", "user");
        // Follows matches(): "t_s%" accepts test, and "%a%" keeps name and val, while id and dt
        // contain no a.
        java.sql.ResultSet rs = conn.getMetaData().getColumns(null, null, "t_s%", "%a%");
        assertTrue(rs.next());
        assertEquals("test", rs.getString("TABLE_NAME"));
        assertEquals("name", rs.getString("COLUMN_NAME"));
        assertTrue(rs.next());
        assertEquals("val", rs.getString("COLUMN_NAME"));
        assertFalse(rs.next());
        conn.close();
    }

    @Test
    public void refusals() throws Exception {
        Properties info = new Properties();
        info.setProperty("user", "user");
        info.setProperty("password", "wrong");
        Driver driver = new Driver();
        // A wrong password makes connect return null rather than throw, and so do both URLs below
        // that lack the jdbc:sct: prefix.
        assertNull(driver.connect(url(), info));
        info.setProperty("password", "user");
        assertNull(driver.connect("jdbc:other:127.0.0.1:" + server.port, info));
        assertNull(driver.connect("jdbc:mysql://127.0.0.1:3306/sdb", info));

        java.sql.Connection conn = driver.connect(url(), info);
        // A statement that yields no rows is expected to return null from executeQuery rather than
        // an empty result set.
        assertNull(conn.createStatement().executeQuery("drop table test"));
        conn.close();
    }
}
