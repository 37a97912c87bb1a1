package com.renvoria.cameralibrary;

public final class R {
	private R() {
	}
	public static final class attr {
		private attr() {
		}
		public static int animat_id = 0x7f010000;
		public static int focus_fail_id = 0x7f010003;
		public static int focus_focusing_id = 0x7f010001;
		public static int focus_success_id = 0x7f010002;
	}

	public static final class string {
		private string() {
		}
		public static int Files = 0x7f090050;
		public static int Image = 0x7f090051;
		public static int Thumbnail = 0x7f090052;
		public static int Video = 0x7f090053;
		public static int action_settings = 0x7f09004e;
		public static int album_enter_select = 0x7f090054;
		public static int album_message = 0x7f09005e;
		public static int album_phoot_select_all = 0x7f090057;
		public static int album_phoot_unselect_all = 0x7f090058;
		public static int album_photo_select_tip = 0x7f090056;
		public static int album_title = 0x7f090059;
		public static int api_cancel = 0x7f090055;
		public static int app_name = 0x7f09004d;
		public static int common_cut = 0x7f09005b;
		public static int common_delete = 0x7f09005c;
		public static int common_edit = 0x7f09005d;
		public static int hello_world = 0x7f09004f;
		public static int pgcommon_share = 0x7f09005a;
	}

	public static final class style {
		private style() {
		}
		public static int AppBaseTheme = 0x7f0a0002;
		public static int AppTheme = 0x7f0a0000;
		public static int CheckBoxStyle = 0x7f0a0003;
		public static int video_detail_player = 0x7f0a0005;
		public static int video_detail_player_bottom_btn = 0x7f0a0004;
	}

	public static final class styleable {
		private styleable() {
		}
		public static final int[] FocusImageView = {
				0x7f010001, 0x7f010002, 0x7f010003
		};
		public static int FocusImageView_focus_fail_id = 2;
		public static int FocusImageView_focus_focusing_id = 0;
		public static int FocusImageView_focus_success_id = 1;
		public static final int[] TempImageView = {
			0x7f010000
		};
		public static int TempImageView_animat_id = 0;
	}

	public static final class id {
		private id() {
		}
		public static int action_settings = 0x7f0e026a;
		public static int btnVideoPlayOrPause = 0x7f0e0264;
		public static int cameraView = 0x7f0e005a;
		public static int checkbox = 0x7f0e00f6;
		public static int focusImageView = 0x7f0e005c;
		public static int image = 0x7f0e00f7;
		public static int imgThumbnail = 0x7f0e00f5;
		public static int llVideoDetailPlayerBottom = 0x7f0e0263;
		public static int loading = 0x7f0e003c;
		public static int recordInfo = 0x7f0e005d;
		public static int sbVideoDetailPlayer = 0x7f0e0267;
		public static int tempImageView = 0x7f0e005b;
		public static int tvVideoPlayRemainTime = 0x7f0e0266;
		public static int tvVideoPlayTime = 0x7f0e0265;
		public static int videoPlayerView = 0x7f0e0262;
		public static int videoicon = 0x7f0e0053;
		public static int waterMark = 0x7f0e005e;
		public static int zoomSeekBar = 0x7f0e005f;
	}

	public static final class dimen {
		private dimen() {
		}
		public static int activity_horizontal_margin = 0x7f0b0000;
		public static int activity_vertical_margin = 0x7f0b0001;
		public static int album_header_bar_height = 0x7f0b0006;
		public static int album_header_btn_width = 0x7f0b0009;
		public static int album_rooter_bar_height = 0x7f0b000a;
		public static int album_rooter_bar_text_size = 0x7f0b000b;
		public static int bottom_bar_height = 0x7f0b0003;
		public static int shutter_bottom_size = 0x7f0b0005;
		public static int thumbnail_imageview_size = 0x7f0b0002;
		public static int title_view_left_back_padding_left = 0x7f0b0007;
		public static int title_view_left_back_padding_right = 0x7f0b0008;
		public static int top_menu_bar_height = 0x7f0b0004;
		public static int video_bottom_bar_height = 0x7f0b000d;
		public static int videodetails_textsize_time = 0x7f0b000c;
	}

	public static final class color {
		private color() {
		}
		public static int album_item_bg = 0x7f08000e;
		public static int common_text_yellow = 0x7f08000d;
		public static int common_title_bg = 0x7f08000a;
		public static int common_title_text = 0x7f08000c;
		public static int main_menu_bg = 0x7f080009;
		public static int primary_title_text_color = 0x7f08000b;
		public static int video_playter_bg = 0x7f08000f;
	}

	public static final class anim {
		private anim() {
		}
		public static int focusview_show = 0x7f040000;
		public static int tempview_show = 0x7f040003;
	}

	public static final class drawable {
		private drawable() {
		}
		public static int albumset_preselected = 0x7f020012;
		public static int albumset_selected = 0x7f020013;
		public static int btn_play_vedio = 0x7f020047;
		public static int btn_play_vedio_b = 0x7f020048;
		public static int focus_focus_failed = 0x7f020094;
		public static int focus_focused = 0x7f020095;
		public static int focus_focusing = 0x7f020096;
		public static int gg_ic_video_play = 0x7f020097;
		public static int gg_ic_video_play_on = 0x7f020098;
		public static int ic_error = 0x7f0200d4;
		public static int ic_launcher = 0x7f0200d5;
		public static int ic_stub = 0x7f0200d6;
		public static int icon_rec = 0x7f0200e1;
		public static int picture_setting_album_checkbox = 0x7f02015d;
		public static int progressbar_bg = 0x7f02016f;
		public static int progressbar_thumb_record_mix = 0x7f020170;
		public static int thumb_guide_tips_new = 0x7f02024c;
		public static int video_detail_player_pause = 0x7f020292;
		public static int video_detail_player_start = 0x7f020293;
		public static int video_pause_bg = 0x7f020295;
		public static int video_player_bg = 0x7f020296;
	}

	public static final class layout {
		private layout() {
		}
		public static int activity_main = 0x7f030001;
		public static int cameracontainer = 0x7f030014;
		public static int item_album_grid = 0x7f03002d;
		public static int item_album_pager = 0x7f03002e;
		public static int video_bottom_bar = 0x7f030077;
	}

	public static final class menu {
		private menu() {
		}
		public static int main = 0x7f0d0000;
	}

}
