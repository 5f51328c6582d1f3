/*
 * Checks how BaseRestApi turns a reply body into a RestApiCode and reports the outcome. Reply
 * answers each call with a fixed body through the simulation hooks, and its parse step succeeds
 * only when the code is RestApi_OK. codeOf runs a call and returns the resulting code. The
 * listener test expects an outcome to be delivered even to a listener attached after the call has
 * ended.
 */
package com.dranefen.kaidianbao.restapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseRestApiTest {

	/** A call answered by the given reply, the way UpdateOrderPriceApi's simulation is. */
	private static class Reply extends BaseRestApi {
		private final String body;

		Reply(String body) {
			// The URL uses the reserved .invalid domain, which never resolves, so no result here
			// can come from a real host.
			super("http://unused.invalid/");
			this.body = body;
		}

		@Override
		protected boolean isSimulate() {
			return true;
		}

		@Override
		protected String simulateResponse() {
			return body;
		}

		@Override
		protected boolean parseResponseData(String responseString) {
			// The parse succeeds only if the base class has already mapped the reply's code to
			// RestApi_OK, so any other code turns into a failure.
			return code == RestApiCode.RestApi_OK;
		}

		@Override
		protected UmengEvenStatistics successedEventCode() {
			return UmengEvenStatistics.XXXXSuccessed;
		}

		@Override
		protected UmengEvenStatistics failedEventCode() {
			return UmengEvenStatistics.XXXXFailed;
		}

		@Override
		protected UmengEvenStatistics errorEventCode() {
			return UmengEvenStatistics.XXXXError;
		}

		@Override
		protected UmengEvenStatistics timeoutEventCode() {
			return UmengEvenStatistics.XXXXTimeout;
		}
	}

	private static RestApiCode codeOf(String reply) {
		Reply api = new Reply(reply);
		// The code is read right after call(false) returns, so these checks expect that call to
		// finish before returning.
		api.call(false);
		return api.code;
	}

	@Test
	public void serverCodeBecomesRestApiCode() {
		// The code is read whether it is a string or a number: 1 gives OK, 0 gives Error, 2 gives
		// NotModify and 3 gives UnCompatible. An unknown or missing code gives Error, and a body
		// that is not JSON gives Internal_JSONException.
		assertSame(RestApiCode.RestApi_OK, codeOf("{\"code\":\"1\",\"message\":\"success\"}"));
		assertSame(RestApiCode.RestApi_OK, codeOf("{\"code\":1}"));
		assertSame(RestApiCode.RestApi_Error, codeOf("{\"code\":\"0\",\"message\":\"密码错误\"}"));
		assertSame(RestApiCode.RestApi_NotModify, codeOf("{\"code\":\"2\"}"));
		assertSame(RestApiCode.RestApi_UnCompatible, codeOf("{\"code\":3}"));
		assertSame(RestApiCode.RestApi_Error, codeOf("{\"code\":\"77\"}"));
		assertSame(RestApiCode.RestApi_Error, codeOf("{}"));
		assertSame(RestApiCode.RestApi_Internal_JSONException, codeOf("<html></html>"));
	}

	@Test
	public void listenerSetAfterTheCallStillGetsTheOutcome() throws InterruptedException {
		Reply api = new Reply("{\"code\":\"0\",\"message\":\"密码错误\"}");
		api.call(false);
		Outcome outcome = new Outcome();
		// The listener is attached only after the call ended, yet it must still receive the
		// failure with its code and the server's message.
		api.setListener(outcome);
		assertEquals("failed RestApi_Error 密码错误", outcome.await());
	}
}
