package com.zalbetra.view;

/**
 * Resource identifier constants grouped by resource type.
 */
public final class R {
	public static final class anim {
        public static final int anim_not_change=0x7f040000;

        public static final int buttomtip_in=0x7f040001;
    
        public static final int buttomtip_out=0x7f040002;
        public static final int common_slide_left_in = 0x7f040003;
        public static final int common_slide_left_out = 0x7f040004;
        /**
         *  ***********************************************************************
         *  Animation
         * ************************************************************************
         */

        public static final int common_slide_right_in = 0x7f040005;
        public static final int common_slide_right_out = 0x7f040006;
        public static final int community_animation_wait = 0x7f040007;
        public static final int fade_in = 0x7f040008;
        public static final int fade_out = 0x7f040009;
        public static final int load_animation = 0x7f04000a;
        public static final int loading = 0x7f04000b;
        public static final int pop_in = 0x7f04000c;

        public static final int pop_out = 0x7f04000d;
        public static final int quality_list_hide = 0x7f04000e;
	    public static final int quality_list_show = 0x7f04000f;
        public static final int rotate_90 = 0x7f040010;
        public static final int slide_in_from_bottom = 0x7f040011;

        public static final int slide_in_from_top = 0x7f040012;
        public static final int slide_in_right = 0x7f040013;
        public static final int slide_out_right = 0x7f040014;
        public static final int slide_out_to_bottom = 0x7f040015;
        public static final int slide_out_to_top = 0x7f040016;

	    
    }
	
	public static final class array {
        
        public static final int smssdk_country_group_a = 0x7f080000;
        public static final int smssdk_country_group_b = 0x7f080001;

        public static final int smssdk_country_group_c = 0x7f080002;
        public static final int smssdk_country_group_d = 0x7f080003;
        public static final int smssdk_country_group_e = 0x7f080004;
        public static final int smssdk_country_group_f = 0x7f080005;
        public static final int smssdk_country_group_g = 0x7f080006;
        public static final int smssdk_country_group_h = 0x7f080007;
        public static final int smssdk_country_group_i = 0x7f080008;
        public static final int smssdk_country_group_j = 0x7f080009;
        public static final int smssdk_country_group_k = 0x7f08000a;
        public static final int smssdk_country_group_l = 0x7f08000b;
        public static final int smssdk_country_group_m = 0x7f08000c;
        public static final int smssdk_country_group_n = 0x7f08000d;
        public static final int smssdk_country_group_o = 0x7f08000e;
        public static final int smssdk_country_group_p = 0x7f08000f;
        public static final int smssdk_country_group_q = 0x7f080010;
        public static final int smssdk_country_group_r = 0x7f080011;
        public static final int smssdk_country_group_s = 0x7f080012;
        public static final int smssdk_country_group_t = 0x7f080013;
        public static final int smssdk_country_group_u = 0x7f080014;
        public static final int smssdk_country_group_v = 0x7f080015;
        public static final int smssdk_country_group_w = 0x7f080016;
        public static final int smssdk_country_group_x = 0x7f080017;
        public static final int smssdk_country_group_y = 0x7f080018;
        public static final int smssdk_country_group_z = 0x7f080019;

        public static final int rc_emoji_res = 0x7f08001a;
        public static final int rc_emoji_code = 0x7f08001b;
        public static final int fileEndingImage = 0x7f08001c;
        public static final int fileEndingAudio = 0x7f08001d;
        public static final int fileEndingVideo = 0x7f08001e;
        public static final int fileEndingPackage = 0x7f08001f;
        public static final int fileEndingWebText = 0x7f080020;
        public static final int fileEndingText = 0x7f080021;
        public static final int fileEndingWord = 0x7f080022;
        public static final int fileEndingExcel = 0x7f080023;
        public static final int fileEndingPPT = 0x7f080024;
        public static final int fileEndingPdf = 0x7f080025;
    }
	
  
    public static final class attr {

