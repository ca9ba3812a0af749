/*
 * Fetches a text response over HTTP for a given id, game and level. The query carries the three
 * values plus a hash of their concatenation from HashUtil; the body is read into a string and
 * returned, and any failure propagates to the caller. The call blocks on the network, so
 * TrackerThread runs it off the Android main thread.
 */
package com.obbevel.tile.master.tracker;

import com.obbevel.common.util.HashUtil;

import java.io.BufferedInputStream;
import java.net.URL;

public class TrackerService {
    String game;
    String id;
    String level;

    public TrackerService(String id, String game, String level) {
        this.game = game;
        this.id = id;
        this.level = level;
    }

    public String getTrack() throws Exception {
        try {

            String request = "http://levels.example/wp-content/levels/index.php?id=" + id + "&game=" + game + "&level=" + level +
                    "&hash=" + HashUtil.getHash(id+game+level);

            URL url = new URL(request);
            System.out.println("response url" + url);
            BufferedInputStream inputStream = new BufferedInputStream(url.openStream());

            // Reads in 1024-byte chunks until read stops returning data at end of stream; each
            // chunk is decoded with the platform default charset.
            final byte[] buff = new byte[1024];
            int n;

            StringBuilder sb = new StringBuilder();

            while ((n = inputStream.read(buff)) > 0) {
                sb.append(new String(buff, 0, n));
            }
            inputStream.close();
            System.out.println("response sb" + sb);
            return sb.toString();


        } catch (Exception e) {
            throw e;
        }
    }
}
