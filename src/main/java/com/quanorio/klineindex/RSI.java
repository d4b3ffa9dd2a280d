/*
 * Computes three RSI curves, over 6, 12 and 24 bars, from a KLine's closes and draws them as line
 * series on one shared vertical scale. setData runs calc, which fills RSI[3][n] indexed by
 * absolute bar. setPaintIndex picks the visible window and sets Max/Min over all three curves,
 * setRect supplies the plot and scale rectangles, and paint draws the top scale label and the
 * lines. paint does nothing until calc has loaded the bar data, so setData must come first.
 */
package com.quanorio.klineindex;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quanorio.modular.dataRequest.KlineBody;
import com.quanorio.myviews.KLine;

import java.text.DecimalFormat;

public class RSI {

	/** RSI_N定义 */
	private final int RSI_N1 = 6;
	private final int RSI_N2 = 12;
	private final int RSI_N3 = 24;

	private int scaleColor = 0xff777777;
	private int rsi1LineColor = 0xffeec600;
	private int rsi2LineColor = 0xffa470d8;
	private int rsi3LineColor = 0xff19ced4;

	DecimalFormat df = new DecimalFormat("0.00");

	Paint paint = new Paint();

	private KLine m_KChart;
	private KlineBody m_KData;

	private Rect m_rectScales;
	private Rect m_rect = new Rect();

	/**
	 * RSI[k][i] is the curve for period RSI_N1, N2 or N3 at bar i; bar 0 stays 0 because calc
	 * starts at bar 1.
	 */
	float[][] RSI;

	float Max, Min, Max1, Max2, Min1, Min2;

	public RSI(KLine kChart, float m_fFontHeight) {
		this.m_KChart = kChart;
		paint.setTextSize(m_fFontHeight);
	}

	private int startPos = -1;
	private int length = -1;

	public void setPaintIndex(int a_startPos, int a_length) {
		startPos = a_startPos;
		length = a_length;
		getMaxMin();
	}

	/**
	 * m_KData is set only by calc, so this returns early until setData has run.
	 */
	public void paint(Canvas canvas) {
		if (m_KData == null || m_KData.kLineDataArray == null) {
			return;
		}

		DrawScales(canvas);
		DrawChart(canvas);
	}

	private void DrawScales(Canvas canvas) {

		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.RIGHT);

		String str = "";

