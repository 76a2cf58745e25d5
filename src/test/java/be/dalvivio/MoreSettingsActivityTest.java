/*
 * Drives the settings screen opened from the home screen. It fills birth year, postcode and
 * gender, presses save, and then checks three things: what the service recorded under
 * setUserInfos, what was written to the settingsUserInfos file, and what the screen shows when
 * reopened. The helpers read and fill widgets by id and deserialize the saved MobileUser from the
 * app's private file. Failures are tried in order, first a refused request and then no connection,
 * and each must leave the saved file as it was.
 */
package be.dalvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;

import be.dalvivio.BusinessObjects.MobileUser;

import com.google.gson.JsonObject;

import java.io.ObjectInputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

public class MoreSettingsActivityTest extends AppTestBase {

	private MoreSettingsActivity openSettings() throws Exception {
		MoreActivity home = launch();
		home.findViewById(R.id.settingsButton).performClick();
		return next(home);
	}

	private static String text(MoreSettingsActivity s, int id) {
		return ((EditText) s.findViewById(id)).getText().toString();
	}

	private static boolean checked(MoreSettingsActivity s, int id) {
		return ((RadioButton) s.findViewById(id)).isChecked();
	}

	/**
	 * All three fields are set before the click, so each save posts exactly the values given here.
	 */
	private static void save(MoreSettingsActivity s, String year, String postcode, int gender) {
		((EditText) s.findViewById(R.id.date_birth)).setText(year);
		((EditText) s.findViewById(R.id.postcode)).setText(postcode);
		((RadioButton) s.findViewById(gender)).setChecked(true);
		s.findViewById(R.id.saveInfoButton).performClick();
	}

	/**
	 * A new stream is opened on each call, so every assertion reads the file as it is on disk at
	 * that moment.
	 */
	private MobileUser savedUser() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(app().openFileInput("settingsUserInfos"))) {
			return (MobileUser) in.readObject();
		}
	}

	@Test
	public void savedSettingsArePostedKeptAndShownOnReopening() throws Exception {
		// The service keeps posts in static maps, so clearing first keeps posts from other tests
		// out of the sizes below.
		WebService.clear();
		MoreSettingsActivity settings = openSettings();
		assertEquals("", text(settings, R.id.date_birth));
		assertEquals("", text(settings, R.id.postcode));
		assertFalse(checked(settings, R.id.maleRadio) || checked(settings, R.id.femaleRadio));

		save(settings, "1985", "1000", R.id.femaleRadio);
		List<JsonObject> posted = WebService.received("setUserInfos");
		assertEquals(1, posted.size());
		// The year typed alone is posted as a date on 1 January, so 1985 gives 1985/1/1.
		assertEquals("1985/1/1", posted.get(0).get("YearOfBirth").getAsString());
		assertEquals("1000", posted.get(0).get("Postcode").getAsString());
		assertEquals("F", posted.get(0).get("Gender").getAsString());
		assertEquals(4, posted.get(0).get("CenterId").getAsInt());
		assertEquals(settings.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		assertEquals("1000", savedUser().getPostcode());
		assertEquals('F', savedUser().getGender());

		// A new start reads the user back from settingsUserInfos.
		app().set_mu(null);
		MoreSettingsActivity reopened = openSettings();
		assertEquals("1985", text(reopened, R.id.date_birth));
		assertEquals("1000", text(reopened, R.id.postcode));
		assertTrue(checked(reopened, R.id.femaleRadio));
		reopened.findViewById(R.id.saveInfoButton).performClick();
		// Saving unchanged values posts a second time, and get(1) is that second post, still
		// carrying the same date.
		assertEquals("1985/1/1", WebService.received("setUserInfos").get(1).get("YearOfBirth").getAsString());

		// A save that the service refuses shows no "saved" and keeps the saved user.
		ShadowToast.reset();
		String domain = app().getWebServiceDomainUrl();
		// With /none after the domain, the service gets a path it answers with 404, so the save
		// fails on the service side. The domain is restored afterwards, so the offline case that
		// follows fails only for lack of a connection.
		app().setWebServiceDomainUrl(domain + "/none");
		save(reopened, "1990", "2000", R.id.maleRadio);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals("1000", savedUser().getPostcode());
		app().setWebServiceDomainUrl(domain);

		goOffline();
		save(reopened, "1990", "2000", R.id.maleRadio);
		assertEquals(reopened.getString(R.string.connection_problem_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Still 2: the refused save went to another path and was not recorded under setUserInfos,
		// and the offline save sent nothing.
		assertEquals(2, WebService.received("setUserInfos").size());
		assertEquals("1000", savedUser().getPostcode());
	}

	@Test
	public void aYearNotOfFourDigitsIsSentAsUnknownAndShownEmpty() throws Exception {
		WebService.clear();
		MoreSettingsActivity settings = openSettings();
		save(settings, "", "1000", R.id.maleRadio);
		save(settings, "999", "1000", R.id.maleRadio);
		assertEquals(2, WebService.received("setUserInfos").size());
		for (JsonObject user : WebService.received("setUserInfos"))
			assertEquals("1/1/1753", user.get("YearOfBirth").getAsString());
		// The gender is still saved from the last of the two saves, even though its year was not
		// accepted.
		assertEquals('M', savedUser().getGender());
		assertEquals("", text(openSettings(), R.id.date_birth));
	}
}
