/*
 * Drives the analytics path end to end against the rule's server: AnalyticsEngine.send puts an
 * event into an AnalyticsQueue kept in a file, and flushPending hands queued events to
 * HttpAnalyticsBackend. One GenerationGuard is shared by the backend and the engine, so a
 * generation bump made after an event is queued decides whether that event may still leave. setUp
 * refreshes the login session and builds a fresh guard, backend, queue and engine for every test.
 */
package com.elrirel.analytics;

import static org.junit.Assert.assertEquals;

import com.elrirel.network.DataTestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

import analytics.GenerationGuard;
import analytics.HttpAnalyticsBackend;
import kotlin.jvm.functions.Function0;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class AnalyticsEngineTest {
    @Rule
    public final DataTestApp.Server server = new DataTestApp.Server();
    private GenerationGuard privacy;
    private AnalyticsQueue queue;
    private AnalyticsEngine engine;

    @Before
    public void setUp() throws Exception {
        app.login.LoginManager.INSTANCE.refreshSession(); // an anonymous user: the account key is ""
        privacy = new GenerationGuard();
        AnalyticsContext context = AnalyticsContext.Companion.create("domestic", "test", "1.0", "debug");
        Function0<String> account = () -> "";
        HttpAnalyticsBackend backend = new HttpAnalyticsBackend(context, account, () -> true, privacy);
        // The queue is backed by a JSON file in the application's files directory.
        queue = new AnalyticsQueue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "analytics/queue.json"));
        // The guard's getters are passed as method references, so the engine reads the current and
        // cleared generations when it flushes, not when it is built.
        engine = new AnalyticsEngine(queue, () -> true, account, backend, () -> context,
                privacy::getGeneration, privacy::getClearedGeneration);
    }

    @Test
    public void queuedEventsReachTheServerOnce() {
        engine.send("app_start", "op-1", Collections.emptyMap(), "", AnalyticsContext.Companion.create("domestic", "test", "1.0", "debug"),
                System.currentTimeMillis(), privacy.getGeneration());
        engine.flushPending();
        // A second flush must not send the event again: the server count staying at one shows that
        // a delivered event leaves the queue.
        engine.flushPending();
        assertEquals(1, server.analyticsEvents.size());
        assertEquals("app_start", server.analyticsEvents.get(0).get("eventName").getAsString());
        assertEquals(0, queue.size());
    }

    @Test
    public void eventsOfAClearedGenerationAreNeverSent() {
        long before = privacy.getGeneration();
        engine.send("app_start", "op-1", Collections.emptyMap(), "", AnalyticsContext.Companion.create("domestic", "test", "1.0", "debug"),
                System.currentTimeMillis(), before);
        // This bump comes after the event was stamped with the earlier generation. The assertions
        // below require that such an event is neither sent nor kept in the queue.
        privacy.bumpGeneration(true);
        engine.flushPending();
        assertEquals(0, server.analyticsEvents.size());
        assertEquals(0, queue.size());
    }
}
