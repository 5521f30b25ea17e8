// Stand-in for the app's backend (not part of the app): the data tables behind BackendServer,
// loaded from stubs/backend/data.json, and the replies and upload checks derived from them.
// Used by the tests and by hand.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

final class BackendData {

    // Output field lists: strings, integers and doubles per reply kind.
    private static final String[] PROG_STR = {"SchemeName", "SubSchemeName", "SeriesName", "SpouseName",
            "BenfCode", "BenfName", "VillageName", "Mobile", "PIMEI", "EIMEI", "EIMEI_PDO"};
    private static final String[] PROG_INT = {"FFlag", "LFlag", "RFlag", "CFlag", "TFlag", "BenfMeters", "Timer", "Datam"};
    private static final String[] SURV_STR = {"SpouseName", "BenfCode", "BenfName", "VillageCode", "PIMEI", "EIMEI", "EIMEI_PDO"};
    private static final String[] SURV_INT = {"FFlag", "BFlag", "Timer"};
    private static final String[] VAC_INT = {"FFlag", "GeoDup", "BFlag", "Timer"};
    private static final String[] COORDS = {"ULat", "ULong"};
    private static final String[] USER_STR = {"vGpcode", "vDesig", "vTalukCode", "vOffice", "vIMEI1", "vMobile_No",
            "vIMEI2", "vOfficeID", "vDistrictCode"};

    private final JsonArray districts, taluks, gps, officials, progress, survey, vacant, compare;

