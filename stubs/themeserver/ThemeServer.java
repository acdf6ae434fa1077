/*
 * Runs a daemon thread that accepts connections on a loopback server socket at a port the system
 * picks, reads one request from each and answers it before closing. The list path gets a JSON
 * array of 15 entries whose imgUrl points back at this server. Each image path gets a 90 by 160
 * one-colour PNG built in memory, and any other path gets 404.
 */
package themeserver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * A stand-in for the theme server (http://themes.example), which cannot be had: a small HTTP
 * server on 127.0.0.1 at a free port that serves /theme_lockV2/theme_list.json, a JSON array of
 * 15 themes whose "imgUrl" names /theme_lockV2/images/lock_N.png, and those images as plain
 * one-colour PNGs. Plain Java (java.net sockets) for tests and the start run on the JVM.
 * The app reads the list from the "theme_list_url" setting (SharedPreferences file
 * "extra_weac_shared_preferences_file"); set it to getListUrl().
 */
public class ThemeServer {
    private static final int THEME_COUNT = 15;
    private final ServerSocket serverSocket;

    private ThemeServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try (Socket socket = serverSocket.accept()) {
                        handle(socket);
                    } catch (IOException e) {
                        // A closed server socket ends the loop; a broken connection is dropped.
                    }
                }
            }
        }, "ThemeServer");
        thread.setDaemon(true);
        thread.start();
    }

    public static ThemeServer start() throws IOException {
        return new ThemeServer();
    }

    public String getListUrl() {
        return baseUrl() + "/theme_lockV2/theme_list.json";
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    private void handle(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
        String requestLine = reader.readLine();
        String line;
        // Skip the headers; GET requests carry no body.
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
        }
        String path = requestLine == null ? "" : requestLine.split(" ")[1];
        if (path.equals("/theme_lockV2/theme_list.json")) {
            respond(socket, "200 OK", "application/json", themeList().getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (int i = 1; i <= THEME_COUNT; i++) {
            if (path.equals("/theme_lockV2/images/lock_" + i + ".png")) {
                respond(socket, "200 OK", "image/png", png(90, 160, 0x204060 + i * 0x0a0806));
                return;
            }
        }
        respond(socket, "404 Not Found", "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
    }

    private String themeList() {
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= THEME_COUNT; i++) {
            if (i > 1) {
                json.append(',');
            }
            json.append("{\"imgUrl\":\"").append(baseUrl()).append("/theme_lockV2/images/lock_").append(i).append(".png\"}");
        }
        return json.append(']').toString();
    }

    private static void respond(Socket socket, String status, String contentType, byte[] body) throws IOException {
        OutputStream out = socket.getOutputStream();
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /**
     * A width x height PNG filled with one RGB colour.
     */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                deflater.write(0);
                for (int x = 0; x < width; x++) {
                    deflater.write(rgb >> 16 & 0xff);
                    deflater.write(rgb >> 8 & 0xff);
                    deflater.write(rgb & 0xff);
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
