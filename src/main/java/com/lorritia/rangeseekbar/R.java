package com.lorritia.rangeseekbar;

/**
 * Wrapper class holding resource IDs.
 *
 */
public final class R
{

	public static final class string
	{
		public static final int app_name = 0x7f040005;
	};

	public static final class drawable
	{
		public static final int ic_launcher = 0x7f020020;
		public static final int seek_thumb_normal = 0x7f020047;
		public static final int seek_thumb_pressed = 0x7f020048;
	};

	public static final class style
	{
		public static final int AppBaseTheme = 0x7f050000;
		public static final int AppTheme = 0x7f050001;
	};

};
