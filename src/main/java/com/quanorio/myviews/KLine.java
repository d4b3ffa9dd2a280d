package com.quanorio.myviews;

import android.content.Context;
import android.view.View;

import com.quanorio.modular.dataRequest.KlineBody;

/**
 * The chart view that owns the indicators: it holds the series and the bar geometry they read.
 */
public class KLine extends View {
	private KlineBody m_KData;
	// A candle's width in pixels; each bar takes lineWidth + 1.
	private int lineWidth = 5;

	public KLine(Context context) {
		super(context);
	}

	public KlineBody getKData() {
		return m_KData;
	}

	public void setKData(KlineBody data) {
		m_KData = data;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	// How many bars fit the view's width.
	public int getLineNum() {
		// At the default width of 5 each bar takes 6 pixels, so a 520-pixel view fits 86 bars;
		// before layout the width is 0 and so is this.
		return getWidth() / (lineWidth + 1);
	}
}
