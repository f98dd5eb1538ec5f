/*
 * Serves the four WMATA rail API paths the app calls from a local HTTP server on a free loopback
 * port. Its replies come from a station table and the clock, not from live trains. It ignores all
 * request headers and checks no api_key, which the public WMATA API requires.
 */
package wmata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the WMATA API server (api.wmata.com), on a free loopback port, for the start and
 * the tests. Its answers are computed from stubs/wmata/stations.tsv (code, name, latitude,
 * longitude, lines) and the clock: GetPrediction trains per line and direction, Incidents from a
 * text file (one a line: type, lines affected such as "RD; BL;", description, tab-separated),
 * jStationEntrances within Lat/Lon/Radius, and jSrcStationToDstStationInfo fares and ride time
 * from the distance.
 */
public class WmataStandIn {
    /** Each line's two ends: group 1 trains run to the first, group 2 trains to the second. */
    static final String[][] lineEnds = {{"RD", "B11", "A15"}, {"OR", "D13", "K08"}, {"BL", "G05", "J03"},
            {"SV", "G05", "N06"}, {"GR", "E10", "F11"}, {"YL", "E06", "C15"}};
    static final int headwayMinutes = 8, shownMinutes = 20;

    private final Map<String, String[]> stations = new LinkedHashMap<>();
    private final File incidentsFile;
    private final HttpServer server;

    /** incidentsFile may be null: then there are no incidents. */
    public WmataStandIn(File incidentsFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/wmata/stations.tsv"))) {
            if (!line.startsWith("#")) {
                String[] station = line.split("\t");
                stations.put(station[0], station);
            }
        }
        this.incidentsFile = incidentsFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        int status = 200;
        String body;
        try {
            if (path.startsWith("/StationPrediction.svc/json/GetPrediction/")) {
                body = predictions(path.substring(path.lastIndexOf('/') + 1));
            } else if (path.equals("/Incidents.svc/json/Incidents")) {
                body = incidents();
            } else if (path.equals("/Rail.svc/json/jStationEntrances")) {
                body = entrances(Double.parseDouble(query.get("Lat")), Double.parseDouble(query.get("Lon")),
                        Double.parseDouble(query.get("Radius")));
            } else if (path.equals("/Rail.svc/json/jSrcStationToDstStationInfo")) {
                body = fare(station(query.get("FromStationCode")), station(query.get("ToStationCode")));
            } else {
                status = 404;
                body = "{\"Message\":\"Resource not found\"}";
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"Message\":" + quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String[] station(String code) {
        String[] station = stations.get(code);
        if (station == null) {
            throw new IllegalArgumentException("Unknown station code " + code);
        }
        return station;
    }

    /** The next trains of each line and direction, every headwayMinutes from a per-platform offset. */
    private String predictions(String codes) {
        List<Object[]> trains = new ArrayList<>();
        long minute = System.currentTimeMillis() / 60000;
        for (String code : codes.split(",")) {
            String[] station = station(code);
            for (String line : station[4].split(" ")) {
                String[] ends = lineEnds(line);
                for (int group = 1; group <= 2; group++) {
                    if (ends[group].equals(code)) {
                        continue;
                    }
                    int offset = Math.floorMod((code + line + group).hashCode(), headwayMinutes);
                    String destination = station(ends[group])[1];
                    // Unlike the live feed, each platform and direction repeats on a fixed 8
                    // minute headway and shows only trains under 20 minutes away, at most three;
                    // for example, with offset 5 and the clock's minute count leaving 2 modulo 8,
                    // floorMod(3, 8) gives 3, so trains at 3, 11 and 19.
                    for (long min = Math.floorMod(offset - minute, headwayMinutes); min < shownMinutes; min += headwayMinutes) {
                        trains.add(new Object[]{group, min, object("Car", offset % 2 == 0 ? "8" : "6",
                                "Destination", destination, "DestinationCode", ends[group], "DestinationName", destination,
                                "Group", String.valueOf(group), "Line", line, "LocationCode", code, "LocationName", station[1],
                                "Min", min == 0 ? "BRD" : min == 1 ? "ARR" : String.valueOf(min))});
                    }
                }
            }
        }
        trains.sort(Comparator.comparing((Object[] train) -> (Integer) train[0]).thenComparing(train -> (Long) train[1]));
        List<String> objects = new ArrayList<>();
        for (Object[] train : trains) {
            objects.add((String) train[2]);
        }
        return "{\"Trains\":[" + String.join(",", objects) + "]}";
    }

    private String[] lineEnds(String line) {
        for (String[] ends : lineEnds) {
            if (ends[0].equals(line)) {
                return ends;
            }
        }
        throw new IllegalArgumentException("Unknown line " + line);
    }

    /** The operator's incidents file, numbered, each stamped with the file's time. */
    private String incidents() {
        List<String> objects = new ArrayList<>();
        if (incidentsFile != null) {
            String updated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(incidentsFile.lastModified()));
            try {
                for (String line : Files.readAllLines(incidentsFile.toPath())) {
                    String[] fields = line.split("\t");
                    if (fields.length == 3) {
                        objects.add(object("DateUpdated", updated, "Description", fields[2],
                                "IncidentID", String.valueOf(objects.size() + 1), "IncidentType", fields[0],
                                "LinesAffected", fields[1]));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return "{\"Incidents\":[" + String.join(",", objects) + "]}";
    }

    /** One entrance per station code within radius meters, nearest first. */
    private String entrances(double lat, double lon, double radius) {
        List<String[]> near = new ArrayList<>();
        for (String[] station : stations.values()) {
            if (meters(lat, lon, station) <= radius) {
                near.add(station);
            }
        }
        near.sort(Comparator.comparingDouble(station -> meters(lat, lon, station)));
        List<String> objects = new ArrayList<>();
        for (String[] station : near) {
            objects.add(object("Description", "Entrance to " + station[1], "ID", String.valueOf(objects.size() + 1),
                    "Lat", station[2], "Lon", station[3], "Name", station[1].toUpperCase() + " STATION",
                    "StationCode1", station[0], "StationCode2", ""));
        }
        return "{\"Entrances\":[" + String.join(",", objects) + "]}";
    }

    /** Fares grow with the distance beyond three miles, up to a cap. */
    private String fare(String[] from, String[] to) {
        double miles = meters(Double.parseDouble(from[2]), Double.parseDouble(from[3]), to) / 1609.344;
        double extraMiles = Math.max(0, miles - 3);
        double peak = nickels(Math.min(6.00, 2.25 + 0.25 * extraMiles));
        double offPeak = nickels(Math.min(3.85, 2.00 + 0.13 * extraMiles));
        return "{\"StationToStationInfos\":[{\"CompositeMiles\":" + Math.round(miles * 100) / 100.0
                + ",\"DestinationStation\":" + quote(to[0]) + ",\"RailFare\":{\"OffPeakTime\":" + offPeak
                + ",\"PeakTime\":" + peak + ",\"SeniorDisabled\":" + nickels(peak / 2) + "},\"RailTime\":"
                + Math.round(2 + 2 * miles) + ",\"SourceStation\":" + quote(from[0]) + "}]}";
    }

    private static double nickels(double dollars) {
        return Math.round(dollars * 20) / 20.0;
    }

    private static double meters(double lat, double lon, String[] station) {
        double lat2 = Math.toRadians(Double.parseDouble(station[2])), lat1 = Math.toRadians(lat);
        double dLat = lat2 - lat1, dLon = Math.toRadians(Double.parseDouble(station[3]) - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static String object(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
