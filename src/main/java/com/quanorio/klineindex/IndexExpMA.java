/*
 * Stateless helpers for indicator math: exponential and simple smoothing, N-bar averages, and the
 * highest high or lowest low over a trailing window of bars clipped at the first bar.
 */
package com.quanorio.klineindex;

import com.quanorio.modular.dataRequest.KlineBody;

public class IndexExpMA {

	/**
	 * Weights the new price 2/(cycle+1): a previous value of 10, a price of 13 and a cycle of 12
	 * give (26+110)/13, about 10.46.
	 */
	public float calcEMA_f(float preEMA, float curPri, float cycle) {
		return ((2 * curPri + (cycle - 1) * preEMA) / (cycle + 1));
	}

	/**
	 * Seeds with the first close and smooths each later close. It returns true in every case and
	 * writes nothing when nCount is below 1.
	 */
	public boolean clac_f(KlineBody kData, float[] arResult, float nCount,
			float nPeriod) {
		if (nCount < 1)
			return true;

		arResult[0] = kData.kLineDataArray[0].close;
		for (int i = 1; i < nCount; i++) {
			arResult[i] = calcEMA_f(arResult[i - 1],
					kData.kLineDataArray[i].close, nPeriod);
		}
		return true;
	}

	public boolean calc_f(float[] arInput, float[] arResult, float nCount,
			float nPeriod) {
		if (nCount < 1)
			return true;

		arResult[0] = arInput[0];
		for (int i = 1; i < nCount; i++) {
			arResult[i] = calcEMA_f(arResult[i - 1], arInput[i], nPeriod);
		}
		return true;
	}

	/**
	 * The window is aCycle bars ending at aStartPos, clipped to index 0.
	 */
	public int HHV(KlineBody kData, int aStartPos, int aCycle) {
		int nMax = kData.kLineDataArray[aStartPos].high;
		int nCount = aCycle;
		int i = aStartPos - nCount + 1;
		i = i > 0 ? i : 0;
		for (; i < aStartPos; i++) {
			nMax = nMax > kData.kLineDataArray[i].high ? nMax
					: kData.kLineDataArray[i].high;
		}
		return nMax;
	}

	public int LLV(KlineBody kData, int aStartPos, int aCycle) {
		int nMin = kData.kLineDataArray[aStartPos].low;
		int nCount = aCycle;
		int i = aStartPos - nCount + 1;
		i = i > 0 ? i : 0;
		for (; i < aStartPos; i++) {
			nMin = nMin < kData.kLineDataArray[i].low ? nMin
					: kData.kLineDataArray[i].low;
		}
		return nMin;
	}

	/**
	 * Returns 0 until aCycle bars exist, that is, while aStartPos is below aCycle-1; the closes
	 * are summed in a long.
	 */
	public float calcMA(KlineBody kData, int aStartPos, int aCycle) {
		int i = 0;
		long nMax = 0;
		int nCount = aCycle;
		float ma = 0;
		i = aStartPos - nCount + 1;
		if (i < 0)
			return ma;

		for (; i <= aStartPos; i++) {
			nMax += kData.kLineDataArray[i].close;
		}

		ma = (float) nMax / aCycle;
		return ma;
	}

	// 算SMA移动平均值
	float QuoteLvKIndex_calcSMA(float aPreSMA, float x, int aCycle, float aM) {
		// Computes (aM*x + (aCycle-aM)*aPreSMA)/aCycle: with cycle 3, weight 1, a previous value
		// of 50 and an x of 80 the result is 60.
		return aM / aCycle * x + (aCycle - aM) * aPreSMA / aCycle;
	}

	public double calcMA_d(double[] values, int aStartPos, int aCycle) {
		int i = 0;
		double nMax = 0;
		int nCount = aCycle;
		double ma = 0;
		i = aStartPos - nCount + 1;
		if (i < 0)
			return ma;

		for (; i <= aStartPos; i++) {
			nMax += values[i];
		}

		ma = (float) (nMax / aCycle);
		return ma;
	}
}
