/*
 * Computes MACD for a KLine's bar data and draws it into a sub-chart. setData runs calc, which
 * fills five parallel series as long as the bar array; setPaintIndex picks the visible window and
 * takes one shared Max/Min over histogram, DIF and DEA; setRect supplies the plot and scale
 * rectangles that paint uses. Calls must come in that order, since getMaxMin reads arCurves and
 * paint maps values through Max/Min. When Max exceeds Min, drawing maps a value v to TOP + (Max -
 * v) * height / (Max - Min), so all three series share one vertical scale.
 */
package com.quanorio.klineindex;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quanorio.modular.dataRequest.KlineBody;
import com.quanorio.myviews.KLine;

import java.text.DecimalFormat;

public class MACD {
	private int scaleColor = 0xff777777;
	private int zeroLineColor = 0xff000000;
	private int redLineColor = 0xfffa2f3b;
	private int greenLineColor = 0xff1bc07e;

	private int difLineColor = 0xffeec600;
	private int deaLineColor = 0xffa470d8;

	/**
	 * Replaced in calc by a pattern built from the data's decimal count, so "0.00" applies only
	 * until setData runs.
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	Paint paint = new Paint();
	
	private KLine m_KChart;
	private KlineBody m_KData;

	private Rect m_rectScales = new Rect();
	private Rect m_rect = new Rect();

	public IndexExpMA ExpMA = new IndexExpMA();

	/**
	 * [0]: EMA12, [1]: EMA26, [2]: DIF = EMA12 - EMA26,
	 * [3]: DEA = EMA(DIF, 9), [4]: MACD = (DIF - DEA) * 2
	 */
	private float[][] arCurves;

	/**
	 * Visible-window range filled by getMaxMin; Max and Min end up covering the histogram, DIF and
	 * DEA together, and the other four are scratch.
	 */
	float Max, Min, Max1, Max2, Min1, Min2;

	public MACD(KLine kChart, float m_fFontHeight) {
		this.m_KChart = kChart;
		paint.setTextSize(m_fFontHeight);
	}

	public void paint(Canvas canvas) {
		if (m_KChart == null) {
			return;
		}
		DrawScales(canvas);
		DrawChart(canvas);
	}

	private void DrawScales(Canvas canvas) {
		if (m_KChart == null) {
			return;
		}
		paint.setAntiAlias(true);
		String str = "";
		// Scale labels are divided by tempM like the info strings: with Max 1234 and "0.00" the
		// top label reads 1.23.
		str = df.format(Max / tempM);

		paint.setColor(scaleColor);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(str, m_rectScales.right, m_rectScales.top + 2 + paint.getTextSize(), paint);

		str = df.format(Min / tempM);
		canvas.drawText(str, m_rectScales.right, m_rectScales.top + m_rectScales.height() + 2, paint);
	}

	private void DrawChart(Canvas canvas) {

		float lw = 0.0f;
		float w = 0.0f;
		float ww = 0.0f;

		if (m_KChart != null) {
			lw = m_KChart.getLineWidth();
			// w is half a slot, so bars sit at the slot centre; ww is the per-bar pitch, line
			// width plus a one-pixel gap.
			w = (lw + 1) / 2.0f;
			ww = lw + 1;
		}

		float x0 = 0, y0 = 0, x1 = 0, y1 = 0;
		float h = 0.0f;

		float HH = m_rect.height();
		float LEFT = m_rect.left;
		float TOP = m_rect.top;

		// Because Max >= Min, both branches give Max - Min: Max=3, Min=-1 yields 4, and Max=5,
		// Min=2 yields |5-2|=3.
		float mm = Math.abs(Max) + Math.abs(Min);
		if (Max * Min > 0) {
			mm = Math.abs((Math.abs(Max) - Math.abs(Min)));
		}

		double tempDD = HH / mm;

		// Pixel offset of the zero line from TOP: with Max=3, Min=-1 and a 100px rect, (4+(-1))*25
		// = 75.
		h = (int) ((mm + Min) * tempDD);

		float y = TOP + h;// 0轴line

		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);

