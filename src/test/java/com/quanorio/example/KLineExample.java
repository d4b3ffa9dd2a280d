/*
 * Builds a 120-bar made-up series and lays a KLine out to the chart width, so that its bar count
 * picks the visible window. It then runs each of the seven indicators through the same setRect,
 * setData, setPaintIndex, paint sequence, each in its own horizontal band of one bitmap. The bands
 * stack top to bottom as BOLL, KDJ, MACD, RSI, VOLUME, VR, WR, and each indicator prints its
 * readouts for the final bar. The bitmap is then saved as a PNG.
 */
package com.quanorio.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.quanorio.klineindex.BOLL;
import com.quanorio.klineindex.KDJ;
import com.quanorio.klineindex.MACD;
import com.quanorio.klineindex.RSI;
import com.quanorio.klineindex.VOLUME;
import com.quanorio.klineindex.VR;
import com.quanorio.klineindex.WR;
import com.quanorio.modular.data.DataType.KLineData;
import com.quanorio.modular.dataRequest.KlineBody;
import com.quanorio.myviews.KLine;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Draws the seven indicators over one made-up series into target/klineindex-example.png and
 * prints their readouts for the last bar. Run it with: mvn -q test -Dtest=KLineExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KLineExample {
	/**
	 * The width splits into a chart part of WIDTH − SCALE_WIDTH = 520 pixels and an 80-pixel scale
	 * column to its right.
	 */
	private static final int WIDTH = 600;
	private static final int SCALE_WIDTH = 80;
	private static final int PANEL_HEIGHT = 120;

	@Test
	public void drawAll() throws Exception {
		// 120 bars of a wave with a drift; prices in thousandths.
		KlineBody body = new KlineBody();
		body.DecimalNum = 2;
		body.kLineDataArray = new KLineData[120];
		int close = 10000;
		for (int i = 0; i < body.kLineDataArray.length; i++) {
			KLineData bar = new KLineData();
			bar.open = close;
			// Each step adds a sine swing of up to ±400, plus 60, or −150 on every seventh bar.
			// For i = 0 the sine is 0 and 0 % 7 is 0, so the first close is 9850.
			close += (int) (400 * Math.sin(i / 5.0)) + (i % 7 == 0 ? -150 : 60);
			bar.close = close;
			// Highs and lows sit 120 to 319 thousandths outside the body, so bar 0 gets high 10120
			// and low 9730.
			bar.high = Math.max(bar.open, bar.close) + 120 + (i * 37) % 200;
			bar.low = Math.min(bar.open, bar.close) - 120 - (i * 53) % 200;
			// Volumes run from 8,000,000 to just under 28,000,000. Bar 119 gets 8,000,000 +
			// 123,443,341 % 20,000,000 = 11,443,341, which falls in the range VOLUME shortens.
			bar.volume = 8000000 + (i * 1037339L) % 20000000;
			body.kLineDataArray[i] = bar;
		}

		KLine kLine = new KLine(RuntimeEnvironment.getApplication());
		kLine.setKData(body);
		// An unlaid view has width 0, and getLineNum would then return 0. Width 520 gives 520 / (5
		// + 1) = 86 bars.
		kLine.layout(0, 0, WIDTH - SCALE_WIDTH, PANEL_HEIGHT);
		int length = Math.min(kLine.getLineNum(), body.kLineDataArray.length);
		// Shows the newest bars: startPos = 120 − 86 = 34, so bars 34..119 are painted.
		int startPos = body.kLineDataArray.length - length;
		int last = body.kLineDataArray.length - 1;

		// Seven bands of PANEL_HEIGHT stacked give 600 × 840.
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, PANEL_HEIGHT * 7, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);

		BOLL boll = new BOLL(kLine, 20);
		boll.setRect(chart(0), scales(0));
		boll.setData();
		boll.setPaintIndex(startPos, length);
		boll.paint(canvas);
		System.out.println("BOLL mid, upper, lower: " + Arrays.toString(boll.getBOLLInfo(last)));

		KDJ kdj = new KDJ(kLine, 20);
		kdj.setRect(chart(1), scales(1));
		kdj.setData();
		kdj.setPaintIndex(startPos, length);
		kdj.paint(canvas);
		System.out.println("KDJ K, D, J: " + kdj.getKInfo(last) + ", " + kdj.getDInfo(last) + ", "
				+ kdj.getJInfo(last));

		MACD macd = new MACD(kLine, 20);
		macd.setRect(chart(2), scales(2));
		// MACD and VOLUME get the series through setData(kLine); the others read it from the KLine
		// given to their constructor.
		macd.setData(kLine);
		macd.setPaintIndex(startPos, length);
		macd.paint(canvas);
		System.out.println("MACD DIF, DEA, MACD: " + macd.getDIFInfo(last) + ", "
				+ macd.getDEAInfo(last) + ", " + macd.getMACDInfo(last));

		RSI rsi = new RSI(kLine, 20);
		rsi.setRect(chart(3), scales(3));
		rsi.setData();
		rsi.setPaintIndex(startPos, length);
		rsi.paint(canvas);
		System.out.println("RSI 6, 12, 24: " + Arrays.toString(rsi.getRSIInfo(last)));

		VOLUME volume = new VOLUME(kLine, 20);
		volume.setRect(chart(4), scales(4));
		volume.setData(kLine);
		volume.setPaintIndex(startPos, length);
		volume.paint(canvas);
		System.out.println("VOLUME: " + volume.getVolumeInfo(last));

		VR vr = new VR(kLine, 20);
		vr.setRect(chart(5), scales(5));
		vr.setData();
		vr.setPaintIndex(startPos, length);
		vr.paint(canvas);
		System.out.println("VR: " + vr.getVRInfo(last));

		WR wr = new WR(kLine, 20);
		wr.setRect(chart(6), scales(6));
		wr.setData();
		wr.setPaintIndex(startPos, length);
		wr.paint(canvas);
		System.out.println("W&R 10, 6: " + wr.getWInfo(last) + ", " + wr.getRInfo(last));

		String file = "target/klineindex-example.png";
		// The path is relative to the working directory, and the target directory must already
		// exist or FileOutputStream throws. Try-with-resources closes the stream even if compress
		// fails.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file);
	}

	private static Rect chart(int panel) {
		// Each band is inset 4 pixels top and bottom, so panel 0 runs from y 4 to 116 and
		// neighbouring bands stay 8 pixels apart.
		return new Rect(0, panel * PANEL_HEIGHT + 4, WIDTH - SCALE_WIDTH, (panel + 1) * PANEL_HEIGHT - 4);
	}

	private static Rect scales(int panel) {
		// The scale column shares the band's vertical extent, from x 520 to 600.
		return new Rect(WIDTH - SCALE_WIDTH, panel * PANEL_HEIGHT + 4, WIDTH, (panel + 1) * PANEL_HEIGHT - 4);
	}
}