		paint.setColor(scaleColor);
		// Only the top of the range is labelled, and Max is shown as is, without any divisor.
		str = df.format(Max);
		canvas.drawText(str, m_rectScales.right, m_rectScales.top + 2 + paint.getTextSize(), paint);

	}

	private void DrawChart(Canvas canvas) {
		// Fewer than two points leave no segment to draw.
		if (length < 2)
			return;
		float lw = 0.0f;

		float ww = 0.0f;

		if (m_KChart != null) {
			lw = m_KChart.getLineWidth();
			ww = lw + 1;
		}
		float x0 = 0.0f, x1 = 0.0f, y0 = 0.0f, y1 = 0.0f;
		// Since Max >= Min, both branches equal Max - Min.
		float MM = Max - Min;
		if (Max * Min > 0) {
			MM = Math.abs(Math.abs(Max) - Math.abs(Min));
		}
		// A one-pixel margin top and bottom keeps lines at Max or Min inside the rect. With
		// Max=80, Min=20 and height 100, tempF=98/60≈1.63, so a value of 50 lands at TOP+49.
		float HH = m_rect.height() - 2;
		float TOP = m_rect.top + 1;

		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);
		float tempF = MM > 0 ? HH / MM : 0;

		// Skips the first segment when the window opens on a zero first-curve value, such as bar
		// 0, which calc leaves at 0.
		int i = 1;
		if (m_KChart != null) {
			if (RSI[0][startPos] == 0)
				i = 2;
		}

		for (; i < length; i++) {
			try {

				if (m_KChart != null) {
					x0 = m_rect.left + i * ww;
					x1 = x0 + ww;
				}

				// Each segment joins window entry i-1 to i; an index past the series is caught and
				// logged, and the loop goes on.
				y0 = TOP + (Max - RSI[0][startPos + i - 1]) * tempF;
				y1 = TOP + (Max - RSI[0][startPos + i]) * tempF;
				paint.setColor(rsi1LineColor);
				canvas.drawLine(x0, y0, x1, y1, paint);
				y0 = TOP + (Max - RSI[1][startPos + i - 1]) * tempF;
				y1 = TOP + (Max - RSI[1][startPos + i]) * tempF;
				paint.setColor(rsi2LineColor);
				canvas.drawLine(x0, y0, x1, y1, paint);
				y0 = TOP + (Max - RSI[2][startPos + i - 1]) * tempF;
				y1 = TOP + (Max - RSI[2][startPos + i]) * tempF;
				paint.setColor(rsi3LineColor);
				canvas.drawLine(x0, y0, x1, y1, paint);
			} catch (Exception e) {
				System.out.println("Exception RSI length is:[" + RSI[0].length + "startPos is:[" + startPos
						+ "] i is:[" + i + "]");
			}

		}

	}

	public void setData() {
		calc();
	}

	private void calc() {
		if (m_KChart == null) {
			return;
		}
		m_KData = m_KChart.getKData();
		if (m_KData == null) {
			return;
		}
		int nCount = m_KData.kLineDataArray.length;

		if (nCount > 0) {

			RSI = new float[3][nCount];

			// A single bar has no close-to-close change to measure, so all three curves stay zero.
			if (nCount == 1) {
				return;
			}

			int j = 0;

			IndexExpMA maCalc = new IndexExpMA();

			int Data1[] = new int[nCount];
			int Data2[] = new int[nCount];
			float SMA1[][] = new float[3][nCount];
			float SMA2[][] = new float[3][nCount];

			Data1[0] = Math.max(m_KData.kLineDataArray[j].close - m_KData.kLineDataArray[j].open, 0);
			Data2[0] = Math.abs(m_KData.kLineDataArray[j].close - m_KData.kLineDataArray[j].open);
			// Data1 keeps only upward close-to-close moves and Data2 the absolute move: a close
			// going from 100 to 97 gives 0 and 3.
			for (int i = 1; i < nCount; i++) {
				Data1[i] = Math.max(m_KData.kLineDataArray[i].close - m_KData.kLineDataArray[i - 1].close, 0);
				Data2[i] = Math.abs(m_KData.kLineDataArray[i].close - m_KData.kLineDataArray[i - 1].close);
			}
			float tempF = 0;
			// Each period keeps its own pair of running averages, both starting from 0 at bar 0.
			// RSI is 100 × gain average / move average, or 0 while no move has occurred yet.
			for (int i = 1; i < nCount; i++) {
				SMA1[0][i] = maCalc.QuoteLvKIndex_calcSMA(SMA1[0][i - 1], Data1[i], RSI_N1, 1);
				SMA2[0][i] = maCalc.QuoteLvKIndex_calcSMA(SMA2[0][i - 1], Data2[i], RSI_N1, 1);
				tempF = SMA2[0][i];
				if (tempF == 0) {
					RSI[0][i] = 0;
				} else {
					RSI[0][i] = (SMA1[0][i] * 100) / tempF;
				}

				SMA1[1][i] = maCalc.QuoteLvKIndex_calcSMA(SMA1[1][i - 1], Data1[i], RSI_N2, 1);
				SMA2[1][i] = maCalc.QuoteLvKIndex_calcSMA(SMA2[1][i - 1], Data2[i], RSI_N2, 1);
				tempF = SMA2[1][i];
				if (tempF == 0) {
					RSI[1][i] = 0;
				} else {
					RSI[1][i] = (SMA1[1][i] * 100) / tempF;
				}
				
				SMA1[2][i] = maCalc.QuoteLvKIndex_calcSMA(SMA1[2][i - 1], Data1[i], RSI_N3, 1);
				SMA2[2][i] = maCalc.QuoteLvKIndex_calcSMA(SMA2[2][i - 1], Data2[i], RSI_N3, 1);
				tempF = SMA2[2][i];
				if (tempF == 0) {
					RSI[2][i] = 0;
				} else {
					RSI[2][i] = (SMA1[2][i] * 100) / tempF;
				}
			}
		}
	}

	public void setRect(Rect r, Rect scalesR) {
		m_rect = r;
		m_rectScales = scalesR;
	}

	/**
	 * pos is an absolute bar index; values print with two decimals, so 56.789 shows as "56.79".
	 */
	public String[] getRSIInfo(int pos) {
		String[] ss = new String[3];

		ss[0] = df.format(RSI[0][pos]);
		ss[1] = df.format(RSI[1][pos]);
		ss[2] = df.format(RSI[2][pos]);

		return ss;
	}

	/**
	 * Scans entries startPos through startPos+length-1, seeded from the first, then folds all
	 * three curves into a single Max/Min.
	 */
	private void getMaxMin() {
		if (RSI == null) {
			return;
		}

		Max = RSI[0][startPos];
		Min = RSI[0][startPos];

		Max1 = RSI[1][startPos];
		Max2 = RSI[2][startPos];

		Min1 = RSI[1][startPos];
		Min2 = RSI[2][startPos];

		for (int i = 1; i < length; i++) {
			if (Max < RSI[0][i + startPos]) {
				Max = RSI[0][i + startPos];
			}

			if (Min > RSI[0][i + startPos]) {
				Min = RSI[0][i + startPos];
			}

			if (Max1 < RSI[1][i + startPos]) {
				Max1 = RSI[1][i + startPos];
			}

			if (Max2 < RSI[2][i + startPos]) {
				Max2 = RSI[2][i + startPos];
			}

			if (Min > RSI[0][i + startPos]) {
				Min = RSI[0][i + startPos];
			}

			if (Min1 > RSI[1][i + startPos]) {
				Min1 = RSI[1][i + startPos];
			}

			if (Min2 > RSI[2][i + startPos]) {
				Min2 = RSI[2][i + startPos];
			}
		}
		Max = Math.max(Max, Max1);
		Max = Math.max(Max, Max2);
		Min = Math.min(Min, Min1);
		Min = Math.min(Min, Min2);
	}

	public void setScaleColor(int a_scaleColor, int a_rsi1Color, int a_rsi2Color, int a_rsi3Color) {
		scaleColor = a_scaleColor;
		rsi1LineColor = a_rsi1Color;
		rsi2LineColor = a_rsi2Color;
		rsi3LineColor = a_rsi3Color;
	}
}