		paint.setColor(zeroLineColor);
		drawPointRowLine(canvas, paint, LEFT + 1, y, (m_rect.right - 2 - LEFT));// 0轴，点状

		if (arCurves == null)
			return;

		// A zero span gives a scale of 0, which puts every point on TOP.
		double tempF = mm > 0 ? (double) HH / mm : 0;

		// Starts at 1 because each DIF/DEA segment joins entry i-1 to i, so the window's first
		// entry gets no bar. Needs startPos + m_length within the series; a bad index is caught
		// below, logged, and the loop goes on.
		for (int i = 1; i < m_length; i++) {
			try {

				if (m_KChart != null) {
					x0 = LEFT + i * ww + w;
				}

				h = arCurves[4][i + startPos];

				// Positive bar, with Max=3, Min=-1 and a 100px rect: h=2 becomes 3, then
				// TOP+(4-3)*25 = TOP+25, drawn up from the zero line at 75.
				if (h > 0) {
					h -= Min;
					h = (float) (TOP + (mm - h) * tempF);
					paint.setColor(redLineColor);
					canvas.drawLine(x0, y, x0, h, paint);
				} else {
					// Non-positive bars mirror that: h=-0.5 gives 1-0.5=0.5, then TOP+(4-0.5)*25 =
					// TOP+87.5, below the zero line.
					h = -Min - Math.abs(h);
					h = (float) (TOP + (mm - h) * tempF);
					paint.setColor(greenLineColor);
					canvas.drawLine(x0, y, x0, h, paint);
				}

				if (m_KChart != null) {
					// Line segments run from the left edge of slot i to the next slot's left edge,
					// not between bar centres.
					x0 = LEFT + i * ww;
					x1 = x0 + ww;
				}
				y0 = (float) (TOP + (Max - arCurves[2][i + startPos - 1]) * tempF);// dif
				y1 = (float) (TOP + (Max - arCurves[2][i + startPos]) * tempF);
				
				paint.setColor(difLineColor);
				canvas.drawLine(x0, y0, x1, y1, paint);

				y0 = (float) (TOP + (Max - arCurves[3][i + startPos - 1]) * tempF);// dea
				y1 = (float) (TOP + (Max - arCurves[3][i + startPos]) * tempF);

				paint.setColor(deaLineColor);
				canvas.drawLine(x0, y0, x1, y1, paint);

			} catch (Exception e) {
				System.out.println("MACD Exception i is:[" + i + "]startPos is:[" + startPos + "] arCurves length is:["
						+ arCurves[0].length+"]");
			}
		}

	}

	
	public void setData(KLine kChart) {
		m_KChart = kChart;
		calc();
	}

	private int startPos = -1;
	private int m_length = -1;

	public void setPaintIndex(int a_startPos, int a_length) {
		startPos = a_startPos;
		m_length = a_length;
		getMaxMin();
	}

	public void setRect(Rect rect, Rect scalesR) {
		m_rect = rect;
		m_rectScales = scalesR;
	}

	private void calc() {
		if (m_KChart == null) {
			return;
		}

		m_KData = m_KChart.getKData();
		if (m_KData == null || m_KData.kLineDataArray == null) {
			return;
		}
		// Builds the display pattern from the data's decimal count, e.g. 2 gives "0.00"; 0 gives
		// "0.", shown without the separator.
		String strTmpFormat="0.";
		int pointCount = m_KData.DecimalNum;
		for (int i=0; i<pointCount; i++) {
		    strTmpFormat += "0";
		}
		df = new DecimalFormat(strTmpFormat);
		df.setDecimalSeparatorAlwaysShown(false);
		
		int length = m_KData.kLineDataArray.length;

		if (length > 0) {

			// Series are indexed by absolute bar position, one entry per bar.
			arCurves = new float[5][length];

			// The two EMAs use clac_f on the bar data itself; only DEA goes through calc_f on an
			// already computed float series.
			ExpMA.clac_f(m_KData, arCurves[0], length, 12);
			ExpMA.clac_f(m_KData, arCurves[1], length, 26);
			for (int i = 0; i < length; i++) {
				arCurves[2][i] = arCurves[0][i] - arCurves[1][i];
			}

			ExpMA.calc_f(arCurves[2], arCurves[3], length, 9);

			for (int i = 0; i < length; i++) {
				arCurves[4][i] = (arCurves[2][i] - arCurves[3][i]) * 2;// 		macd=2*（dif-dea）
			}

		}

	}

	/**
	 * Scans entries startPos through startPos+m_length-1, seeded from the first, so startPos must
	 * be a valid index.
	 */
	private void getMaxMin() {
		if (arCurves == null) {
			return;
		}

		Max = arCurves[4][startPos];
		Min = arCurves[4][startPos];

		Max1 = arCurves[2][startPos];
		Max2 = arCurves[3][startPos];

		Min1 = arCurves[2][startPos];
		Min2 = arCurves[3][startPos];

		for (int i = 1; i < m_length; i++) {

			if (Max < arCurves[4][i + startPos]) {
				Max = arCurves[4][i + startPos];
			}

			if (Min > arCurves[4][i + startPos]) {
				Min = arCurves[4][i + startPos];
			}

			if (Max1 < arCurves[2][i + startPos]) {
				Max1 = arCurves[2][i + startPos];
			}

			if (Max2 < arCurves[3][i + startPos]) {
				Max2 = arCurves[3][i + startPos];
			}

			if (Min1 > arCurves[2][i + startPos]) {
				Min1 = arCurves[2][i + startPos];
			}

			if (Min2 > arCurves[3][i + startPos]) {
				Min2 = arCurves[3][i + startPos];
			}
		}
		
		// Folds the DIF and DEA extremes into the histogram's, so one range scales all three
		// curves.
		Max1 = Math.max(Max1, Max2);
		Min1 = Math.min(Min1, Min2);
		
		Max = Math.max(Max, Max1);
		Min = Math.min(Min, Min1);
	}

	/**
	 * Divisor for every displayed MACD value: a stored DIF of 1500 shows as 1.50 under "0.00".
	 */
	double tempM = 1000.0;
	/**
	 * nPos is an absolute bar index into the series, not an offset within the visible window.
	 */
	public String getDIFInfo(int nPos) {
		if (arCurves == null)
			return "";

		String str = "";

		if (m_KChart != null) {
			str = df.format(arCurves[2][nPos] / tempM);
		}
		return str;
	}

	public String getDEAInfo(int nPos) {
		String str = "";

		if (m_KChart != null) {
			str = df.format(arCurves[3][nPos] / tempM);
		}
		return str;
	}

	public String getMACDInfo(int nPos) {
		String str = "";

		if (m_KChart != null) {
			str = df.format(arCurves[4][nPos ] / tempM);
		}
		return str;
	}

	/**
	 * Integer variant: a 1px dash wherever i % 4 == 1, one dash per 4 pixels.
	 */
	public void drawPointRowLine(Canvas canvas, Paint tempP, int x, int y, int w) {// 点状
		for (int i = x; i < (w + x); i++) {
			if (i % 4 == 1) {
				canvas.drawLine(i, y, i + 1, y, tempP);
			}
		}
	}

	/**
	 * Float variant, used for the zero line: a 2px dash where i % 6 == 1. i keeps x's fraction, so
	 * dashes appear only when x is whole; x=11 gives dashes at 13, 19, 25.
	 */
	public void drawPointRowLine(Canvas canvas, Paint tempP, float x, float y, float w) {// 画点状线
		for (float i = x; i < (w + x); i++) {
			if (i % 6 == 1) {
				canvas.drawLine(i, y, i + 2, y, tempP);
			}
		}
	}

	/**
	 * Colors are ARGB ints like the defaults above and take effect on the next paint.
	 */
	public void setScaleColor(int a_scaleColor, int a_zeroColor,  int a_redColor,  int a_greenColor, int a_difColor, int a_deaColor) {
		scaleColor = a_scaleColor;
		zeroLineColor = a_zeroColor;// 0轴
		redLineColor = a_redColor;
		greenLineColor = a_greenColor;
		difLineColor = a_difColor;
		deaLineColor = a_deaColor;
	}
}
