/*
 * Draws a volume bar chart for the visible window of a KLine's bars, with the window's largest
 * volume as the only scale label. setPaintIndex records the window and, once setData has loaded
 * the bar data, stores that largest volume, half of it, and zero in ScalesOfVolume. DrawChart
 * scales each bar's height against the largest volume and colors it as a down or up bar.
 */
package com.quanorio.klineindex;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quanorio.modular.dataRequest.KlineBody;
import com.quanorio.myviews.KLine;

public class VOLUME {

	Paint paint = new Paint();

	private KLine m_KChart;

	private KlineBody m_KData;

	private int scaleColor = 0xff777777;
	private int upLineColor = 0xfffa2f3b;
	private int downLineColor = 0xff1bc07e;

	private int m_nVolumeLineNum = 3;

	/**
	 * Only entry 0, the window's largest volume, feeds drawing; it sets both the bar scale and the
	 * label.
	 */
	private long[] ScalesOfVolume = new long[m_nVolumeLineNum];

	private Rect m_rectScales = new Rect();
	private Rect m_rect = new Rect();

	public void setRect(Rect val, Rect Scales) {
		m_rect = val;
		m_rectScales = Scales;
	}

	public VOLUME(KLine kChart, float fontsize) {
		this.m_KChart = kChart;
		paint.setTextSize(fontsize);
	}

	private int startPos = -1;
	private int m_length = -1;

	public void setPaintIndex(int a_startPos, int a_length) {
		startPos = a_startPos;
		m_length = a_length;
		getMaxMin();
	}

	public void paint(Canvas canvas) {
		try {
			paint.setAntiAlias(true);
			DrawChart(canvas);
			DrawScalesOfVolume(canvas);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void DrawChart(Canvas canvas) {
		if (m_KChart != null) {
			m_KData = m_KChart.getKData();
		}
		if (m_KData == null) {
			return;
		}

		int nLineWidth = m_KChart.getLineWidth();
		int ww = nLineWidth + 1;

		int nVolumeTop = m_rect.top;

		int left = m_rect.left + 2;
		Rect r = new Rect();

		int nPreColse = 0, h = 0;

		// Height per unit of volume: a 102px rect with a largest volume of 5000 gives 0.02, so
		// volume 2500 draws a bar 50px tall.
		double tempD = (double) (m_rect.height() - 2) / (double) ScalesOfVolume[0];// allheigth/maxVol的比例

		paint.setStyle(Paint.Style.FILL);
		int y = m_rect.bottom;
		for (int i = startPos; i < startPos + m_length; i++) {
			h = (int) (m_KData.kLineDataArray[i].volume * tempD);

			// The slot for window entry i-startPos starts 3px in from the rect's left; bars are
			// nLineWidth-1 wide, leaving a gap in each ww slot.
			int x = left + ((i - startPos) * ww) + 1;
			// Bars taller than the rect are skipped, not clipped.
			if ((y - h) >= nVolumeTop) {
				r.set(x, y - h, x + nLineWidth - 1, y);//画图的长方形
				// The previous close falls back to bar 0 for the first two bars.
				nPreColse = (i - 1 <= 0 ? m_KData.kLineDataArray[0].close
						: m_KData.kLineDataArray[i - 1].close);

				// Down color for a close below the open, or for a flat bar that closed below the
				// previous close; everything else is up.
				if ((m_KData.kLineDataArray[i].close < m_KData.kLineDataArray[i].open)
						|| (m_KData.kLineDataArray[i].close < nPreColse && m_KData.kLineDataArray[i].close == m_KData.kLineDataArray[i].open)) {

					paint.setColor(downLineColor);

				} else {
					paint.setColor(upLineColor);
				}

				canvas.drawRect(r, paint);
			}

		}

	}

	private void DrawScalesOfVolume(Canvas canvas) {
		if (m_KChart != null) {
			int y0 = m_rectScales.top;

			int y1 = 0;
			// The label baseline is 5px above the scale rect's top plus one text height.
			y1 = y0 - 5;

			String str = getStringVol(ScalesOfVolume[0]);

			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setColor(scaleColor);
			paint.setAntiAlias(true);

			canvas.drawText(str, m_rectScales.right, y1 + paint.getTextSize(), paint);

		} else {
			System.out.println("ERROR DrawScalesOfVolume kChart is NULL");
		}
	}

	private String getStringVol(long vol) {
		String ss = "";
		// Volumes from 10,000,000 up to 99,999,999 show in units of 万 (ten thousand), truncated,
		// so 25,345,678 gives "2534万"; all others print in full.
		if (Math.abs(vol) >= 10000000 && Math.abs(vol) < 100000000) {
			ss = "" + (vol / 10000) + "万";
		} else {
			ss = "" + vol;
		}

		return ss;
	}

	public void setScaleColor(int a_upColor, int a_downColor, int a_color) {
		upLineColor = a_upColor;
		downLineColor = a_downColor;
		scaleColor = a_color;
	}

	public void setData(KLine kChart) {
		m_KChart = kChart;
		calc();
	}

	private void calc() {
		m_KData = m_KChart.getKData();
	}

	private void getMaxMin() {
		if (m_KData == null) {
			return;
		}
		long _max = 0;
		// Needs startPos+m_length within the bar array; starting from 0 means an all-zero window
		// leaves the scale at 0.
		for (int i = 0; i < m_length; i++) {
			_max = Math.max(_max, m_KData.kLineDataArray[i + startPos].volume);
		}

		ScalesOfVolume[0] = _max;
		ScalesOfVolume[1] = _max / 2;
		ScalesOfVolume[m_nVolumeLineNum - 1] = 0;
	}

	public String getVolumeInfo(int index) {
		String ss = "";
		if (m_KData != null && m_KData.kLineDataArray != null)
			ss = getStringVol(m_KData.kLineDataArray[index].volume);

		return ss;
	}
}
