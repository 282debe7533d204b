package biz.valdelix.puzzleattack;

public final class R {
    public static final class array {
        public static final int diff=0x7f060001;
        public static final int theme_options=0x7f060002;
        public static final int theme_values=0x7f060000;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int primaryTextColor=0x7f010001;
        public static final int secondaryTextColor=0x7f010002;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int bg2=0x7f020001;
        public static final int bg_bottom2=0x7f020002;
        public static final int bricks3=0x7f020003;
        public static final int bricks3_100=0x7f020004;
        public static final int bricks3_128=0x7f020005;
        public static final int bricks3_53=0x7f020006;
        public static final int bricks3_80=0x7f020007;
        public static final int bricks5=0x7f020008;
        public static final int coloris=0x7f020009;
        public static final int fling=0x7f02000a;
        public static final int hit_ball=0x7f02000b;
        public static final int icon=0x7f02000c;
        public static final int l=0x7f02000d;
        public static final int phit=0x7f02000e;
        public static final int phit2=0x7f02000f;
        public static final int r=0x7f020010;
        public static final int rating=0x7f020011;
        public static final int shot2=0x7f020012;
    }
    public static final class id {
        public static final int FrameLayout01=0x7f080009;
        public static final int ImageView01=0x7f08000b;
        public static final int ImageView02=0x7f08000c;
        public static final int LinearLayout01=0x7f080013;
        public static final int ScrollView01=0x7f080017;
        public static final int ScrollView02=0x7f080000;
        public static final int TextView01=0x7f080001;
        public static final int TextView02=0x7f080005;
        public static final int TextViewWebsite=0x7f080024;
        public static final int ad=0x7f08000d;
        public static final int adview=0x7f080011;
        public static final int adwhirl_layout=0x7f080010;
        public static final int bg=0x7f08000a;
        public static final int comment=0x7f080023;
        public static final int easy_button=0x7f080002;
        public static final int easy_button2=0x7f080006;
        public static final int exit=0x7f080027;
        public static final int fling_img=0x7f08001f;
        public static final int gridview=0x7f080016;
        public static final int hall_of_fame_button=0x7f08001d;
        public static final int hard_button=0x7f080004;
        public static final int hard_button2=0x7f080008;
        public static final int hit_ball_img=0x7f080021;
        public static final int how_to_play=0x7f08001a;
        public static final int infiniteChallenge=0x7f080019;
        public static final int medium_button=0x7f080003;
        public static final int medium_button2=0x7f080007;
        public static final int mobclix_adview=0x7f080012;
        public static final int more_games=0x7f08001e;
        public static final int movesLeftTextView=0x7f08000f;
        public static final int next=0x7f080015;
        public static final int nick=0x7f080022;
        public static final int panel=0x7f08000e;
        public static final int phit_img=0x7f080020;
        public static final int play_button=0x7f080018;
        public static final int prev=0x7f080014;
        public static final int profile_button=0x7f08001c;
        public static final int saveAndSubmitButton=0x7f080026;
        public static final int settings_button=0x7f08001b;
        public static final int website=0x7f080025;
        public static final int webview=0x7f080028;
    }
    public static final class layout {
        public static final int dif=0x7f030000;
        public static final int game_admob=0x7f030001;
        public static final int game_adwhirl=0x7f030002;
        public static final int game_g=0x7f030003;
        public static final int game_mobclix=0x7f030004;
        public static final int levels=0x7f030005;
        public static final int main=0x7f030006;
        public static final int profile=0x7f030007;
        public static final int puzzle_attack_game=0x7f030008;
        public static final int puzzle_attack_game_g=0x7f030009;
        public static final int puzzleattackweb=0x7f03000a;
        public static final int rating=0x7f03000b;
    }
    public static final class raw {
        public static final int lev0_2_dat=0x7f050000;
        public static final int lev0_dat=0x7f050001;
        public static final int lev1_2_dat=0x7f050002;
        public static final int lev1_dat=0x7f050003;
        public static final int lev2_2_dat=0x7f050004;
        public static final int lev2_dat=0x7f050005;
    }
    public static final class string {
        public static final int app_name=0x7f070001;
        public static final int back_button_to_undo=0x7f070021;
        public static final int choose_level=0x7f07002b;
        public static final int comment=0x7f070018;
        public static final int complete_level_first=0x7f07001b;
        public static final int continue_last_game=0x7f070006;
        public static final int dark=0x7f07002d;
        public static final int easy=0x7f07000b;
        public static final int exit=0x7f070013;
        public static final int hall_of_fame=0x7f070005;
        public static final int hard=0x7f07000d;
        public static final int hello=0x7f070000;
        public static final int how_to_play=0x7f070003;
        public static final int how_to_play_msg=0x7f070023;
        public static final int how_to_play_msg2=0x7f070030;
        public static final int level=0x7f07000f;
        public static final int level_completed=0x7f07001c;
        public static final int level_completed_2=0x7f070010;
        public static final int level_locked=0x7f070015;
        public static final int level_pack_1=0x7f070007;
        public static final int level_pack_2=0x7f070008;
        public static final int light=0x7f07002e;
        public static final int light_or_dark=0x7f07002f;
        public static final int loading=0x7f070026;
        public static final int medium=0x7f07000c;
        public static final int moves_left=0x7f07001d;
        public static final int my_profile=0x7f070004;
        public static final int network_error=0x7f070027;
        public static final int next=0x7f07002a;
        public static final int next_level=0x7f070014;
        public static final int next_level_question=0x7f070024;
        public static final int nick=0x7f070017;
        public static final int no=0x7f07000a;
        public static final int no_more_levels=0x7f070016;
        public static final int ok=0x7f070022;
        public static final int play=0x7f070002;
        public static final int please_try_again=0x7f070028;
        public static final int please_wait=0x7f070025;
        public static final int press_back_to_undo=0x7f070011;
        public static final int press_menu_button_and_see_options=0x7f07001e;
        public static final int prevoius=0x7f070029;
        public static final int reset=0x7f070012;
        public static final int save_and_submit=0x7f07001a;
        public static final int select_difficulty_level=0x7f07000e;
        public static final int settings=0x7f07001f;
        public static final int theme=0x7f07002c;
        public static final int undo=0x7f070020;
        public static final int website=0x7f070019;
        public static final int yes=0x7f070009;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    }
    public static final class xml {
        public static final int pre=0x7f040000;
    }
}
