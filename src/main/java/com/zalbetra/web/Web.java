/*
 * Builds every server endpoint address as a string constant by joining a base address, the
 * /leopard/ path and a page name. The base is appUrl; URL, image_url and the other prefixes derive
 * from it, and each endpoint is URL plus its .xhtml page, so changing the base moves all of them
 * together. All fields are static and are computed once, in declaration order, when the class is
 * first initialised, which is why each prefix is declared above the fields that use it.
 */
package com.zalbetra.web;

public class Web {
	/**
	 * Read from the system property leopard.url, falling back to a built-in address when the
	 * property is unset. The property must be set before Web is first used: appUrl is not final,
	 * but the final fields below copy its value during class initialisation, so assigning appUrl
	 * later changes none of them. For example, with leopard.url set to X, login becomes
	 * X/leopard/mobile/login.xhtml.
	 */
	public static  String appUrl=System.getProperty("leopard.url", "http://203.0.113.10");
	/**
	 * Holds the same string as course_base, which reaches appUrl/leopard/course_base/ through
	 * image_url.
	 */
	public static final String USER_IMAGE_PATH = appUrl+"/leopard/course_base/";
	/**
	 * Holds the same string as IMG_URL; both end with a slash, so a file name can be appended
	 * directly.
	 */
	public static final String fileUrls=appUrl+"/leopard/file_base/";
	/**
	 * 调试
	 */
	public static final String testURL = appUrl+"/leopard/mobile/course-study-12-exercise-doing2.xhtml";
	/**
	 * 主路径
	 */
	public static final String URL = appUrl+"/leopard/mobile/";
	/**
	 * Stops at /leopard/ without the mobile segment that URL adds, so pages built on it sit
	 * outside the mobile directory.
	 */
	public static final String image_url= appUrl+"/leopard/";
	/**
	 * 图片路径
	 */
	public static final String IMG_URL = appUrl+"/leopard/file_base/";
	public final static String course_base=image_url+"course_base/";
	/**
	 * 获取首界广告
	 * 参数：cid    channel.cid
	 */
	public final static String getIndexBanner = URL+ "getIndexBanner.xhtml?cid=ad999";
	/**
	 * 获取首界分类信息
	 * 参数：cid    channel.cid
	 */
	public final static String getChannelCatalog = URL + "getChannelCatalog.xhtml?cid=mobile001";

	/**
	 * 注册学校信息（根据用户输入获取学校信息）
	 */
	public final static String registeDepartment = URL + "registeDepartment.xhtml";

	/**
	 * 注册账号
	 */
	public final static String registe = URL + "registe.xhtml";

	/**
	 * 用户登录接口
	 */
	public final static String login = URL + "login.xhtml";

	/**
	 * Like most constants here, this has no query string, so any parameters appended to it must
	 * begin with a question mark.
	 */
	public final static String tj_kecheng= URL+ "tj-course-list.xhtml";
	/**
	 * Holds the same address as resource_store_list.
	 */
	public final static String resource_store= URL+ "resource-store-list.xhtml";
	/**
	 * 获取菜单
	 */
	public final static String getChannelList= URL+ "getChannelList.xhtml";
	
	/**
	 * 获取推荐列表
	 */
	public final static String getChannelContent= URL+ "getChannelContent.xhtml";
	
	/**
	 * 点击课程分类获取信息
	 * 参数：id    课程类别id  (必传)
	 */
	public final static String course_category_list= URL+ "course-category-list.xhtml?id=11";
	
	/**
	 * 根据课程标题搜索
	 */
	public final static String course_search_list= URL+ "course-search-list.xhtml";
	
	/**
	 * 获取课程详细信息
	 * 参数：courseId    课程id  (courseId)
	 */
	public final static String course_detail= URL+ "course-detail.xhtml";
	
	/**
	 * 点击专题拓展获取信息
	 * 参数：courseId    课程id  (courseId)
	 */
	public final static String course_expand_01= URL+ "course-expand-01.xhtml";
	
	/**
	 * 点击拓展资源获取资源允许包
	 * 参数：       (courseId)
	 */
	public final static String course_expand_02= URL+ "course-expand-02.xhtml";
	public final static String course_expand_02_child= URL+ "course-expand-02-child.xhtml";
	public final static String course_resource_list= URL+ "course-resource-list.xhtml";
	public final static String course_topic_list= URL+ "course-topic-list.xhtml";
	public final static String bbs_topic_add= URL+ "bbs-topic-add.xhtml";
	
	public final static String bbs_course_reply_list= URL+ "bbs-course-reply-list.xhtml";
	public final static String bbs_reply= URL+ "bbs-reply.xhtml";
	public final static String topic_delete= URL+ "topic-delete.xhtml";
	public final static String bbs_course_reply_del= URL+ "bbs-course-reply-del.xhtml";
	public final static String course_study10= URL+ "course-study-10.xhtml";
	
	public final static String resource_store_list= URL+"resource-store-list.xhtml";
	public final static String resource_type_list= URL+"resource-type-list.xhtml";
	public final static String resource_media_type_list=URL+"resource-media-type-list.xhtml";
	public final static String resource_category_list= URL+"resource-category-list.xhtml";
	public final static String resource_search_list=URL+"resource-search-list.xhtml";
	public final static String resource= URL+"resource.xhtml";
	/**
	 * Same page as getChannelCatalog, but with cid fixed to web001 instead of mobile001. Because
	 * the query string is already present, any further parameters must be joined with an
	 * ampersand.
	 */
	public final static String getChannelCatalog1= URL+"getChannelCatalog.xhtml?cid=web001";
	/**
	 * 我的课程主界面分为“学习”  “参考”  “测试”  “互动”
	 */
	public final static String course_study11= URL+"course-study-11.xhtml";
	
