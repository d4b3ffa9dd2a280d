/*
 * Builds short, hand-checkable series with kLine, flat and step and runs each indicator through
 * setRect, setData, setPaintIndex and paint onto a 200 × 100 bitmap. It asserts the formatted
 * readouts for one bar and that a given colour reached the chart rect. Price readouts follow the
 * series' DecimalNum, so 10550 thousandths with two decimals reads "10.55". JUnit makes a fresh
 * instance for each test, so each one starts from a new, fully transparent bitmap. Further tests
 * pin IndexExpMA's helpers and the edge cases of flat ranges, one bar, wide volumes and zero
 * decimals.
 */
package com.quanorio.klineindex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quanorio.modular.data.DataType.KLineData;
import com.quanorio.modular.dataRequest.KlineBody;
import com.quanorio.myviews.KLine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each indicator through a KLine, as a chart view drives it; the expected values were worked out
 * by hand from the bars below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndicatorTest {
	// open, high, low, close, volume: up, up, down, flat close
	private static final long[][] BARS = { { 10000, 11000, 9000, 10000, 1000 },
			{ 10000, 12000, 10000, 12000, 2000 }, { 12000, 12000, 9000, 9000, 3000 },
			{ 9000, 10000, 8000, 9000, 4000 } };

	/**
	 * The chart takes the left 160 pixels and the scale column the right 40, both at full height.
	 */
	private final Rect chart = new Rect(0, 0, 160, 100);
	private final Rect scales = new Rect(160, 0, 200, 100);
	private final Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
	private final Canvas canvas = new Canvas(bitmap);

	/**
	 * Prices are narrowed to int to fit KLineData, while volume stays long. The view is never laid
	 * out, so its width and bar count are 0, and tests pass their paint window explicitly.
	 */
	static KLine kLine(long[][] bars, int decimals) {
		KlineBody body = new KlineBody();
		body.DecimalNum = decimals;
		body.kLineDataArray = new KLineData[bars.length];
		for (int i = 0; i < bars.length; i++) {
			KLineData bar = new KLineData();
			bar.open = (int) bars[i][0];
			bar.high = (int) bars[i][1];
			bar.low = (int) bars[i][2];
			bar.close = (int) bars[i][3];
			bar.volume = bars[i][4];
			body.kLineDataArray[i] = bar;
		}
		KLine kLine = new KLine(RuntimeEnvironment.getApplication());
		kLine.setKData(body);
		return kLine;
	}

	// Bars whose open, high, low and close are all one price.
	static long[][] flat(int count, int price) {
		long[][] bars = new long[count][];
		for (int i = 0; i < count; i++)
			bars[i] = new long[] { price, price, price, price, 1000 };
		return bars;
	}

	// Closes at low for the first lowCount bars and low + 1000 after; highs and lows 500 away.
	static long[][] step(int count, int lowCount, int low) {
		long[][] bars = new long[count][];
		for (int i = 0; i < count; i++) {
			// step(21, 10, 10000) gives closes of 10000 on bars 0..9 and 11000 on bars 10..20.
			int close = i < lowCount ? low : low + 1000;
			bars[i] = new long[] { close, close + 500, close - 500, close, 1000 };
		}
		return bars;
	}

	/**
	 * Returns at the first matching pixel; pixels in the scale column are not checked.
	 */
	private void assertDrew(int color) {
		for (int x = chart.left; x < chart.right; x++)
			for (int y = chart.top; y < chart.bottom; y++)
				if (bitmap.getPixel(x, y) == color)
					return;
		throw new AssertionError("no pixel of " + Integer.toHexString(color) + " in the chart rect");
	}

	@Test
	public void bollBandsAndBars() {
		// 10 closes of 10000 then 11 of 11000: bar 20's window holds 9 and 11, mean 10550, sample
		// deviation sqrt(4950000 / 19) = 510.42, bands 10550 +- 1020.83.
		BOLL boll = new BOLL(kLine(step(21, 10, 10000), 2), 12);
		boll.setRect(chart, scales);
		boll.setData();
		// Paints bars 19 and 20 only.
		boll.setPaintIndex(19, 2);
		boll.paint(canvas);
		// 10550 + 1020.83 = 11570.83 reads "11.57", and 10550 − 1020.83 = 9529.17 reads "9.53".
		assertArrayEquals(new String[] { "10.55", "11.57", "9.53" }, boll.getBOLLInfo(20));
		assertDrew(0xffeec600);
		assertDrew(0xfffa2f3b);
	}

	@Test
	public void kdjStochastic() {
		// RSV 50, 100, 0, 25; K and D seeded with 50 then K += (RSV - K) / 3, D += (K - D) / 3:
		// K 37.963, D 47.222, J = 3K - 2D = 19.444.
		KDJ kdj = new KDJ(kLine(BARS, 2), 12);
		kdj.setRect(chart, scales);
		kdj.setData();
		kdj.setPaintIndex(0, 4);
		kdj.paint(canvas);
		// Along the way K runs 50, 66.667, 44.444, 37.963 and D runs 50, 55.556, 51.852, 47.222.
		assertEquals("37.96", kdj.getKInfo(3));
		assertEquals("47.22", kdj.getDInfo(3));
		assertEquals("19.44", kdj.getJInfo(3));
		assertDrew(0xffeec600);
	}

	@Test
	public void macdLinesAndHistogram() {
		// EMA12 9936.28 and EMA26 9984.35 give DIF -48.08; DEA = EMA9(DIF) 17.75; MACD -131.65.
		MACD macd = new MACD(null, 12);
		macd.setRect(chart, scales);
		macd.setData(kLine(BARS, 3));
		macd.setPaintIndex(0, 4);
		macd.paint(canvas);
		assertEquals("-0.048", macd.getDIFInfo(3));
		assertEquals("0.018", macd.getDEAInfo(3));
		// −131.65 thousandths is 2 × (DIF − DEA), and it reads "-0.132" with three decimals.
		assertEquals("-0.132", macd.getMACDInfo(3));
		assertDrew(0xffeec600);
		assertDrew(0xfffa2f3b);
		assertDrew(0xff1bc07e);
		// Black appears here because the window's values lie on both sides of zero; the next test
		// finds none when they do not.
		assertDrew(0xff000000);
	}

	@Test
	public void macdZeroLineBelowAnAllPositiveWindow() {
		// A steady rise keeps DIF, DEA and the histogram above zero, so zero is under the panel.
		long[][] bars = new long[40][];
		for (int i = 0; i < 40; i++)
			bars[i] = new long[] { 0, 0, 0, 10000 + 100 * i, 0 };
		MACD macd = new MACD(null, 12);
		macd.setRect(chart, scales);
		macd.setData(kLine(bars, 3));
		macd.setPaintIndex(10, 30);
		macd.paint(canvas);
		assertDrew(0xfffa2f3b);
		// Any black pixel inside the chart would mean the zero line was drawn within it.
		for (int x = chart.left; x < chart.right; x++)
			for (int y = chart.top; y < chart.bottom; y++)
				assertNotEquals(0xff000000, bitmap.getPixel(x, y));
	}

	@Test
	public void rsiThreePeriods() {
		// Moves +2000, -3000, 0: for N 6 the smoothed gain is 231.48 of a smoothed move of 648.15.
		RSI rsi = new RSI(kLine(BARS, 2), 12);
		rsi.setRect(chart, scales);
		rsi.setData();
		rsi.setPaintIndex(0, 4);
		rsi.paint(canvas);
		// Gain smoothing starts at 0 and takes (previous × 5 + value) / 6, giving 333.33, 277.78,
		// 231.48. The absolute move gives 333.33, 777.78, 648.15, and 100 × 231.48 / 648.15 =
		// 35.71.
		assertArrayEquals(new String[] { "35.71", "37.93", "38.98" }, rsi.getRSIInfo(3));
		assertDrew(0xffeec600);
	}

	@Test
	public void volumeBarsUpAndDown() {
		VOLUME volume = new VOLUME(null, 12);
		volume.setRect(chart, scales);
		volume.setData(kLine(BARS, 2));
		volume.setPaintIndex(0, 4);
		volume.paint(canvas);
		// Below ten million the volume reads as the plain integer.
		assertEquals("4000", volume.getVolumeInfo(3));
		assertDrew(0xfffa2f3b);
		// Bars 1 and 2 move in opposite directions, so both colours appear.
		assertDrew(0xff1bc07e);
	}

	@Test
	public void vrVolumeRatio() {
		// Up volume 2000, down 3000, flat 4000: (2 * 2000 + 4000) / (2 * 3000 + 4000) = 80%.
		VR vr = new VR(kLine(BARS, 2), 12);
		vr.setRect(chart, scales);
		vr.setData();
		vr.setPaintIndex(2, 2);
		vr.paint(canvas);
		// Bar 0's volume of 1000 is left out of the sums.
		assertEquals("80.00", vr.getVRInfo(3));
		assertDrew(0xffeec600);
	}

	@Test
	public void vrSumsWideVolumesAndIsZeroWithoutDownVolume() {
		// Up volume 3e9 and down 1e9 at bar 3 give 300%; bars 0 to 2 have no down or flat volume.
		long[][] bars = { { 0, 0, 0, 1000, 0 }, { 0, 0, 0, 2000, 1500000000 },
				{ 0, 0, 0, 3000, 1500000000 }, { 0, 0, 0, 1000, 1000000000 } };
		VR vr = new VR(kLine(bars, 2), 12);
		vr.setData();
		// 3,000,000,000 exceeds int's 2,147,483,647, so this holds only when the sums are kept
		// wider than int.
		assertEquals("300.00", vr.getVRInfo(3));
		// With a zero denominator the ratio reads 0.00 instead of failing.
		assertEquals("0.00", vr.getVRInfo(0));
		assertEquals("0.00", vr.getVRInfo(1));
	}

	@Test
	public void wrWilliams() {
		// High 12000 and low 8000 over both windows, close 9000: 100 * 3000 / 4000.
		WR wr = new WR(kLine(BARS, 2), 12);
		wr.setRect(chart, scales);
		wr.setData();
		wr.setPaintIndex(0, 4);
		wr.paint(canvas);
		// Both windows cover all four bars, so W and R agree.
		assertEquals("75.00", wr.getWInfo(3));
		assertEquals("75.00", wr.getRInfo(3));
		assertDrew(0xffa470d8);
	}

	@Test
	public void movingAverageHelpers() {
		KlineBody data = kLine(BARS, 2).getKData();
		IndexExpMA ma = new IndexExpMA();
		// 0.8 × 100 + 0.2 × 110 = 102: the weight 2 / (9 + 1) goes to the second argument.
		assertEquals(102f, ma.calcEMA_f(100, 110, 9), 1e-4);
		float[] ema = new float[4];
		// The series is seeded with the first close and smoothed with weight 2 / (3 + 1) = 0.5,
		// giving 10000, 10000 + 0.5 × 2000 = 11000, then 10000 and 9500.
		ma.clac_f(data, ema, 4, 3);
		assertArrayEquals(new float[] { 10000, 11000, 10000, 9500 }, ema, 1e-2f);
		// Also seeded with the first value: 4 + 0.5 × (8 − 4) = 6.
		ma.calc_f(new float[] { 4, 8 }, ema, 2, 3);
		assertEquals(6f, ema[1], 1e-4);
		// The second argument is the last index and the third the period, so this averages (10000
		// + 12000 + 9000 + 9000) / 4.
		assertEquals(10000f, ma.calcMA(data, 3, 4), 1e-4);
		KlineBody small = kLine(new long[][] { { 1, 1, 1, 1, 0 }, { 2, 2, 2, 2, 0 }, { 2, 2, 2, 2, 0 } }, 2)
				.getKData();
		assertEquals(5f / 3, ma.calcMA(small, 2, 3), 1e-4);
		// Only three bars end at index 2, fewer than the period of 4, so the result is 0.
		assertEquals(0f, ma.calcMA(data, 2, 4), 0);
		// (4 + 8) / 2 over indexes 1 and 2.
		assertEquals(6.0, ma.calcMA_d(new double[] { 2, 4, 8 }, 2, 2), 1e-9);
		// (1 × 90 + 2 × 60) / 3: the third argument is the divisor and the fourth is the weight on
		// the second.
		assertEquals(70f, ma.QuoteLvKIndex_calcSMA(60, 90, 3, 1), 1e-4);
		// Bars 2 and 3 have highs of 12000 and 10000; their lows of 9000 and 8000 give LLV 8000.
		assertEquals(12000, ma.HHV(data, 3, 2));
		assertEquals(8000, ma.LLV(data, 3, 2));
		// A period reaching before bar 0 is clipped to bars 0 and 1 instead of giving 0.
		assertEquals(12000, ma.HHV(data, 1, 6));
	}

	@Test
	public void kdjNeutralOnFlatRange() {
		KDJ kdj = new KDJ(kLine(flat(3, 10000), 2), 12);
		kdj.setData();
		// High equals low, so the stochastic range is zero, and K and J read 50.00.
		assertEquals("50.00", kdj.getKInfo(2));
		assertEquals("50.00", kdj.getJInfo(2));
	}

	@Test
	public void rsiZeroWithoutMovementAndForOneBar() {
		RSI rsi = new RSI(kLine(flat(3, 10000), 2), 12);
		rsi.setData();
		// With no price change both smoothed sums stay 0, so every period reads 0.00.
		assertArrayEquals(new String[] { "0.00", "0.00", "0.00" }, rsi.getRSIInfo(2));
		// A single bar has no earlier close; this checks its readouts and that painting one bar
		// completes.
		rsi = new RSI(kLine(new long[][] { BARS[1] }, 2), 12);
		rsi.setRect(chart, scales);
		rsi.setData();
		rsi.setPaintIndex(0, 1);
		rsi.paint(canvas);
		assertArrayEquals(new String[] { "0.00", "0.00", "0.00" }, rsi.getRSIInfo(0));
	}

	@Test
	public void volumeShortensOnlyTenMillionToBelowHundredMillion() {
		long[][] bars = { { 1, 1, 1, 1, 9999999 }, { 1, 1, 1, 1, 10000000 },
				{ 1, 1, 1, 1, 99999999 }, { 1, 1, 1, 1, 100000000 } };
		VOLUME volume = new VOLUME(null, 12);
		volume.setData(kLine(bars, 2));
		assertEquals("9999999", volume.getVolumeInfo(0));
		// From ten million up to below a hundred million the value is divided by 10,000 and the
		// remainder dropped, so 99999999 reads "9999万".
		assertEquals("1000万", volume.getVolumeInfo(1));
		assertEquals("9999万", volume.getVolumeInfo(2));
		assertEquals("100000000", volume.getVolumeInfo(3));
	}

	@Test
	public void macdFormatWithoutDecimals() {
		MACD macd = new MACD(null, 12);
		macd.setData(kLine(BARS, 0));
		// At bar 1, EMA12 10307.69 minus EMA26 10148.15 gives a DIF of 159.54 thousandths, or
		// 0.16, which shows as "0" with no decimal places.
		assertEquals("0", macd.getDIFInfo(1));
	}

	@Test
	public void wrZeroOnFlatRange() {
		WR wr = new WR(kLine(flat(3, 10000), 2), 12);
		wr.setData();
		assertEquals("0.00", wr.getWInfo(2));
		assertEquals("0.00", wr.getRInfo(2));
	}

	@Test
	public void bollRecomputesForANewSeriesAndLabelsItsAxisInThousandths() {
		// The second series is longer: closes 20000 for 12 bars, then 21000. Over bars 20..24 the
		// highest band is bar 24's upper 21628.72 and the lowest bar 20's lower 19429.17.
		KLine kLine = kLine(step(21, 10, 10000), 2);
		BOLL boll = new BOLL(kLine, 12);
		boll.setRect(chart, scales);
		boll.setData();
		// Swaps the series under the same KLine. The values asserted below come from the new bars,
		// so the second setData must reread it.
		kLine.setKData(kLine(step(25, 12, 20000), 2).getKData());
		boll.setData();
		boll.setPaintIndex(20, 5);
		List<String> labels = new ArrayList<>();
		// The Canvas subclass records each drawText string instead of drawing it, while lines
		// still reach the bitmap.
		boll.paint(new Canvas(bitmap) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				labels.add(text);
			}
		});
		// Bar 24's window, bars 5..24, holds 7 closes of 20000 and 13 of 21000, for a mean of
		// 20650.
		assertArrayEquals(new String[] { "20.65", "21.63", "19.67" }, boll.getBOLLInfo(24));
		// Labels run top, middle, bottom: the highest band, the midpoint (21628.72 + 19429.17) / 2
		// = 20528.95, and the lowest band.
		assertEquals(List.of("21.63", "20.53", "19.43"), labels);
		assertDrew(0xffeec600);
	}

	@Test
	public void bollAndKdjPaintNothingBeforeData() {
		KLine kLine = kLine(BARS, 2);
		BOLL boll = new BOLL(kLine, 12);
		boll.setRect(chart, scales);
		boll.paint(canvas);
		KDJ kdj = new KDJ(kLine, 12);
		kdj.setRect(chart, scales);
		kdj.paint(canvas);
		// (80, 50) is the chart's centre, and a fresh ARGB_8888 bitmap holds 0 there, so 0 means
		// nothing was painted before setData.
		assertEquals(0, bitmap.getPixel(80, 50));
	}
}
