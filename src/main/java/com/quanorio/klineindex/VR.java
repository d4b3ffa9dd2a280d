/*
 * Computes a volume-ratio curve from the chart's K-line bars and draws it as one line, with its
 * high and low printed as scale labels. setData takes the bars from the chart and fills arCurves.
 * setPaintIndex picks the visible window and finds Max and Min within it, and paint draws the
 * labels and the line from that shared state. calc reads startPos to choose where counting begins,
 * and getMaxMin reads arCurves, so the results depend on the order of these calls.
 */
package com.quanorio.klineindex;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quanorio.modular.data.DataType.KLineData;
import com.quanorio.modular.dataRequest.KlineBody;
import com.quanorio.myviews.KLine;

import java.text.DecimalFormat;

public class VR {
	private KLine m_KChart;
	private KlineBody m_KData;
	private Rect m_rectScales= new Rect();
	private Rect m_rect = new Rect();
	private int scaleColor = 0xff777777;// 尺度字体颜色
	private int wLineColor = 0xffeec600;// 白线颜色
	private final int VR_N = 26;//VR
	DecimalFormat df = new DecimalFormat("0.00");
	Paint paint = new Paint();
	
	public VR(KLine kChart,float fontSize){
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
		// Max is drawn right-aligned one text height below the top of the scale area, and Min is
		// drawn at its bottom edge.
		str = df.format(this.Max);
		paint.setColor(scaleColor);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(str, m_rectScales.right, m_rectScales.top + 2
				+ paint.getTextSize(), paint);
		str=df.format(Min);
		canvas.drawText(str, m_rectScales.right,m_rectScales.top+m_rectScales.height()+2, paint);
	}

	private void DrawChart(Canvas canvas) {
		float x0 = 0, x1 = 0;
		int i=0;
		float lw = 0, ww = 0;
		if (m_KChart != null) {
			lw = m_KChart.getLineWidth();
			ww = lw + 1;
		}
		int HH = m_rect.height() - 5;
		int LEFT = m_rect.left;
		int TOP = m_rect.top+2;
		float mm = (this.Max - Min);
		double tempD;
		float y0=0,y1;
		paint.setAntiAlias(false);
		if(arCurves==null) return;
		// Pixels per unit of value, so Max maps to TOP and Min maps to TOP plus HH.
		tempD = HH / mm;
		// Starting at 1 gives each segment a previous point: segment i joins bar startPos+i-1 to
		// bar startPos+i, and each bar steps lineWidth+1 pixels.
		for (i = 1; i < m_length; i++) {
			try {
				if (m_KChart != null) {
					x0 = LEFT + i * ww;
					x1 = x0 + ww;

				}
				y0 = TOP + (int) ((this.Max - arCurves[i+startPos-1]) * tempD);
				y1 = TOP
						+ (int) ((this.Max - arCurves[i + startPos]) * tempD);
				paint.setColor(wLineColor);
				canvas.drawLine(x0, y0, x1, y1, paint);
			} catch (Exception ex) {
				System.out.println("MACD Exception i is:["+i+"]"+"startPos is:["+startPos+"]"+" arCurves length is:["+arCurves.length+"]");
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
		m_rect = rect;
		m_rectScales = Scales;
	}
	private float[] arCurves;
	float Max;
	float Min;
	private void calc(){
		if (m_KChart != null) {
			m_KData = m_KChart.getKData();
			if (m_KData != null && m_KData.kLineDataArray != null) {
				int length = m_KData.kLineDataArray.length;
				if (length > 0) {
					arCurves=new float[length];
					// Counting starts VR_N bars before startPos, clamped to 0; entries before that
					// stay zero, so their curve values come out 0.
					int tempPos=startPos-VR_N;
					tempPos = tempPos > 0 ? tempPos : 0;
					long[][] COUNT=new long[length][3];
					for(int i=tempPos;i<length;i++){
						COUNT[i][0]=VRKIndex_calcCOUNT(m_KData.kLineDataArray,i,VR_N,0);
						COUNT[i][1]=VRKIndex_calcCOUNT(m_KData.kLineDataArray,i,VR_N,1);
						COUNT[i][2]=VRKIndex_calcCOUNT(m_KData.kLineDataArray,i,VR_N,2);
					}
					for(int i=0;i<length;i++){
						// Value is (2·up + flat) / (2·down + flat) × 100; e.g. up 300, down 200
						// and flat 100 give 700/500 × 100 = 140, and a zero denominator gives 0.
						arCurves[i]=(COUNT[i][1]*2+COUNT[i][2])>0?(((float)(COUNT[i][0]*2+COUNT[i][2])/(COUNT[i][1]*2+COUNT[i][2])))*100:0;
					}
				}
			}
		}
	}
	// type: 0 上涨日成交量之和 1 下跌日成交量之和 2 平盘日成交量之和
	private long VRKIndex_calcCOUNT(KLineData[] aPoint, int aStartPos, int aCycle, int type)
	{
	long nCount = 0;
	// The window holds the aCycle bars ending at aStartPos but starts no lower than 1, because
	// each close is compared with the one before; e.g. aStartPos 30 with aCycle 26 sums bars 5 to
	// 30.
	int i = aStartPos - aCycle + 1;
	i = (i < 1) ? 1 : i;
	if(type==0){
		while (i <= aStartPos)
		{
			if (aPoint[i].close > aPoint[i - 1].close)
				nCount += aPoint[i].volume;
			i++;
		}
	}else if(type==1){
		while (i <= aStartPos)
		{
			if (aPoint[i].close < aPoint[i - 1].close)
				nCount += aPoint[i].volume;
			i++;

		}
	
	}else if(type==2){
		while (i <= aStartPos)
		{
			if (aPoint[i].close == aPoint[i - 1].close)
				nCount += aPoint[i].volume;
			i++;
		}
	}
	return nCount;
}
	private void getMaxMin(){
		if(arCurves==null) return;
		// Seeding with 0 and 100 means Max never falls below 0 and Min never rises above 100; the
		// scan covers indices startPos to startPos+m_length-1.
		Max=0;
		Min=100;
		for(int i=0;i<m_length;i++){
			if(Max<arCurves[i+startPos])Max=arCurves[i+startPos];
			if(Min>arCurves[i+startPos])Min=arCurves[i+startPos];

		}
	}
	public String getVRInfo(int nPos){
		if(arCurves==null) return "";
		// nPos indexes the full bar array, not the visible window.
		return df.format(arCurves[nPos]);
	}
}
