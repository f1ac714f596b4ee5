/*
 * Shared numeric codes and string keys, declared as implicitly public static final interface
 * fields. They cover note and share-note type codes, keys for the extras passed when opening a
 * page and setting up its title, padding, animation and full-screen state, dark-mode flags,
 * image-crop options and screen size classes. The string constants are only keys; callers store
 * and read the values under them. Each share-note code is its note code times ten plus one: 11, 31
 * and 41 pair with NOTE_SCRIBE 1, NOTE_MARK 3 and NOTE_REVIEW 4.
 */
package com.selmero.reader.main.constant;

public interface Constants {

    //Share
    int SHARE_NOTE_SCRIBE = 11;
    int SHARE_NOTE_MARK = 31;
    int SHARE_NOTE_REVIEW = 41;

    //notes
    int NOTE_SCRIBE = 1;//随笔
    int NOTE_LABEL = 2;//标签
    int NOTE_MARK = 3;//记录
    int NOTE_REVIEW = 4;//回顾
    /**
     * Set far apart from the small note codes 1 to 4, so it cannot collide with them.
     */
    int NOTE_SMART_BUTTON = 500;//智能按键

    int CHAPTER_SIGN_VERSION = 1;//打点版本
    int CHAPTER_REVIEW = 5;//回顾

    int RECOMMEND = 7;

    //页面跳转时的参数
    String START_PAGE_SELECTED_HOME = "isSelectedHome";//跳转到的页面是否选择首页按钮
    String START_PAGE_TAG = "pageTag";//跳转到的页面
    String START_SINGLE_TOP_ACTIVITY = "singleTopActivity";
    String START_NEW_ACTIVITY = "newActivity";

    String REFRESH_PAGE = "isRefreshPage";//是否刷新页面

    //代表二级菜单的所属类型
    String PAGE_TYPE = "type";//类型
    int PAGE_TYPE_READER_RANKING = 1;//阅读排行
    int PAGE_TYPE_MSG = 2;//消息中心
    int PAGE_TYPE_NOTE = 3;//笔记
    int PAGE_TYPE_CATALOGUE = 4;//目录
    /**
     * Reading record is listed last but takes 0. The page types therefore run 0 to 4 plus 6, and 5
     * is not a page type in this group.
     */
    int PAGE_TYPE_READER_RECORD = 0;//阅读记录
    int PAGE_TYPE_DOWNLOAD = 6;//下载页

    String SHOW_TITLE_BACK = "showTitleBack";
    String SHOW_SUBTITLE_TEXT = "showSubTitleText";
    String SHOW_TITLE_TEXT = "showTitleText";
    String SHOW_TITLE = "isShowTitle";
    String SHOW_BG = "isShowBg";
    String SHOW_SUBTITLE = "isShowSubTitle";
    String SHOW_AUDIO_FRAME = "isShowAudioFrame";
    String SHOW_IMMERSIVE = "isImmersive";
    String EXTRA_IS_FULL_SCREEN_CONTENT = "isFullScreenContent";//全屏
    String EXTRA_IS_FULL_SCREEN_CONTENT_SHOW_STATE = "isFullScreenContentShowState";//全屏显示状态
    String LEFT_PADDING = "leftPadding";
    String TOP_PADDING = "topPadding";
    String RIGHT_PADDING = "rightPadding";
    String BOTTOM_PADDING = "bottomPadding";
    String SUPPORT_DARK = "supportDark";
    String SHOW_TITLE_POSITION = "isShowTitlePosition";

    String LOAD_MORE = "isLoadMore";

    String ANI_ENTER_ACTIVITY = "isShowInAni";//进入
    String ANI_EXIT_ACTIVITY = "isShowOutAni";//退出
    String ANI_ENTER = "InAni";//进入
    String ANI_EXIT = "OutAni";//退出

    // system dark
    int DARK_MODE_NIGHT = 0x01;//夜间模式
    /**
     * Both dark modes are distinct single bits (1 and 2), so they can be tested with a mask or
     * OR'd into one int.
     */
    int DARK_MODE_EYE = 0x02;//阅读模式, 护眼色

    String EXT_CROP_REQUEST_CODE = "requestCode";
    String EXT_CROP_MAX_WIDTH = "maxWidth";
    String EXT_CROP_MAX_HEIGHT = "maxHeight";
    String EXT_CROP_PATH = "sourcePath";
    String EXT_CROP_ASPECT_RATIO = "aspectRatio";
    String EXT_CROP_FREE_STYLE_CROP = "freeStyleCrop";
    String EXT_CROP_COMPRESS_QUALITY = "compressQuality";
    String EXT_CROP_HIDE_CONTROLS = "hideBottomControls";


    //屏幕规格
    int SCREEN_TYPE_COMPACT = 0;
    int SCREEN_TYPE_MEDIUM_SQUARE = 1;
    int SCREEN_TYPE_MEDIUM_PORTRAIT = 2;
    /**
     * MainTabFrameLayout uses its side tab bar only for this value and
     * SCREEN_TYPE_EXPANDED_LANDSCAPE, that is 3 and 5. Every other screen type gets the bottom
     * bar.
     */
    int SCREEN_TYPE_MEDIUM_LANDSCAPE = 3;
    int SCREEN_TYPE_EXPANDED_PORTRAIT = 4;
    int SCREEN_TYPE_EXPANDED_LANDSCAPE = 5;
}
