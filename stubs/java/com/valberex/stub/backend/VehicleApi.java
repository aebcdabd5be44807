// Stand-in backend module: the vehicle side of the user API. The API context links "vehicleconfig"; GET
// vehicleconfig/<chipId> answers the configuration resource of the vehicle with that chip id, whose "image" link
// is the default picture of that vehicle; each user vehicle links "data", the vehicle's last values as the cloud
// knows them (reported by the vehicle itself through report()). Pairing, the vehicle resource and its own image
// are in UserApi, which this module extends, so it comes after UserApi in Backend.modules().
package com.valberex.stub.backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class VehicleApi implements Backend.Module {

    public static final String BASE = "/vehicleapi/v1";

    private final Map<String, double[]> stateOfCharge = new ConcurrentHashMap<>();
    private UserApi userApi;
    private Backend backend;

    @Override
    public void install(Backend backend) {
        this.backend = backend;
        userApi = backend.module(UserApi.class);
        userApi.contextLink("vehicleconfig", BASE + "/vehicleconfig", "GET");
        userApi.vehicleLink("data", BASE + "/vehicles/{chipId}/data", "GET");

        backend.route("GET", BASE + "/vehicleconfig/([0-9A-Za-z]+)", r -> {
            if (!userApi.hasApiKey(r)) {
                return UserApi.error(403, "API key missing");
            }
            String chipId = r.group(1).toLowerCase();
            JsonObject config = new JsonObject();
            config.addProperty("id", Long.parseLong(chipId.length() > 12 ? chipId.substring(chipId.length() - 12) : chipId, 16));
            config.addProperty("chipId", chipId);
            JsonObject links = new JsonObject();
            links.add("image", link(BASE + "/vehicleconfig/" + chipId + "/image", "image"));
            config.add("links", links);
            return Backend.Response.ok(config);
        });
        backend.route("GET", BASE + "/vehicleconfig/([0-9A-Za-z]+)/image", r -> {
            return picture(userApi.vehicleByChipId(r.group(1)), r.group(1));
        });
        backend.route("GET", BASE + "/vehicles/([0-9A-Za-z]+)/data", r -> {
            UserApi.Account account = userApi.account(r);
            if (account == null || account.vehicle == null || !account.vehicle.chipId.equalsIgnoreCase(r.group(1))) {
                return userApi.unauthorized(r);
            }
            JsonObject data = new JsonObject();
            double[] soc = stateOfCharge.get(account.vehicle.chipId.toLowerCase());
            if (soc != null) {
                JsonObject value = new JsonObject();
                value.addProperty("value", soc[0]);
                value.addProperty("timestamp", (long) soc[1]);
                data.add("stateOfCharge", value);
            }
            return Backend.Response.ok(data);
        });
    }

    /** What a vehicle with its own connection reports: its state of charge, now. */
    public void report(String chipId, double stateOfChargePercent) {
        stateOfCharge.put(chipId.toLowerCase(), new double[]{stateOfChargePercent, System.currentTimeMillis()});
    }

    private JsonObject link(String path, String rel) {
        JsonObject link = new JsonObject();
        link.addProperty("href", backend.baseUrl + path);
        link.addProperty("rel", rel);
        return link;
    }

    /** The vehicle's own picture, or the placeholder of its chip id when it has none (or no vehicle has that chip id). */
    static Backend.Response picture(UserApi.Vehicle vehicle, String chipId) throws IOException {
        return vehicle != null && vehicle.image != null ? Backend.Response.bytes(vehicle.image, vehicle.imageType)
                : Backend.Response.bytes(defaultImage(chipId), "image/png");
    }

    /** A 64x64 PNG of one colour, taken from the chip id, as the placeholder picture of the vehicle. */
    private static byte[] defaultImage(String chipId) throws IOException {
        int size = 64;
        int rgb = chipId.hashCode() & 0x7F7F7F;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes());
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
