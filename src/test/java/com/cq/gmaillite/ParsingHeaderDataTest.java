/*
 * Checks ParsingHeaderData against IcyServer. An /icy path yields StreamTitle 'Artist - Title',
 * which is split at the dash. A /plain path sends no icy-metaint header, so getTrackDetails
 * throws.
 */
package com.cq.gmaillite;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.net.URL;

public class ParsingHeaderDataTest {
    private IcyServer server;

    @Before
    public void startServer() throws IOException {
        server = new IcyServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void splitsStreamTitleIntoArtistAndTitle() throws IOException {
        ParsingHeaderData.TrackData trackData = new ParsingHeaderData().getTrackDetails(new URL(server.url("/icy/a")));
        assertEquals("Title", trackData.title);
        assertEquals("Artist", trackData.artist);
    }

    @Test(expected = IOException.class)
    public void streamWithoutMetadataHasNoTrack() throws IOException {
        // IcyServer answers /plain with audio only, so the missing header is what fails.
        new ParsingHeaderData().getTrackDetails(new URL(server.url("/plain/a")));
    }
}
