/*
 * Holds fixed station data: one constant, a lookup by id that returns null for any other id, and a
 * stats URL built from the station's sid.
 */
package fr.mitero.players;

final class Station {
    final String id;
    final String name;
    /**
     * Read here only by statsUrl.
     */
    final int shoutcastSid;
    final String streamUrl;

    private Station(String id, String name, int shoutcastSid, String streamUrl) {
        this.id = id;
        this.name = name;
        this.shoutcastSid = shoutcastSid;
        this.streamUrl = streamUrl;
    }

    static final Station DEEPSPACE = new Station(
            "deepspace", "DeepSpace", 2,
            "https://stream.example/live?type=http&src=apk-android");

    static Station fromId(String id) {
        if (DEEPSPACE.id.equals(id)) return DEEPSPACE;
        return null;
    }

    String statsUrl() {
        return "https://stats.example/shoutcast-stats?sid=" + shoutcastSid + "&json=1";
    }
}
