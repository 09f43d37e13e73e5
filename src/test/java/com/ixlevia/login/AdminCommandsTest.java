/*
 * JUnit tests that drive the two admin commands by typing lines at the test server's console, then
 * check the printed output and the files written under plugins/YLLogin. Each test gets a fresh
 * temporary folder and a new TestServer, so no users or settings carry over between tests.
 */
package com.ixlevia.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * /yllogin and /ylloginadmin, typed at the stand-in console.
 */
class AdminCommandsTest {
    @TempDir
    File dir;
    TestServer server;
    
    @BeforeEach
    void start() throws Exception {
        server = new TestServer(dir);
    }
    
    @Test
    void ylloginHelpVersionPasswordStorageAndReset() throws Exception {
        // Each output line is tagged with its receiver, so replies to the console start with
        // [CONSOLE].
        String help = server.type("/yllogin");
        assertTrue(help.contains("[CONSOLE] --- YLLogin Help ---"), help);
        assertTrue(help.contains("[CONSOLE] /signin <password> - Sign in"), help);
        assertTrue(server.type("/yllogin version").contains("YLLogin version: 1.0.0"));
        
        // Switching to plain text is written to config.yml at once, so it lasts past the command.
        String plaintext = server.type("/yllogin plaintext");
        assertTrue(plaintext.contains("[CONSOLE] WARNING: New passwords will be stored as plain text."), plaintext);
        assertTrue(server.read("config.yml").contains("encrypt_passwords: false"));
        // Registering signs Dave in, so he quits and rejoins to need /signin; the plain password
        // must then match exactly as typed.
        server.type("join Dave", "Dave /register plainpw", "quit Dave", "join Dave");
        assertTrue(server.read("userdata/Dave.yml").contains("password: plainpw"));
        assertTrue(server.type("Dave /signin plainpw").contains("You have signed in successfully."));
        server.type("/yllogin encrypt");
        assertTrue(server.read("config.yml").contains("encrypt_passwords: true"));
        
        // With no name, the reply carries both an error and the usage line; a name with no user
        // file is reported as a failure.
        String missing = server.type("/yllogin resetplayer");
        assertTrue(missing.contains("Please specify a player.") && missing.contains("Usage: /yllogin resetplayer"), missing);
        assertTrue(server.type("/yllogin resetplayer Nobody").contains("Could not reset Nobody"));
        assertTrue(server.type("/yllogin resetplayer Dave").contains("The registration of Dave has been reset."));
        server.type("quit Dave");
        assertTrue(server.type("join Dave").contains("You need to register"));
        assertTrue(server.type("/yllogin nothing").contains("Unknown subcommand."));
        
        // Bob is never opped, so he lacks the permission for both commands. /yllogin answers with
        // exactly one unprefixed line, while /ylloginadmin adds the prefix.
        server.type("join Bob");
        assertEquals("[Bob] You do not have permission to use this command.\n", server.type("Bob /yllogin"));
        assertTrue(server.type("Bob /ylloginadmin listusers").contains("[Bob] YLLogin > You do not have permission"));
    }
    
    @Test
    void reloadReadsEditedConfigAndLanguage() throws Exception {
        // Both files are edited on disk after the start, so the reply can only show the new prefix
        // and text if reload reads them again.
        File config = server.file("config.yml");
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("&6&lYL&e&lLogin &8&l> &r", "New> "));
        File english = server.file("languages/en.yml");
        Files.writeString(english.toPath(), Files.readString(english.toPath()).replace("Configuration and languages reloaded.", "Reloaded again."));
        assertTrue(server.type("/yllogin reload").contains("[CONSOLE] New> Reloaded again."));
    }
    
    @Test
    void adminListsDeletesUsersAndTogglesStartingArea() throws Exception {
        assertTrue(server.type("/ylloginadmin listusers").contains("No users found."));
        // Bare user files are enough for listusers to count them, without any join.
        for (int i = 1; i <= 12; i++) {
            Files.writeString(server.file("userdata/User" + i + ".yml").toPath(), "registered: true\n");
        }
        // Names come ten to a line after the header: 12 users give the header, a line of 10 and a
        // line of 2, three lines in all.
        String[] list = server.type("/ylloginadmin listusers").split("\n");
        assertEquals(3, list.length);
        assertTrue(list[0].contains("Users (12):"));
        assertEquals(10, list[1].split(", ").length);
        assertEquals(2, list[2].split(", ").length);
        
        String missing = server.type("/ylloginadmin deleteuser");
        assertTrue(missing.contains("Please specify a player.") && missing.contains("/ylloginadmin deleteuser <oyuncu>"), missing);
        assertTrue(server.type("/ylloginadmin deleteuser Nobody").contains("No user data found for Nobody."));
        // Deleting takes two steps: the first call only warns and leaves the file, and the confirm
        // call removes it.
        String warn = server.type("/ylloginadmin deleteuser User3");
        assertTrue(warn.contains("All data of User3 will be deleted."), warn);
        assertTrue(warn.contains("[CONSOLE] To confirm, type /ylloginadmin deleteuser User3 confirm"), warn);
        assertTrue(server.file("userdata/User3.yml").exists());
        assertTrue(server.type("/ylloginadmin deleteuser User3 confirm").contains("The data of User3 has been deleted."));
        assertFalse(server.file("userdata/User3.yml").exists());
        
        // setstarting needs a player's location, so the console is refused. togglestarting flips
        // the flag on each call, starting from off, and saves it to config.yml.
        assertTrue(server.type("/ylloginadmin setstarting").contains("This command can only be used by players."));
        assertTrue(server.type("/ylloginadmin togglestarting").contains("The starting area is now enabled."));
        assertTrue(server.type("/ylloginadmin togglestarting").contains("The starting area is now disabled."));
        assertTrue(server.read("config.yml").contains("enabled: false"));
        assertTrue(server.type("/ylloginadmin nothing").contains("Invalid subcommand."));
        assertTrue(server.type("/ylloginadmin").contains("--- YLLogin Admin Help ---"));
    }
}
