package com.alnora.yndl.guidedevice;

/**
 * 按设备配置选择要启动的类：定制导览机模式下有横屏版本 (类名加 Landscape) 时用横屏版本
 */
public class ApplyConfigClass {

	public static Class<?> getTrueClassWithConfig(Class<?> cls) {
		if (cls == null || !ConfigReader.isCustomGuideMode()) {
			return cls;
		}
		try {
			Class<?> landscape = Class.forName(cls.getName() + "Landscape");
			if (cls.isAssignableFrom(landscape)) {
				return landscape;
			}
		} catch (ClassNotFoundException e) {
			// 没有横屏版本
		}
		return cls;
	}
}
