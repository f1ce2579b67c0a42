/*
 * Runs the app's content screens under Robolectric and checks what they show and start: the
 * contact screen's dial intents, the advice and member-benefit lists with the bundled HTML page
 * each row loads, the question XML reader's nesting of subquestions, and the terms page on first
 * start. Screens are reached the way a user reaches them. openFromMenu starts the home screen,
 * fires the wheel's selection callback, then builds the activity from the intent home started, so
 * every test also checks the routing. Helpers call idle() after steps that post UI work, so queued
 * tasks have run before the assertions.
 */
package com.fenritor.veihjelp.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritor.veihjelp.AppState;
import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.models.question.QuestionXMLReader;
import com.fenritor.veihjelp.ui.activities.InfoActivity;
import com.fenritor.veihjelp.ui.activities.MainActivity;
import com.fenritor.veihjelp.ui.activities.askfalck.AskFenritorActivity;
import com.fenritor.veihjelp.ui.activities.askfalck.MemberFenritorActivity;
import com.fenritor.veihjelp.ui.activities.contact.ContactActivity;
import com.fenritor.veihjelp.ui.activities.ladestation.LadeStationActivity;
import com.fenritor.veihjelp.ui.fragment.home.HomeFragment;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	/**
	 * Runs before every test; the tests expect each one to begin as a first start, where
	 * MainActivity opens the terms page.
	 */
	@Before
	public void freshApp() throws Exception {
		AppState.reset();
	}

	/**
	 * Runs every task already queued on the main looper, such as fragment transactions and posted
	 * view updates.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the home screen, selects a wheel sector the way a touch does, and runs the screen it starts. */
	private static <T extends Activity> T openFromMenu(String sector, int index, Class<T> cls) {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// A first start also starts the terms screen, so the recorded intents are cleared;
		// otherwise getNextStartedActivity below would return the terms intent instead of the
		// menu's.
		shadowOf(main).clearNextStartedActivities();
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
		// Calls the menu's selection listener directly with a sector label and index, so no touch
		// handling is involved.
		home.home_menu.getOnSelectedMenu().onselected(sector, index);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Fails here if the sector routes to a screen other than cls.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		// List positions count header views, so the loop starts after them. With one header and
		// three items it reads positions 1 to 3 and gives "A|B|C|"; a list with no items gives "".
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			sb.append(list.getItemAtPosition(i)).append('|');
		}
		return sb.toString();
	}

	/** Taps list row `position` and returns the URL the question page loaded. */
	private static String openRow(FragmentActivity activity, ListView list, int position) throws IOException {
		// The click passes a null view, so the row listener gets only the position.
		list.performItemClick(null, position, position);
		idle();
		// Exactly one back-stack entry means the row pushed the question page as a single fragment
		// transaction.
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
		WebView page = (WebView) activity.findViewById(R.id.wv_question_detail);
		return assetUrl(activity, shadowOf(page).getLastLoadedUrl());
	}

	/** Checks that a file:///android_asset/ URL names a bundled asset, and returns the URL. */
	private static String assetUrl(Activity activity, String url) throws IOException {
		// Only the prefix's length is cut off, so the URL must start with it. AssetManager.open
		// throws IOException when no such asset is bundled, which fails the calling test.
		activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
		return url;
	}

	@Test
	public void contactRowsDialTheirNumbers() {
		ContactActivity activity = openFromMenu("Fenritor", 3, ContactActivity.class);
		// Each row holds, by index: 0 the clickable row, 1 the title view, 2 the number view, 3
		// the expected name string, 4 the expected number string.
		int[][] rows = {
				{R.id.autohelp, R.id.autohelp_title, R.id.autohelp_number_tv, R.string.autohelp_name, R.string.autohelp_number},
				{R.id.treatmentJuridicAssistance, R.id.treatmentJuridicAssistance_title, R.id.treatmentJuridicAssistance_number_tv,
						R.string.treatmentJuridicAssistance_name, R.string.treatmentJuridicAssistance_number},
				{R.id.hometransportEuropa, R.id.hometransportEuropa_title, R.id.hometransportEuropa_number_tv,
						R.string.hometransportEuropa_name, R.string.hometransportEuropa_number}};
		for (int[] row : rows) {
			String number = activity.getString(row[4]);
			assertEquals(activity.getString(row[3]), text(activity.getWindow().getDecorView(), row[1]));
			assertEquals(number, text(activity.getWindow().getDecorView(), row[2]));
			// The click must start a dial intent whose data is "tel:" followed by exactly the
			// number string the row shows.
			activity.findViewById(row[0]).performClick();
			Intent dial = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:" + number, dial.getDataString());
		}
		activity.findViewById(R.id.btn_home).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adviceListOpensQuestionPageAndChargingStations() throws IOException {
		AskFenritorActivity activity = openFromMenu("gode r\ufffdd", 0, AskFenritorActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.ask_listview);
		// One header view, so the header is position 0 and the items follow: "Punktering" is
		// position 2.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("D\u00e5rlig batteri|Punktering|Feil drivstoff|", titles(list));

		assertEquals("file:///android_asset/fenritor_content/rad_punktering.html", openRow(activity, list, 2));
		// The page's back button returns to the list.
		activity.findViewById(R.id.btn_home).performClick();
		idle();
		// An empty back stack means the question page was popped and the activity stayed open.
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		// Looked up again after the pop instead of reusing the earlier reference.
		list = (ListView) activity.findViewById(R.id.ask_listview);
		assertNotNull(list);

		// Position 0 is the header row, which starts the charging-station screen instead of a
		// question page.
		list.performItemClick(null, 0, 0);
		assertEquals(LadeStationActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void memberBenefitsListOpensQuestionPage() throws IOException {
		MemberFenritorActivity activity = openFromMenu("fordeler", 1, MemberFenritorActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.ask_listview);
		// No header here, so position 2 is the third title, "Juridisk bistand", and its page is
		// fordel_juridisk.html.
		assertEquals(0, list.getHeaderViewsCount());
		assertEquals("Veihjelp|Hjemtransport|Juridisk bistand|", titles(list));
		assertEquals("file:///android_asset/fenritor_content/fordel_juridisk.html", openRow(activity, list, 2));
	}

	@Test
	public void subquestionsGoIntoTheirOwnQuestion() throws Exception {
		// The two nested questions sit inside the outer one's subquestions element, and the outer
		// link follows them. The reader must therefore return to the outer question once
		// subquestions closes.
		final String xml = "<questions><question><title>Dekk</title><subquestions>"
				+ "<question><title>Punktering</title></question><question><title>Slitt</title></question>"
				+ "</subquestions><link>dekk.html</link></question></questions>";
		// The anonymous subclass feeds the XML string to a namespace-aware SAX parser with the
		// reader itself as handler, then returns the inherited datalist the handler filled.
		JSONArray questions = new QuestionXMLReader() {
			JSONArray parse() throws Exception {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.newSAXParser().parse(new InputSource(new StringReader(xml)), this);
				return datalist;
			}
		}.parse();
		// Nested questions must not appear as top-level entries, so there is one element.
		assertEquals(1, questions.length());
		JSONObject tyres = questions.getJSONObject(0);
		assertEquals("Dekk", tyres.getString("title"));
		assertEquals("dekk.html", tyres.getString("link"));
		JSONArray sub = tyres.getJSONArray("subquestions");
		assertEquals(2, sub.length());
		assertEquals("Punktering", sub.getJSONObject(0).getString("title"));
		assertEquals("Slitt", sub.getJSONObject(1).getString("title"));
	}

	@Test
	public void termsAreShownOnFirstStartOnly() throws IOException {
		MainActivity first = Robolectric.setupActivity(MainActivity.class);
		Intent terms = shadowOf(first).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), terms.getComponent().getClassName());
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, terms).setup().get();
		WebView page = (WebView) info.findViewById(R.id.wv_question_detail);
		assertEquals("file:///android_asset/term_no.html", assetUrl(info, shadowOf(page).getLastLoadedUrl()));
		info.findViewById(R.id.btn_home).performClick();
		assertTrue(info.isFinishing());

		// There is no reset between the two starts, so the second one is not a first start and
		// starts nothing.
		MainActivity second = Robolectric.setupActivity(MainActivity.class);
		assertNull(shadowOf(second).getNextStartedActivity());
	}
}
