/*
 * Tests ResponseHandler and Tokenizer. A message carries a success flag under "http_post_success"
 * and a body under "http_response"; ResponseHandler passes the body to onSuccess or onFailure when
 * the main looper runs, and Tokenizer reads fields, each ended by "~", returning null when no
 * complete field is left.
 */
package jp.obdeTia.util;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A server answer reaches the handler on the main thread, and its fields are read with Tokenizer. */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswerTest {

	/**
	 * Builds the Message in the form ResponseHandler reads: the flag and the body inside the
	 * message's data Bundle.
	 */
	static Message answer(boolean success, String body) {
		Message message = new Message();
		Bundle data = new Bundle();
		data.putBoolean("http_post_success", success);
		data.putString("http_response", body);
		message.setData(data);
		return message;
	}

	@Test
	public void answerIsSplitIntoFields() {
		final List<String> got = new ArrayList<String>();
		ResponseHandler handler = new ResponseHandler() {
			@Override public void onSuccess(String response) {
				Tokenizer tokens = new Tokenizer(response);
				for (String t = tokens.nextToken("~"); t != null; t = tokens.nextToken("~")) got.add(t);
			}
			@Override public void onFailure(String response) { got.add("failed:" + response); }
		};
		handler.sendMessage(answer(true, "120~35~7~"));
		handler.sendMessage(answer(false, "timeout"));
		// Both messages wait in the main looper until idle delivers them in the order they were
		// sent, so the fields come before the failure.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The trailing "~" ends the field "7". A field without its terminator would not be
		// returned.
		assertEquals(List.of("120", "35", "7", "failed:timeout"), got);
	}

	@Test
	public void emptyFieldAndUnterminatedTailReadAsNull() {
		// "a" is returned. The empty field between the tildes gives null, and "b", which has no
		// closing "~", also gives null.
		Tokenizer tokens = new Tokenizer("a~~b");
		assertEquals("a", tokens.nextToken("~"));
		assertNull(tokens.nextToken("~"));
		assertNull(tokens.nextToken("~"));
	}
}
