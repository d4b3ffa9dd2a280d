/*
 * Computes two Williams %R-style curves from the chart's K-line bars, one over a 10-bar window and
 * one over a 6-bar window, and draws them as two coloured lines that share high and low labels.
 * setData fills arCurves from the chart data. setPaintIndex selects the visible window and finds
 * one Max1 and Min1 across both curves, and paint draws from that state. getMaxMin returns early
 * while arCurves is null, so setData must run before setPaintIndex for a range to exist.
 */
package com.quanorio.klineindex;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quanorio.modular.dataRequest.KlineBody;
import com.quanorio.myviews.KLine;

import java.text.DecimalFormat;

public class WR {
	private KLine m_KChart;
	private KlineBody m_KData;
	private Rect m_rectScales= new Rect();
	private Rect m_rect = new Rect();
	private int scaleColor = 0xff777777;// 尺度字体颜色
	private int wLineColor = 0xffeec600;// 白线颜色
	private int rLineColor = 0xffa470d8; //紫线颜色
	/**
	 * Window lengths for the first curve (WR_N) and the second curve (WR_N1).
	 */
	private final int WR_N = 10;//W&R
	private final int WR_N1 = 6;//W&R
	DecimalFormat df = new DecimalFormat("0.00");
	Paint paint = new Paint();
	public WR(KLine kChart,float fontSize){
		m_KChart = kChart;
		paint.setTextSize(fontSize);
	}
	public void paint(Canvas canvas) {
		if (m_KChart == null || m_KData == null)
			return;
		DrawScales(canvas);
		DrawChart(canvas);
	}

	private void DrawScales(Canvas canvas) {
		String str = "";
		paint.setAntiAlias(true);
		str = df.format(this.Max1);
		paint.setColor(scaleColor);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(str, m_rectScales.right, m_rectScales.top + 2
				+ paint.getTextSize(), paint);
		str=df.format(Min1);
		canvas.drawText(str, m_rectScales.right,m_rectScales.top+m_rectScales.height()+2, paint);
	}

	private void DrawChart(Canvas canvas) {
		float x0 = 0, x1 = 0;
		int i=0;
		float lw = 0, ww = 0;
		if (m_KChart != null) {
			lw = m_KChart.getLineWidth();
			ww = lw + 1;
			i=1;
		}
		int HH = m_rect.height() - 2;
		int LEFT = m_rect.left;
		int TOP = m_rect.top;
		// Whenever Max1 ≥ Min1, both branches give Max1 − Min1; e.g. 10 and −5 give 15, and 80 and
		// 20 give 60.
		float mm = (Math.abs(this.Max1) + Math.abs(this.Min1));
		if(Max1*Min1>0){
			mm = Math.abs((Math.abs(this.Max1) - Math.abs(this.Min1)));
		}
		double tempD;
		float y0=0,y1;
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);
		if(arCurves==null) return;
		// A zero range leaves tempD at 0, so every point lands on TOP instead of dividing by zero.
		tempD = mm > 0 ? HH / mm : 0;
		// i is 1 here because paint only reaches this with a chart set; each segment joins bar
		// startPos+i-1 to bar startPos+i.
		for (; i < m_length; i++) {
			try {
				if (m_KChart != null) {
					x0 = LEFT + i * ww;
					x1 = x0 + ww;

				}
				// Both curves use the same y mapping, so they share one vertical scale.
				y0 = TOP + (float) ((this.Max1 - arCurves[0][i+startPos-1]) * tempD);
				y1 = TOP
						+ (float) ((this.Max1 - arCurves[0][i + startPos]) * tempD);
				paint.setColor(wLineColor);
				canvas.drawLine(x0, y0, x1, y1, paint);
				y0 = TOP + (float) ((this.Max1 - arCurves[1][i+startPos-1]) * tempD);
				y1 = TOP + (float) ((this.Max1 - arCurves[1][i + startPos]) * tempD);
				paint.setColor(rLineColor);
				canvas.drawLine(x0, y0, x1, y1, paint);
			} catch (Exception ex) {
				// A segment that fails is logged and skipped, and the remaining segments still
				// draw.
				System.out.println("MACD Exception i is:["+i+"]"+"startPos is:["+startPos+"]"+" arCurves length is:["+arCurves[0].length+"]");
			}
		}
	}

	// 外部调用 数据改变后调用 只计算数据 并存储
	public void setData() {
		try {
			calc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private int startPos=-1;	//指定绘制的起始位置
	private int m_length=-1;	//绘制的长度
	// 设置K线上对应的绘制指数的其实位置 一般用在绘制线上的指数需要指定起始位置 数据一次性获得的情况
	public void setPaintIndex(int startPos,int length){
		this.startPos=startPos;
		this.m_length=length;
		getMaxMin();
	}
	// 设置绘图区域与刻度区域
	public void setRect(Rect rect, Rect Scales) {
		this.m_rect = rect;
		this.m_rectScales = Scales;
	}
	private float[][] arCurves;
	float Max1;
	float Min1;
	public IndexExpMA ExpMA=new IndexExpMA();
	private void calc(){
		int hhv=0,llv=0;
		if (m_KChart != null) {
			m_KData = m_KChart.getKData();
			if (m_KData != null && m_KData.kLineDataArray != null) {
				int length = m_KData.kLineDataArray.length;
				if (length > 0) {
					arCurves=new float[2][length];
					for(int i=0;i<length;i++){
						hhv=this.ExpMA.HHV(m_KData,i,WR_N);
						llv=this.ExpMA.LLV(m_KData, i, WR_N);
						// Value is 100 × (high − close) / (high − low); e.g. high 120, low 100 and
						// close 105 give 75, and a range that is not positive gives 0. The high
						// and low are held in ints.
						arCurves[0][i]=(hhv-llv)>0?100.0F*(hhv-m_KData.kLineDataArray[i].close)/(hhv-llv):0;
						hhv=this.ExpMA.HHV(m_KData, i, WR_N1);//W1
						llv=this.ExpMA.LLV(m_KData, i, WR_N1);
						arCurves[1][i]=(hhv-llv)>0?100.0F*(hhv-m_KData.kLineDataArray[i].close)/(hhv-llv):0;
					}
				}
			}
		}
	}
	private void getMaxMin(){
		if(arCurves==null) return;
		// Seeding from the first curve at startPos and then scanning both curves gives one range
		// that covers both lines.
		Max1=Min1=arCurves[0][startPos];
		for(int i=0;i<m_length;i++){
			if(Max1<arCurves[0][i+startPos])Max1=arCurves[0][i+startPos];
			if(Min1>arCurves[0][i+startPos])Min1=arCurves[0][i+startPos];

			if(Max1<arCurves[1][i+startPos])Max1=arCurves[1][i+startPos];
			if(Min1>arCurves[1][i+startPos])Min1=arCurves[1][i+startPos];
		}
	
	}
	public String getWInfo(int nPos){
		if(arCurves==null) return "";
		// nPos indexes the whole bar array; getRInfo does the same for the second curve.
		return df.format(arCurves[0][nPos]);
	}
	public String getRInfo(int nPos){
		if(arCurves==null) return "";
		return df.format(arCurves[1][nPos]);
	}
	/**
	 * Replaces the label colour and both line colours used on the next paint.
	 */
	public void setScaleColor(int a_scaleColor, int a_wColor, int a_rColor) {
		this.scaleColor = a_scaleColor;
		this.wLineColor = a_wColor;
		this.rLineColor = a_rColor;
	}
}
