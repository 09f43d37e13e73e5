package com.ixlevia.login;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

/**
 * Starts the plug-in on the stand-in server in a folder and types console lines at it.
 */
class TestServer {
    private final File dir;
    private final StandInServer server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    
    /** Starts with the update check off. */
    TestServer(File dir) throws Exception {
        this(dir, "update-check:\n  enabled: false\n");
    }
    
    /** Starts with the given update.yml, unless one is already there. */
    TestServer(File dir, String updateYml) throws Exception {
        this.dir = dir;
        File updateFile = file("update.yml");
        if (!updateFile.exists()) {
            updateFile.getParentFile().mkdirs();
            Files.writeString(updateFile.toPath(), updateYml);
        }
        server = new StandInServer(dir, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.load(new File("target/classes"));
    }
    
    /** Types the lines and returns what was printed meanwhile. */
    String type(String... lines) {
        int start = output.size();
        for (String line : lines) {
            server.dispatch(line);
        }
        byte[] all = output.toByteArray();
        return new String(Arrays.copyOfRange(all, start, all.length), StandardCharsets.UTF_8);
    }
    
    /** Everything printed since the start. */
    String output() {
        return output.toString(StandardCharsets.UTF_8);
    }
    
    /** Waits up to ten seconds for the text to be printed. */
    void await(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !output().contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue(output().contains(text), "never printed: " + text + "\n" + output());
    }
    
    File file(String path) {
        return new File(dir, "plugins/YLLogin/" + path);
    }
    
    String read(String path) throws IOException {
        return Files.readString(file(path).toPath());
    }
    
    void stop() throws InterruptedException {
        server.stop();
    }
}
