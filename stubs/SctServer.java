// A stand-in for the SCT database server, which is not to be had here: it serves each DIR/NAME.csv
// as table NAME over the binary protocol that com.lanmeria.sct4j speaks, for the examples and the tests.
// Run: java stubs/SctServer.java PORT DIR USER PASSWORD   (PORT 0 takes a free port; the ready line names it)

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SctServer {
    // a column type by its name, and its s (db_* size) and t (dt_* type) as sct4j.val_info numbers them
    static final List<String> TYPES = Arrays.asList("TINYINT", "SMALLINT", "INT", "BIGINT", "FLOAT", "DOUBLE",
            "VARCHAR", "DATE", "TIME", "TIMESTAMP");
    static final byte[] SIZE = {0, 1, 2, 3, 2, 3, 11, 11, 11, 11};
    static final byte[] TYPE = {0, 0, 0, 0, 1, 1, 2, 3, 4, 5};
    static final Pattern SELECT = Pattern.compile("select \\* from (\\w+)( where first (\\d+))?");
    static final Pattern FIELDS = Pattern.compile("fields_of (\\w+)");
    static final byte EXEC_S = 0, EXEC_F = 1;

    static Path dir;
    static String user, password;

    public static void main(String[] args) throws Exception {
        dir = Paths.get(args[1]);
        user = args[2];
        password = args[3];
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("SctServer listening on 127.0.0.1:" + server.getLocalPort());
        while (true) {
            Socket sock = server.accept();
            new Thread(() -> serve(sock)).start();
        }
    }

    static void serve(Socket sock) {
        try (Socket s = sock) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            ByteBuffer login = ByteBuffer.wrap(read(in)).order(ByteOrder.LITTLE_ENDIAN);
            String name = text(login), pwd = text(login);
            boolean ok = name.equals(user) && pwd.equals(password);
            send(out, new byte[] {ok ? EXEC_S : EXEC_F});
            for (byte[] packet; ok && (packet = read(in)) != null; ) {
                byte[] answer = answer(new String(packet, UTF_8).replaceAll("\\s*;?\\s*$", "").trim());
                send(out, answer == null ? new byte[] {EXEC_F} : answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // a packet: int32 length and that many bytes; null for the length -1 that ends the session
    static byte[] read(DataInputStream in) throws IOException {
        int length = Integer.reverseBytes(in.readInt());
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    static void send(OutputStream out, byte[] body) throws IOException {
        Out o = new Out();
        o.num(body.length, 4);
        o.write(body, 0, body.length);
        o.writeTo(out);
        out.flush();
    }

    static String text(ByteBuffer b) {
        byte[] s = new byte[b.getInt()];
        b.get(s);
        return new String(s, UTF_8);
    }

    // exec_s and the result set of a statement, or null for one it does not know or a table that does not exist
    static byte[] answer(String sql) throws IOException {
        List<String> table;
        int rows = Integer.MAX_VALUE;
        Matcher m;
        if (sql.equals("show tables")) {
            table = new ArrayList<>(Collections.singletonList("table:VARCHAR"));
            for (String file : new TreeSet<>(Arrays.asList(dir.toFile().list()))) {
                if (file.endsWith(".csv")) {
                    table.add(file.substring(0, file.length() - 4));
                }
            }
        } else if ((m = SELECT.matcher(sql)).matches() || (m = FIELDS.matcher(sql)).matches()) {
            Path file = dir.resolve(m.group(1) + ".csv");
            if (!Files.isRegularFile(file)) {
                return null;
            }
            table = Files.readAllLines(file, UTF_8);
            rows = m.pattern() == FIELDS ? 0 : m.group(3) == null ? rows : Integer.parseInt(m.group(3));
        } else {
            return null;
        }

        String[] columns = table.get(0).split(",");
        int[] types = new int[columns.length];
        Out o = new Out();
        o.write(EXEC_S);
        o.num(columns.length, 8);
        for (int c = 0; c < columns.length; c++) {
            String[] column = columns[c].split(":");
            types[c] = TYPES.indexOf(column[1]);
            byte[] name = column[0].getBytes(UTF_8);
            o.num(name.length, 8);
            o.write(name, 0, name.length);
        }
        rows = Math.min(rows, table.size() - 1);
        o.num(rows, 8);
        for (int type : types) {
            o.write(SIZE[type]);
            o.write(0);
            o.write(TYPE[type]);
        }
        for (int r = 1; r <= rows; r++) {
            o.num(r, 8);
            String[] values = table.get(r).split(",", -1);
            for (int c = 0; c < columns.length; c++) {
                value(o, types[c], values[c]);
            }
        }
        return o.toByteArray();
    }

    static void value(Out o, int type, String v) {
        switch (TYPES.get(type)) {
            case "VARCHAR":
                byte[] s = v.getBytes(UTF_8);
                o.num(s.length, 2);
                o.write(s, 0, s.length);
                break;
            case "FLOAT":
                o.num(Float.floatToIntBits(Float.parseFloat(v)), 4);
                break;
            case "DOUBLE":
                o.num(Double.doubleToLongBits(Double.parseDouble(v)), 8);
                break;
            case "DATE":
                date(o, v);
                break;
            case "TIME":
                time(o, v);
                break;
            case "TIMESTAMP":
                date(o, v.split(" ")[0]);
                time(o, v.split(" ")[1]);
                break;
            default: // the integers, in 1, 2, 4 or 8 bytes
                o.num(Long.parseLong(v), 1 << SIZE[type]);
        }
    }

    // int16 year, month counted from 0, day
    static void date(Out o, String v) {
        String[] p = v.split("-");
        o.num(Integer.parseInt(p[0]), 2);
        o.write(Integer.parseInt(p[1]) - 1);
        o.write(Integer.parseInt(p[2]));
    }

    // hour, minute, second, int32 0
    static void time(Out o, String v) {
        for (String p : v.split(":")) {
            o.write(Integer.parseInt(p));
        }
        o.num(0, 4);
    }

    static class Out extends ByteArrayOutputStream {
        // v as n little-endian bytes
        void num(long v, int n) {
            for (int i = 0; i < n; i++) {
                write((int) (v >> 8 * i));
            }
        }
    }
}
