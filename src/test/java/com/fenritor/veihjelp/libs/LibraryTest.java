/*
 * Robolectric tests of the library helpers. They cover ElbilSQLiteHelper together with
 * CursorHelper on a throwaway table, filtering through FilterArrayHelper and BaseObject, and
 * ArrayListPlus.swap.
 */
package com.fenritor.veihjelp.libs;

import static org.junit.Assert.*;

import android.content.ContentValues;

import com.fenritor.veihjelp.libs.database.ElbilSQLiteHelper;
import com.fenritor.veihjelp.libs.database.cursorhelper.CursorHelper;
import com.fenritor.veihjelp.models.BaseObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library calls.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Test
	public void sqliteHelperWithCursorHelper() throws Exception {
		ElbilSQLiteHelper db = new ElbilSQLiteHelper(RuntimeEnvironment.getApplication());
		// The note column is never filled, so every row holds NULL there; photo receives the UTF-8
		// bytes of the row's name.
		db.getWritableDatabase().execSQL("CREATE TABLE car (id INTEGER, name TEXT, price REAL, note TEXT, photo BLOB)");
		// The first name occurs twice and the second once; the update and delete counts below
		// depend on this.
		for (Object[] row : new Object[][] { { 1, "Volvo", 1.5 }, { 2, "Saab", 2.5 }, { 3, "Volvo", 3.5 } }) {
			ContentValues values = new ContentValues();
			values.put("id", (Integer) row[0]);
			values.put("name", (String) row[1]);
			values.put("price", (Double) row[2]);
			values.put("photo", ((String) row[1]).getBytes("UTF-8"));
			assertTrue(db.insert("car", values) > 0);
		}

		// ORDER BY id makes index 1 the row with id 2, which the asserts below read.
		JSONArray all = CursorHelper.toJSONArray(db.select("SELECT * FROM car ORDER BY id"));
		assertEquals(3, all.length());
		assertEquals("Saab", all.getJSONObject(1).getString("name"));
		assertEquals(2.5, all.getJSONObject(1).getDouble("price"), 0);
		assertFalse("NULL columns are left out", all.getJSONObject(1).has("note"));
		assertEquals("a blob's bytes, in Base64", "U2FhYg==", all.getJSONObject(1).getString("photo"));

		// The name contains a quote and an always-true clause; no match shows that
		// selectByFetching compares it as plain text.
		JSONObject where = new JSONObject().put("name", "Volvo' OR '1'='1").put("id", 3);
		assertEquals(0, CursorHelper.toJSONArray(db.selectByFetching("car", where)).length());
		where.put("name", "Volvo");
		// With a real name and id 3, both conditions must hold, so only one of the two rows with
		// that name matches.
		JSONArray fetched = CursorHelper.toJSONArray(db.selectByFetching("car", where));
		assertEquals(1, fetched.length());
		assertEquals(3, fetched.getJSONObject(0).getLong("id"));

		// The one-row cursor carries the maximum under the column's own name, so the highest id,
		// 3, is read as "id".
		assertEquals(3, CursorHelper.toJSONObject(db.selectMax("id", "car")).getLong("id"));

		ContentValues price = new ContentValues();
		price.put("price", 9.0);
		// Two rows share the first name, so update reports 2; the second name occurs once, so
		// delete reports 1.
		assertEquals(2, db.update("car", price, "name", "Volvo"));
		assertEquals(1, db.delete("car", "name", "Saab"));
		JSONArray left = CursorHelper.toJSONArray(db.selectAll("car"));
		assertEquals(2, left.length());
		assertEquals(9.0, left.getJSONObject(0).getDouble("price"), 0);

		db.deleteAll("car");
		// On an empty table, toJSONObject gives null rather than an empty object.
		assertNull(CursorHelper.toJSONObject(db.selectAll("car")));
		db.closeDB();
	}

	/**
	 * Minimal BaseObject whose filter fields come from toMap; with a null type the key is left out
	 * of the map.
	 */
	static class Car extends BaseObject {
		final Map<String, String> map = new HashMap<String, String>();

		Car(String name, String type) {
			map.put("name", name);
			if (type != null) {
				map.put("type", type);
			}
		}

		@Override
		public Map<String, String> toMap() {
			return map;
		}
	}

	@Test
	public void filtersKeepMatchingObjects() throws Exception {
		JSONArray stations = new JSONArray()
				.put(new JSONObject().put("City", "Oslo").put("StreetName", "Storgata 1"))
				.put(new JSONObject().put("City", "Bergen").put("StreetName", "Strandkaien"));
		// Partial values match, and every given key must match: both parts fit only the first
		// station.
		JSONArray oslo = FilterArrayHelper.filter(stations, new JSONObject().put("City", "Os").put("StreetName", "Stor"));
		assertEquals(1, oslo.length());
		assertEquals("Oslo", oslo.getJSONObject(0).getString("City"));

		Car volvo = new Car("Volvo V70", "Personbil");
		Car saab = new Car("Saab 900", null);
		ArrayList<Car> cars = new ArrayList<Car>(Arrays.asList(volvo, saab));
		// The filter value comes from the middle of the name, so a match needs only containment,
		// not a match at the start.
		assertEquals(Collections.singletonList(volvo), FilterArrayHelper.filterObject(cars, Collections.singletonMap("name", "V70")));
		// The car with no "type" key is dropped rather than matched.
		assertEquals(Collections.singletonList(volvo), BaseObject.filterObject(cars, Collections.singletonMap("type", "Person")));
		// An empty filter keeps every object.
		assertEquals(cars, BaseObject.filterObject(cars, new HashMap<String, String>()));
	}

	@Test
	public void swapExchangesOnlyIndexesInRange() {
		ArrayListPlus<String> list = new ArrayListPlus<String>();
		list.addAll(Arrays.asList("a", "b", "c"));
		// The items at indexes 0 and 2 change places in the list itself, and the call returns
		// true.
		assertTrue(list.swap(0, 2));
		assertEquals(Arrays.asList("c", "b", "a"), list);
		// Index 3 is past the end of a 3-element list, so swap returns false and the list is
		// unchanged.
		assertFalse(list.swap(1, 3));
		assertEquals(Arrays.asList("c", "b", "a"), list);
	}
}
