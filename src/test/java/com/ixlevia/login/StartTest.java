/*
 * Smoke test that starting the plug-in in an empty folder writes its default files, and that a
 * first join and /register get the expected replies.
 */
package com.ixlevia.login;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    File dir;
    
    @Test
    void enablesWritesItsFilesAndAnswersJoinAndCommands() throws Exception {
        TestServer server = new TestServer(dir);
        // TestServer writes update.yml before the start; the plug-in writes the other three while
        // enabling.
        assertTrue(server.file("config.yml").isFile());
        assertTrue(server.file("update.yml").isFile());
        assertTrue(server.file("languages/en.yml").isFile());
        assertTrue(server.file("userdata").isDirectory());
        
        String join = server.type("join Alice");
        assertTrue(join.contains("[Alice] YLLogin > You need to register to play on this server!"), join);
        assertTrue(join.contains("[Alice] TIP: Use /register <password> to register."), join);
        assertTrue(join.contains("[Alice] (title) Register | /register <password>"), join);
        
        String register = server.type("Alice /register secret1");
        assertTrue(register.contains("[Alice] YLLogin > You have registered successfully."), register);
        assertTrue(register.contains("[Alice] (title) Registration Successful!"), register);
        assertTrue(server.file("userdata/Alice.yml").isFile());
        // Stopped here because the test creates the server itself rather than in a setup method.
        server.stop();
    }
}
