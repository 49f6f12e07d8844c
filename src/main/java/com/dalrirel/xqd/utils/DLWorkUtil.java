/*
 * Scores an actual value from 1 to 6 against a target and a base value. The span between base and
 * target is cut into four equal steps. When the target is above the base, higher actual values
 * score better; when the base is above the target, lower values score better.
 */
package com.dalrirel.xqd.utils;

/*
* 工作评分规则
* */
public class DLWorkUtil {
	/**
	 * Example with target 100 and base 60: the steps of 10 give bounds 100, 90, 80, 70 and 60.
	 * Actual 112 scores 6 (at least 110), 95 scores 5, 85 scores 4, 65 scores 2 and 50 scores 1.
	 * If target and base are equal, the positive branch is used with all bounds equal. Null
	 * arguments throw on unboxing.
	 */
	public static Integer getScore(Double targetValue, Double baseValue, Double actualValue) {
		if (baseValue > targetValue) {
			//反序
			Double[] sectionArray = getSectionReverse(targetValue, baseValue);
			// Example with target 60 and base 100: the bounds are 60, 70, 80, 90 and 100. Actual
			// 50 scores 6 (at most 54), 65 scores 5, 95 scores 2, and anything above 100 scores 1.
			if (actualValue <= sectionArray[0] * 0.9) {
				return 6;
			} else if (actualValue > sectionArray[0] * 0.9 && actualValue <= sectionArray[1]) {
				return 5;
			} else if (actualValue > sectionArray[1] && actualValue <= sectionArray[2]) {
				return 4;
			} else if (actualValue > sectionArray[2] && actualValue <= sectionArray[3]) {
				return 3;
			} else if (actualValue > sectionArray[3] && actualValue <= sectionArray[4]) {
				return 2;
			} else {
				return 1;
			}

		} else {
			Double[] sectionArray = getSectionPositive(targetValue, baseValue);
			if (actualValue >= sectionArray[0] * 1.1) {
				return 6;
			} else if (actualValue < sectionArray[0] * 1.1 && actualValue >= sectionArray[1]) {
				return 5;
			} else if (actualValue < sectionArray[1] && actualValue >= sectionArray[2]) {
				return 4;
			} else if (actualValue < sectionArray[2] && actualValue >= sectionArray[3]) {
				return 3;
			} else if (actualValue < sectionArray[3] && actualValue >= sectionArray[4]) {
				return 2;
			} else {
				return 1;
			}
		}

	}

	/**
	 * 正序分区
	 *
	 * @param targetValue 目标值
	 * @param baseValue   基准值
	 */
	private static Double[] getSectionPositive(Double targetValue, Double baseValue) {
		Double[] sectionArray = new Double[5];

		sectionArray[0] = targetValue;
		sectionArray[4] = baseValue;

		Double subInterval = (targetValue - baseValue) / 4;
		sectionArray[3] = sectionArray[4] + subInterval;
		sectionArray[2] = sectionArray[3] + subInterval;
		sectionArray[1] = sectionArray[2] + subInterval;
		return sectionArray;
	}

	/**
	 * 反向分区
	 */
	private static Double[] getSectionReverse(Double targetValue, Double baseValue) {
		Double[] sectionArray = new Double[5];

		sectionArray[0] = targetValue;
		sectionArray[4] = baseValue;

		Double subInterval = (baseValue - targetValue) / 4;
		sectionArray[3] = sectionArray[4] - subInterval;
		sectionArray[2] = sectionArray[3] - subInterval;
		sectionArray[1] = sectionArray[2] - subInterval;
		return sectionArray;
	}
}