    BackendData(Path file) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        districts = root.getAsJsonArray("districts");
        taluks = root.getAsJsonArray("taluks");
        gps = root.getAsJsonArray("gps");
        officials = root.getAsJsonArray("officials");
        progress = root.getAsJsonArray("progress");
        survey = root.getAsJsonArray("survey");
        vacant = root.getAsJsonArray("vacant");
        compare = root.getAsJsonArray("compare");
    }

    // ---- helpers ----

    /** The value as text, or null when absent or JSON null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Codes compare as numbers when both are numeric ("05" = "5"), else as trimmed text. */
    static boolean same(String a, String b) {
        if (a == null || b == null) return false;
        a = a.trim();
        b = b.trim();
        if (a.matches("\\d{1,18}") && b.matches("\\d{1,18}")) return Long.parseLong(a) == Long.parseLong(b);
        return a.equals(b);
    }

    private static JsonObject find(JsonArray rows, String... keyValues) {
        for (JsonObject r : filter(rows, keyValues)) return r;
        return null;
    }

    private static List<JsonObject> filter(JsonArray rows, String... keyValues) {
        List<JsonObject> out = new ArrayList<>();
        outer:
        for (JsonElement e : rows) {
            JsonObject r = e.getAsJsonObject();
            for (int i = 0; i < keyValues.length; i += 2)
                if (!same(str(r, keyValues[i]), keyValues[i + 1])) continue outer;
            out.add(r);
        }
        return out;
    }

    private static void copy(JsonObject from, JsonObject to, String[] strs, String[] ints) {
        for (String k : strs) { String v = str(from, k); to.addProperty(k, v == null ? "" : v); }
        for (String k : ints) to.addProperty(k, from.has(k) ? from.get(k).getAsLong() : 0L);
        for (String k : COORDS) to.addProperty(k, from.get(k).getAsDouble());
    }

    static JsonObject data(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        JsonObject o = new JsonObject();
        o.add("data", a);
        return o;
    }

    // ---- names ----

    private String districtName(String d) {
        return nameOf(find(districts, "code", d));
    }

    private String talukName(String d, String t) {
        return nameOf(find(taluks, "district", d, "code", t));
    }

    private String gpName(String d, String t, String g) {
        return nameOf(find(gps, "district", d, "taluk", t, "code", g));
    }

    private static String nameOf(JsonObject row) {
        String n = str(row, "eng");
        return n == null ? "" : n;
    }

    // ---- replies ----

    boolean isOfficial(String mobile) {
        return find(officials, "vMobile_No", mobile) != null;
    }

    /** FN_isExists: the official's user record, or an empty list. */
    JsonObject user(String mobile) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject u = mobile == null ? null : find(officials, "vMobile_No", mobile);
        if (u != null) {
            JsonObject r = new JsonObject();
            for (String k : USER_STR) { String v = str(u, k); r.addProperty(k, v == null ? "" : v); }
            String d = str(u, "vDistrictCode"), t = str(u, "vTalukCode"), g = str(u, "vGpcode");
            r.addProperty("districtname_eng", districtName(d));
            r.addProperty("talukname_eng", talukName(d, t));
            r.addProperty("gpname_eng", same(g, "0") ? "" : gpName(d, t, g));
            String town = str(u, "townname_eng");
            r.addProperty("townname_eng", town == null ? "" : town);
            out.add(r);
        }
        return data(out);
    }

    JsonObject districts() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : districts) {
            JsonObject d = e.getAsJsonObject(), r = new JsonObject();
            r.addProperty("DistrictCode", str(d, "code"));
            r.addProperty("DistrictName_Eng", str(d, "eng"));
            r.addProperty("DistrictName_Kan", str(d, "kan"));
            out.add(r);
        }
        return data(out);
    }

    JsonObject gps(String d, String t) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : filter(gps, "district", d, "taluk", t)) {
            JsonObject r = new JsonObject();
            r.addProperty("DistrictCode", str(g, "district"));
            r.addProperty("TalukCode", str(g, "taluk"));
            r.addProperty("GPCode", str(g, "code"));
            r.addProperty("GPName_Eng", str(g, "eng"));
            r.addProperty("GPName_Kan", str(g, "kan"));
            out.add(r);
        }
        return data(out);
    }

    JsonObject progress(String d, String t, String g) {
        return records(progress, PROG_STR, PROG_INT, d, t, g);
    }

    JsonObject survey(String d, String t, String g) {
        return records(survey, SURV_STR, SURV_INT, d, t, g);
    }

    JsonObject vacant(String d, String t, String g) {
        return records(vacant, PROG_STR, VAC_INT, d, t, g);
    }

    /** The records of that GP, with the string and the number fields that its screen reads. */
    private JsonObject records(JsonArray set, String[] strings, String[] numbers, String d, String t, String g) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : filter(set, "DistrictCode", d, "TalukCode", t, "GpCode", g)) {
            JsonObject r = new JsonObject();
            copy(b, r, strings, numbers);
            out.add(r);
        }
        return data(out);
    }

    JsonObject compare(String d, String t, String g) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : filter(compare, "DistrictCode", d, "TalukCode", t, "GpCode", g)) {
            String cd = str(c, "DistrictCode"), ct = str(c, "TalukCode"), cg = str(c, "GpCode");
            JsonObject r = new JsonObject();
            r.addProperty("DistrictCode", Long.parseLong(cd.trim()));
            r.addProperty("BenfCode", Long.parseLong(str(c, "BenfCode").trim()));
            r.addProperty("DistrictName", districtName(cd));
            r.addProperty("TalukName", talukName(cd, ct));
            r.addProperty("GPName", gpName(cd, ct, cg));
            for (String k : new String[]{"VillageName", "SchemeName", "SeriesName", "BenfName", "SpouseName"}) {
                String v = str(c, k);
                r.addProperty(k, v == null ? "" : v);
            }
            for (String k : COORDS) r.addProperty(k, String.format(Locale.ROOT, "%.6f", c.get(k).getAsDouble()));
            r.addProperty("metersBenf", c.get("metersBenf").getAsLong());
            out.add(r);
        }
        return data(out);
    }

    /** Fn_GetPubProgDataGPS: the progress beneficiary with that code in that district. */
    JsonObject publicProgress(String d, String benfCode) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : filter(progress, "DistrictCode", d, "BenfCode", benfCode)) {
            JsonObject r = new JsonObject();
            copy(b, r, PROG_STR, PROG_INT);
            r.add("totalTimeInSecs", r.remove("Timer"));
            r.addProperty("TalukCode", str(b, "TalukCode"));
            r.addProperty("GpCode", str(b, "GpCode"));
            out.add(r);
            break;
        }
        return data(out);
    }

    // ---- upload checks ----

    /** Null when the upload record of that kind is acceptable, else the reason for refusing it. */
    String check(String kind, JsonObject rec) {
        JsonArray set = switch (kind) {
            case "progress" -> progress;
            case "survey" -> survey;
            case "vacant" -> vacant;
            default -> throw new IllegalArgumentException(kind);
        };
        String benf = str(rec, "BenfCode");
        if (benf == null || find(set, "DistrictCode", str(rec, "DistrictCode"), "BenfCode", benf) == null)
            return "Invalid BenfCode";
        for (String p : photoKeys(kind)) {
            String v = str(rec, p);
            if (v == null || v.isBlank()) return "Photo missing";
            if (!isBase64(v)) return "Invalid photo";
        }
        if (!isCoordinate(str(rec, "vLat")) || !isCoordinate(str(rec, "vLong"))) return "Invalid location";
        return null;
    }

    static String[] photoKeys(String kind) {
        return kind.equals("progress") ? new String[]{"F_Img"} : new String[]{"Site_photo", "Present_photo"};
    }

    private static boolean isBase64(String s) {
        String t = s.replaceAll("\\s", ""); // Android's Base64.DEFAULT breaks lines every 76 chars
        if (t.isEmpty()) return false;
        try {
            return Base64.getDecoder().decode(t).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static boolean isCoordinate(String s) {
        if (s == null) return false;
        try {
            double v = Double.parseDouble(s.trim());
            return Double.isFinite(v) && v != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
