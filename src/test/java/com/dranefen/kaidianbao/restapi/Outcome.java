package com.dranefen.kaidianbao.restapi;

import static org.junit.Assert.assertTrue;

import com.dranefen.kaidianbao.enums.RestApiCode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Records how a call ended: "ok", "failed <code> <message>", "error <exception>", "timeout" or "cancelled".
 */
class Outcome implements BaseRestApi.BaseRestApiListener {
	/**
	 * await() returns after the first callback. text is volatile because callbacks may come on
	 * another thread.
	 */
	private final CountDownLatch done = new CountDownLatch(1);
	private volatile String text;

	/** Calls api asynchronously, as the screens do, and waits for its callback. */
	static String of(BaseRestApi api) throws InterruptedException {
		Outcome outcome = new Outcome();
		api.setListener(outcome);
		api.call();
		return outcome.await();
	}

	String await() throws InterruptedException {
		// After 20 s this fails with "no callback" rather than hanging the run.
		assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
		return text;
	}

	private void end(String text) {
		this.text = text;
		done.countDown();
	}

	@Override
	public void onSuccessed(BaseRestApi api) {
		end("ok");
	}

	@Override
	public void onFailed(BaseRestApi api, RestApiCode code, String message) {
		end("failed " + code + " " + message);
	}

	@Override
	public void onError(BaseRestApi api, Exception e) {
		end("error " + e);
	}

	@Override
	public void onTimeout(BaseRestApi api) {
		end("timeout");
	}

	@Override
	public void onCancelled(BaseRestApi api) {
		end("cancelled");
	}
}
