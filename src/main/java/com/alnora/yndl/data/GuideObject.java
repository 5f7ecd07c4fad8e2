package com.alnora.yndl.data;

import java.util.List;
import java.util.Map;

/**
 * 导游条目：标题与若干小节（每节为 title/desc）
 */
public class GuideObject {
	public GuideObject(String title, List<Map<String, String>> guideList) {
	}

}
