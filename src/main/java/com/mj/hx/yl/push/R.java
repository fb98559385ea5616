package com.mj.hx.yl.push;

public final class R {
    public static final class layout {
        public static final int getui_notification = 2130903119;
        public static final int increment_popup_dialog = 2130903139;
        public static final int notification_inc = 2130903177;
    }
    public static final class id {
        public static final int app_name_title=2131558628;
        
        public static final int m_background=2131558627;
        public static final int app_logo=2131558629;
        public static final int app_logo_province=2131558630;
        public static final int app_name=2131558631;
        public static final int app_version=2131558632;
        public static final int app_size=2131558633;
        public static final int app_need_size=2131558634;
		public static final int app_progress=2131558635;
		
		public static final int update=2131558638;
		public static final int update_msg=2131558639;
		public static final int update_msg1=2131558640;
		public static final int update_msg2=2131558641;
		public static final int other_operation=2131558643;
		public static final int down_click_linearLayout=2131558642;
		public static final int manage_app=2131558644;
		public static final int wifi_download=2131558645;
		public static final int next_time=2131558646;
		public static final int click_down=2131558647;
		public static final int click_down_img=2131558648;
        public static final int click_upload=2131558636;
        public static final int upload_status=2131558637;
        public static final int recommend_lin1=2131558651;
        public static final int recommend_logo1=2131558652;
        public static final int recommend1=2131558656;
    	public static final int status1=2131558655;    	
    	public static final int recommend_pro1=2131558654;
    	public static final int recommend_lin2=2131558657;
        public static final int recommend_logo2=2131558658;
        public static final int recommend2=2131558662;
    	public static final int status2=2131558661;    	
    	public static final int recommend_pro2=2131558660;
    	public static final int recommend_lin3=2131558663;
        public static final int recommend_logo3=2131558664;
        public static final int recommend3=2131558668;
    	public static final int status3=2131558667;    	
    	public static final int recommend_pro3=2131558666;
    	
    	public static final int recommend_lin4=2131558669;
        public static final int recommend_logo4=2131558670;
        public static final int recommend4=2131558674;
    	public static final int status4=2131558673;    	
    	public static final int recommend_pro4=2131558672;
    	public static final int rec_install1=2131558653;
    	public static final int rec_install2=2131558659;
    	public static final int rec_install3=2131558665;
    	public static final int rec_install4=2131558671;
    	public static final int close=2131558675;
	    public static final int maybe=2131558649;
	    public static final int  maybe_list=2131558650;
	    public static final int getui_notification_bg=2131558595;
        public static final int getui_notification_icon=2131558596;
        public static final int getui_notification_date=2131558597;
        public static final int getui_notification_icon2=2131558598;
        public static final int getui_notification_style1=2131558599;
        public static final int getui_notification_style1_title=2131558600;
        public static final int getui_notification_style1_content=2131558601;
        public static final int getui_notification_style2=2131558602;
        public static final int getui_notification__style2_title=2131558603;
        public static final int getui_notification_style3=2131558604;
        public static final int getui_notification_style3_content=2131558605;
        public static final int getui_notification_style4=2131558606;
        public static final int getui_notification_download_content=2131558607;
        public static final int getui_notification_download_progressbar=2131558608;
        public static final int notification_background=2131558710;
        public static final int notification_layout=2131558711;
        public static final int notification_icon=2131558712;
        public static final int notification_right=2131558713;
        public static final int notification_right_left=2131558714;
        public static final int notification_right_top_left=2131558715;
        public static final int notification_right_under_left=2131558718;
        public static final int notification_fullsize=2131558719;
        public static final int notification_diffsize=2131558720;
        public static final int notification_name=2131558716;
        public static final int notification_version=2131558717;
        public static final int notification_update_icon=2131558721;
        public static final int notification_update_text=2131558722;
        public static final int download_layout=2131558723;
        public static final int status=2131558724;
        public static final int status_img=2131558725;
        public static final int status_txt=2131558726;
        public static final int download_app_name=2131558727;
        public static final int download_app_version=2131558728;
        public static final int downlaod_progress_horizontal=2131558729;
        public static final int setup_layout=2131558730;
        public static final int setup_app_name=2131558731;
        public static final int setup_app_version=2131558732;
        public static final int setup_message=2131558733;
        public static final int setup_icon=2131558734;
        public static final int setup_text=2131558735;
    }
}
