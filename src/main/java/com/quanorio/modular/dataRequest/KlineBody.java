package com.quanorio.modular.dataRequest;

import com.quanorio.modular.data.DataType.KLineData;

/**
 * A series of K-line bars, oldest first, and the number of decimals its prices show.
 */
public class KlineBody {
	public KLineData[] kLineDataArray;
	/**
	 * Decimals shown, not stored: with 2, a price of 10550 reads 10.55.
	 */
	public int DecimalNum;
}
