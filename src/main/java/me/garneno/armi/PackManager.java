/*
 * Builds a resource pack folder under the plugin's data folder from the guns held by GunManager.
 * setupPack runs the steps in order: create the asset folders, write pack.mcmeta once, and rewrite
 * one item model per base Material with a custom_model_data override for each gun. It then adds a
 * placeholder model for each gun id that has none. Only the per-Material files are rewritten on
 * every call, so edited gun models and an existing pack.mcmeta survive. All writes go through
 * writeFile, which creates parent folders and logs failures.
 */
package me.garneno.armi;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Material;

public class PackManager {

    private final WeaponMaker plugin;
    private final File packFolder;
    private final GunManager gunManager;

    public PackManager(WeaponMaker plugin, GunManager gunManager) {
        this.plugin = plugin;
        this.gunManager = gunManager;
        // Resolved to an absolute path once, so every file built from packFolder has a fixed
        // location regardless of the working directory.
        this.packFolder = new File(plugin.getDataFolder(), "resource_pack").getAbsoluteFile();
    }

    public void setupPack() {
        // mkdirs also creates a missing plugin data folder. Its result is not checked, so a
        // failure here only surfaces as logged write errors later.
        if (!packFolder.exists()) packFolder.mkdirs();

        // The order matters little because writeFile creates parents. Folders still come first so
        // that the texture folder, which no step writes into, exists anyway.
        createFolderStructure();
        generateMcmeta();
        generateWeaponJsons();
        generateModelTemplates();

        plugin.getLogger().info("§a[Auto-Packer] Resource Pack delle Armi generato!");
    }

    private void createFolderStructure() {
        // Usa "/" e lascia che il codice adatti il path al sistema operativo
        String[] paths = {
                "assets/minecraft/models/item",
                "assets/minecraft/models/item/custom/weapons",
                "assets/minecraft/textures/item/weapons"
        };

        // Only this loop creates textures/item/weapons, because no method here writes a file
        // there.
        for (String path : paths) {
            // Costruisce il percorso in modo sicuro sia su Windows che Linux
            File folder = new File(packFolder, path.replace("/", File.separator));
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
    }

    private void generateMcmeta() {
        File mcmeta = new File(packFolder, "pack.mcmeta");
        // Se non esiste, lo crea. Se esiste, LO LASCIA STARE.
        if (mcmeta.exists()) return;

        String content = """
                {
                  "pack": {
                    "pack_format": 34,
                    "description": "Weapon Maker - Ultrakill Style"
                  }
                }""";
        // Written only on the first run, so later hand edits to pack.mcmeta are kept.
        writeFile(mcmeta, content);
    }

    public void generateWeaponJsons() {
        File modelsFolder = new File(packFolder, "assets/minecraft/models/item");

        // 1. Raggruppa i GunData per la loro Material base (es. tutte le armi da HOE insieme)
        Map<Material, List<GunData>> gunsByMaterial = new HashMap<>();

        for (GunData gun : gunManager.getGuns().values()) {
            // computeIfAbsent creates the list on a material's first gun, so every list holds at
            // least one gun and no empty overrides array is written. With no guns at all, no
            // material file is written.
            gunsByMaterial.computeIfAbsent(gun.material(), k -> new ArrayList<>()).add(gun);
        }

        // 2. Genera UN file JSON per Material Base
        for (Map.Entry<Material, List<GunData>> entry : gunsByMaterial.entrySet()) {
            // File and texture names come from the enum name in lower case. For example, IRON_HOE
            // gives iron_hoe.json with layer0 minecraft:item/iron_hoe.
            Material material = entry.getKey();
            List<GunData> guns = entry.getValue();

            // Crea il file del Material (es. iron_hoe.json)
            File itemJson = new File(modelsFolder, material.name().toLowerCase() + ".json");

            StringBuilder sb = new StringBuilder();
            sb.append("{\n");
            sb.append("  \"parent\": \"minecraft:item/handheld\",\n");
            sb.append("  \"textures\": {\n    \"layer0\": \"minecraft:item/").append(material.name().toLowerCase()).append("\"\n  },\n");
            sb.append("  \"overrides\": [\n");

            // 3. Aggiunge tutti gli override (CustomModelData -> modello) per questo Material
            for (int i = 0; i < guns.size(); i++) {
                // Each override points at minecraft:item/custom/weapons/<id>, the same path that
                // generateModelTemplates fills with <id>.json. Within a material, entries follow
                // the iteration order of getGuns().values().
                GunData g = guns.get(i);
                sb.append("    { \"predicate\": { \"custom_model_data\": ").append(g.customModelData())
                        .append(" }, \"model\": \"minecraft:item/custom/weapons/").append(g.id()).append("\" }");

                // Aggiunge la virgola a tutti meno all'ultimo elemento
                if (i < guns.size() - 1) sb.append(",");
                // With three guns, i = 0 and i = 1 get a trailing comma and i = 2 does not, which
                // keeps the array valid JSON.
                sb.append("\n");
            }

            sb.append("  ]\n}");
            // writeFile replaces any existing content, so material files are rebuilt from scratch
            // on every call and hand edits to them are lost.
            writeFile(itemJson, sb.toString());
        }
    }

    public void generateModelTemplates() {
        File customModelsFolder = new File(packFolder, "assets/minecraft/models/item/custom/weapons").getAbsoluteFile();

        for (GunData gun : gunManager.getGuns().values()) {
            File modelFile = new File(customModelsFolder, gun.id() + ".json").getAbsoluteFile();
            // Existing model files are skipped, so a model replaced by hand is never overwritten.
            // Only guns without a model get the placeholder.
            if (modelFile.exists()) continue;

            // Creazione modello temporaneo
            String content = """
                    {
                      "parent": "minecraft:item/handheld",
                      "textures": {
                        "layer0": "minecraft:item/iron_hoe"
                      }
                    }""";
            // Every new placeholder uses the iron hoe texture, whatever the gun's material, until
            // someone replaces the file.
            writeFile(modelFile, content);
        }
    }

    private void writeFile(File file, String content) {
        try {
            // Assicuriamoci che tutta la gerarchia delle cartelle esista prima di scrivere
            File parent = file.getParentFile();
            // The parent is null only for a bare file name. Every file here is built under
            // packFolder, so the check normally finds a parent.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            // try-with-resources closes the writer even if write throws. FileWriter truncates the
            // file before writing.
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(content);
            }
        } catch (IOException e) {
            // The exception is logged and not rethrown, so one failed file does not stop the
            // remaining writes, and setupPack still logs its final message.
            plugin.getLogger().log(Level.SEVERE, "Errore scrittura " + file.getAbsolutePath(), e);
        }
    }
}
