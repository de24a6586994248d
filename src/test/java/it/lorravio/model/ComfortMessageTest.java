/*
 * Fetches comfort messages from the stub server through NetworkServiceSeed and a
 * ComfortMessageTask, then feeds the result's list to ComfortMessageAdapter. The task's listener
 * fills an AtomicReference and releases a latch. Every outcome releases the latch, so the test
 * waits a bounded time and only then reads the bean. The first adapter row is then checked against
 * the bean's headline.
 */
package it.lorravio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.lorravio.adapter.ComfortMessageAdapter;
import it.lorravio.net.task.ComfortMessageTask;
import it.lorravio.truck.R;
import it.openreply.qmaplibrary.QMapApplication;
import it.openreply.qmaplibrary.net.NetworkServiceSeed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The comfort messages of the server's roads, as the service fetches them and the list dialog shows
 * them: the headline first, then the details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QMapApplication.class)
public class ComfortMessageTest {

    @Test
    public void headlineAndDetailsAreListedWithTheirText() throws Exception {
        StubServer.start();
        // All three listener methods count down, so a failed fetch ends the wait at once and
        // leaves result null for assertNotNull to catch.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<ComfortMessageBean> result = new AtomicReference<>();
        NetworkServiceSeed.getInstance().executeTask(new ComfortMessageTask(
                "http://traffic-dev.mobile.example/comfort?strade=A1,A4", new ComfortMessageTask.ComfortMessageListener() {
                    @Override public void onPerformed(ComfortMessageBean bean) { result.set(bean); done.countDown(); }
                    @Override public void onFailed(int code) { done.countDown(); }
                    @Override public void onFailed(Throwable t) { done.countDown(); }
                }));
        // Caps the wait at 20 s; await returns false on timeout and the assertion fails.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        ComfortMessageBean bean = result.get();
        assertNotNull(bean);

        MessaggioConforto headline = bean.getFirst();
        assertTrue(headline.getLastUpdate() > 0);
        // More than one entry means the list holds details beyond the headline.
        assertTrue(bean.getList().size() > 1);

        ComfortMessageAdapter adapter = new ComfortMessageAdapter(RuntimeEnvironment.getApplication(), bean.getList());
        assertEquals(bean.getList().size(), adapter.getCount());
        // A null convertView makes the adapter inflate a fresh row, and the FrameLayout serves
        // only as its parent.
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        // Row 0 must show the headline, so the list begins with the same content getFirst returns.
        assertEquals(headline.getTitle(), ((TextView) row.findViewById(R.id.comfort_detail_title)).getText().toString());
        String description = ((TextView) row.findViewById(R.id.comfort_detail_description)).getText().toString();
        // Checking non-empty first keeps two empty strings from passing the equality below.
        assertFalse(description.isEmpty());
        assertEquals(headline.getDescription(), description);
    }
}
