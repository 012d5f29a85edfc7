package com.fenrofen.utils;

public final class R {
	public static final class anim {
		public static final int slide_in_from_bottom = 0x7f040004;
		public static final int slide_in_from_left = 0x7f040005;
		public static final int slide_in_from_right = 0x7f040006;
		public static final int slide_in_from_top = 0x7f040007;
		public static final int slide_out_to_bottom = 0x7f04000d;
		public static final int slide_out_to_left = 0x7f04000e;
		public static final int slide_out_to_right = 0x7f04000f;
		public static final int slide_out_to_top = 0x7f040010;
	}
	public static final class drawable {
		public static final int indicator_input_error = 0x7f020086;
	}
	public static final class id {
		public static final int cancel = 0x7f06007b;
		public static final int custom_dialog_contents = 0x7f060078;
		public static final int custom_dialog_progressbar = 0x7f060079;
		public static final int ok = 0x7f06007a;
	}
	public static final class layout {
		public static final int custom_dialog = 0x7f03001a;
		public static final int spinner = 0x7f0300a1;		
		public static final int spinner_item = 0x7f0300a2;
	}
	public static final class string {
		public static final int back_to_exit_msg = 0x7f0b0011;
	}
}
