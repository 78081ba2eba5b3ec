/*
 * Defines the integer codes that name each player event: toggling full screen, showing or hiding
 * the control bar, loading and error views, play, pause, seek, volume and line changes. Each code
 * is a distinct int, so one dispatcher can branch on the value alone; two constants sharing a
 * value could not be told apart.
 */
package com.ixnevex.cloud.baiduplayer.obj;

public class Msg {

	/**
	 * The player codes run consecutively from 1 to 26, so a new code needs a value not already
	 * taken here.
	 */
	public static final int TOGGLE_FULL_SCREEN = 1;// 切换全屏状态消息

	public final static int HIDE_CONTROL_BAR = 2;// 隐藏控制条消息

	public final static int PLAY_VIDEO = 3;// 播放视频消息

	public final static int PAUSE_VIDEO = 4;// 暂停视频消息

	public final static int REPLAY_VIDEO = 5;// 重新播放视频消息

	public final static int SEEK_VIDEO = 6;// 设置播放视频进度消息

	public final static int CHANGE_VOLUME = 7;// 调整音量消息

	public final static int CHANGE_LINE = 8;// 切换线路消息

	public final static int SHOW_LOADING_VIEW = 9;// 显示正在加载视图消息

	public final static int HIDE_LOADING_VIEW = 10;// 隐藏正在加载视图消息

	public final static int SHOW_BUFFER_TEXT_IMAGE = 11;// 显示缓冲文本和图片

	public final static int SHOW_CONTROL_BAR = 12;// 显示控制条消息

	public final static int SHOW_VIDEO_TITLE = 13;// 显示视频标题

	public final static int UPDATE_TIMELABEL = 14;// 更新播放视频时间标签

	public final static int SHOW_LIADING_VIEW_WITHOUT_TIPS = 15;// 显示正在加载视图(无提示消息)

	public final static int SHOW_REPLAY_BUTTON = 16;// 显示重新播放按钮

	public final static int SHOW_BUFFER_PERCENT = 17;// 显示缓冲进度提示

	public final static int DELAY_HIDE_BUFFER_LOADING = 18;// 延迟隐藏缓冲加载

	public final static int DEAD_LOADING_CHECK = 19;// 检查线路僵死的视频

	public final static int HIDE_TOUCH_TIPS = 20;// 隐藏一些控制提示

	public final static int SET_FULL_SCREENT_BTN_VISIBLE = 21;// 设置全屏按钮显示隐藏

	public final static int HIDE_REPLAY_BTN = 22;// 隐藏重放按钮

	public final static int REFRESH_LINELIST = 23;// 刷新线路列表

	public final static int SET_ERROR_VIEW_VISIBLE = 24;// 设置错误控件的显示隐藏

	public final static int KEEP_SCREEN_ON = 25;// 保持屏幕常亮
	
	public final static int KEEP_SCREEN_OFF = 26;// 取消屏幕常亮
	

	/**
	 * The advert countdown codes start at 101, leaving a gap after 26, so more player codes can be
	 * added below 101 without clashing with them.
	 */
	public final static int SHOW_AD_TIME = 101;// 显示广告倒计时
	
	public final static int HIDE_AD_TIME = 102;// 隐藏广告倒计时
}
