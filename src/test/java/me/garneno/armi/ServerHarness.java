package me.garneno.armi;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import paperstub.ConsoleServer;

// Avvia il server della console con il plugin compilato, come fa il README, e raccoglie ciò che stampa
class ServerHarness {
    final File folder;
    private final List<String> lines = new ArrayList<>();
    private ConsoleServer server;

    ServerHarness() throws Exception {
        // A fresh temporary folder per harness, so each test starts without saved plugin data.
        this(Files.createTempDirectory("wm").toFile());
    }

    ServerHarness(File folder) throws Exception {
        this.folder = folder;
        // Loads the plugin from target/classes, so it must be compiled before the tests run.
        server = new ConsoleServer(folder, lines::add, List.of(new File("target/classes")));
        server.start();
    }

    // Esegue le azioni e restituisce quello che è stato stampato
    String run(String... actions) throws Exception {
        // Earlier output is dropped; only lines printed by these actions come back.
        lines.clear();
        for (String a : actions) server.run(a);
        return String.join("\n", lines);
    }

    String file(String path) throws Exception {
        return Files.readString(new File(folder, "plugins/WeaponMaker/" + path).toPath());
    }

    void stop() {
        server.stop();
    }
}
