package com.cq.gmaillite;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the current track of a Shoutcast/Icecast stream from its ICY metadata: the server sends
 * icy-metaint audio bytes, then one length byte (in 16-byte units) and the metadata text.
 */
public class ParsingHeaderData {
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

    public static class TrackData {
        public String title;
        public String artist;
    }

    /** Throws IOException when the stream sends no ICY metadata or no StreamTitle. */
    public TrackData getTrackDetails(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Icy-MetaData", "1");
        try {
            String metaInt = connection.getHeaderField("icy-metaint");
            if (metaInt == null) {
                throw new IOException("The stream sends no ICY metadata: " + url);
            }
            DataInputStream stream = new DataInputStream(connection.getInputStream());
            stream.readFully(new byte[Integer.parseInt(metaInt.trim())]);
            byte[] metadata = new byte[stream.readUnsignedByte() * 16];
            stream.readFully(metadata);
            Matcher matcher = STREAM_TITLE.matcher(new String(metadata, StandardCharsets.UTF_8));
            if (!matcher.find()) {
                throw new IOException("No StreamTitle in the metadata of " + url);
            }
            // StreamTitle='Artist - Title'; a title without " - " has no artist.
            String streamTitle = matcher.group(1);
            int dash = streamTitle.indexOf(" - ");
            TrackData trackData = new TrackData();
            trackData.artist = dash < 0 ? "" : streamTitle.substring(0, dash).trim();
            trackData.title = streamTitle.substring(dash < 0 ? 0 : dash + 3).trim();
            return trackData;
        } finally {
            connection.disconnect();
        }
    }
}
