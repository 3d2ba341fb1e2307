/*
 * Sample run of the client against a local server: it logs in, runs three statements, prints their
 * rows, reads one int cell and one date cell, then ends the session.
 */
package com.lanmeria;

public class sct4j_test {

    public static void main(String args[]) throws Exception {
        sct4j s = new sct4j();
        if(!s.connect_to_server("127.0.0.1", 55555, "user", "user")) {
            System.out.printf("connect to server failed.\n");
            return;
        }

        sct4j.dataset d = s.exec("show tables");
        d.print();

        d = s.exec("select * from t");
        d.print();
        
        int i = d.col_of("id");
        System.out.println(d.as_int(0, i));
        System.out.println(d.as_date(0, 0));

        d = s.exec("fields_of test");
        if (d != null) {
            d.print();
        }

         
        s.exit_to_server();
    }
}
