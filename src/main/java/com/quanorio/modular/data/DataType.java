package com.quanorio.modular.data;

/**
 * Only a holder for nested types; the bar data lives in KLineData.
 */
public class DataType {

	/**
	 * One K-line bar; prices are in thousandths.
	 */
	public static class KLineData {
		public int open;
		public int high;
		public int low;
		public int close;
		/**
		 * Kept as a long; the tests feed single volumes of 1.5e9.
		 */
		public long volume;
	}
}
