/*
 * Robolectric tests of in-app billing: the shop's price loading, buying, restoring, purchase
 * signature checks and failures of the store connection. PaidStore wraps InAppBillingService so a
 * test can set the support code, the buy response, a failed price query and extra owned purchases.
 * Purchases are JSON strings signed with SHA1withRSA by a key pair made once per JVM. startWithKey
 * puts the matching public key into the game's config before the billing manager reads it. The
 * tests drive the shop with taps or call BillingClient directly, then check dialog text, the
 * purchased flags and unlockedModes.
 */
package play_billing3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseScreen;

import java.lang.reflect.Proxy;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;

import jp.brironor.GameProgress;
import jp.brironor.MainActivity;
import jp.brironor.Session;
import jp.obdeTia.GameManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import play_billing.purchase.error.PurchaseVerifier;

@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {

	/** The store set to paid by this test: it owns what the test adds, signed with the test's key. */
	static class PaidStore extends InAppBillingService {
		/**
		 * These are parallel lists: signatures.get(i) signs data.get(i), and getPurchases appends
		 * both lists whole, so entries must be added in pairs.
		 */
		final ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
		boolean detailsFail;
		/**
		 * supported starts at 0, which the client accepts as billing supported; a test sets 3 to
		 * refuse billing. A buyCode of 0 leaves the store's buy answer unchanged.
		 */
		int supported, buyCode;

		PaidStore() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public int isBillingSupported(int api, String pkg, String type) {
			return supported;
		}

		@Override
		public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
			Bundle answer = super.getBuyIntent(api, pkg, sku, type, payload);
			if (buyCode != 0) answer.putInt("RESPONSE_CODE", buyCode);
			return answer;
		}

		@Override
		public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) {
			// When the query fails, the answer carries only RESPONSE_CODE 5 and no product
			// details.
			if (!detailsFail) return super.getSkuDetails(api, pkg, type, skus);
			Bundle failed = new Bundle();
			failed.putInt("RESPONSE_CODE", 5);
			return failed;
		}

		@Override
		public Bundle getPurchases(int api, String pkg, String type, String token) {
			Bundle owned = super.getPurchases(api, pkg, type, token);
			// Relies on the base answer holding mutable lists under both keys; the test's entries
			// follow the store's own.
			owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").addAll(data);
			owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").addAll(signatures);
			return owned;
		}
	}

	static KeyPair keys;

	static KeyPair keys() throws Exception {
		// Made lazily, once per JVM, so a signature made in one test verifies against publicKey()
		// in any other test.
		if (keys == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
		}
		return keys;
	}

	static PrivateKey otherKey() throws Exception {
		// A new 1024-bit key on each call; its signatures must not verify under publicKey().
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair().getPrivate();
	}

	static String publicKey() throws Exception {
		// The encoded form of an RSA public key is X.509 SubjectPublicKeyInfo. It is
		// Base64-encoded without line breaks, the form config.publicKey holds.
		return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
	}

	static String purchase(String sku) {
		// purchaseState 0 marks a completed purchase; one test turns it into 2 to make a purchase
		// that does not count.
		return "{\"orderId\":\"1\",\"packageName\":\"jp.brironor\",\"productId\":\"" + sku
				+ "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"t\"}";
	}

	static String sign(String data, PrivateKey key) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		// The signature covers the UTF-8 bytes of the JSON, so the verifier checks exactly the
		// string that is sent.
		signature.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	/**
	 * Starts the program with the test's public key as config.publicKey: it is put in when the start adds its view
	 * (GameManager.init, after the settings are made), before the billing manager reads it.
	 */
	static Session startWithKey(InAppBillingService store) throws Exception {
		final String key = publicKey();
		Application app = RuntimeEnvironment.getApplication();
		// A dynamic proxy implements the lifecycle interface without writing every method. Every
		// call returns null except equals, which compares identity so that unregister can find
		// this instance.
		Application.ActivityLifecycleCallbacks callbacks = (Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				Application.class.getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
				(proxy, method, args) -> {
					if (method.getName().equals("equals")) return proxy == args[0];
					// onActivityPreCreated runs before onCreate, so the listener is in place
					// before the game adds its view to the content frame.
					if (method.getName().equals("onActivityPreCreated") && args[0] instanceof MainActivity) {
						final MainActivity activity = (MainActivity) args[0];
						((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content))
								.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
									public void onChildViewAdded(View parent, View child) {
										// Runs for every child added to the content frame, and
										// each run sets the same key.
										activity.game.config.publicKey = key;
									}

									public void onChildViewRemoved(View parent, View child) {
									}
								});
					}
					return null;
				});
		app.registerActivityLifecycleCallbacks(callbacks);
		Session s = Session.start(store);
		// Unregistering limits the hook to the session's first MainActivity.
		app.unregisterActivityLifecycleCallbacks(callbacks);
		return s;
	}

	/** The title's SHOP button (the right half of the bottom bar). */
	static GameProgress openShop(Session s) {
		GameProgress p = s.title();
		s.tap(360, 240);
		return p;
	}

	static String dialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Title and message are joined with "/", so one comparison checks both; the result is null
		// when no dialog is showing.
		return dialog == null || !dialog.isShowing() ? null
				: shadowOf(dialog).getTitle() + "/" + shadowOf(dialog).getMessage();
	}

	@Test
	public void openingTheShopLoadsEachItemsPriceText() throws Exception {
		Session s = Session.start();
		GameProgress p = openShop(s);
		assertTrue(s.framesUntil(30, () -> p.shopState == 3));
		for (String sku : s.game.billingManager.itemKeys) {
			// Each key in itemKeys must have a loaded item whose price text is "¥100".
			assertEquals(sku, "¥100", s.game.billingManager.items.get(sku).priceText);
		}
	}

	/**
	 * The Japanese resources are used, so the dialog shows the Japanese text.
	 */
	@Config(qualifiers = "ja")
	@Test
	public void aFailedPriceLoadShowsTheFailedToLoadProductsDialog() throws Exception {
		PaidStore store = new PaidStore();
		store.detailsFail = true;
		Session s = Session.start(store);
		GameProgress p = openShop(s);
		s.frames(2);
		assertEquals("通信エラー/商品の読み込みに失敗しました", dialog());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the error makes shopState drop below 2 within five frames.
		assertTrue(s.framesUntil(5, () -> p.shopState < 2));
	}

	/** Taps the shop card's BUY button and returns the buy screen the billing client started. */
	static PlayBilling3Activity tapBuy(Session s, GameProgress p) {
		// The BUY button's y position is 290 plus the card's buyButtonY plus the view's vertical
		// margin.
		s.tap(240, 290 + p.buyButtonY + GameManager.viewMarginY);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlayBilling3Activity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(PlayBilling3Activity.class, started).setup().get();
	}

	@Test
	public void aCanceledBuyUnlocksNothing() throws Exception {
		Session s = Session.start();
		GameProgress p = openShop(s);
		assertTrue(s.framesUntil(30, () -> p.shopState == 3));
		PlayBilling3Activity buy = tapBuy(s, p);
		// Android runs the store's buy screen from the intent sender and hands its result back
		assertEquals(1001, shadowOf(buy).getLastIntentSenderRequest().requestCode);
		// The store's PurchaseScreen is built from the intent saved in the client's buyIntent, and
		// its own result code and data are handed back as the buy screen's result, as Android
		// would do.
		Activity screen = Robolectric.buildActivity(PurchaseScreen.class,
				shadowOf(s.game.billingManager.billingClient.buyIntent).getSavedIntent()).setup().get();
		shadowOf(buy).callOnActivityResult(1001, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		s.frames(2);
		assertTrue(buy.isFinishing());
		assertEquals(null, dialog());
		// A canceled buy shows no dialog and changes neither purchased[0] nor unlockedModes.
		assertFalse(s.game.billingManager.purchased[0]);
		assertEquals(0, p.unlockedModes);
	}

	@Test
	public void aPaidBuyUnlocksTheModeSavesItAndSurvivesARestart() throws Exception {
		Session s = startWithKey(new PaidStore());
		GameProgress p = openShop(s);
		assertTrue(s.framesUntil(30, () -> p.shopState == 3));
		PlayBilling3Activity buy = tapBuy(s, p);
		// purchasingItem indexes itemKeys; hell_mode's flag is purchased[0].
		assertEquals("hell_mode", s.game.billingManager.itemKeys[p.purchasingItem]);
		// the store's buy screen, paid: the purchase signed with the test's key
		String data = purchase("hell_mode");
		// A paid result carries RESPONSE_CODE as an int 0, the purchase JSON and the signature
		// from the test's private key, which verifies only because startWithKey installed the
		// matching public key.
		shadowOf(buy).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data, keys().getPrivate())));
		s.frames(2);
		assertTrue(s.game.billingManager.purchased[0]);
		assertEquals(1, p.unlockedModes);
		// The restarted session must read the purchase back from saved state.
		Session again = s.restart();
		GameProgress q = again.title();
		assertTrue(again.game.billingManager.purchased[0]);
		assertEquals(1, q.unlockedModes);
	}

	/** The shop's RESTORE button, then "Ok" in its dialog; waits for the restore's message. */
	static String restore(Session s, GameProgress p) {
		s.tap(5, 5);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("RESTORE", shadowOf(confirm).getTitle());
		// Clearing the message first means the wait below sees only the restore's message, not an
		// earlier one.
		s.game.dataManager.dialogMessage = null;
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle runs the click's handlers, and one frame lets the game act on them.
		s.idle().frames(1);
		assertTrue(s.await(() -> s.game.dataManager.dialogMessage != null));
		return s.game.dataManager.dialogTitle + "/" + s.game.dataManager.dialogMessage;
	}

	@Test
	public void restoringWithNothingOwnedSaysNoPurchaseItem() throws Exception {
		Session s = Session.start();
		GameProgress p = openShop(s);
		assertTrue(s.framesUntil(30, () -> p.shopState == 3));
		assertEquals("restore done/no purchase item", restore(s, p));
	}

	@Test
	public void restoringOwnedItemsUnlocksThemAndRemovingAdsSuspendsTheBanners() throws Exception {
		PaidStore store = new PaidStore();
		// Both purchases are signed with the test's key, so after startWithKey both count as
		// owned.
		for (String sku : new String[] {"hell_mode", "remove_ads"}) {
			store.data.add(purchase(sku));
			store.signatures.add(sign(purchase(sku), keys().getPrivate()));
		}
		Session s = startWithKey(store);
		GameProgress p = openShop(s);
		assertTrue(s.framesUntil(30, () -> p.shopState == 3));
		assertFalse(s.game.adManager.suspended);
		assertEquals("Thank you!/Restore has been completed", restore(s, p));
		assertTrue(s.game.billingManager.purchased[0] && s.game.billingManager.purchased[2]);
		assertEquals(1, p.unlockedModes);
		// Owning remove_ads, purchased[2], suspends the banner ads.
		assertTrue(s.game.adManager.suspended);
	}

	@Test
	public void purchaseVerifierAcceptsOnlyTheKeysSignatureOverTheSameData() throws Exception {
		// One good signature is reused, so each failing case changes exactly one input.
		String data = purchase("hell_mode"), signature = sign(data, keys().getPrivate());
		assertTrue(PurchaseVerifier.verifyPurchase(publicKey(), data, signature));
		assertFalse("other data", PurchaseVerifier.verifyPurchase(publicKey(), purchase("remove_ads"), signature));
		assertFalse("other key's signature", PurchaseVerifier.verifyPurchase(publicKey(), data,
				sign(data, otherKey())));
		assertFalse("empty key", PurchaseVerifier.verifyPurchase("", data, signature));
		// A malformed key is rejected the same way as an empty one.
		assertFalse("bad key", PurchaseVerifier.verifyPurchase("bm90IGEga2V5", data, signature));
		// "%%%" is not Base64, and a signature that cannot be decoded is rejected.
		assertFalse("bad signature", PurchaseVerifier.verifyPurchase(publicKey(), data, "%%%"));
		assertFalse("no signature", PurchaseVerifier.verifyPurchase(publicKey(), data, null));
	}

	@Test
	public void aBuyScreenResultOtherThanAVerifiedPurchaseOrACancelShowsThePurchaseError() throws Exception {
		Session s = startWithKey(new PaidStore());
		s.frames(1);
		BillingClient client = s.game.billingManager.billingClient;
		String data = purchase("hell_mode"), good = sign(data, keys().getPrivate());
		// Every result here must fail: no intent; a signature with one extra character; no
		// signature; RESPONSE_CODE given as a long 6 or as the String "0" instead of an int; and
		// JSON that cannot be parsed although its signature is valid.
		Intent[] results = {null,
				new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", good + "A"),
				new Intent().putExtra("INAPP_PURCHASE_DATA", data),
				new Intent().putExtra("RESPONSE_CODE", 6L).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", good),
				new Intent().putExtra("RESPONSE_CODE", "0").putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", good),
				new Intent().putExtra("INAPP_PURCHASE_DATA", "{").putExtra("INAPP_DATA_SIGNATURE", sign("{", keys().getPrivate()))};
		for (Intent result : results) {
			// The title is reset on each pass, so a dialog left from the previous result cannot
			// satisfy the assertion.
			s.game.dataManager.dialogTitle = null;
			client.handlePurchaseResult(1001, Activity.RESULT_OK, result);
			s.idle();
			assertEquals(String.valueOf(result), "Google　play failed to purchase process", s.game.dataManager.dialogTitle);
		}
		s.game.dataManager.dialogTitle = null;
		// Result code 5 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so it also counts as a
		// failed purchase.
		client.handlePurchaseResult(1001, 5, new Intent().putExtra("RESPONSE_CODE", 6));
		s.idle();
		assertEquals("Google　play failed to purchase process", s.game.dataManager.dialogTitle);
		assertFalse(s.game.billingManager.purchased[0]);
		// the buy screen can't be started
		PlayBilling3Activity.pendingApp = s.game;
		s.game.dataManager.dialogTitle = null;
		ActivityController<PlayBilling3Activity> buy = Robolectric.buildActivity(PlayBilling3Activity.class);
		// The shadow throws when the buy screen starts the PendingIntent's IntentSender, so the
		// screen reports the error and finishes.
		shadowOf(buy.get()).setThrowIntentSenderException(true);
		client.buyIntent = PendingIntent.getActivity(buy.get(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		buy.setup();
		s.idle();
		assertTrue(buy.get().isFinishing());
		assertEquals("Google　play failed to purchase process", s.game.dataManager.dialogTitle);
	}

	@Test
	public void onlySignedPurchasedItemsCountAsOwnedAndBuyingAnOwnedOneRestoresThem() throws Exception {
		PaidStore store = new PaidStore();
		// A refunded purchase with purchaseState 2 carries a valid signature but must not count as
		// owned.
		String refunded = purchase("heart_1").replace("\"purchaseState\":0", "\"purchaseState\":2");
		store.data.add(purchase("hell_mode"));
		store.signatures.add(sign(purchase("hell_mode"), keys().getPrivate()));
		store.data.add(purchase("remove_ads"));
		// remove_ads is signed by a different key, so its signature fails verification.
		store.signatures.add(sign(purchase("remove_ads"), otherKey()));
		store.data.add(refunded);
		store.signatures.add(sign(refunded, keys().getPrivate()));
		// With buyCode 7, every buy request returns 7. The test expects this to show "already
		// purchased" only for an item the client owns.
		store.buyCode = 7;
		Session s = startWithKey(store);
		s.title();
		BillingClient client = s.game.billingManager.billingClient;
		// Of the three listed purchases, only hell_mode has both a valid signature and state 0, so
		// ownedSkus holds exactly one.
		assertTrue(s.await(() -> client.ownedSkus.size() == 1));
		assertFalse("not owned: nothing happens", client.startPurchase("remove_ads"));
		s.idle();
		assertEquals(null, s.game.dataManager.dialogTitle);
		// Buying an owned item returns false and shows the already-purchased dialog.
		assertFalse(client.startPurchase("hell_mode"));
		s.idle();
		assertEquals("This item has already been purchased", s.game.dataManager.dialogTitle);
		boolean[] owned = s.game.billingManager.purchased;
		// Only hell_mode's flag is set; the rejected purchases set no flag.
		assertTrue(owned[0] && !owned[2] && !owned[3]);
	}

	@Test
	public void withoutBillingSupportBuyingAndPricesReportTheConnectErrorAndRetry() throws Exception {
		PaidStore store = new PaidStore();
		// Any non-zero support code makes the client refuse billing and leave service null.
		store.supported = 3;
		Session s = Session.start(store);
		s.frames(1);
		BillingClient client = s.game.billingManager.billingClient;
		assertFalse(client.supported);
		assertEquals(null, client.service);
		assertFalse(client.startPurchase("hell_mode"));
		s.idle();
		assertEquals("failed to connect to Google Play", s.game.dataManager.dialogTitle);
		// Querying prices while billing is unsupported sets itemDataError.
		client.queryDetails();
		assertTrue(s.game.billingManager.itemDataError);
		// Once the store reports support again, the client's next try succeeds after the looper
		// runs.
		store.supported = 0;
		s.idle();
		assertTrue("each try binds again", client.supported);
	}
}
