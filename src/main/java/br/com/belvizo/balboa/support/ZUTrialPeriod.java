package br.com.belvizo.balboa.support;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts a period string into days, counting a year as 365 and a week as 7; for example "P1W3D"
 * gives 10. Months are not matched, so "P1M" gives 0.
 */
public class ZUTrialPeriod {

	private final static String REGEX = "^P((\\d+)Y)?((\\d+)W)?((\\d+)D)?";

	public static int parseDuration(String input) {

		Pattern pattern = Pattern.compile(REGEX);
		Matcher matcher = pattern.matcher(input);

		int duration = 0;
		while (matcher.find()) {
			if (matcher.group(1) != null) {
				duration += Integer.valueOf(matcher.group(2)) * 365;
			}
			if (matcher.group(3) != null) {
				duration += Integer.valueOf(matcher.group(4)) * 7;
			}
			if (matcher.group(5) != null) {
				duration += Integer.valueOf(matcher.group(6));
			}
		}
		return duration;
	}
}