        public static final int RCActiveColor = 0x7f010006;
        public static final int RCActiveType = 0x7f01000d;
        public static final int RCCentered = 0x7f01000a;
        public static final int RCCornerRadius = 0x7f010001;
        public static final int RCDefDrawable = 0x7f010003;
        public static final int RCFadeOut = 0x7f01000b;
        public static final int RCInactiveColor = 0x7f010007;
        public static final int RCRadius = 0x7f010008;
        public static final int RCSpacing = 0x7f010009;
  
        public static final int RCMinShortSideSize = 0x7f010000;
       
        public static final int RCShape = 0x7f010002;
  
        public static final int RCSideBuffer = 0x7f010005;
     
        public static final int RCStyle = 0x7f010004;
        public static final int RCInactiveType = 0x7f01000c;
        public static final int RCSnap = 0x7f01000e;
        public static final int colorChecked = 0x7f01002c;
        public static final int colorUnChecked = 0x7f01002b;
        public static final int frameDrawable = 0x7f010034;
      
        public static final int hint = 0x7f010023;
        public static final int innerPadding = 0x7f01002f;
    
        public static final int imageDefault = 0x7f01003a;
    
        public static final int imageLoading = 0x7f01003b;
      
      
        public static final int isChecked = 0x7f010030;
        public static final int normalDrawable = 0x7f010033;

        public static final int ptrAdapterViewBackground = 0x7f01001f;
        public static final int ptrAnimationStyle = 0x7f01001b;
        public static final int ptrDrawable = 0x7f010015;

        public static final int ptrDrawableBottom = 0x7f010021;
        public static final int ptrDrawableEnd = 0x7f010017;
        public static final int ptrDrawableStart = 0x7f010016;
        public static final int ptrDrawableTop = 0x7f010020;
        public static final int ptrHeaderBackground = 0x7f010010;
        public static final int ptrHeaderSubTextColor = 0x7f010012;
        public static final int ptrHeaderTextAppearance = 0x7f010019;
        public static final int ptrHeaderTextColor = 0x7f010011;

        public static final int ptrListViewExtrasEnabled = 0x7f01001d;
        public static final int ptrMode = 0x7f010013;
        public static final int ptrOverScroll = 0x7f010018;
        public static final int ptrRefreshableViewBackground = 0x7f01000f;

        public static final int ptrRotateDrawableWhilePulling = 0x7f01001e;
   
        public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01001c;
        public static final int ptrShowIndicator = 0x7f010014;
        public static final int ptrSubHeaderTextAppearance = 0x7f01001a;

        public static final int roundHeight = 0x7f010048;
        public static final int roundRadius = 0x7f01003c;


        public static final int roundWidth = 0x7f010047;

        public static final int switchDrawable = 0x7f01002e;
        public static final int switchMinWidth = 0x7f010029;
        public static final int switchPadding = 0x7f01002a;

        public static final int switchStyle = 0x7f010026;

        public static final int text = 0x7f010022;
        public static final int textColor = 0x7f010024;
        public static final int textLeft = 0x7f010027;
        public static final int textRight = 0x7f010028;
        public static final int textSize = 0x7f010025;

        public static final int sizePercent = 0x7f010042;

          public static final int rightPadding = 0x7f010043;
          public static final int custom_drawableRight = 0x7f01003f;
        public static final int custom_drop_hint = 0x7f010041;

          public static final int custom_dropMode = 0x7f010040;
          public static final int dotNormal = 0x7f01003d;
        public static final int dotFocus = 0x7f01003e;

        public static final int maskDrawable = 0x7f010035;
        public static final int pressedDrawable = 0x7f010032;
        public static final int fitWidth = 0x7f010036;

        public static final int fitHeight = 0x7f010037;

        public static final int aspectRatio = 0x7f010039;

        public static final int backgroundDrawable = 0x7f01002d;
        public static final int centerCrop = 0x7f010038;

        public static final int bottomDrawable = 0x7f010031;

        public static final int border_inside_color = 0x7f010045;

        public static final int border_outside_color = 0x7f010046;

        public static final int border_thickness = 0x7f010044;
    }
  
    public static final class bool {

        public static final int isTablet = 0x7f0d0003;
        public static final int rc_is_show_warning_notification = 0x7f0d0000;
        public static final int rc_play_audio_continuous = 0x7f0d0001;
        public static final int rc_read_receipt = 0x7f0d0002;
    }
 }
