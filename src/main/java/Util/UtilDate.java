package Util;

import java.util.Calendar;

/** Date utilities: time stamps for output file and folder names
 *
 */
public class UtilDate
{
	//--- the current date as YYYY_MM_DD_hh_mm_ss
	public static String getDate_YYYY_MM_DD_hh_mm_ss()
	{
		return getDate_YYYY_MM_DD_hh_mm_ss(Calendar.getInstance());
	}

	//--- the date of a calendar as YYYY_MM_DD_hh_mm_ss
	public static String getDate_YYYY_MM_DD_hh_mm_ss(Calendar calendar)
	{
		return String.format("%04d_%02d_%02d_%02d_%02d_%02d",
			calendar.get(Calendar.YEAR),
			calendar.get(Calendar.MONTH) + 1,
			calendar.get(Calendar.DAY_OF_MONTH),
			calendar.get(Calendar.HOUR_OF_DAY),
			calendar.get(Calendar.MINUTE),
			calendar.get(Calendar.SECOND));
	}
}
