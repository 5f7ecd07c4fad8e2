package com.alnora.yndl.beacon;

import android.bluetooth.BluetoothDevice;

/**
 * 从蓝牙广播数据中解析 iBeacon
 */
public class iBeaconClass {

	public static class iBeacon {
		public String name = "";
		public int major;
		public int minor;
		public String proximityUuid = "";
		public String bluetoothAddress = "";
		public int rssi;

		public String getName() {
			return name;
		}

		public int getMajor() {
			return major;
		}

		public int getMinor() {
			return minor;
		}

		public int getRssi() {
			return rssi;
		}
	}

	/**
	 * iBeacon 广播：厂商数据 0x4C 0x00 后跟 0x02 0x15，16字节UUID，2字节major，2字节minor，1字节发射功率
	 * @return 不是 iBeacon 时返回 null
	 */
	public static iBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanData) {
		if (scanData == null) {
			return null;
		}
		int start = -1;
		for (int i = 0; i + 24 < scanData.length; i++) {
			if ((scanData[i] & 0xff) == 0x4c && (scanData[i + 1] & 0xff) == 0x00
					&& (scanData[i + 2] & 0xff) == 0x02 && (scanData[i + 3] & 0xff) == 0x15) {
				start = i + 4;
				break;
			}
		}
		if (start < 0) {
			return null;
		}

		iBeacon beacon = new iBeacon();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			sb.append(String.format("%02x", scanData[start + i] & 0xff));
			if (i == 3 || i == 5 || i == 7 || i == 9) {
				sb.append('-');
			}
		}
		beacon.proximityUuid = sb.toString();
		beacon.major = ((scanData[start + 16] & 0xff) << 8) + (scanData[start + 17] & 0xff);
		beacon.minor = ((scanData[start + 18] & 0xff) << 8) + (scanData[start + 19] & 0xff);
		beacon.rssi = rssi;
		if (device != null) {
			beacon.bluetoothAddress = device.getAddress();
			if (device.getName() != null) {
				beacon.name = device.getName();
			}
		}
		return beacon;
	}
}
