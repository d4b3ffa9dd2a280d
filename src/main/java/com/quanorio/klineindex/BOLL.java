/*
 * Draws Bollinger bands, with candles beneath them, into a sub-chart of a KLine view and adds
 * three price labels beside it. setData pulls the bar series from the chart and fills the band
 * table. setPaintIndex then picks the visible window and scans it for the vertical range, and
 * paint draws from that shared state, so the calls must come in that order. setRect supplies both
 * rectangles before painting. Prices keep the bar series' units and are divided by 1000 only for
 * label text.
 */
package com.quanorio.klineindex;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quanorio.modular.dataRequest.KlineBody;
import com.quanorio.myviews.KLine;

import java.text.DecimalFormat;

/**
 * Bollinger bands over BOLL_N bars at BOLL_P standard deviations; Result holds upper, middle and
 * lower band per bar and is recomputed on every setData.
 */
public class BOLL {

	private KLine m_KChart;
	private KlineBody m_KData;
	private Rect m_rectScales = new Rect();
	private Rect m_rect = new Rect();

	private static final int BOLL_P = 2;
	private static final int BOLL_N = 20;
	private float[][] Result;

	private int scaleColor = 0xff777777;
	private int upLineColor = 0xfffa2f3b;
	private int downLineColor = 0xff1bc07e;
	private int bollLineColor = 0xffeec600;
	private int uLineColor = 0xffa470d8;
	private int lLineColor = 0xff19ced4;

	DecimalFormat df = new DecimalFormat("0.00");

	Paint paint = new Paint();
	/**
	 * Vertical range of the visible window, covering all three bands and each bar's high and low
	 * so that candles and lines share one scale.
	 */
	private float Max;
	private float Min;

	public BOLL(KLine kchart, float fontSize) {
		m_KChart = kchart;
		paint.setTextSize(fontSize);
	}

	public void paint(Canvas canvas) {
		if (m_KChart == null || m_KData == null || m_KData.kLineDataArray == null)
			return;

		DrawScales(canvas);
		DrawChart(canvas);
	}

	/**
	 * Visible window as the first bar index and a bar count, both -1 until setPaintIndex runs.
	 */
	private int startPos = -1;
	private int length = -1;

	public void setPaintIndex(int startPos, int length) {
		this.startPos = startPos;
		this.length = length;
		getMaxMin();
	}

	private void DrawScales(Canvas canvas) {
		// 画刻度
		int nCount = m_KData.kLineDataArray.length;
		if (nCount > 0) {
			String str = "";
			int y;
			// 最大值
			str = df.format(Max / 1000);
			y = m_rectScales.top + 2;
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setColor(scaleColor);
			canvas.drawText(str, m_rectScales.left, y + paint.getTextSize(),
					paint);
			// 中间值
			str = df.format((Min + (Max - Min) / 2) / 1000);
			y = m_rectScales.top + m_rectScales.height() / 2 - 4;
			canvas.drawText(str, m_rectScales.left, y + paint.getTextSize(),
					paint);
			// 最小值
			str = df.format(Min / 1000);
			y = (int) (m_rectScales.bottom - paint.getTextSize() - 2);
			canvas.drawText(str, m_rectScales.left, y + paint.getTextSize(),
					paint);
		}
	}

	private void DrawChart(Canvas canvas) {
		float w = 0;
		float w2 = 0;
		float x0 = 0;
		float y0 = 0;
		float x1 = 0;
		float y1 = 0;
		float ww = 0;

		int color = 0;
		float MM = Max - Min;
		float nPreColse = 0;
		float HH = m_rect.height() - 5;
		float TOP = m_rect.top + 2;
		float tempF = 0;

		w = m_KChart.getLineWidth();
		w2 = (w + 1) / 2;
		ww = w + 1;
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);
		// Pixels per price unit; with Max equal to Min every y is TOP.
		tempF = MM > 0 ? HH / MM : 0;

