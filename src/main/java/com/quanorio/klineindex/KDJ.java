/*
 * Computes the K, D and J oscillator curves from a KLine view's bars and draws them as three
 * polylines in a sub-chart, with max and min labels. setData rebuilds the curves from the chart's
 * current series. setPaintIndex picks the visible window and finds one range covering all three
 * curves, and paint draws from that shared state, so the calls go in that order. setRect must run
 * before paint because the scales rectangle starts null.
 */
package com.quanorio.klineindex;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quanorio.modular.data.DataType.KLineData;
import com.quanorio.modular.dataRequest.KlineBody;
import com.quanorio.myviews.KLine;

import java.text.DecimalFormat;

public class KDJ {
	private KLine m_KChart;
	private KlineBody m_KData;
	private Rect m_rectScales;
	private Rect m_rect = new Rect();

	/**
	 * Rows 0, 1 and 2 hold K, D and J for every bar of the series.
	 */
	private float[][] arCurves;

	private int kLineColor = 0xffeec600;
	private int dLineColor = 0xffa470d8;
	private int jLineColor = 0xff19ced4;
	private int scaleColor = 0xff777777;

	DecimalFormat df = new DecimalFormat("0.00");

	// KDJ算法参数
	private final int KDJ_N = 9;
	private final int KDJ_M1 = 3;
	private final int KDJ_M2 = 3;

	Paint paint = new Paint();
	/**
	 * Max and Min end up as the range over all three curves; the numbered fields hold each curve's
	 * own extremes during the scan.
	 */
	float Max;
	float Min;
	float Max1;
	float Max2;
	float Min1;
	float Min2;

	public KDJ(KLine mChart, float fontSize) {
		m_KChart = mChart;
		paint.setTextSize(fontSize);
	}

	public void paint(Canvas canvas) {
		if (m_KChart == null || m_KData == null || m_KData.kLineDataArray == null)
			return;

		DrawScales(canvas);
		DrawChart(canvas);
	}

	private int startPos = -1;
	private int length = -1;

	public void setPaintIndex(int startPos, int length) {
		this.startPos = startPos;
		this.length = length;
		getMaxMin();
	}

	private void DrawScales(Canvas canvas) {
		// 画刻度
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(scaleColor);
		// Max is right-aligned on the right edge near the top and Min on the bottom edge, with no
		// division by 1000.
		canvas.drawText(df.format(Max), m_rectScales.right, m_rectScales.top
				+ paint.getTextSize() + 2, paint);
		canvas.drawText(df.format(Min), m_rectScales.right, m_rectScales.bottom,
				paint);
	}

	private void DrawChart(Canvas canvas) {
		float w = 0;
		float x0 = 0;
		float y0 = 0;
		float x1 = 0;
		float y1 = 0;
		float ww = 0;

		float MM = Max - Min;
		float HH = 0;
		float TOP = 0;
		float tempF = 0;

		if (m_KChart != null) {
			w = m_KChart.getLineWidth();
			ww = w + 1;
		}
		HH = m_rect.height() - 2;
		TOP = m_rect.top;
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);
		// Pixels per unit; a flat range where Max equals Min draws along the top.
		tempF = MM > 0 ? HH / MM : 0;

