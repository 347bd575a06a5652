package com.qualador.testutil;

import android.net.Uri;

import com.qualador.aiclean.R;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Starts and stops the API stand-in (stubs/server/api_server.py) on the port that the app's
 * api_base_url names.
 */
public class StubServer {
    public static final int PORT = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
    private static Process sProcess;

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
    }

    public static synchronized void start() throws IOException {
        start(new File("stubs/server/data.json"));
    }

    /**
     * (Re)starts the server with the given data file; returns once it listens.
     */
    public static synchronized void start(File dataFile) throws IOException {
        stop();
        sProcess = new ProcessBuilder("python3", "stubs/server/api_server.py", "--port", String.valueOf(PORT),
                "--data", dataFile.getPath()).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(sProcess.getInputStream(), StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null || !line.contains("listening")) {
            throw new IOException("API stand-in did not start: " + line);
        }
    }

    public static synchronized void stop() {
        if (sProcess != null) {
            sProcess.destroy();
            try {
                sProcess.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            sProcess = null;
        }
        // Wait until the port is free again, so a following start can bind it.
        for (int i = 0; i < 50 && isListening(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean isListening() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