		// Starts at 1 because each segment joins bar i-1 to bar i; bar i sits at left + i*(w+1),
		// so with w 5 the segment for i 2 runs from left+12 to left+18.
		for (int i = 1; i < length; i++) {
			x0 = m_rect.left + i * (w + 1);
			x1 = x0 + ww;
			try {
				// 上线
				y0 = TOP + (Max - Result[0][startPos + i - 1]) * tempF;
				y1 = TOP + (Max - Result[0][startPos + i]) * tempF;
				// The first BOLL_N-1 bars have zero bands, so a segment is drawn only once its
				// starting value is positive.
				if (Result[0][startPos + i - 1] > 0) {
					paint.setColor(uLineColor);
					canvas.drawLine(x0, y0, x1, y1, paint);
				}
				// boll线
				y0 = TOP + (Max - Result[1][startPos + i - 1]) * tempF;
				y1 = TOP + (Max - Result[1][startPos + i]) * tempF;
				if (Result[1][startPos + i - 1] > 0) {
					paint.setColor(bollLineColor);
					canvas.drawLine(x0, y0, x1, y1, paint);
				}
				// 下线
				y0 = TOP + (Max - Result[2][startPos + i - 1]) * tempF;
				y1 = TOP + (Max - Result[2][startPos + i]) * tempF;
				if (Result[2][startPos + i - 1] > 0) {
					paint.setColor(lLineColor);
					canvas.drawLine(x0, y0, x1, y1, paint);
				}

				// K线
				if (i > 0)
					nPreColse = m_KData.kLineDataArray[startPos + i - 1].close;
				else
					nPreColse = m_KData.kLineDataArray[startPos + i].close;
				// The up color needs a close at or above both the bar's own open and the previous
				// close; any other bar gets the down color.
				if (m_KData.kLineDataArray[startPos + i].close >= m_KData.kLineDataArray[startPos
						+ i].open
						&& m_KData.kLineDataArray[startPos + i].close >= nPreColse)
					color = upLineColor;
				else
					color = downLineColor;
				// The candle has an open tick, a close tick and a high-low wick; with w 5 (w2 3)
				// and the bar at left+12, the open tick spans left+14 to 16, the close tick
				// left+16 to 18, and the wick stands at left+16.
				x0 = x0 + 1;
				x1 = x0 + w2;
				y0 = TOP
						+ (Max - m_KData.kLineDataArray[startPos + i].open)
						* tempF;
				y1 = y0;
				paint.setColor(color);
				canvas.drawLine(x0 + 1, y0, x1, y1, paint); // 先画开盘价

				y0 = TOP
						+ (Max - m_KData.kLineDataArray[startPos + i].close)
						* tempF;
				y1 = y0;
				paint.setColor(color);
				canvas.drawLine(x1, y0, x1 + w2 - 1, y1, paint); // 后画收盘价

				x0 = x0 + w2;
				x1 = x0;
				y0 = TOP
						+ (Max - m_KData.kLineDataArray[startPos + i].high)
						* tempF;
				y1 = TOP
						+ (Max - m_KData.kLineDataArray[startPos + i].low)
						* tempF;
				paint.setColor(color);
				canvas.drawLine(x0, y0, x1, y1, paint);// 画最高价和最低价连线
			} catch (Exception ex) {
				System.out.println("BOLL Exception Result length is:["
						+ Result[0].length + "]startPos is:[" + startPos
						+ "] i is:[" + i + "]");

			}
		}
	}

	public void setData() {
		if (m_KChart != null) {
			KlineBody data = m_KChart.getKData();
			calc(data);
		}
	}

	public void setRect(Rect r, Rect scalesR) {
		m_rect = r;
		m_rectScales = scalesR;
	}

	private void calc(KlineBody data) {
		m_KData = data;
		if (m_KData == null)
			return;

		IndexExpMA EMA = new IndexExpMA();
		int nCount = m_KData.kLineDataArray.length;
		if (nCount <= 0)
			return;

		// The default window shows the last getLineNum bars, clamped at 0; setPaintIndex replaces
		// it.
		startPos = m_KData.kLineDataArray.length - m_KChart.getLineNum();
		if (startPos < 0)
			startPos = 0;

		Result = new float[3][nCount];
		float tempF = 0;
		for (int i = 0; i < nCount; i++) {
			Result[1][i] = EMA.calcMA(m_KData, i, BOLL_N);
			// The half-width is BOLL_P sample standard deviations of the closes around the 20-bar
			// average; before bar 19 both are 0, so all three bands are zero there.
			tempF = BOLL_P * QuoteLvKIndex_calcSTD(i, BOLL_N, Result[1][i]);
			Result[0][i] = Result[1][i] + tempF;
			Result[2][i] = Result[1][i] - tempF;
		}
	}

	/**
	 * Returns middle, upper, lower in that order, unlike Result's row order, each divided by 1000.
	 */
	public String[] getBOLLInfo(int pos) {
		String[] ss = new String[3];
		ss[0] = df.format(Result[1][pos] / 1000);
		ss[1] = df.format(Result[0][pos] / 1000);
		ss[2] = df.format(Result[2][pos] / 1000);
		return ss;
	}

	private void getMaxMin() {
		if (Result == null)
			return;
		try {
			// Seeds from the lower band at startPos. A Min of 0 counts as unset, so any band value
			// replaces it, while bar lows replace it only when they are smaller.
			Max = Result[2][startPos];
			Min = Result[2][startPos];
			for (int i = 0; i < length; i++) {
				if (Max < Result[0][startPos + i])
					Max = Result[0][startPos + i];
				if (Max < Result[1][startPos + i])
					Max = Result[1][startPos + i];
				if (Max < Result[2][startPos + i])
					Max = Result[2][startPos + i];
				if (Max < m_KData.kLineDataArray[startPos + i].high)
					Max = m_KData.kLineDataArray[startPos + i].high;

				if (Min == 0 || Min > Result[0][startPos + i])
					Min = Result[0][startPos + i];
				if (Min == 0 || Min > Result[1][startPos + i])
					Min = Result[1][startPos + i];
				if (Min == 0 || Min > Result[2][startPos + i])
					Min = Result[2][startPos + i];
				if (Min > m_KData.kLineDataArray[startPos + i].low)
					Min = m_KData.kLineDataArray[startPos + i].low;
			}
		} catch (Exception e) {
		}
	}

	// 标准差函数
	private float QuoteLvKIndex_calcSTD(int aStartPos, int aCycle, double aAvg) {
		// Returns 0 when fewer than aCycle bars end at aStartPos or the average is 0. Otherwise it
		// sums squared deviations, divides by aCycle-1 and takes the root: closes 9 and 11 with
		// average 10 and cycle 2 give the root of 2, about 1.41.
		int i = 0;
		float nMax = 0;
		int nCount = aCycle;
		i = aStartPos - nCount + 1;
		float std = 0;
		if (i < 0 || aAvg == 0.0)
			return std;

		for (; i <= aStartPos; i++) {
			nMax += Math.pow(m_KData.kLineDataArray[i].close - aAvg, 2);
		}
		std = nMax / (nCount - 1);
		std = (float) Math.sqrt(std);
		return std;
	}

	public void setScaleColor(int a_scaleColor, int a_upColor,
			int a_downColor, int a_bollColor, int a_uColor, int a_lColor) {
		scaleColor = a_scaleColor;
		upLineColor = a_upColor;
		downLineColor = a_downColor;
		bollLineColor = a_bollColor;
		uLineColor = a_uColor;
		lLineColor = a_lColor;
	}

}
