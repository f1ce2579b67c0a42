package com.fenritor.veihjelp;

import com.fenritor.veihjelp.models.user.FenritorOrder;
import com.fenritor.veihjelp.models.user.UserInfo;
import com.fenritor.veihjelp.ui.activities.MainActivity;

import java.lang.reflect.Field;

/**
 * The app keeps the user, the order and the main activity in static fields, which outlive a test
 * in Robolectric's shared class loader; each test starts from a fresh app.
 */
public class AppState {

	public static void reset() throws Exception {
		Field user = UserInfo.class.getDeclaredField("userInfo");
		user.setAccessible(true);
		user.set(null, null);
		FenritorOrder.Reset();
		MainActivity.mainActivity = null;
	}
}
