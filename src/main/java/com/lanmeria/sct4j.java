/*
 * Implements a client for a length-prefixed binary protocol over one TCP socket. It logs in with a
 * user name and password, sends SQL text, and decodes each successful reply into an in-memory
 * table. Every message in both directions starts with a 4-byte little-endian length.
 * connect_to_server must run first, since it opens the socket and input stream that exec and
 * exit_to_server use. exec hands the reply body to rs_from, which reads column names, per-column
 * type descriptors and then rows, turning each field into a boxed Java value that the dataset's
 * typed accessors read back.
 */
package com.lanmeria;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Holds one connection plus two fixed buffers reused by every call: buf receives replies and wbf
 * holds outgoing requests. Decoded values are copied into new objects, so a returned dataset does
 * not depend on later contents of buf.
 */
public class sct4j {
    /**
     * Describes one column's wire type with three bytes (s, g, t) and decodes values of that type.
     * As a non-static inner class it needs an enclosing sct4j instance, which rs_from supplies
     * when it creates descriptors.
     */
    public class val_info {
        // data type option
        public final static byte dt_int      = 0;  ///< integer
        public final static byte dt_float    = 1;  ///< real
        public final static byte dt_str      = 2;  ///< string, text
        public final static byte dt_date     = 3;  ///< date
        public final static byte dt_time     = 4;  ///< time
        public final static byte dt_datetime = 5;  ///< datetime
        public final static byte dt_un       = 6;  ///< not used.
        // data sign options
        public final static byte ds_sign = 0;
        public final static byte ds_usgn = 1;
        public final static byte ds_un   = 2;
        // data bytes options
        public final static byte db_s1    = 0; // byte
        public final static byte db_s2    = 1; // short
        public final static byte db_s4    = 2; // int, float
        public final static byte db_s8    = 3; // long, double
        public final static byte db_sx04  = 4; // 4bytes string
        public final static byte db_sx08  = 5; // 8bytes string
        public final static byte db_sx10  = 6; // 16bytes string
        public final static byte db_sx20  = 7; // 32bytes string
        public final static byte db_sx40  = 8; // 64bytes string
        public final static byte db_sx80  = 9; // 128bytes string
        public final static byte db_sx100 = 10;// 256bytes string
        public final static byte db_un    = 11;// not used


        /**
         * parse value information.
         */
        int parse_vi(byte[] bytes, int offset, val_info vi) {
            // Reads three single bytes in the order size, sign, type into vi and returns 3, the
            // number of bytes consumed, which rs_from adds to its position. Byte order has no
            // effect on single bytes.
            int i = 0;
            ByteBuffer bf = ByteBuffer.wrap(bytes, i + offset, 1);
            bf.order(ByteOrder.LITTLE_ENDIAN);
            vi.s = bf.get();
            i++;

            bf = ByteBuffer.wrap(bytes, i + offset, 1);
            bf.order(ByteOrder.LITTLE_ENDIAN);
            vi.g = bf.get();
            i++;

            bf = ByteBuffer.wrap(bytes, i + offset, 1);
            bf.order(ByteOrder.LITTLE_ENDIAN);
            vi.t = bf.get();
            i++;
            return i;
        }

