/*
 * Drives the loyalty card screens end to end: the list, the add screen and the input screen. The
 * card file is read and written with Java serialization, exactly as the app does. openCards keeps
 * the list's controller, so tests can pause and resume the list after an input screen closes.
 * Helpers fill and save the input form, answer confirmation dialogs and check that the empty-state
 * message and image agree.
 */
package be.dalvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import be.dalvivio.BusinessObjects.Barcode;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class BarcodesActivityTest extends AppTestBase {

	/** The card list, opened from the home screen's main menu; its controller resumes it. */
	private ActivityController<BarcodesActivity> openCards() throws Exception {
		MoreActivity home = launch();
		assertTrue(shadowOf(home).clickMenuItem(R.id.barcodeMenu));
		// The controller is returned rather than the activity, so resume() can later pause and
		// resume the list.
		return Robolectric.buildActivity(BarcodesActivity.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	private BarcodeInputActivity openInput(BarcodesActivity cards, int button) throws Exception {
		// The same menu id that opened the list from home opens the add screen from the list.
		assertTrue(shadowOf(cards).clickMenuItem(R.id.barcodeMenu));
		BarcodeAddActivity add = next(cards);
		add.findViewById(button).performClick();
		if (button == R.id.scanButton) {
			ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
			assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
			// Delivers a successful scan of an EAN_13 number, as the scanner app would, which runs
			// the add screen's onActivityResult.
			shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK,
					new Intent().putExtra("SCAN_RESULT", "9780201379624").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
		}
		// Both paths must close the add screen; the input screen is then built from the last
		// intent the add screen started.
		assertTrue(add.isFinishing());
		return next(add);
	}

	@SuppressWarnings("unchecked")
	private List<Barcode> savedCards() throws Exception {
		// Reads the file the way the app writes it: one serialized list of cards.
		try (ObjectInputStream in = new ObjectInputStream(app().openFileInput("BarcodeList"))) {
			return (List<Barcode>) in.readObject();
		}
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void save(Activity input, String title, String number) {
		((TextView) input.findViewById(R.id.addBarcodeTitle)).setText(title);
		// A null number leaves the field untouched, so a scanned number stays in place.
		if (number != null)
			((TextView) input.findViewById(R.id.addBarcodeNumber)).setText(number);
		input.findViewById(R.id.addBarcodeSaveButton).performClick();
	}

	private static void resume(ActivityController<BarcodesActivity> cards) {
		// The list and file assertions that follow each call rely on this pause and resume cycle;
		// idling runs whatever the cycle posts.
		cards.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean emptyStateShown(Activity a) {
		boolean text = a.findViewById(R.id.no_barcode_message).getVisibility() == View.VISIBLE;
		// The message and the image must always switch together; a mismatch fails here rather than
		// in the caller.
		assertEquals(text, a.findViewById(R.id.no_barcode_image).getVisibility() == View.VISIBLE);
		return text;
	}

	private static void answerConfirm(int button) {
		// Clicks one button of the last dialog shown, then lets the main looper run its handler.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savedCardsAreListedRemovedAfterConfirmAndTappedToEncode() throws Exception {
		Barcode saved = new Barcode();
		saved.setTitle("Bakery card");
		saved.setNumber("5400000000017");
		saved.setType("EAN_13");
		// Written before the list opens, so the card has to come from the file.
		try (ObjectOutputStream out = new ObjectOutputStream(app().openFileOutput("BarcodeList", 0))) {
			out.writeObject(new ArrayList<Barcode>(Arrays.asList(saved)));
		}
		ActivityController<BarcodesActivity> controller = openCards();
		BarcodesActivity cards = controller.get();
		assertFalse(emptyStateShown(cards));
		View row = cards.getListView().getChildAt(0);
		assertEquals("Bakery card", text(row, R.id.barcodeTitle));
		// The list shows the number wrapped in # signs, while the stored number has none.
		assertEquals("#5400000000017#", text(row, R.id.barcodeNumber));

		// Tapping a row hands the card's number and type to the scanner app's encode action.
		shadowOf(cards.getListView()).performItemClick(0);
		Intent encode = shadowOf(cards).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.ENCODE", encode.getAction());
		assertEquals("5400000000017", encode.getStringExtra("ENCODE_DATA"));
		assertEquals("EAN_13", encode.getStringExtra("ENCODE_FORMAT"));

		// Remove first asks for confirmation: the negative button keeps the card, and a second
		// remove confirmed with the positive button deletes it.
		row.findViewById(R.id.removeBarcodeButton).performClick();
		assertEquals(cards.getString(R.string.barcode_delete_desc), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answerConfirm(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, cards.getListAdapter().getCount());
		row.findViewById(R.id.removeBarcodeButton).performClick();
		answerConfirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, cards.getListAdapter().getCount());
		assertTrue(emptyStateShown(cards));
		resume(controller);
		// After the pause and resume cycle, the file holds an empty list, not the removed card.
		assertTrue(savedCards().isEmpty());
	}

	@Test
	public void scannedCardIsNamedAndAddedToTheListAndFile() throws Exception {
		ActivityController<BarcodesActivity> controller = openCards();
		assertTrue(emptyStateShown(controller.get()));
		BarcodeInputActivity input = openInput(controller.get(), R.id.scanButton);
		// Only the title is typed; the number and type come from the scan.
		save(input, "Book shop", null);
		assertTrue(input.isFinishing());

		resume(controller);
		assertFalse(emptyStateShown(controller.get()));
		assertEquals("#9780201379624#", text(controller.get().getListView().getChildAt(0), R.id.barcodeNumber));
		Barcode card = savedCards().get(0);
		assertEquals("Book shop", card.getTitle());
		assertEquals("9780201379624", card.getNumber());
		assertEquals("EAN_13", card.getType());
	}

	@Test
	public void cardInputNeedsTitleAndNumberThenAddsTheCard() throws Exception {
		ActivityController<BarcodesActivity> controller = openCards();
		BarcodeInputActivity input = openInput(controller.get(), R.id.manualButton);
		// Each pair leaves one field empty: first a title without a number, then a number without
		// a title.
		String[][] incomplete = { { "Fashion", "" }, { "", "123456" } };
		for (String[] fields : incomplete) {
			save(input, fields[0], fields[1]);
			assertEquals(input.getString(R.string.empty_field), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			assertFalse(input.isFinishing());
			assertTrue(app().getBarcodeList().isEmpty());
			// Reset, so the next lookup finds the dialog of the next attempt and not this one.
			ShadowAlertDialog.reset();
		}
		save(input, "Fashion", "123456");
		assertTrue(input.isFinishing());

		resume(controller);
		assertEquals("Fashion", text(controller.get().getListView().getChildAt(0), R.id.barcodeTitle));
		assertEquals("123456", savedCards().get(0).getNumber());
	}

	@Test
	public void missingOrCancelledScannerOpensNoInput() throws Exception {
		ActivityController<BarcodesActivity> controller = openCards();
		assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.barcodeMenu));
		BarcodeAddActivity add = next(controller.get());

		add.findViewById(R.id.scanButton).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
		// A cancelled scan with no data must leave the add screen open.
		shadowOf(add).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		assertFalse(add.isFinishing());
		// startActivityForResult also records the scan intent as started; since nothing follows
		// it, no input screen was opened.
		assertEquals(scan.intent, shadowOf(add).getNextStartedActivity());
		assertNull(shadowOf(add).getNextStartedActivity());

		// From here on, an intent with no matching activity throws ActivityNotFoundException, as
		// on a device without a scanner.
		shadowOf(app()).checkActivities(true);
		add.findViewById(R.id.scanButton).performClick();
		assertEquals(add.getString(R.string.install_barcode_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The install dialog appears and nothing further is started.
		assertNull(shadowOf(add).getNextStartedActivity());
	}
}
