// Stand-in for the CMBT config API of the backend (module config by firmware type, firmware
// update check, diagnostic data upload) and its firmware files. Every request needs the API key
// header X-CM-Api-Key. State: the config of each firmware type, the newest firmware of each type
// and the data each module uploaded.
package com.valberex.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ConfigApi implements Backend.Module {
    private static final String E_BIKE_CONFIG = """
            {"characteristics": [
              {"metric": "speed", "unit": "km_per_hour", "multiplyer": 0.1,
               "readInfo": {"registryId": "00C3", "calculation": "[0] & 0xFF << 8 + [1] & 0xFF", "type": "unsigned"}},
              {"metric": "state_of_charge", "unit": "percent", "multiplyer": 1,
               "readInfo": {"registryId": "00C3", "calculation": "[2] & 0xFF", "type": "unsigned"}},
              {"metric": "range", "unit": "kilometer", "multiplyer": 1,
               "readInfo": {"registryId": "00C2", "calculation": "[0] & 0xFF << 8 + [1] & 0xFF", "type": "unsigned"}},
              {"metric": "total_distance", "unit": "meter", "multiplyer": 0.1,
               "readInfo": {"registryId": "00C2", "calculation": "[4] & 0xFF << 24 + [5] & 0xFF << 16 + [6] & 0xFF << 8 + [7] & 0xFF", "type": "unsigned"}},
              {"metric": "lock_state", "unit": "integer", "multiplyer": 1,
               "readInfo": {"registryId": "00C1", "calculation": "[0] & 0xFF", "type": "unsigned"},
               "writeInfo": {"registryId": "00D2", "calculation": "[0] & 0xFF", "type": "unsigned"},
               "states": [{"value": 0, "nameRes": "lock_state_title_0", "imageRes": "ic_lock"},
                          {"value": 1, "nameRes": "lock_state_title_1", "imageRes": "ic_lock"}]},
              {"metric": "lights", "multiplyer": 1,
               "readInfo": {"registryId": "00C4", "calculation": "[0] & 0x01", "type": "unsigned"},
               "writeInfo": {"registryId": "00C4", "calculation": "[0] & 0x01", "type": "unsigned"},
               "states": [{"value": 0, "nameRes": "lights_off", "imageRes": "ic_lights_off"},
                          {"value": 1, "nameRes": "lights_on", "imageRes": "ic_lights_on"}]},
              {"metric": "speed_mode", "multiplyer": 1,
               "readInfo": {"registryId": "00C4", "calculation": "[2] & 0x01", "type": "unsigned"},
               "writeInfo": {"registryId": "00C4", "calculation": "[2] & 0x01", "type": "unsigned"},
               "states": [{"value": 0}, {"value": 1}]},
              {"metric": "assist_level", "multiplyer": 1,
               "readInfo": {"registryId": "00C4", "calculation": "[1] & 0xFF", "type": "unsigned"},
               "writeInfo": {"registryId": "00C4", "calculation": "[1] & 0xFF", "type": "unsigned"},
               "states": [{"value": 0, "nameRes": "assist_level_title_0", "imageRes": "ic_assist_level"},
                          {"value": 1, "nameRes": "assist_level_title_1", "imageRes": "ic_assist_level"},
                          {"value": 2, "nameRes": "assist_level_title_2", "imageRes": "ic_assist_level"},
                          {"value": 3, "nameRes": "assist_level_title_3", "imageRes": "ic_assist_level"}]}],
             "settings": [
              {"uniqueId": "max_speed", "nameRes": "setting_max_speed", "groupId": "riding", "type": "slider", "unit": "km_per_hour",
               "multiplyer": 1, "minValue": 10, "maxValue": 45, "defaultValue": 25, "valueOffset": 0,
               "readInfo": {"registryId": "00D1", "calculation": "[0] & 0xFF", "type": "unsigned"},
               "writeInfo": {"registryId": "00D1", "calculation": "[0] & 0xFF", "type": "unsigned"}},
              {"uniqueId": "auto_light", "nameRes": "setting_auto_light", "groupId": "lights", "type": "radio_button",
               "multiplyer": 1, "minValue": 0, "maxValue": 1, "defaultValue": 1, "valueOffset": 0,
               "readInfo": {"registryId": "00D1", "calculation": "[1] & 0x01", "type": "unsigned"},
               "writeInfo": {"registryId": "00D1", "calculation": "[1] & 0x01", "type": "unsigned"}}],
             "metadata": [
              {"title": "text_bike_model",
               "readInfo": {"registryId": "00E1", "calculation": "[0] & 0xFF << 56 + [1] & 0xFF << 48 + [2] & 0xFF << 40 + [3] & 0xFF << 32 + [4] & 0xFF << 24 + [5] & 0xFF << 16 + [6] & 0xFF << 8 + [7] & 0xFF", "type": "unsigned", "show": "string"}},
              {"title": "text_bike_serial",
               "readInfo": {"registryId": "00E2", "calculation": "[4] & 0xFF << 24 + [5] & 0xFF << 16 + [6] & 0xFF << 8 + [7] & 0xFF", "type": "unsigned", "show": "long"}},
              {"title": "text_mcu_version",
               "readInfo": {"registryId": "00E3", "calculation": "[0] & 0xFF << 8 + [1] & 0xFF", "type": "unsigned", "show": "long"}},
              {"title": "text_bms_version",
               "readInfo": {"registryId": "00E3", "calculation": "[2] & 0xFF << 8 + [3] & 0xFF", "type": "unsigned", "show": "long"}}],
             "diagnostics": [
              {"title": "motor_temperature",
               "readInfo": {"registryId": "00F1", "calculation": "[0] & 0xFF", "type": "signed"}}]}
            """;

    /** Config of each firmware type ("fmType" or "fmType.vehicleType" falls back to "fmType"). */
    private final Map<String, String> configs = new HashMap<>();
    /** Newest firmware of each firmware type: part ("BLE", "STM") to version. */
    private final Map<String, Map<String, Integer>> newest = new HashMap<>();
    private final Map<String, List<byte[]>> uploads = new HashMap<>();
    private String baseUrl;

    public ConfigApi() {
        configs.put("7", E_BIKE_CONFIG);
        configs.put("32", "{\"characteristics\": [], \"settings\": [], \"metadata\": [], \"diagnostics\": []}");
        newest.put("7", new HashMap<>(Map.of("BLE", 12, "STM", 0x010203)));
        newest.put("32", new HashMap<>(Map.of("BLE", 12)));
    }

    @Override
    public void install(Backend backend) {
        baseUrl = backend.baseUrl;
        backend.route("GET", "/cmbt/v1/config", this::config);
        backend.route("POST", "/cmbt/v1/update/([^/]+)", this::update);
        backend.route("POST", "/cmbt/v1/data/([^/]+)", this::upload);
        backend.route("GET", "/cmbt/v1/firmware/(\\d+)-([A-Z0-9]+)-(\\d+)\\.zip", r -> Backend.Response.bytes(
                firmware(r.group(1), r.group(2), Integer.parseInt(r.group(3))), "application/zip"));
    }

    /** Makes a newer firmware of that part available for the firmware type. */
    public synchronized void release(int firmwareType, String part, int version) {
        newest.computeIfAbsent(String.valueOf(firmwareType), t -> new HashMap<>()).put(part, version);
    }

    /** The data each upload of the module carried, oldest first. */
    public synchronized List<byte[]> uploads(String serial) {
        return new ArrayList<>(uploads.getOrDefault(serial, List.of()));
    }

    private static boolean authorised(Backend.Request r) {
        String key = r.header("X-CM-Api-Key");
        return key != null && !key.isEmpty();
    }

    private synchronized Backend.Response config(Backend.Request r) {
        if (!authorised(r)) {
            return Backend.Response.status(401);
        }
        String type = r.query.getOrDefault("type", "");
        String config = configs.getOrDefault(type, configs.get(type.split("\\.")[0]));
        if (config == null || r.query.get("address") == null) {
            return Backend.Response.json(404, "{\"message\":\"no config for type " + type + "\"}");
        }
        return Backend.Response.ok(config);
    }

    private synchronized Backend.Response update(Backend.Request r) throws IOException {
        if (!authorised(r)) {
            return Backend.Response.status(401);
        }
        JsonObject request = JsonParser.parseString(r.body()).getAsJsonObject();
        String type = String.valueOf(request.get("firmwareType").getAsInt());
        JsonObject answer = request.deepCopy();
        JsonArray order = new JsonArray();
        Map<String, Integer> available = newest.getOrDefault(type, Map.of());
        for (String part : new String[]{"BLE", "STM"}) {
            String field = part.equals("BLE") ? "bleVersion" : "stmVersion";
            Integer version = available.get(part);
            if (version != null && request.has(field) && request.get(field).getAsInt() < version) {
                order.add(part);
                String url = baseUrl + "/cmbt/v1/firmware/" + type + "-" + part + "-" + version + ".zip";
                answer.addProperty(part.equals("BLE") ? "bleUpdateUrl" : "stmUpdateUrl", url);
                if (part.equals("STM")) {
                    CRC32 crc = new CRC32();
                    crc.update(firmware(type, part, version));
                    answer.addProperty("stmChecksum", String.format("%08X", crc.getValue()));
                }
            }
        }
        answer.add("updateOrder", order);
        return Backend.Response.ok(answer);
    }

    private synchronized Backend.Response upload(Backend.Request r) {
        if (!authorised(r)) {
            return Backend.Response.status(401);
        }
        byte[] data = Base64.getDecoder().decode(JsonParser.parseString(r.body()).getAsString());
        uploads.computeIfAbsent(r.group(1), s -> new ArrayList<>()).add(data);
        JsonObject answer = new JsonObject();
        answer.addProperty("stored", data.length);
        return Backend.Response.ok(answer);
    }

    /** A DFU zip of that firmware: a manifest and an image, the same bytes each time. */
    private static byte[] firmware(String type, String part, int version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String image = part.toLowerCase() + ".bin";
            add(zip, "manifest.json", ("{\"manifest\":{\"application\":{\"bin_file\":\"" + image + "\"}}}").getBytes(StandardCharsets.UTF_8));
            byte[] content = new byte[1024];
            for (int i = 0; i < content.length; i++) {
                content[i] = (byte) (i * 31 + version + type.hashCode());
            }
            add(zip, image, content);
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(content);
        zip.closeEntry();
    }
}
