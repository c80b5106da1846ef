package pl.lornelor.a9hf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.FestivalServer;

/**
 * The host's part that Android plays on a phone: serves events through the festival server's stand-in, points the
 * app's server settings at it, creates Picasso's provider before the app starts and runs the main looper.
 */
final class Host {

    static final Path SAMPLE = Path.of("stubs/sample/events.json");

    static FestivalServer serve(Path events) throws IOException {
        FestivalServer server = new FestivalServer(events, Path.of("stubs/sample/uploads"));
        MainActivity.SERVER_URL = server.base("admin");
        Calendar2Activity.SERVER_URL = server.base("9hfadmin");
        startProviders();
        return server;
    }

    /** Serves the sample events with the first match of regex replaced. */
    static FestivalServer serveSample(String regex, String replacement) throws IOException {
        Path events = Files.createTempFile("events", ".json");
        Files.writeString(events, Files.readString(SAMPLE).replaceFirst(regex, replacement));
        return serve(events);
    }

    /** Creates the app's content providers, as Android does before the first activity. */
    static void startProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "pl.lornelor.a9hf.com.squareup.picasso");
    }

    /** Runs the main looper, whose clock it moves on, until done holds or ten seconds have passed. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
