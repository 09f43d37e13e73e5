/*
 * JUnit tests for the player side: joining, /register, /signin, /yllback and quitting, each typed
 * as console lines at a fresh TestServer in a temporary folder. They check the chat, title and
 * teleport lines printed for each player and the YAML written to userdata/<name>.yml.
 */
package com.ixlevia.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Join, /register, /signin, /yllback and quit, typed at the stand-in console.
 */
class PlayerCommandsTest {
    @TempDir
    File dir;
    TestServer server;
    
    @BeforeEach
    void start() throws Exception {
        server = new TestServer(dir);
    }
    
    @Test
    void registerChecksSenderArgumentsAndLength() throws Exception {
        // The console is turned away before any argument is checked.
        assertTrue(server.type("/register x").contains("[CONSOLE] This command can only be used by players."));
        server.type("join Alice");
        String usage = server.type("Alice /register");
        assertTrue(usage.contains("[Alice] YLLogin > Usage: /register <password>"), usage);
        assertTrue(usage.contains("[Alice] TIP: Choose a password"), usage);
        // abc12 has five characters, one short of the six required, and nothing is saved. length()
        // is 0 both for an empty file and for a missing one.
        assertTrue(server.type("Alice /register abc12").contains("at least 6 characters"));
        assertFalse(server.file("userdata/Alice.yml").length() > 0);
        
        server.type("Alice /register secret1");
        YamlConfiguration user = YamlConfiguration.loadConfiguration(server.file("userdata/Alice.yml"));
        assertEquals("Alice", user.getString("name"));
        // 36 characters is the dashed text form of a UUID.
        assertEquals(36, user.getString("uuid").length());
        assertTrue(user.getBoolean("registered", false));
        assertTrue(user.getBoolean("signed-in", false));
        // A salted hash, not the password's hash code
        assertTrue(user.getString("password").matches("[A-Za-z0-9+/=]{24}:[A-Za-z0-9+/=]{44}"), user.getString("password"));
        assertTrue(server.type("Alice /register secret1").contains("You are already registered."));
    }
    
    @Test
    void quitSignsOutAndSigninChecksPassword() throws Exception {
        server.type("join Alice", "Alice /register secret1");
        // Quitting writes signed-in: false, which is what makes the next join ask for /signin.
        server.type("quit Alice");
        assertTrue(server.read("userdata/Alice.yml").contains("signed-in: false"));
        
        String join = server.type("join Alice");
        assertTrue(join.contains("[Alice] YLLogin > Welcome back, Alice!"), join);
        assertTrue(join.contains("You need to sign in to continue playing!"), join);
        assertTrue(join.contains("[Alice] TIP: Use /signin <password> to sign in!"), join);
        assertTrue(join.contains("[Alice] (title) Sign In | /signin <password>"), join);
        assertTrue(server.type("Alice /signin").contains("Usage: /signin <password>"));
        assertTrue(server.type("Alice /signin wrong").contains("Incorrect password."));
        String signin = server.type("Alice /signin secret1");
        assertTrue(signin.contains("[Alice] YLLogin > You have signed in successfully."), signin);
        assertTrue(signin.contains("[Alice] (title) Signed In!"), signin);
        assertTrue(server.type("Alice /signin secret1").contains("You are already signed in."));
        
        // A file written with the password's hash code still signs in
        Files.writeString(server.file("userdata/Dave.yml").toPath(), "registered: true\npassword: " + "secret3".hashCode() + "\n");
        server.type("join Dave");
        assertTrue(server.type("Dave /signin secret3").contains("You have signed in successfully."));
        
        // Carol has no user file, so signin tells her to register and shows the register title.
        server.type("join Carol");
        String carol = server.type("Carol /signin x");
        assertTrue(carol.contains("You need to register first!"), carol);
        assertTrue(carol.contains("[Carol] (title) Register | /register <password>"), carol);
    }
    
    @Test
    void startingAreaSavesJoinLocationForYllback() throws Exception {
        // op gives Admin the admin permission; join takes a world and block coordinates.
        server.type("op Admin", "join Admin world 10 70 -5");
        String set = server.type("Admin /ylloginadmin setstarting");
        assertTrue(set.contains("The starting area has been set and turned on."), set);
        assertTrue(set.contains("world X: 10 Y: 70 Z: -5"), set);
        
        // With the starting area on, a join moves Bob to it and stores where he joined,
        // world_nether, as his last location.
        assertTrue(server.type("join Bob world_nether 1 2 3").contains("[Bob] (teleported to world 10.0 70.0 -5.0)"));
        assertTrue(server.read("userdata/Bob.yml").contains("world: world_nether"));
        assertTrue(server.type("Bob /yllback").contains("You need to sign in first."));
        // Registering also signs Bob in, so /yllback now works.
        server.type("Bob /register secret2");
        assertTrue(server.type("Bob /yllback").contains("[Bob] (teleported to world_nether 1.0 2.0 3.0)"));
        // One return uses up the stored location, so a second /yllback finds none.
        assertTrue(server.type("Bob /yllback").contains("You have no last location to return to."));
        
        // A returning player with a stored location is told of /yllback when signing in
        server.type("quit Bob", "join Bob world 5 5 5");
        assertTrue(server.type("Bob /signin secret2").contains("Use /yllback to return"));
        // A stored world that is gone
        File bob = server.file("userdata/Bob.yml");
        // Renames the stored world from world to gone, a name the server has no world for.
        Files.writeString(bob.toPath(), Files.readString(bob.toPath()).replace("world: world", "world: gone"));
        assertTrue(server.type("Bob /yllback").contains("Your last location could not be found."));
    }
}