	/**
	 * course_study11, this constant and course_study_11_cell_content share one stem, and each is a
	 * separate page under URL.
	 */
	public final static String course_study_11_cell= URL+"course-study-11-cell.xhtml";
	
	public final static String course_study_11_cell_content= URL+"course-study-11-cell-content.xhtml";
	
	public final static String course_study_12= URL+"course-study-12.xhtml";
	
	/**
	 * Differs from testURL only by the trailing 2 in the page name, which testURL has and this
	 * lacks.
	 */
	public final static String course_study_12_exercise_doing= URL+"course-study-12-exercise-doing.xhtml";
	//参考资料
	public final static String course_study_13= URL+"course-study-13.xhtml";
	
	
	public final static String course_study_12_one_list= URL+"course-study-12-one-list.xhtml";
	/**
	 * Follows the same pattern as course_study_12_one_list, with the 13 stem in place of 12.
	 */
	public final static String course_study_13_one_list= URL+"course-study-13-one-list.xhtml";
	public final static String course_study_13_work_byothers= URL+"course-study-13-work-byothers.xhtml";
	public final static String course_study_12_exercise_submit= URL+"course-study-12-exercise-submit.xhtml";
	//作业互评目录
	public final static String course_study_14= URL+"course-study-14.xhtml";
	//我的作业
	public final static String course_study_15= URL+"course-study-15.xhtml";
	//我批改的作业
	public final static String course_study_13_work_others= URL+"course-study-13-work-others.xhtml";
	
	public final static String course_study_13_work_others_done= URL+"course-study-13-work-others-done.xhtml";
	
	public final static String course_study_13_work_others_todo= URL+"course-study-13-work-others-todo.xhtml";
	
	//=========================================我的链接===================================================
	/**
	 * 获取用户信息
	 */
	public final static String user_info= URL+"user-info.xhtml";
	/**
	 * 查询用户（我关注的人 查询）
	 */
	public final static String chat_query_user= URL+"chat-query-user.xhtml";
	/**
	 * 关注人 添加
	 */
	public final static String chat_add_user= URL+"chat-add-user.xhtml";
	
	/**
	 * 查询我的好友列表
	 */
	public final static String chat_query_friend= URL+"chat-query-friend.xhtml";
	
	/**
	 * 删除我关注的人
	 */
	public final static String chat_del_user= URL+"chat-del-user.xhtml";
	/**
	 * 查询群同学列表
	 */
	public final static String chat_query_group= URL+"chat-query-group.xhtml";
	/**
	 * 创建群同学
	 */
	public final static String chat_add_group= URL+"chat-add-group.xhtml";
	
	/**
	 * 添加群好友
	 */
	public final static String chat_add_group_friend= URL+"chat-add-group-friend.xhtml";
	/**
	 * 获取群好友信息
	 */
	public final static String chat_query_group_friend= URL+"chat-query-group-friend.xhtml";
	/**
	 * 修改群同学信息接口
	 */
	public final static String chat_update_group= URL+"chat-update-group.xhtml";
	
	/**
	 * 删除群同学信息接口
	 */
	public final static String chat_delete_group= URL+"chat-delete-group.xhtml";
	
	
	/**
	 * 根据专题予以查看详细信息
	 */
	public final static String course_expand_01_detail= URL+"course-expand-01-detail.xhtml";
	/**
	 * 我参加的课程
	 */
	public final static String user_course_list= URL+"user-course-list.xhtml";
	
	/**
	 * 修改上传用户头像
	 */
	public final static String upload_user_headThumb= URL+"upload-user-headThumb.xhtml";
	/**
	 * 修改用户信息
	 */
	public final static String update_user_info= URL+"update-user-info2.xhtml";
	/**
	 * 修改密码
	 */
	public final static String user_pwd_update= URL+"user-pwd-update.xhtml";
	/**
	 * 用户登录成功后 添加推送id跟方式 android 2
	 */
	public final static String user_info_tj= URL+"user-info-tj.xhtml";
/**
 * 我的全部作业
 */
	public final static String course_study_12_all= URL+"course-study-12-all.xhtml";
	
	/**
	 * Pairs with course_study_12_all in the same way that the one_list constants pair, with only
	 * the 12 or 13 stem changed.
	 */
	public final static String course_study_13_all= URL+"course-study-13-all.xhtml";
	
	public final static String course_study_13_work_submit= URL+"course-study-13-work-submit.xhtml";
	/**
	 * Like the other endpoints, this is built once from URL, so it follows any base address given
	 * through leopard.url.
	 */
	public final static String common_upload_file= URL+"common-upload-file.xhtml";
	
	/**
	 * 接口名：bbs-reply-support 服务说明：点赞的开放接口
	 */
	public final static String bbs_reply_support = URL + "bbs-reply-support.xhtml";

	/**
	 * 接口名：bbs-reply-opposition 服务说明：点踩的开放接口
	 */

	public final static String bbs_reply_opposition = URL
			+ "bbs-reply-opposition.xhtml";

	/**
	 * 接口名：user-me-want-list 服务说明：查询我要关注的人
	 */
	public final static String user_me_want_list = URL
			+ "user-me-want-list.xhtml";

	/**
	 * 接口名：user-want-me-list 服务说明：查询关注我的人
	 */
	public final static String user_want_me_list = URL
			+ "user-want-me-list.xhtml";

	/**
	 * 接口名：user-friend-do 服务说明：关注用户
	 */
	public final static String user_friend_do = URL + "user-friend-do.xhtml";

}
