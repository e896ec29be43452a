package com.bradato.zjj_client_2;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {
	@Test
	public void loginOpensMenuWithUserAndLanState() throws Exception {
		MenuActivity menu = openMenu();
		assertEquals("admin", ((TextView) menu.findViewById(R.id.tvAdmin)).getText().toString());
		assertEquals("内网连接", ((TextView) menu.findViewById(R.id.tvLogSytle)).getText().toString());
		assertEquals("客厅", ((TextView) menu.findViewById(R.id.area)).getText().toString());
	}
}
