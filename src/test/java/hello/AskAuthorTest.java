/*
 * Drives the Ask-the-author screen of a freshly launched HelloMIDlet against
 * stubs/AskAuthorServer.java, run as a separate process on a free loopback port and reached as the
 * HTTP proxy of this JVM. The server appends each accepted question to a temporary outbox file, so
 * tests can check what arrived. Each send sets the proxy port before launching, so one test can
 * aim at the server, at a port with no listener, or at a socket it serves itself.
 */
package hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sends questions from the Ask-the-author screen to the stand-in in stubs/, reached as the HTTP
 * proxy of the phone's JVM.
 */
public class AskAuthorTest {

    static Process server;
    static int port;
    static File outbox;

    /**
     * Binding to port 0 lets the system pick an unused port; the socket is closed on return, so
     * nothing listens there until something else binds it.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        port = freePort();
        outbox = File.createTempFile("outbox", ".txt");
        // Runs the server source file with this JDK's launcher, passing the port and outbox path;
        // merging stderr into stdout keeps everything on the one stream read below.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AskAuthorServer.java",
                "" + port, outbox.getPath()).redirectErrorStream(true).start();
        // The stand-in prints one line once it listens.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Only the host is set here; send sets http.proxyPort per call, so tests can point the
        // same host at different ports.
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    @AfterClass
    public static void stopStandIn() {
        server.destroy();
        // Clearing both properties keeps other test classes from routing their connections through
        // a dead proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static Alert send(String from, String message, int proxyPort) throws Exception {
        System.setProperty("http.proxyPort", "" + proxyPort);
        HelloMIDlet m = HelloMIDletTest.launchClean();
        // getItemCommand5 on the reading form opens the Ask-the-author screen.
        m.commandAction(m.getItemCommand5(), m.getForm());
        HelloMIDletTest.waitFor(m, m.getAskAuthor());
        m.getFromField().setString(from);
        m.getMessageField().setString(message);
        m.commandAction(m.getOkCommand(), m.getAskAuthor());
        return HelloMIDletTest.waitForAlert(m);
    }

    @Test
    public void sendMailDeliversTheQuestionAndShowsTheReply() throws Exception {
        // The ampersand, spaces, comma and accented letter check that the text survives encoding
        // by the MIDlet and decoding by the server unchanged.
        Alert alert = send("reader@mail.example", "Why & how, café?", port);
        assertEquals("HTTP Response", alert.getTitle());
        assertEquals("Your question \"Pregunta\" was sent to author@mail.example.", alert.getString());
        String mail = new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8);
        assertTrue(mail, mail.contains("From: reader@mail.example\nTo: author@mail.example\nSubject: Pregunta\n\n"
                + "Why & how, café?\n"));
    }

    @Test
    public void refusalsAndNoConnectionShowTheResponseCode() throws Exception {
        long before = outbox.length();
        // An empty sender makes the server answer 400 without writing, so the outbox length must
        // not change.
        assertEquals("Response code: 400", send("", "Hello", port).getString());
        assertEquals(before, outbox.length());
        // A fresh freePort() number has no listener, and the alert then reports code 0.
        assertEquals("Response code: 0", send("reader@mail.example", "Hello", freePort()).getString());
    }

    @Test
    public void aReplyThatArrivesInTwoPartsIsShownWhole() throws Exception {
        try (ServerSocket proxy = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = proxy.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Reads request headers until the blank line, so the reply is written only
                    // after the whole request arrived.
                    while (!request.readLine().isEmpty()) {
                    }
                    // Content-Length 11 covers "Hello" (5 bytes) plus " world" (6 bytes) sent 300
                    // ms later; the alert must show both halves.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 11\r\n\r\nHello".getBytes());
                    Thread.sleep(300);
                    s.getOutputStream().write(" world".getBytes());
                } catch (Exception e) {
                }
            }).start();
            assertEquals("Hello world", send("reader@mail.example", "Hello", proxy.getLocalPort()).getString());
        }
    }
}
