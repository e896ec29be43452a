/*
 * Checks that DataUtils.groupUndevice nests devices by areaid and then by clasz, leaving out
 * devices whose area or class is missing or empty, and that groupClass turns each area's class
 * keys into DevClass objects.
 */
package com.bradato.zjj_client_2;

import static org.junit.Assert.assertEquals;

import com.bradato.model.DevClass;
import com.bradato.model.Undevice;
import com.bradato.utils.DataUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

public class DataUtilsTest {
	@Test
	public void groupingLeavesOutDevicesWithoutAreaOrClassAndDropsClassesWithoutDevClass() {
		Gson g = new Gson();
		List<Undevice> d = g.fromJson("[{id:1,areaid:'1',clasz:'1'},{id:2,areaid:'',clasz:'1'},{id:3,clasz:'1'},{id:4,areaid:'1',clasz:''},{id:5,areaid:'1'},{id:6,areaid:'2',clasz:'9'},{id:7,areaid:'1',clasz:'1'}]", new TypeToken<List<Undevice>>() {}.getType());
		List<DevClass> c = g.fromJson("[{id:1,name:'灯光'},{id:2,name:'空调'}]", new TypeToken<List<DevClass>>() {}.getType());
		// Devices 2 to 5 lack an area or a class and drop out; 1 and 7 share area 1 class 1 in
		// input order, and 6 alone fills area 2 class 9.
		Map<String, Map<String, List<Undevice>>> u = DataUtils.groupUndevice(d);
		assertEquals("[1, 2]", new TreeSet<String>(u.keySet()).toString());
		assertEquals("[1][9]", u.get("1").keySet() + "" + u.get("2").keySet());
		assertEquals(2, u.get("1").get("1").size());
		assertEquals(7, u.get("1").get("1").get(1).getId());
		Map<String, List<DevClass>> k = DataUtils.groupClass(u, DataUtils.ListToMap(c));
		assertEquals(1, k.get("1").size());
		assertEquals("灯光", k.get("1").get(0).getName());
		// Class 9 has no DevClass, so area 2 keeps an empty list rather than losing its entry.
		assertEquals(0, k.get("2").size());
	}
}
