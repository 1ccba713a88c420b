package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.eyeview.R;
import com.garlatia.ui.ShowAlarmPic;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlarmsJobsTest {

    interface Condition {
        boolean met();
    }

    /** Runs the main looper until cond holds (work on other threads posts back to it). */
    private static void waitFor(Condition cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.met() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void alarmPictureShowsFromItsUrl() throws Exception {
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/default_img.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/alarm/IMG1.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, png.length);
                OutputStream out = exchange.getResponseBody();
                out.write(png);
                out.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/alarm/IMG1.png";
            final ShowAlarmPic activity = Robolectric.buildActivity(ShowAlarmPic.class,
                    new Intent().putExtra("PicUrl", url)).setup().get();
            final ImageView picView = (ImageView) activity.findViewById(R.id.img_alarm_picshow);
            waitFor(new Condition() {
                public boolean met() {
                    return picView.getDrawable() != null;
                }
            });
            assertTrue(picView.getDrawable() instanceof BitmapDrawable);
            assertTrue(!activity.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void alarmPictureWithBadUrlSaysNoPicture() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        final ShowAlarmPic activity = Robolectric.buildActivity(ShowAlarmPic.class,
                new Intent().putExtra("PicUrl", "http://127.0.0.1:" + port + "/none.png")).setup().get();
        waitFor(new Condition() {
            public boolean met() {
                return activity.isFinishing();
            }
        });
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.no_pic_show), ShadowToast.getTextOfLatestToast());
    }
}
