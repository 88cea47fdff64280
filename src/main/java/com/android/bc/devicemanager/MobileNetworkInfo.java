/*
 * Holds a mobile link's mode, operator and signal values as public fields, with a shallow clone
 * and an enum that maps mode codes 0 to 3 to display names.
 */
package com.android.bc.devicemanager;

import android.util.Log;

public class MobileNetworkInfo implements Cloneable
{
	private final static String TAG = "MobileNetworkInfo";

	/**3/4G模式*/
	public BC_3G4G_MODE_E eMode;
	/**运营商*/
	public int iMobileOperator;
	/**信号强度*/
	public int iSignalLevel;
	/**信号强度*/
	public int iSignalIntensity;

	public enum BC_3G4G_MODE_E {

		BC_MODE_UNKNOWN(0),
		BC_MODE_2G(1),
		BC_MODE_3G(2),
		BC_MODE_4G(3);

		private int mValue;

		private BC_3G4G_MODE_E(int value) {

			this.mValue = value;
		}

		public int getValue() {

			return this.mValue;
		}

		/**
		 * Scans values() in order; an unmatched code such as 7 is logged and gives BC_MODE_UNKNOWN
		 * rather than null.
		 */
		public static BC_3G4G_MODE_E getEnumByValue(int value) {

			BC_3G4G_MODE_E result = BC_MODE_UNKNOWN;
			for (BC_3G4G_MODE_E cmd : values()) {
				if (cmd == null) {
					Log.e(TAG, "(getEnumByValue) --- cmd is null");
					continue;
				}

				if (value == cmd.getValue()) {
					return cmd;
				}
			}

			Log.d(TAG, "(getEnumByValue) --- value = " + value);
			return result;
		}

		public String getName() {

			// BC_MODE_UNKNOWN falls through to the default case and keeps this name.
			String name = "Unknow";
			switch (this) {
				case BC_MODE_2G:
					name = "2G";
					break;
				case BC_MODE_3G:
					name = "3G";
					break;
				case BC_MODE_4G:
					name = "4G";
					break;
				default:
					break;
			}
			return name;
		}
	}

	public MobileNetworkInfo() {

	}

	@Override
	public Object clone() {

		Object o = null;
		try {
			// The fields are one enum and ints, so the field copy from Object.clone leaves nothing
			// shared that can change.
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
}
