/*
 * Runs the launcher through Start.launch against a local ad-config server that serves a temporary
 * JSON file. It checks which networks GameAdsUtil marks as started, which video slots it keeps,
 * and that the game still opens with its launch extras when the server fails, is down or lists no
 * ads. The init flags are static and the server holds a fixed port, so each test resets the flags
 * first and stops any server afterwards.
 */
package com.velriro.xxctex.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velriro.xxctex.tt.utils.GameAdsUtil;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import adserver.AdConfigServer;

/** The launcher asks the ad-config server, starts the listed networks, opens the game. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private AdConfigServer server;

    @Before
    public void reset() {
        GameAdsUtil.init_open = false;
        GameAdsUtil.init_ylh = false;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private AppActivity launchWithAds(String adsJson) throws Exception {
        File ads = File.createTempFile("ads", ".json");
        Files.write(ads.toPath(), adsJson.getBytes("UTF-8"));
        // The server rereads this path on each request and binds port 8872, so the previous server
        // must already be stopped, as stopServer does after each test.
        server = AdConfigServer.start(ads.getPath());
        return Start.launch(Start.launchIntent());
    }

    @Test
    public void splashStartsListedNetworksThenOpensGameWithLaunchExtras() throws Exception {
        AppActivity app = launchWithAds("[{\"type\":\"1\",\"appId\":\"a1\",\"video\":\"v1\"},"
                + "{\"type\":\"2\",\"appId\":\"a2\",\"video\":\"v2\"}]");
        assertEquals("10086", app.getIntent().getStringExtra("user_id"));
        assertTrue(GameAdsUtil.init_open);
        assertTrue(GameAdsUtil.init_ylh);
        assertEquals("v1", GameAdsUtil.OpenAdVideo);
        assertEquals("v2", GameAdsUtil.GdtAdVideo);
    }

    @Test
    public void unknownTypeStartsNothing() throws Exception {
        // Type 3 matches neither network, so only the type 2 entry starts one: init_open stays
        // false while init_ylh turns true.
        launchWithAds("[{\"type\":\"3\",\"appId\":\"a3\",\"video\":\"v3\"},{\"type\":\"2\",\"appId\":\"a2\",\"video\":\"v2\"}]");
        assertFalse(GameAdsUtil.init_open);
        assertTrue(GameAdsUtil.init_ylh);
    }

    @Test
    public void gameStillOpensWhenServerFailsOrIsDown() throws Exception {
        // An unreadable ads file makes the server answer 500, which is the first failure case;
        // once it is stopped, nothing listens on the port, which is the second.
        server = AdConfigServer.start("missing-ads.json");
        assertEquals("7", Start.launch(Start.launchIntent()).getIntent().getStringExtra("game_id"));
        server.stop();
        server = null;
        assertEquals("7", Start.launch(Start.launchIntent()).getIntent().getStringExtra("game_id"));
        assertFalse(GameAdsUtil.init_open || GameAdsUtil.init_ylh);
    }

    @Test
    public void gameStillOpensWhenReplyHasNoAds() throws Exception {
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", AdConfigServer.PORT), 0);
        plain.createContext(AdConfigServer.PATH, exchange -> {
            // The length 3 is the three bytes of the body, so the reply is a 200 whose JSON has no
            // data or ads key.
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("{}\n".getBytes());
            exchange.close();
        });
        plain.start();
        try {
            assertEquals("7", Start.launch(Start.launchIntent()).getIntent().getStringExtra("game_id"));
        } finally {
            // Stopped in finally because the port is fixed, and the next test's server could not
            // bind while this one holds it.
            plain.stop(0);
        }
    }
}
