/*
 * Test rule that runs a stub server in a child JVM before the tests and kills it afterwards,
 * handing its listening port to tests through the public port field.
 */
package com.lanmeria;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.rules.ExternalResource;

/** Starts stubs/SctServer.java on a free port, serving stubs/data as user "user", password "user". */
public class StubServer extends ExternalResource {
    public int port;
    Process process;

    @Override
    protected void before() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/SctServer.java", "0", "stubs/data", "user", "user")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the server prints its first stdout line; the text after that line's last
        // colon must be the port number.
        String ready = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        port = Integer.parseInt(ready.substring(ready.lastIndexOf(':') + 1));
    }

    @Override
    protected void after() {
        process.destroy();
    }
}