		for (int i = 1; i < length; i++) {
			if (m_KChart != null) {
				// Each segment joins bar i-1 to bar i, and bar i sits at left + i*(w+1). In a
				// 102-pixel rect with Max 100 and Min 0, one unit is one pixel, so a K of 80 lands
				// 20 pixels below the top.
				x0 = m_rect.left + i * ww;
				x1 = x0 + ww;
			}
			try {
				// K线
				y0 = TOP + (Max - arCurves[0][i + startPos - 1]) * tempF;
				y1 = TOP + (Max - arCurves[0][i + startPos]) * tempF;
				paint.setColor(kLineColor);
				canvas.drawLine(x0, y0, x1, y1, paint);

				// D线
				y0 = TOP + (Max - arCurves[1][i + startPos - 1]) * tempF;
				y1 = TOP + (Max - arCurves[1][i + startPos]) * tempF;
				paint.setColor(dLineColor);
				canvas.drawLine(x0, y0, x1, y1, paint);

				// J线
				y0 = TOP + (Max - arCurves[2][i + startPos - 1]) * tempF;
				y1 = TOP + (Max - arCurves[2][i + startPos]) * tempF;
				paint.setColor(jLineColor);
				canvas.drawLine(x0, y0, x1, y1, paint);
			} catch (Exception ex) {
				System.out.println("KDJ Exception arCurves[0] length is:["
						+ arCurves[0].length + "]i is:[" + i + "]startPosis:["
						+ startPos + "]");

			}
		}
	}

	public void setData() {
		calc();
	}

	public void setRect(Rect r, Rect scalesR) {
		m_rect = r;
		m_rectScales = scalesR;
	}

	private void calc() {
		if (m_KChart != null) {
			// The curves are rebuilt on every setData, so a new series is always reflected.
			m_KData = m_KChart.getKData();

			int nCount = m_KData.kLineDataArray.length;
			if (nCount <= 0)
				return;

			int i = 0;
			float[] RSVt;
			RSVt = new float[nCount];
			arCurves = new float[3][nCount]; // k d j三条曲线

			// 1、算RSV
			for (i = 0; i < nCount; i++) {
				RSVt[i] = QuoteLvKIndex_RSV(m_KData.kLineDataArray, nCount, i);
			}
			// 2、算K值
			IndexExpMA maCalc = new IndexExpMA();
			// K and D start at the first RSV, then each follows a 1/3-weight running average. A
			// previous K of 50 with an RSV of 80 gives K 60, a previous D of 50 with that K gives
			// D of about 53.33, and J = 3*60 - 2*53.33, about 73.33.
			arCurves[0][0] = RSVt[0];
			arCurves[1][0] = RSVt[0];
			for (i = 1; i < nCount; i++) {
				arCurves[0][i] = maCalc.QuoteLvKIndex_calcSMA(
						arCurves[0][i - 1], RSVt[i], KDJ_M1, 1);
			}
			// 3、算D值
			for (i = 1; i < nCount; i++) {
				arCurves[1][i] = maCalc.QuoteLvKIndex_calcSMA(
						arCurves[1][i - 1], arCurves[0][i], KDJ_M2, 1);
			}

			// 4、算J值
			for (i = 0; i < nCount; i++) {
				arCurves[2][i] = 3 * (arCurves[0][i]) - 2 * (arCurves[1][i]);
			}
		}
	}

	// 1、计算RSV值
	float QuoteLvKIndex_RSV(KLineData[] aPoint, int aKCount, int aStartPos) {
		float RSVt = 0;
		double low = QuoteLvKIndex_LLV(aPoint, aKCount, aStartPos, KDJ_N);
		double high = QuoteLvKIndex_HHV(aPoint, aKCount, aStartPos, KDJ_N);
		// Places the close between the lowest low and highest high of the last KDJ_N bars as a
		// percentage: low 100, high 110 and close 108 give 80. A flat window or a zero extreme
		// yields 50.
		if (low == 0 || high == 0 || low == high) {
			RSVt = 50;
		} else {
			RSVt = (float) ((aPoint[aStartPos].close - low) / (high - low)) * 100;
		}
		return RSVt;
	}

	private int QuoteLvKIndex_LLV(KLineData[] aPoint, int aKCount,
			int aStartPos, int aCycle) {
		// The window is aCycle bars ending at aStartPos, clipped at index 0.
		int nMin = aPoint[aStartPos].low;
		int nCount = aCycle;
		int i = aStartPos - nCount + 1;
		i = i > 0 ? i : 0;
		for (; i < aStartPos; i++) {
			nMin = nMin < aPoint[i].low ? nMin : aPoint[i].low;
		}
		return nMin;
	}

	private int QuoteLvKIndex_HHV(KLineData[] aPoint, int aKCount,
			int aStartPos, int aCycle) {
		int nMax = aPoint[aStartPos].high;
		int nCount = aCycle;
		int i = aStartPos - nCount + 1;
		i = i > 0 ? i : 0;
		for (; i < aStartPos; i++) {
			nMax = nMax > aPoint[i].high ? nMax : aPoint[i].high;
		}
		return nMax;
	}

	/**
	 * Nothing is caught here, so startPos plus length must stay within the series length once the
	 * curves exist.
	 */
	private void getMaxMin() {
		if (arCurves == null)
			return;
		Max = arCurves[0][startPos];
		Max1 = arCurves[1][startPos];
		Max2 = arCurves[2][startPos];
		Min = arCurves[0][startPos];
		Min1 = arCurves[1][startPos];
		Min2 = arCurves[2][startPos];
		for (int j = 1; j < length; j++) {
			if (Max < arCurves[0][j + startPos])
				Max = arCurves[0][j + startPos];
			if (Max1 < arCurves[1][j + startPos])
				Max1 = arCurves[1][j + startPos];
			if (Max2 < arCurves[2][j + startPos])
				Max2 = arCurves[2][j + startPos];
			if (Min > arCurves[0][j + startPos])
				Min = arCurves[0][j + startPos];
			if (Min1 > arCurves[1][j + startPos])
				Min1 = arCurves[1][j + startPos];
			if (Min2 > arCurves[2][j + startPos])
				Min2 = arCurves[2][j + startPos];
		}
		Max = Math.max(Max, Max1);
		Max = Math.max(Max, Max2);
		Min = Math.min(Min, Min1);
		Min = Math.min(Min, Min2);
	}

	/**
	 * pos indexes the whole series, not the visible window.
	 */
	public String getKInfo(int pos) {
		return df.format(arCurves[0][pos]);
	}

	public String getDInfo(int pos) {
		return df.format(arCurves[1][pos]);
	}

	public String getJInfo(int pos) {
		return df.format(arCurves[2][pos]);
	}

	public void setScaleColor(int a_scaleColor, int a_kColor, int a_dColor,
			int a_jColor) {
		scaleColor = a_scaleColor;
		kLineColor = a_kColor;
		dLineColor = a_dColor;
		jLineColor = a_jColor;
	}
}
