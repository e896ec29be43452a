/*
 * Runs the main methods of HighChartData and HighChartDataBak with standard output redirected to a
 * UTF-8 buffer, then requires the one-series JSON line to appear exactly twice among the output
 * lines, which are split on any line break.
 */
package com.bradato.zjj_client_2;

import static org.junit.Assert.assertEquals;

import com.bradato.model.HighChartData;
import com.bradato.model.HighChartDataBak;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ChartDataTest {
	@Test
	public void mainsPrintTheOneSeriesJson() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			HighChartData.main(null);
			HighChartDataBak.main(null);
		} finally {
			System.setOut(out);
		}
		String json = "[{\"data\":[0.103,0.104,0.105],\"name\":\"用电情况统计\"}]";
		assertEquals(2, Collections.frequency(Arrays.asList(b.toString("UTF-8").split("\\R")), json));
	}
}