        /**
         * parse all pre-defined type of data via vi
         */
        int parse_val(ArrayList values, byte[] bytes, int offset, val_info vi) {
            // Appends one decoded value to values and returns how many bytes it consumed, so the
            // caller can advance to the next field. Dispatch is on t and, for numbers, on s. The
            // sign byte g is not consulted, so every integer is read as a signed Java type. A type
            // code outside dt_int through dt_datetime adds nothing and returns 0.
            int pos = 0;
            if (vi.t == val_info.dt_str ) {
                // string
                ByteBuffer bf = ByteBuffer.wrap(bytes, pos + offset, 2);
                bf.order(ByteOrder.LITTLE_ENDIAN);
                // A string is a 2-byte little-endian length followed by that many UTF-8 bytes, so
                // a 5-byte string consumes 7 bytes in all.
                short sz = bf.getShort();
                pos += 2;
                
                if (sz != 0) {
                    try {
                        String v = new String(bytes, offset + pos, sz, "utf-8");
                        pos += sz;

                        values.add(v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A zero length still adds an entry, the empty string, so the row keeps one
                    // value per column.
                    values.add("");
                }
            } else if (vi.t == val_info.dt_int) {
                // int
                if (vi.s == val_info.db_s1) {
                    // 1 byte
                    ByteBuffer bf = ByteBuffer.wrap(bytes, offset + pos, 1);
                    // Size codes map to Java boxes: db_s1 gives Byte, db_s2 gives Short and db_s4
                    // gives Integer.
                    bf.order(ByteOrder.LITTLE_ENDIAN);
                    Byte v = new Byte(bf.get());
                    pos += 1;
                    
                    values.add(v);
                } else if (vi.s == val_info.db_s2) {
                    // 2 bytes
                    ByteBuffer bf = ByteBuffer.wrap(bytes, offset + pos, 2);
                    bf.order(ByteOrder.LITTLE_ENDIAN);
                    Short v = new Short(bf.getShort());
                    pos += 2;
                    
                    values.add(v);
                } else if (vi.s == val_info.db_s4) {
                    // 4 bytes
                    ByteBuffer bf = ByteBuffer.wrap(bytes, offset + pos, 4);
                    bf.order(ByteOrder.LITTLE_ENDIAN);
                    Integer v = new Integer(bf.getInt());
                    pos += 4;

                    values.add(v);
                } else {
                    // 8 bytes
                    ByteBuffer bf = ByteBuffer.wrap(bytes, offset + pos, 8);
                    // Any size code other than db_s1, db_s2 or db_s4, including the string size
                    // codes, lands here and is read as an 8-byte Long.
                    bf.order(ByteOrder.LITTLE_ENDIAN);
                    Long v = new Long(bf.getLong());
                    pos += 8;

                    values.add(v);
                }
            } else if (vi.t == val_info.dt_float) {
                // real
                if (vi.s == val_info.db_s4) {
                    // 4 bytes
                    ByteBuffer bf = ByteBuffer.wrap(bytes, offset + pos, 4);
                    bf.order(ByteOrder.LITTLE_ENDIAN);
                    Float v = new Float(bf.getFloat());
                    pos += 4;
                    
                    values.add(v);
                } else { // 3
                    // 8 bytes
                    ByteBuffer bf = ByteBuffer.wrap(bytes, offset + pos, 8);
                    // Every size code except db_s4 is read as an 8-byte Double.
                    bf.order(ByteOrder.LITTLE_ENDIAN);
                    Double v = new Double(bf.getDouble());
                    pos += 8;
                    
                    values.add(v);
                }
            } else if (vi.t == val_info.dt_date) {
                // date
                ByteBuffer bf = ByteBuffer.wrap(bytes, offset + pos, 2);
                bf.order(ByteOrder.LITTLE_ENDIAN);
                // A date is 4 bytes: a 2-byte little-endian year, then a month byte and a day
                // byte.
                short y = bf.getShort();
                pos += 2;
                // The deprecated Date constructor and Timestamp setters count years from 1900, so
                // that offset is removed here. The month and day bytes are passed on as read.
                y -= 1900;

                bf = ByteBuffer.wrap(bytes, offset + pos, 1);
                bf.order(ByteOrder.LITTLE_ENDIAN);
                byte m = bf.get();
                pos += 1;

                bf = ByteBuffer.wrap(bytes, offset + pos, 1);
                bf.order(ByteOrder.LITTLE_ENDIAN);
                byte d = bf.get();
                pos += 1;

                values.add(new Date(y, m, d));
            } else if (vi.t == val_info.dt_time) {
                // time
                ByteBuffer bf = ByteBuffer.wrap(bytes, offset + pos, 1);
                bf.order(ByteOrder.LITTLE_ENDIAN);
                // A time is 7 bytes: hour, minute and second bytes, then a 4-byte field.
                byte h = bf.get();
                pos += 1;

                bf = ByteBuffer.wrap(bytes, offset + pos, 1);
                bf.order(ByteOrder.LITTLE_ENDIAN);
                byte m = bf.get();
                pos += 1;

                bf = ByteBuffer.wrap(bytes, offset + pos, 1);
                bf.order(ByteOrder.LITTLE_ENDIAN);
                byte se = bf.get();
                pos += 1;

                bf = ByteBuffer.wrap(bytes, offset + pos, 4);
                bf.order(ByteOrder.LITTLE_ENDIAN);
                // The 4-byte field is read only to keep the position in step. Its value is
                // dropped, so the Time carries whole seconds.
                bf.getInt();
                pos += 4;

                values.add(new Time(h, m, se));
            } else if (vi.t == val_info.dt_datetime) {
                // datetime
                Timestamp v = new Timestamp(0);

                // A datetime is the 4-byte date layout followed by the 7-byte time layout, 11
                // bytes in all. The Timestamp starts from epoch millisecond 0 and each part is
                // then set in turn.
                ByteBuffer bf = ByteBuffer.wrap(bytes, offset + pos, 2);
                bf.order(ByteOrder.LITTLE_ENDIAN);
                short y = bf.getShort();
                pos += 2;
                y -= 1900;

                bf = ByteBuffer.wrap(bytes, offset + pos, 1);
                bf.order(ByteOrder.LITTLE_ENDIAN);
                byte m = bf.get();
                pos += 1;

                bf = ByteBuffer.wrap(bytes, offset + pos, 1);
                bf.order(ByteOrder.LITTLE_ENDIAN);
                byte d = bf.get();
                pos += 1;

                v.setYear(y);
                v.setMonth(m);
                v.setDate(d);

                ByteBuffer bf1 = ByteBuffer.wrap(bytes, offset + pos, 1);
                bf1.order(ByteOrder.LITTLE_ENDIAN);
                byte h = bf1.get();
                pos += 1;

                bf1 = ByteBuffer.wrap(bytes, offset + pos, 1);
                bf1.order(ByteOrder.LITTLE_ENDIAN);
                byte m1 = bf1.get();
                pos += 1;

                bf1 = ByteBuffer.wrap(bytes, offset + pos, 1);
                bf1.order(ByteOrder.LITTLE_ENDIAN);
                byte se = bf1.get();
                pos += 1;

                bf1 = ByteBuffer.wrap(bytes, offset + pos, 4);
                bf1.order(ByteOrder.LITTLE_ENDIAN);
                // As in the time branch, the trailing 4-byte field is skipped without being
                // stored.
                bf1.getInt();
                pos += 4;

                v.setHours(h);
                v.setMinutes(m1);
                v.setSeconds(se);

                values.add(v);
            }

            return pos;
        }

        public byte s; // data size
        public byte g; // data sign
        public byte t; // data type
    };

    /**
     * One result row. id is the row id read from the reply, and d holds one decoded value per
     * column, in column order, as filled by rs_from.
     */
    public class row {
        public long id;
        public ArrayList d;
        
        public long row_id() {
            return id;
        }
    };

    /**
     * Decoded result set. h (column names) and v (column descriptors) are parallel by column
     * index, and each row's d list follows the same order. A column index from col_of therefore
     * works in both the is_* and the as_* calls.
     */
    public class dataset {
        public ArrayList<row> r;
        public ArrayList<String> h;
        public ArrayList<val_info> v;
        
        /**
         * Returned by col_of when no header matches.
         */
        public int invalid_idx = -1;
        public dataset() {
            this.r = new ArrayList<row>();
            this.h = new ArrayList<String>();
            this.v = new ArrayList<val_info>();
        }
        
        /**
         * Prints each row as its id, a bar, then its values joined by commas, using each value's
         * toString.
         */
        public void print() {
            for (int i = 0; i < r.size(); i++) {
                System.out.print(r.get(i).id);
                System.out.print("| ");
                
                for (int j = 0; j < r.get(i).d.size(); j++) {
                    if (j != 0 ) {
                        System.out.print(", ");
                    }
                    System.out.print(r.get(i).d.get(j).toString());
                }
                System.out.print("\n");
            }
        }
        
        /**
         * Each is_* check is true only when c is inside v and the column's type matches. Numeric
         * checks also match the size code, while the string, date, time and timestamp checks match
         * on type alone.
         */
        public boolean is_byte(int c) {
            if (c < v.size() && 
                v.get(c).s == val_info.db_s1      &&
                v.get(c).t == val_info.dt_int)      {
                    return true;
            }
            
            return false;
        }
        
        public boolean is_short(int c) {
            if (c < v.size() && 
                v.get(c).s == val_info.db_s2      &&
                v.get(c).t == val_info.dt_int)      {
                    return true;
            }
            
            return false;
        }
        
        public boolean is_int(int c) {
            if (c < v.size() && 
                v.get(c).s == val_info.db_s4      &&
                v.get(c).t == val_info.dt_int)      {
                    return true;
            }
            
            return false;
        }
        
        public boolean is_long(int c) {
            if (c < v.size() && 
                v.get(c).s == val_info.db_s8      &&
                v.get(c).t == val_info.dt_int)      {
                return true;
            }
            
            return false;
        }
        
        public boolean is_float(int c) {
            if (c < v.size() && 
                v.get(c).s == val_info.db_s4      &&
                v.get(c).t == val_info.dt_float)      {
                    return true;
            }
            
            return false;
        }
        
        public boolean is_double(int c) {
            if (c < v.size() && 
                v.get(c).s == val_info.db_s8      &&
                v.get(c).t == val_info.dt_float)      {
                    return true;
            }
            
            return false;
        }
        
        public boolean is_string(int c) {
            if (c < v.size() && 
                v.get(c).t == val_info.dt_str)       {
                    return true;
            }
            
            return false;
        }
        
        public boolean is_date(int c) {
            if (c < v.size() && 
                v.get(c).t == val_info.dt_date)       {
                    return true;
            }
            
            return false;
        }
        
        public boolean is_time(int c) {
            if (c < v.size() && 
                v.get(c).t == val_info.dt_time)       {
                    return true;
            }
            
            return false;
        }
        
        public boolean is_timestamp(int c) {
            if (c < v.size() && 
                v.get(c).t == val_info.dt_datetime)       {
                    return true;
            }
            
            return false;
        }
    
        /**
         * Each as_* method casts the stored object. It throws ClassCastException when the column
         * holds another type and IndexOutOfBoundsException when r or c is out of range, so check
         * with the matching is_* first.
         */
        public byte as_byte(int r, int c) {
            Byte v = (Byte)this.r.get(r).d.get(c);
            return v;
        }
        
        public short as_short(int r, int c) {
            Short v = (Short)this.r.get(r).d.get(c);
            return v;
        }
        
        public int as_int(int r, int c) {
            Integer v = (Integer)this.r.get(r).d.get(c);
            return v;
        }
        
        public long as_long(int r, int c) {
            Long v = (Long)this.r.get(r).d.get(c);
            return v;
        }
        
        public float as_float(int r, int c) {
            Float v = (Float)this.r.get(r).d.get(c);
            return v;
        }
        
        public double as_double(int r, int c) {
            Double v = (Double)this.r.get(r).d.get(c);
            return v;
        }
        
        public String as_string(int r, int c) {
            String v = (String)this.r.get(r).d.get(c);
            return v;
        }
        
        public Date as_date(int r, int c) {
            Date v = (Date)this.r.get(r).d.get(c);
            return v;
        }
        
        public Time as_time(int r, int c) {
            Time v = (Time)this.r.get(r).d.get(c);
            return v;
        }
        
        public Timestamp as_timestamp(int r, int c) {
            Timestamp v = (Timestamp)this.r.get(r).d.get(c);
            return v;
        }

        /**
         * Linear search that returns the first matching column, so with duplicate names the later
         * columns cannot be reached by label. invalid_idx (-1) means no match.
         */
        public int col_of(String label) {
            for (int i = 0; i < h.size(); i++) {
                if (h.get(i).equals(label)) {
                    return i;
                }
            }
            return invalid_idx;
        }
        
        public int rows() {
            return r.size();
        }
        
        public int cols() {
            return h.size();
        }
        
        /**
         * Returns null rather than throwing for an index at or past the end. row_at below does the
         * same for rows.
         */
        public String col_name(int i) {
            if (i < h.size()) {
                return h.get(i);
            } else {
                return null;
            }
        }
        
        public row row_at(int i) {
            if (i < r.size()) {
                return r.get(i);
            } else {
                return null;
            }
        }
    };

    /**
     * Reply buffer size: 32 * 1024 * 1024 = 33554432 bytes. wbf gets a quarter of that, 8388608
     * bytes, which caps the size of an encoded request.
     */
    final int max_bfz = 32 * 1024 * 1024;
    /**
     * Sent in place of a length prefix to end the session.
     */
    final int exit_f = -1;
    /**
     * Status byte leading each reply body: exec_s for success, exec_f for failure.
     */
    final byte exec_s = 0;
    final byte exec_f = 1;
    Socket sock = null;
    DataInputStream dis = null;
    DataOutputStream dos = null;
    byte []buf = new byte[max_bfz];
    byte []wbf = new byte[max_bfz / 4];

    public sct4j() {
    
    }

    /**
     * connect to server
     */
    public boolean connect_to_server(String ip, int port, String name, String pwd) throws Exception {
        // Exceptions inside are caught, printed and reported as false, so callers get a boolean
        // rather than the declared Exception.
        try {
            sock = new Socket(ip, port);
            sock.setKeepAlive(true);
            // Nagle's algorithm is turned off so that small requests go out at once. Kernel send
            // and receive buffers are set to 32 KiB each.
            sock.setTcpNoDelay(true);
            sock.setReceiveBufferSize(32 * 1024);
            sock.setSendBufferSize (32 * 1024);
            dis  = new DataInputStream(sock.getInputStream());

            // send user & password to server
            int wlen = pack_ups(wbf, name, pwd);
            sock.getOutputStream().write(wbf, 0, wlen);

            // wait until server response
            int received   = 0; 
            int length = -1;
            int rt;
            while (true) {
                // Until 4 bytes have arrived, only the missing header bytes are requested, so the
                // length prefix is never read together with body bytes. Later reads append to buf
                // at received.
                rt = dis.read(buf, received, (received < 4 ? 4 - received : length)); 
                if (rt != -1) {
                    received += rt;
                } else {
                    throw new EOFException();
                }

                // The length prefix counts body bytes only, so the packet is complete once 4 +
                // length bytes are in buf.
                if (length == -1 && received >= 4) {
                    ByteBuffer bf = ByteBuffer.wrap(buf, 0, 4);
                    bf.order(ByteOrder.LITTLE_ENDIAN);
                    length = bf.getInt();
                }

                if (length != -1 && received >= 4 + length) {
                    // read complete packet
                    DataInputStream body = new DataInputStream(new ByteArrayInputStream(buf, 4, length));
                    // The first body byte is the status. exec_f ends the login with false, while
                    // exec_s or any other value breaks out of the loop and returns true.
                    byte status = body.readByte();
                    if (status == exec_f) {
                        System.out.printf("login failed.\n");
                        return false;
                    } else if (status == exec_s) {
                        System.out.printf("login successful.\n");
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * close socket connection to server
     */
    public boolean exit_to_server() throws Exception {
        // The exit message is just the 4-byte little-endian value -1, with no body.
        byte []b = new byte[4];
        
        ByteBuffer bf = ByteBuffer.wrap(b, 0, 4);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        bf.putInt(exit_f);

        try {
            sock.getOutputStream().write(b, 0, 4);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {        
            // The finally block closes and clears the stream and socket whether or not the write
            // succeeded, so the object needs a new connect_to_server before further use.
            if (dis != null ) {
                dis.close();
                dis = null;
            }
            if (sock != null) {
                sock.close();
                sock = null;
            }
            if (dos != null) {
                dos.close();
                dos = null;
            }
        }
        return true;
    }

    /**
     * parse buffer to result set
     */
    public dataset rs_from(byte []bytes, int offset, int size) {
        // An empty body yields null rather than an empty dataset.
        if (0 == size) {
            return null;
        }

        // Layout: an 8-byte column count, then each column name as an 8-byte length plus its
        // bytes, an 8-byte row-count field, one 3-byte descriptor per column, then each row as an
        // 8-byte id field followed by one value per column. pos is relative to offset.
        int pos = 0;
        ByteBuffer bf = ByteBuffer.wrap(bytes, pos + offset, 8);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        long count = bf.getLong();
        pos += 8;

        dataset result = new dataset();

        for (long i = 0; i < count; i++) {
            bf = ByteBuffer.wrap(bytes, pos + offset, 8);
            bf.order(ByteOrder.LITTLE_ENDIAN);
            long ns = bf.getLong();
            pos += 8;

            // No charset is given, so column names are decoded with the platform default.
            String n = new String(bytes, pos + offset, (int)ns);
            pos += ns;

            result.h.add(n);
        }

        bf = ByteBuffer.wrap(bytes, pos + offset, 8);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        // Only the low four bytes of the 8-byte row-count field are read as a little-endian int,
        // and pos still advances by 8.
        long rows = bf.getInt();
        pos += 8;

        ////// read value info
        for (int i = 0; i < count; i++) {
            val_info vi = new val_info();

            // parse_vi returns 3, so each descriptor advances pos by three bytes.
            pos += vi.parse_vi(bytes, pos + offset, vi);
            result.v.add(vi);
        }

        /////value buffer
        for (int i = 0; i < rows; i++) {
            row rw = new row();

            bf = ByteBuffer.wrap(bytes, pos + offset, 8);
            bf.order(ByteOrder.LITTLE_ENDIAN);
            // The row id is read the same way: 4 bytes taken from an 8-byte field.
            rw.id = bf.getInt();
            pos += 8;

            rw.d = new ArrayList();

            // The row is added before its values are parsed, and parse_val fills rw.d in place.
            result.r.add(rw);
            for (int j = 0; j < count; j++) { 
                // Each value's width depends on its column's descriptor, so values must be read
                // strictly in column order.
                pos += result.v.get(j).parse_val(rw.d, bytes, pos + offset, result.v.get(j));
            }
        } 

        return result;

    }

    public dataset exec(String sql) throws Exception {
        try {
            // The request goes out as pack builds it: a 4-byte length, then the SQL bytes.
            int wlen = pack(wbf, sql);
            sock.getOutputStream().write(wbf, 0, wlen);

            // wait until server response
            int received   = 0; 
            int length = -1;
            int rt;
            while (true) {
                // Reply framing matches connect_to_server: a 4-byte little-endian body length,
                // then a body whose first byte is the status.
                rt = dis.read(buf, received, (received < 4 ? 4 - received : length)); 
                if (rt != -1) {
                    received += rt;
                } else {
                    throw new EOFException();
                }

                if (length == -1 && received >= 4) {
                    ByteBuffer bf = ByteBuffer.wrap(buf, 0, 4);
                    bf.order(ByteOrder.LITTLE_ENDIAN);
                    length = bf.getInt();
                }

                if (length != -1 && received >= 4 + length) {
                    // read complete packet
                    DataInputStream body = new DataInputStream(new ByteArrayInputStream(buf, 4, length));
                    byte status = body.readByte();
                    if (status == exec_f) {
                        return null;
                    } else if (status == exec_s) {
                        // rs_from starts at buf index 5, past the 4-byte length and the status
                        // byte, and gets length - 1 bytes. For a 1-byte body this is 0, so rs_from
                        // returns null.
                        return rs_from(buf, 5, length - 1);
                    }
                    // An unknown status also yields null.
                    return null;
                }
            }
            
        } catch (Exception e) { 
            // Any failure drops the connection: the stream and socket are closed and cleared and
            // null is returned, so a new connect_to_server is needed.
            e.printStackTrace();

            if (dis != null ) {
                dis.close();
                dis = null;
            }
            if (sock != null) {
                sock.close();
                sock = null;
            }
            if (dos != null) {
                dos.close();
                dos = null;
            }
        }

        return null;
    }

    // size + sql text
    public static int pack(byte[]out, String sql) {
        // getBytes uses the platform default charset. len + 4 must fit in out, or wrap throws
        // IndexOutOfBoundsException. For "show tables" (11 bytes) the method writes and returns
        // 15.
        byte[] data = sql.getBytes();
        int len = data.length;

        ByteBuffer bf = ByteBuffer.wrap(out, 0, 4);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        bf.putInt(len);

        // Copying raw bytes does not depend on byte order, so none is set here.
        bf = ByteBuffer.wrap(out, 4, len);
        bf.put(data, 0, len);

        return len + 4;
    }

    public static int pack_ups(byte []out, String name, String pwd) {
        byte[] nameBytes = name.getBytes();
        byte[] pwdBytes = pwd.getBytes();
        // len counts the body: two 4-byte length fields plus both strings, with every integer
        // little-endian. A 3-byte name and a 5-byte password give len 16, and 20 bytes are
        // written.
        int len = nameBytes.length + pwdBytes.length + 8;
        ByteBuffer bf = ByteBuffer.wrap(out, 0, 4);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        bf.putInt(len);

        bf = ByteBuffer.wrap(out, 4, 4);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        bf.putInt(nameBytes.length);

        bf = ByteBuffer.wrap(out, 8, nameBytes.length);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        bf.put(nameBytes, 0, nameBytes.length);

        bf = ByteBuffer.wrap(out, 8 + nameBytes.length, 4);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        bf.putInt(pwdBytes.length);

        bf = ByteBuffer.wrap(out, 8 + nameBytes.length + 4, pwdBytes.length);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        bf.put(pwdBytes, 0, pwdBytes.length);

        return len + 4;
    }
}
