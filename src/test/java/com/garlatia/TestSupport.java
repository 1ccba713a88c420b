package com.garlatia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Player.StubStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** What the job tests share: the stand-ins' seed, and waiting for work done on other threads. */
final class TestSupport {

    private TestSupport() {
    }

    /** Writes json (single quotes read as double) to a fresh temp file as the seed, and drops what the stand-ins kept. */
    static void seed(String json) throws IOException {
        File f = File.createTempFile("seed", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.store", f.getPath());
        StubStore.reset();
    }

    /** Runs the main looper until done holds (threads post their answers there); fails after 20 s. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        idleUntil(0, done);
    }

    /** As idleUntil, the looper's clock moving on stepMillis each round, for delayed posts. */
    static void idleUntil(long stepMillis, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
