package com.garbevio.taker;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int black = 2130968579;
        public static final int gray = 2130968581;
        public static final int navBg = 2130968576;
        public static final int navCloud = 2130968577;
        public static final int navSelect = 2130968578;
        public static final int red = 2130968582;
        public static final int redPress = 2130968583;
        public static final int white = 2130968580;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
    }

    public static final class drawable {
        public static final int ana_card_bg = 2130837504;
        public static final int ana_card_count = 2130837505;
        public static final int border_image = 2130837506;
        public static final int bt_red = 2130837507;
        public static final int button_bottom_shoot = 2130837508;
        public static final int button_bottom_shoot2 = 2130837509;
        public static final int button_title_more = 2130837510;
        public static final int button_title_refresh = 2130837511;
        public static final int default_bank_icon = 2130837512;
        public static final int ic = 2130837513;
        public static final int icon_bar_cloud = 2130837514;
        public static final int icon_bar_tick = 2130837515;
        public static final int icon_circle_tip_error = 2130837516;
        public static final int icon_erow = 2130837517;
        public static final int icon_guide001 = 2130837518;
        public static final int icon_pic_more = 2130837519;
        public static final int icon_refresh = 2130837520;
        public static final int icon_temp001 = 2130837521;
        public static final int nav_cam_bg = 2130837522;
        public static final int no_mcc = 2130837523;
        public static final int pic_guide002 = 2130837524;
        public static final int pic_launch001 = 2130837525;
        public static final int return_bg = 2130837526;
    }

    public static final class id {
        public static final int actionbar_info = 2131296334;
        public static final int actionbar_more = 2131296333;
        public static final int actionbar_refresh = 2131296332;
        public static final int ana_bank_layout = 2131296302;
        public static final int ana_card_bankLabel = 2131296307;
        public static final int ana_card_iv_bank = 2131296303;
        public static final int ana_card_transactionDatetime = 2131296308;
        public static final int ana_detail_amount = 2131296266;
        public static final int ana_detail_bankLogo = 2131296263;
        public static final int ana_detail_bankName = 2131296264;
        public static final int ana_detail_bank_layout = 2131296262;
        public static final int ana_detail_currency = 2131296265;
        public static final int ana_detail_line = 2131296267;
        public static final int ana_detail_ll = 2131296268;
        public static final int ana_fragment_ll = 2131296296;
        public static final int ana_image1 = 2131296305;
        public static final int ana_right_layout = 2131296304;
        public static final int ana_totalamount_tv = 2131296306;
        public static final int analysis_fragment = 2131296295;
        public static final int cam_bt_shutter = 2131296257;
        public static final int cam_bt_tips = 2131296260;
        public static final int cam_iv_tips = 2131296261;
        public static final int cam_rl_tips = 2131296258;
        public static final int cam_sv = 2131296256;
        public static final int cam_tv_tips = 2131296259;
        public static final int fm_phtot_iv = 2131296301;
        public static final int fm_phtot_lv = 2131296300;
        public static final int gallery_gallery = 2131296271;
        public static final int gallery_image = 2131296297;
        public static final int gallery_is = 2131296273;
        public static final int gallery_layout_actionbar = 2131296269;
        public static final int gallery_ll_parent = 2131296272;
        public static final int gallery_ll_return = 2131296270;
        public static final int gallery_tv_fee = 2131296299;
        public static final int gallery_tv_last4 = 2131296298;
        public static final int info_QQ_tv = 2131296278;
        public static final int info_QQgroup_tv = 2131296279;
        public static final int info_logo_iv = 2131296275;
        public static final int info_logo_rl = 2131296274;
        public static final int info_logo_tv = 2131296276;
        public static final int info_mail_tv = 2131296277;
        public static final int item_deal_body_rl = 2131296313;
        public static final int item_deal_card_amount = 2131296320;
        public static final int item_deal_card_bankicon = 2131296315;
        public static final int item_deal_card_cardnum = 2131296316;
        public static final int item_deal_card_currencyName = 2131296321;
        public static final int item_deal_card_img = 2131296314;
        public static final int item_deal_card_shopName = 2131296317;
        public static final int item_deal_card_tranTime = 2131296318;
        public static final int item_deal_card_tranType = 2131296319;
        public static final int item_deal_label_amount = 2131296312;
        public static final int item_deal_label_ll = 2131296310;
        public static final int item_deal_label_rl = 2131296309;
        public static final int item_deal_label_tv = 2131296311;
        public static final int item_progress = 2131296322;
        public static final int item_progress_tv = 2131296323;
        public static final int item_undeal_body_rl = 2131296325;
        public static final int item_undeal_card_img = 2131296326;
        public static final int item_undeal_card_remark = 2131296330;
        public static final int item_undeal_card_remark2 = 2131296331;
        public static final int item_undeal_card_remark_label = 2131296329;
        public static final int item_undeal_card_state = 2131296328;
        public static final int item_undeal_card_state_image = 2131296327;
        public static final int item_undeal_label_rl = 2131296324;
        public static final int main_layout_cam = 2131296285;
        public static final int main_layout_detail = 2131296287;
        public static final int main_layout_nav = 2131296281;
        public static final int main_layout_photobox = 2131296282;
        public static final int main_nav_detail_select = 2131296288;
        public static final int main_nav_photobax_select = 2131296283;
        public static final int main_pager = 2131296280;
        public static final int main_rl_cam = 2131296286;
        public static final int main_tv_nav_detail = 2131296289;
        public static final int main_tv_nav_photobox = 2131296284;
        public static final int photo_edit_iv_show = 2131296294;
        public static final int photo_edit_ll_nav = 2131296291;
        public static final int photo_edit_tv_retake = 2131296292;
        public static final int photo_edit_tv_use_pic = 2131296293;
        public static final int photo_show_iv = 2131296290;
    }

    public static final class layout {
        public static final int activity_camera = 2130903040;
        public static final int activity_card_detail = 2130903041;
        public static final int activity_gallery = 2130903042;
        public static final int activity_info = 2130903043;
        public static final int activity_main = 2130903044;
        public static final int activity_photo = 2130903045;
        public static final int activity_photo_edit = 2130903046;
        public static final int activity_welcome = 2130903047;
        public static final int fragment_analysis = 2130903048;
        public static final int fragment_gallery_image = 2130903049;
        public static final int fragment_photo_list = 2130903050;
        public static final int item_ana_card = 2130903051;
        public static final int item_deal = 2130903052;
        public static final int item_deal_card = 2130903053;
        public static final int item_deal_detail_card = 2130903054;
        public static final int item_progress = 2130903055;
        public static final int item_undeal = 2130903056;
        public static final int item_undeal_card = 2130903057;
    }

    public static final class menu {
        public static final int main = 2131230720;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int app_name_cn = 2131099649;
        public static final int app_name_return = 2131099650;
        public static final int dealing = 2131099657;
        public static final int detail = 2131099652;
        public static final int errorMsg = 2131099654;
        public static final int noSDCard = 2131099653;
        public static final int phototbox = 2131099651;
        public static final int retake = 2131099655;
        public static final int use_photo = 2131099656;
    }

    public static final class style {
        public static final int AcBar_titleStyle = 2131165187;
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
        public static final int myActionBar = 2131165186;
    }
}
