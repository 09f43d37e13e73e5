/*
 * JUnit tests of the update check. Each starts a local HTTP API on a free loopback port, points
 * update.yml at it, and watches the server log and update.yml. Results can arrive after the start
 * returns, so printed lines are awaited with TestServer.await, while absences are checked after a
 * fixed two-second wait.
 */
package com.ixlevia.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.UpdateApi;

/**
 * The update check, the webhook registration and the admin notice, against the stand-in update
 * API on a free loopback port.
 */
class UpdateCheckTest {
    @TempDir
    File dir;
    UpdateApi api;
    
    @BeforeEach
    void startApi() throws Exception {
        api = new UpdateApi(0);
    }
    
    @AfterEach
    void stopApi() {
        api.stop();
    }
    
    /** Starts the server in the folder, with the update check's settings and the stand-in's address. */
    private TestServer start(String folder, String updateCheck) throws Exception {
        // Writes update-check with the given lines, which may be empty, plus api.url. TestServer
        // writes this only when the folder has no update.yml yet.
        return new TestServer(new File(dir, folder), "update-check:\n" + updateCheck
            + "api:\n  url: http://127.0.0.1:" + api.getPort() + "/api\n");
    }
    
    @Test
    void newerVersionIsLoggedStoredAndShownToAdmins() throws Exception {
        api.serve("YLLogin", "9.9.9", "https://example.org/YLLogin-9.9.9.jar", "Faster sign-in");
        TestServer server = start("", "  enabled: true\n");
        server.await("[YLLogin] Download: https://example.org/YLLogin-9.9.9.jar");
        assertTrue(server.output().contains("[INFO] [YLLogin] Update webhook registered."));
        assertTrue(server.output().contains("[INFO] [YLLogin] Latest version: 9.9.9 (current: 1.0.0)"));
        assertEquals(1, api.getRegistrations().size());
        YamlConfiguration update = YamlConfiguration.loadConfiguration(server.file("update.yml"));
        assertTrue(update.getBoolean("last-update-info.new-version-available", false));
        // last-check is kept in seconds, so it is compared with the clock divided by 1000,
        // allowing 60 s of slack.
        assertTrue(Math.abs(update.getLong("update-check.last-check", 0) - System.currentTimeMillis() / 1000L) < 60);
        assertTrue(update.getBoolean("api.webhook-registered", false));
        
        // Only the opped Admin gets the notice; Bob joins too and must see none.
        server.type("op Admin", "join Admin", "join Bob");
        server.await("[Admin] Download: https://example.org/YLLogin-9.9.9.jar");
        assertTrue(server.output().contains("[Admin] Changes: Faster sign-in"));
        assertFalse(server.output().contains("[Bob] Latest version"));
        server.stop();
        
        // A second start does not register the webhook again
        start("", "").stop();
        assertEquals(1, api.getRegistrations().size());
    }
    
    @Test
    void noNoticeWhenUpToDateOrNotifyingIsOff() throws Exception {
        api.serve("YLLogin", "1.0.0", "https://example.org/YLLogin-1.0.0.jar", "");
        TestServer server = start("", "  enabled: true\n");
        server.await("YLLogin is up to date (version 1.0.0).");
        server.type("op Admin", "join Admin");
        // A missing line cannot be awaited, so the test waits two seconds before checking that it
        // is absent.
        Thread.sleep(2000);
        assertFalse(server.output().contains("A new version is available"));
        server.stop();
        
        api.serve("YLLogin", "2.0", "", "");
        // A new folder, so a fresh update.yml applies. 2.0 differs from 1.0.0, but notify-admins
        // false keeps admins from being told.
        server = start("off", "  notify-admins: false\n");
        server.await("Latest version: 2.0");
        server.type("op Admin", "join Admin");
        Thread.sleep(2000);
        assertFalse(server.output().contains("A new version is available"));
        server.stop();
    }
    
    @Test
    void failedCheckIsLoggedAndDisabledCheckAsksNothing() throws Exception {
        // With nothing served by the API the check fails; only the start of the warning is
        // checked.
        TestServer unknown = start("", "  enabled: true\n");
        unknown.await("[WARNING] [YLLogin] Update check failed: ");
        unknown.stop();
        
        // With the API stopped, both the check and the webhook registration get Connection
        // refused.
        api.stop();
        TestServer down = start("down", "");
        down.await("[WARNING] [YLLogin] Update check failed: Connection refused");
        assertTrue(down.output().contains("Update webhook registration failed: Connection refused"));
        down.stop();
        
        // A host that never answers does not hold up the start
        try (ServerSocket host = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            TestServer slow = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new TestServer(new File(dir, "slow"),
                "api:\n  url: http://127.0.0.1:" + host.getLocalPort() + "/api\n"));
            assertTrue(slow.type("join Alice").contains("[Alice] TIP: Use /register"));
            host.close();
            slow.stop();
        }
        
        // A fresh API, since the earlier one was stopped, so an empty registration list shows that
        // the disabled check sent nothing.
        api = new UpdateApi(0);
        TestServer disabled = start("disabled", "  enabled: false\n");
        disabled.stop();
        assertFalse(disabled.output().contains("Checking for updates"));
        assertTrue(api.getRegistrations().isEmpty());
    }
}
