package com.qualador.testutil;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualador.aiclean.R;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

/**
 * Starts and stops the API stand-in (stubs/server/api_server.py) on the port that the app's
 * api_base_url names.
 */
public class StubServer {
    public static final int PORT = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
    /**
     * Where the running server's process is kept: Robolectric loads this class anew in each
     * sandbox (one per SDK, graphics or looper mode), so a static field would lose a server
     * started from another sandbox, which then holds the port.
     */
    private static final String PROCESS_KEY = StubServer.class.getName() + ".process";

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
        Process process = new ProcessBuilder("python3", "stubs/server/api_server.py", "--port", String.valueOf(PORT),
                "--data", dataFile.getPath()).redirectErrorStream(true).start();
        System.getProperties().put(PROCESS_KEY, process);
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null || !line.contains("listening")) {
            throw new IOException("API stand-in did not start: " + line);
        }
    }

    /**
     * (Re)starts the server on a temporary copy of data.json changed by edit.
     */
    public static synchronized void startEdited(Consumer<JsonObject> edit) throws IOException {
        File data = new File("stubs/server/data.json");
        JsonObject json = new JsonParser().parse(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(json);
        File copy = File.createTempFile("data", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        start(copy);
    }

    public static synchronized void stop() {
        Process process = (Process) System.getProperties().remove(PROCESS_KEY);
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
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
