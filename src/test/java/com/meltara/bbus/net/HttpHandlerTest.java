/*
 * Runs a two-thread HttpHandler measure over one http address and one ftp address, then checks the
 * callback sequence and the byte counter. The callback appends each call to a list in order. The
 * test waits for onComplete, expects a single ProtocolException failure before it, then samples
 * mDownloadLength twice a second apart to show nothing keeps counting after the failure.
 */
package com.meltara.bbus.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meltara.bbus.TestSupport;
import com.meltara.bbus.core.task.AsyncTask;
import com.meltara.bbus.model.HttpResult;
import com.meltara.bbus.speed.ShadowRealSleep;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import backend.BackendStub;

/** The multi-task HTTP download measure, on the backend stand-in's speed-test node. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleep.class)
public class HttpHandlerTest {
	BackendStub backend;

	@Before
	public void setUp() {
		backend = TestSupport.freshBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void anAddressThatIsNotHttpFailsAndStopsTheStartedDownloads() throws Exception {
		final List<String> calls = new ArrayList<String>();
		HttpHandler.HttpConfig config = new HttpHandler.HttpConfig("n1",
				Arrays.asList("http://127.0.0.1:" + TestSupport.PORT + "/node/n1", "ftp://127.0.0.1/n1"));
		config.threadCount = 2;
		HttpHandler handler = new HttpHandler(new AbstractHandlerCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				calls.add("success");
			}

			@Override
			public void onFailure(Throwable t) {
				calls.add("failure " + t.getClass().getSimpleName());
			}

			@Override
			public void onComplete() {
				calls.add("complete");
			}
		}, config);
		// The task runs on DUAL_THREAD_EXECUTOR, off the test thread, so the outcome is awaited by
		// polling calls.
		handler.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
		assertTrue(TestSupport.waitFor(() -> calls.contains("complete"), 10000));
		// There is no success entry: the ftp address fails the whole measure even though the http
		// one is valid.
		assertEquals(Arrays.asList("failure " + ProtocolException.class.getSimpleName(), "complete"), calls);

		AtomicLong downloaded = ReflectionHelpers.getField(handler, "mDownloadLength");
		long before = downloaded.get();
		// If the counter moved during this second, a download would still be running after failure
		// was reported.
		Thread.sleep(1000);
		assertEquals(before, downloaded.get());
	}
}
