/*
 * Holds every server endpoint the app calls as public static strings, each built by joining a
 * scheme, a host and a path. It also parses links on the OSCHINA_DOMAIN hosts into a typed AppUrls
 * record. The endpoint strings are first built at class load from API_HOST and AVATAR_HOST.
 * setApiHost and setAvatarHost later recompute the base URLs and then the endpoint fields that
 * depend on them, so a copy read before a host change keeps the old host. parse(String) normalizes
 * a link, checks its host and picks a TYPE_ constant plus an item id or a target string by
 * matching fixed path prefixes. A separate map, PLAZA_SERVERS, ties a numeric server tag, stored
 * as its decimal string, to a PlazaServer whose plain and CDN base URLs getPlazaUrl and
 * getPlazaCdnUrl return.
 */
package com.gv.djc.model;

import com.gv.djc.util.StringUtils;
import java.io.Serializable;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Instances carry only the three parsed fields type, itemId and target. Java serialization never
 * writes static fields, so the URL strings and PLAZA_SERVERS are not part of the serialized form,
 * and a deserialized AppUrls sees whatever hosts the receiving process has set.
 */
public class AppUrls implements Serializable {
    
    /**
     * These are the values parse stores in type. TYPE_OTHER is 0, which is also what a fresh
     * instance reports, because an int field defaults to 0 until setType is called.
     */
    public static final int TYPE_OTHER = 0x00;
    public static final int TYPE_NEWS = 0x01;
    public static final int TYPE_POST = 0x02;
    public static final int TYPE_QUESTION = 0x03;
    public static final int TYPE_USER = 0x04;
    public static final int TYPE_BLOG = 0x05;
    public static final int TYPE_TWEET = 0x06;
    public static final int TYPE_TAG = 0x07;
    
    /**
     * Only parse and its helpers read the private constants below. The domain test looks for
     * OSCHINA_DOMAIN as a substring of URL.getHost(), so the WWW_HOST and MY_HOST subdomains pass
     * it, and so does any other host text that contains it.
     */
    private static final String OSCHINA_DOMAIN = "oschina.net";
    private static final String WWW_HOST = "www.oschina.net";
    private static final String MY_HOST = "my.oschina.net";
    /**
     * Each *_PREFIX constant includes its host, so it matches only URLs that spell that exact host
     * text. parse tests them with contains(), so a prefix can match anywhere in the string, not
     * only at the start of the path.
     */
    private static final String NEWS_PREFIX = WWW_HOST + "/news/";
    private static final String POST_PREFIX = WWW_HOST + "/p/";
    private static final String QUESTION_PREFIX = WWW_HOST + "/question/";
    /**
     * BLOG_PATH and TWEET_PATH carry no host and are bare path fragments. They only mean something
     * inside the MY_HOST branch of parse, which tests them before USER_PREFIX.
     */
    private static final String BLOG_PATH = "/blog/";
    private static final String TWEET_PATH = "/tweet/";
    private static final String USER_PREFIX = MY_HOST + "/u/";
    /**
     * QUESTION_TAG_PREFIX begins with the full text of QUESTION_PREFIX. parse therefore has to
     * test for it inside the QUESTION_PREFIX branch; otherwise tag links would be sent into the
     * underscore split used for question ids.
     */
    private static final String QUESTION_TAG_PREFIX = WWW_HOST + "/question/tag/";
    
    /**
     * The scheme constants end in "://" so that a host and SLASH can be appended directly.
     * normalizeUrl compares input against both of them with case-sensitive startsWith.
     */
    public static final String HTTP_SCHEME = "http://";
    public static final String HTTPS_SCHEME = "https://";
    public static final String CDN_HOST = "cdn.service.example";
    public static final String SLASH = "/";
    public static final String UNDERSCORE = "_";
    /**
     * APP_DIR ends in a slash, so every APP_BASE_URL and AVATAR_APP_URL endpoint is formed by
     * plain concatenation with a script name, for example APP_BASE_URL + "login.php".
     */
    public static final String APP_DIR = "dacu_app/";

    /**
     * MAIN_HOST is written only by selectHost. The URL fields do not read it directly; they read
     * API_HOST, which copies MAIN_HOST's value once, during class initialization.
     */
    public static String MAIN_HOST = "main.service.example";
    /**
     * No method in this class reads or writes BACKUP_HOST. It can only reach the URL fields here
     * by being passed to setApiHost.
     */
    public static String BACKUP_HOST = "203.0.113.10"; // 备用host
    /**
     * These initializers read each other by simple name, and Java rejects such a forward
     * reference. Each field must therefore stay below the fields it uses: API_HOST after
     * MAIN_HOST, BASE_URL after API_HOST, and so on down the chain.
     */
    public static String API_HOST = MAIN_HOST; // 主接口地址
    public static String AVATAR_HOST = "avatar.service.example";
    public static String BASE_URL = HTTP_SCHEME + API_HOST + SLASH;
    public static String APP_BASE_URL = BASE_URL + APP_DIR;
    /**
     * FILE_BASE_URL is a fixed scheme prefix with no host. setApiHost writes the same literal
     * back, so its value never changes with the host.
     */
    public static String FILE_BASE_URL = "file://";
    /**
     * CDN_BASE_URL is built from the constant CDN_HOST, so setApiHost always rebuilds it to the
     * same value. WORK_LIST_KEY below copies it once at class load, and no method here refreshes
     * that copy.
     */
    public static String CDN_BASE_URL = HTTP_SCHEME + CDN_HOST + SLASH;
    /** Image base URL of chapter pages until the server names one (ThemeUrlRequest). */
    public static String WORK_LIST_KEY = CDN_BASE_URL;
    /**
     * AVATAR_BASE_URL and AVATAR_APP_URL depend on AVATAR_HOST alone. setApiHost leaves them
     * alone; only setAvatarHost rebuilds them.
     */
    public static String AVATAR_BASE_URL = "http://" + AVATAR_HOST + SLASH;
    public static String AVATAR_APP_URL = AVATAR_BASE_URL + APP_DIR;

    /** 连接接口 **/
    public static String LOGIN_URL = APP_BASE_URL + "login.php"; // 登录
    /**
     * The endpoints on APP_BASE_URL are PHP scripts or routes under APP_DIR. LOGIN_URL_ALT holds
     * the same string as LOGIN_URL, and initUrls rebuilds both from identical text, so the two
     * stay equal after a host change.
     */
    public static String LOGIN_URL_ALT = APP_BASE_URL + "login.php"; // 登录
    public static String PHONE_MSG_URL = APP_BASE_URL + "phone_msg.php"; // 发送短信
    public static String PHONE_MSG_VERIFY_URL = APP_BASE_URL + "phone_msg_verify.php"; // 短信验证码验证
    public static String REGIST_PHONE_URL = APP_BASE_URL + "regist_phone.php"; // 手机注册
    public static String REGIST_URL = APP_BASE_URL + "regist.php"; // 注册
    public static String NEWS_LIST_URL = BASE_URL + "action/api/news_list"; // 资讯列表
    public static String NEWS_DETAIL_URL = BASE_URL + "action/api/news_detail"; // 资讯详细
    public static String POST_LIST_URL = BASE_URL + "action/api/post_list"; // 最新讨论列表
    public static String POST_DETAIL_URL = BASE_URL + "action/api/post_detail"; // 最新讨论详细
    public static String POST_PUB_URL = BASE_URL + "action/api/post_pub"; // 发布最新讨论
    public static String TWEET_LIST_URL = BASE_URL + "action/api/tweet_list"; // 动弹列表
    public static String TWEET_DETAIL_URL = BASE_URL + "action/api/tweet_detail"; // 动弹详细
    public static String TWEET_PUB_URL = BASE_URL + "action/api/tweet_pub"; // 发布动弹
    public static String TWEET_DELETE_URL = BASE_URL + "action/api/tweet_delete"; // 删除动弹
    public static String ACTIVE_LIST_URL = BASE_URL + "action/api/active_list"; // 动态列表
    public static String MESSAGE_LIST_URL = BASE_URL + "action/api/message_list"; // 留言列表
    public static String MESSAGE_DELETE_URL = BASE_URL + "action/api/message_delete"; // 删除留言
    public static String MESSAGE_PUB_URL = BASE_URL + "action/api/message_pub"; // 发布留言
    public static String COMMENT_LIST_URL = BASE_URL + "action/api/comment_list"; // 评论列表
    public static String COMMENT_PUB_URL = BASE_URL + "action/api/comment_pub"; // 发布评论
    public static String COMMENT_REPLY_URL = BASE_URL + "action/api/comment_reply"; // 回复评论
    public static String COMMENT_DELETE_URL = BASE_URL + "action/api/comment_delete"; // 删除评论
    public static String SOFTWARE_CATALOG_LIST_URL = BASE_URL + "action/api/softwarecatalog_list"; // 开源软件分类列表
    public static String SOFTWARE_TAG_LIST_URL = BASE_URL + "action/api/softwaretag_list"; // 开源软件标签列表
    public static String SOFTWARE_LIST_URL = BASE_URL + "action/api/software_list"; // 开源软件列表
    public static String SOFTWARE_DETAIL_URL = BASE_URL + "action/api/software_detail"; // 开源软件详细
    public static String USER_BLOG_LIST_URL = BASE_URL + "action/api/userblog_list"; // 用户博客列表
    public static String USER_BLOG_DELETE_URL = BASE_URL + "action/api/userblog_delete"; // 删除用户博客
    public static String BLOG_LIST_URL = BASE_URL + "action/api/blog_list"; // 最新博客列表
    public static String BLOG_DETAIL_URL = BASE_URL + "action/api/blog_detail"; // 最新博客详细
    public static String BLOG_COMMENT_LIST_URL = BASE_URL + "action/api/blogcomment_list"; // 评论列表
    public static String BLOG_COMMENT_PUB_URL = BASE_URL + "action/api/blogcomment_pub"; // 发布评论
    public static String BLOG_COMMENT_DELETE_URL = BASE_URL + "action/api/blogcomment_delete"; // 删除评论
    public static String MY_INFORMATION_URL = BASE_URL + "action/api/my_information"; // 我的资料
    public static String USER_INFORMATION_URL = BASE_URL + "action/api/user_information"; // 用户资料
    public static String USER_UPDATE_RELATION_URL = BASE_URL + "action/api/user_updaterelation"; // 关注用户
    public static String USER_NOTICE_URL = BASE_URL + "action/api/user_notice"; // 用户通知信息
    public static String NOTICE_CLEAR_URL = BASE_URL + "action/api/notice_clear"; // 清空通知信息
    public static String FRIENDS_LIST_URL = BASE_URL + "action/api/friends_list"; // 最近联系人列表
    public static String FAVORITE_LIST_URL = BASE_URL + "action/api/favorite_list"; // 收藏列表
    public static String FAVORITE_ADD_URL = BASE_URL + "action/api/favorite_add"; // 添加收藏
    public static String FAVORITE_DELETE_URL = BASE_URL + "action/api/favorite_delete"; // 删除收藏
    public static String SEARCH_LIST_URL = BASE_URL + "action/api/search_list"; // 全文搜索列表
    public static String PORTRAIT_UPDATE_URL = BASE_URL + "action/api/portrait_update"; // 更新头像
    
    /**
     * APP_VERSION_XML_URL and COMMUNITY_REPORT_URL also sit on BASE_URL, and initUrls rebuilds
     * them as its very last steps.
     */
    public static String APP_VERSION_XML_URL = BASE_URL + "MobileAppVersion.xml";
    public static String COMMUNITY_REPORT_URL = BASE_URL + "action/communityManage/report";
    
    public static String CHANGE_PLAZA_COMMENT_PUSH_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=change_plaza_comment_push"; // 创作空间评论开关
    public static String PLAZA_COMMENT_NEW_STATE_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_get_comment_new_state"; // 创作空间新评论提醒
    public static String PLAZA_COMMENT_REPLY_USER_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_get_comment_reply_user"; // 创作空间新回复提醒(回复用户)
    public static String PLAZA_COMMENT_USER_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_get_comment_user"; // 创作空间新回复提醒(评论用户)
    public static String GET_USER_SEX_URL = APP_BASE_URL + "app/?c=LogicCommon&a=get_user_sex"; // 获取性别
    public static String CHANGE_USER_SEX_URL = APP_BASE_URL + "app/?c=LogicCommon&a=change_user_sex"; // 修改性别
	public static String PLAZA_MY_WORKS_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=get_plaza_my_works";
    public static String SYSTEM_NOTICE_NEW_STATE_URL = APP_BASE_URL + "app/?c=SystemNotice&a=get_system_notice_new_state"; // 系统通知新评论提醒
	public static String SYSTEM_NOTICE_URL = APP_BASE_URL + "app/?c=SystemNotice&a=get_system_notice"; // 系统通知列表
    public static String COMMENT_NEW_STATE_URL = APP_BASE_URL + "app/?c=Comment&a=get_comment_new_state"; // 小说新评论提醒
    public static String COMMENT_REPLY_USER_URL = APP_BASE_URL + "app/?c=Comment&a=get_comment_reply_user"; // 小说新回复提醒(回复用户)
    public static String COMMENT_USER_URL = APP_BASE_URL + "app/?c=Comment&a=get_comment_user"; // 小说新回复提醒(评论用户)
    public static String USER_DEVICE_URL = APP_BASE_URL + "app/?c=LogicCommon&a=get_user_device";
    public static String AUTHOR_COMMENT_URL = APP_BASE_URL + "app/?c=Comment&a=get_author_comment"; // 作者留言

    /**
     * From here on, the APP_BASE_URL endpoints mix two styles: plain .php scripts and
     * app/?c=...&a=... routes. Both styles share the same base, so both move together on a host
     * change.
     */
    public static String RULE_MAIN_INFO_URL = APP_BASE_URL + "get_rule_main_info.php"; // 规则、关于、免责
    public static String BOOK_INFO_URL = APP_BASE_URL + "app/?c=BookDetail&a=get_book_info"; // 小说详细
    public static String CHAPTER_INFO_URL = APP_BASE_URL + "get_chapter_info.php"; // 小说章节列表
    public static String CHAPTER_URL = APP_BASE_URL + "get_chapter.php"; // 章节阅读数据
    public static String COLLECT_URL = APP_BASE_URL + "app/?c=BookDetail&a=get_collect"; // 当前登录用户收藏小说列表
    public static String COLLECT_BOOK_URL = APP_BASE_URL + "get_collect_book.php"; // 当前登錄用戶收藏的小說列表
    public static String ADD_COLLECT_URL = APP_BASE_URL + "add_collect.php"; // 收藏小说
    public static String SIMPLE_INFO_URL = APP_BASE_URL + "get_simple_info.php"; // 点击阅读记录时 获取简略信息
    public static String FILTER_LIST_URL = APP_BASE_URL + "get_filter_list.php"; // 获取筛选条件
    public static String FILTER_URL = APP_BASE_URL + "get_filter.php"; // 漫画分类接口
    public static String DELETE_COLLECT_URL = APP_BASE_URL + "del_collect.php"; // 用于用户删除收藏
    public static String COMMENT_LIST_ALT_URL = APP_BASE_URL + "app/?c=Comment&a=get_comment"; // 获取评论列表接口
    public static String COMMENT_REPLY_LIST_URL = APP_BASE_URL + "app/?c=Comment&a=get_comment_reply"; // 获取某一条评论的所有回复
    public static String WRITE_COMMENT_URL = APP_BASE_URL + "app/?c=Comment&a=write_comment"; // 发表评论接口
    public static String WRITE_REPLY_URL = APP_BASE_URL + "app/?c=Comment&a=write_reply"; // 发表回复接口
    public static String FILTER_SEARCH_URL = APP_BASE_URL + "get_filter_sarch.php"; // 漫画分类筛选结果
    /**
     * SAVE_HEAD_URL is the only endpoint built on AVATAR_APP_URL, so it follows the avatar host
     * rather than the API host. setAvatarHost and initUrls both recompute it from AVATAR_APP_URL,
     * so the order in which they are called does not change its value.
     */
    public static String SAVE_HEAD_URL = AVATAR_APP_URL + "save_head_up.php"; // 修改头像
    public static String DANMU_URL = APP_BASE_URL + "get_danmu.php"; // 根据话id获取该章节弹幕
    public static String DANMU_COUNT_URL = APP_BASE_URL + "get_danmu_count.php"; // 获取话的弹幕总数
    public static String WRITE_DANMU_URL = APP_BASE_URL + "write_danmu.php"; // 发布弹幕
    public static String CHECK_BUY_CHAPTER_URL = APP_BASE_URL + "check_buy_chapter.php"; // 验证是否购买章节
    public static String BUY_CHAPTER_URL = APP_BASE_URL + "buy_chapter.php"; // 购买章节
    public static String SAVE_WEIMAN_URL = APP_BASE_URL + "save_weiman.php"; // 发布图片信息
    public static String WEIMAN_URL = APP_BASE_URL + "get_weiman.php"; // 获取图片信息
    public static String ADD_VIEW_HISTORY_URL = APP_BASE_URL + "add_view_history.php"; // 添加阅读记录
    public static String DELETE_VIEW_HISTORY_URL = APP_BASE_URL + "del_view_history.php"; // 删除阅读记录
    public static String VIEW_HISTORY_URL = APP_BASE_URL + "get_view_history.php"; // 获取阅读记录列表
    public static String HOT_GALLERY_URL = APP_BASE_URL + "get_hot_gallery.php"; // 获取最热画廊
    public static String CHANGE_WEIMAN_COLLECT_URL = APP_BASE_URL + "change_weiman_collect.php"; // 收藏取消收藏
    public static String CHANGE_WEIMAN_PRAISE_URL = APP_BASE_URL + "change_weiman_praise.php"; // 赞取消赞
    public static String WRITE_WEIMAN_COMMENT_URL = APP_BASE_URL + "write_weiman_comment.php"; // 发布图评论
    public static String WRITE_WEIMAN_COMMENT_REPLY_URL = APP_BASE_URL + "write_weiman_comment_reply.php"; // 发布图回复
    public static String WEIMAN_COMMENT_URL = APP_BASE_URL + "get_weiman_comment.php"; // 获取图的评论
    public static String CHANGE_WEIMAN_COMMENT_PRAISE_URL = APP_BASE_URL + "change_weiman_comment_praise.php"; // 评论点赞取消赞
    public static String WEIMAN_COMMENT_INFO_URL = APP_BASE_URL + "get_weiman_comment_info.php"; // 获取评论详情
    public static String WEIMAN_COMMENT_REPLY_URL = APP_BASE_URL + "get_weiman_comment_reply.php"; // 获取某条评论的回复列表
    public static String USER_WEIMAN_URL = APP_BASE_URL + "get_user_weiman.php"; // 获取用户提交图片列表
    public static String WEIMAN_SEARCH_URL = APP_BASE_URL + "get_weiman_search.php"; // 根据关键词搜索图
    public static String WEIMAN_FILTER_SEARCH_URL = APP_BASE_URL + "get_weiman_filter_sarch.php"; // 用于图搜索 随机取指定个图id
    public static String WEIMAN_DETAIL_URL = APP_BASE_URL + "get_weiman_detail.php"; // 获取图详情
    public static String BOOK_RANK_URL = APP_BASE_URL + "get_book_rank.php"; // 排行榜
    public static String MAIN_ADVERTISE_URL = APP_BASE_URL + "app/?c=MainRecommend&a=get_main_advertise"; // 首页轮播图
    public static String MAIN_RECOMMEND_URL = APP_BASE_URL + "app/?c=MainRecommend&a=get_main_recommend"; // 首页推荐
    public static String PRIVATE_RECOMMEND_URL = APP_BASE_URL + "get_private_recommend.php";
    public static String MAIN_UPDATE_URL = APP_BASE_URL + "get_main_update.php"; // 更新9宫格
    public static String SIMPLE_RANK_URL = APP_BASE_URL + "get_simple_rank.php"; // 排行榜首页
    public static String RANK_URL = APP_BASE_URL + "get_rank.php"; // 排行
    public static String FORGET_PWD_URL = APP_BASE_URL + "forget_pwd.php"; // 忘记密码
    public static String CHANGE_PWD_URL = APP_BASE_URL + "change_pwd.php"; // 修改密码
    public static String WRITE_ADVICE_URL = APP_BASE_URL + "write_advice.php"; // 提交问题
    public static String ADVICE_REPLY_URL = APP_BASE_URL + "get_advice_reply.php"; // 提交问题回复列表
    public static String CHECK_APP_VERSION_URL = APP_BASE_URL + "check_app_version.php"; // app检测更新
    public static String SRC_SERVER_URL = APP_BASE_URL + "get_src_server.php"; // 备用镜像列表
    public static String CHANGE_NICK_URL = APP_BASE_URL + "change_nick.php"; // 修改用户昵称
    public static String CHANGE_SEX_URL = APP_BASE_URL + "change_sex.php"; // 修改用户性别
    /**
     * API_PHP_URL, PROTOCOL_URL and INTEGRAL_SHOP_URL sit on BASE_URL rather than APP_BASE_URL, so
     * they carry no APP_DIR segment.
     */
    public static String API_PHP_URL = BASE_URL + "api.php";
    public static String UPLOADING_COLLECT_URL = APP_BASE_URL + "uploading_collect.php"; // 上传收藏列表
    public static String HIT_COLLECT_URL = APP_BASE_URL + "hit_collect.php"; // 收藏书本点击
    public static String INVITE_CODE_URL = APP_BASE_URL + "get_invite_code.php"; // 获取邀请码
    public static String COMMIT_INVITE_CODE_URL = APP_BASE_URL + "commit_invite_code.php"; // 提交邀请码
    public static String LOGIN_PLATFORM_URL = APP_BASE_URL + "login_platform.php"; // 三方登录
    public static String REGIST_PLATFORM_URL = APP_BASE_URL + "regist_platform.php"; // 三方登录绑定账号
    public static String TAG_BOOK_URL = APP_BASE_URL + "get_tag_book.php";
    public static String TAG_LIST_URL = APP_BASE_URL + "app/?c=MainCategory&a=get_tag_list"; // 首页类别标签
    public static String HOST_SERVER_URL = APP_BASE_URL + "get_host_server.php";
    /**
     * PROTOCOL_URL names a static HTML page on BASE_URL rather than a script, yet initUrls still
     * rebuilds it with the API host.
     */
    public static String PROTOCOL_URL = BASE_URL + "protocol.html"; // 用户协议
    public static String DELETE_COMMENT_URL = APP_BASE_URL + "app/?c=Comment&a=del_comment"; // 小说用户删除评论

    // -------------------------------------------------------------------------------

    public static String BIND_PLATFORM_URL = APP_BASE_URL + "bind_platform.php"; // 三方绑定
    /**
     * Fields from here down use the same two bases. Each of them, except IP_LOOKUP_URL, also has
     * an assignment in initUrls, and that assignment is what moves it to the current host.
     */
    public static String BOOK_PUSH_URL = APP_BASE_URL + "get_book_push.php"; // 小说连载更新推送是否开启
    public static String CHANGE_BOOK_PUSH_URL = APP_BASE_URL + "change_book_push.php" +
            ""; // 小说连载更新推送是否开启开关
    public static String SEARCH_RECOMMEND_URL = APP_BASE_URL + "get_search_recommend.php"; // 根据搜索词推荐
    public static String PLAZA_WORKS_HIT_SEARCH_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=get_plaza_works_hit_search"; // 创作空间搜索页热门
    public static String LABEL_RANK_PIC_URL = APP_BASE_URL + "get_label_rank_pic.php"; // 排行榜分类
    public static String LABEL_RANK_URL = APP_BASE_URL + "app/?c=MainRank&a=get_label_rank"; // 标签排行榜分类
    public static String BOOK_SCORE_URL = APP_BASE_URL + "get_book_score.php"; // 获取评分
    public static String GRADE_BOOK_URL = APP_BASE_URL + "grade_book.php"; // 评分
    public static String SELF_BOOK_SCORE_URL = APP_BASE_URL + "get_self_book_score.php"; // 获取自己的小说评分
    public static String COLLECT_UPDATE_URL = APP_BASE_URL + "get_collect_update.php"; // 漫画收藏频道更新列表
    public static String REPORT_COMMENT_URL = APP_BASE_URL + "app/?c=Comment&a=report_comment"; // 举报问题评论
    public static String EDITOR_RECOMMEND_URL = APP_BASE_URL + "get_editor_recommend.php"; // 编辑推荐
    public static String TOPIC_INFO_URL = APP_BASE_URL + "app/?c=MainRecommend&a=get_topic_info"; // 专题信息
    public static String AUTHOR_WORKS_URL = APP_BASE_URL + "get_author_works.php"; // 作者其他作品
    public static String SAME_WORKS_URL = APP_BASE_URL + "get_same_works.php"; // 相同tag作品
    public static String REGIST_PLATFORM_PHONE_URL = APP_BASE_URL + "regist_platform_phone.php"; // 三方手机注册
    public static String FORGET_PWD_PHONE_URL = APP_BASE_URL + "forget_pwd_phone.php"; // 手机找回密码
    public static String VERIFY_PWD_URL = APP_BASE_URL + "verify_pwd.php"; // 手机验证码验证
    public static String CITY_LIST_URL = APP_BASE_URL + "get_city_list.php"; // 地区列表
    public static String SELF_TAG_LIST_URL = APP_BASE_URL + "get_self_tag_list.php"; // 用户自己的tag列表
    public static String CHOOSE_SELF_TAG_URL = APP_BASE_URL + "choose_self_tag.php"; // 选择添加tag
    public static String CHOOSE_SELF_CITY_URL = APP_BASE_URL + "choose_self_city.php"; // 选择选择城市
    public static String VIEW_HISTORY_UPDATE_URL = APP_BASE_URL + "get_view_history_update.php"; // 漫画阅读记录更新接口
    public static String SHARE_SUCCESS_URL = APP_BASE_URL + "share_success.php"; // 分享成功
    public static String LOGIN_OUT_URL = APP_BASE_URL + "login_out.php"; // 登出
    public static String CHECK_SCORE_EVENT_URL = APP_BASE_URL + "check_score_event.php"; // 检测积分事件

    public static String PLAZA_HOST_WORKS_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=get_plaza_host_works"; // 首页推荐作品
    public static String PLAZA_NEW_WORKS_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=get_plaza_new_works"; // 首页推荐最新上架
    public static String PLAZA_WORK_INFO_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=get_plaza_work_info"; // 大漫画作品详情
    public static String DELETE_PLAZA_WORK_INFO_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=del_plaza_work_info"; // 删除创作空间作品
    public static String ADD_PLAZA_WORK_COLLECT_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkCollect&a=add_plaza_work_collect"; // 收藏创作空间作品
    public static String DELETE_PLAZA_WORK_COLLECT_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkCollect&a=del_plaza_work_collect"; // 删除创作空间作品收藏
    public static String ADD_PLAZA_WORKS_PRAISE_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=add_plaza_works_praise"; // 点赞
    public static String ADD_PLAZA_WORKS_TAG_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=add_plaza_works_tag"; // 评论
    public static String DELETE_PLAZA_WORKS_TAG_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=del_plaza_works_tag_info"; // 删除评论
    public static String ADD_PLAZA_WORK_TAG_PRAISE_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=add_plaza_work_tag_praise"; // 评论点赞
    public static String REPORT_PLAZA_WORK_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=report_plaza_work"; // 举报漫画作品
    public static String WRITE_PLAZA_WORK_DANMU_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkDanmu&a=write_plaza_work_danmu"; // 发布弹幕
    public static String PLAZA_WORK_DANMU_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkDanmu&a=get_plaza_work_danmu"; // 获取弹幕数据
    public static String PLAZA_WORK_DANMU_COUNT_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkDanmu&a=get_plaza_work_danmu_count"; // 获取弹幕总数
    public static String MATRIALS_URL = APP_BASE_URL + "app/?c=Plaza/CartoonEditor&a=get_matrials"; // 素材总章节接口
    public static String MATRIAL_CHAPTER_URL = APP_BASE_URL + "app/?c=Plaza/CartoonEditor&a=get_matrial_chapter"; // 素材章节列表
    public static String MATRIAL_CHAPTER_INFO_URL = APP_BASE_URL + "app/?c=Plaza/CartoonEditor&a=get_matrial_chapter_info"; // 素材章节图片数据信息
    public static String SEARCH_PLAZA_LIST_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=search_plaza_list"; // 搜索漫画作品
    public static String SEARCH_PLAZA_THEME_LIST_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=search_plaza_theme_list"; // 搜索作者
    public static String SEARCH_PLAZA_TIPS_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=search_plaza_tips"; // 搜索作品热门
    public static String SEARCH_MATRIALS_TIPS_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=search_matrials_tips"; // 搜索素材热门
    public static String SEARCH_MATRIALS_LIST_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=search_matrials_list"; // 搜索素材
    /**
     * Four fields repeat the strings of others: PLAZA_WORKS_PRAISE_URL matches
     * ADD_PLAZA_WORKS_PRAISE_URL, PLAZA_WORK_REPORT_URL matches REPORT_PLAZA_WORK_URL,
     * PLAZA_WORK_DELETE_URL matches DELETE_PLAZA_WORK_INFO_URL, and PLAZA_WORK_COLLECT_DELETE_URL
     * matches DELETE_PLAZA_WORK_COLLECT_URL. initUrls rebuilds each pair from identical text, so
     * they stay equal.
     */
    public static String PLAZA_WORKS_PRAISE_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=add_plaza_works_praise"; // 点赞
    public static String PLAZA_WORK_REPORT_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=report_plaza_work"; // 举报作品
    public static String PLAZA_WORK_DELETE_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=del_plaza_work_info"; // 作品删除
    public static String PLAZA_WORK_COLLECT_LIST_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkCollect&a=get_plaza_work_collect_list"; // 收藏列表
    public static String PLAZA_WORK_COLLECT_DELETE_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkCollect&a=del_plaza_work_collect"; // 删除收藏
    /**
     * PLAZA_SRC_SERVER_URL is an ordinary API endpoint on APP_BASE_URL. The per-tag picture hosts
     * returned by getPlazaUrl come from PLAZA_SERVERS, not from this field.
     */
    public static String PLAZA_SRC_SERVER_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=get_plaza_src_server"; // 获取创作空间图片服务器地址
    public static String MAIN_RECOMMEND_TITLE_URL = APP_BASE_URL + "app/?c=LogicCommon&a=get_main_recommend_title"; // 主页标题
    public static String PLAZA_THEME_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=get_plaza_theme"; // 作者主题
    public static String PLAZA_THEME_WORKS_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=get_plaza_theme_works";
    public static String PLAZA_HOT_USER_LIST_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=get_plaza_hot_user_list"; // 创作空间推荐作者列表
    public static String PLAZA_DS_WORKS_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=get_plaza_ds_works"; // 创作空间同时期其他作品
    public static String MY_PLAZA_CONCERN_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkCollect&a=get_my_plaza_concern";
    /**
     * INTEGRAL_SHOP_URL carries its own index.php query on BASE_URL. As with the app/? routes,
     * further parameters must start with '&'.
     */
    public static String INTEGRAL_SHOP_URL = BASE_URL + "index.php?m=integral_shop&c=index_shop"; // 积分商城
    public static String ADVICE_REPLY_NEW_URL = APP_BASE_URL + "get_advice_reply_new.php"; // 提交问题回复列表
    /**
     * IP_LOOKUP_URL is a complete address that uses no host field. initUrls has no assignment for
     * it, so setApiHost leaves it unchanged.
     */
    public static String IP_LOOKUP_URL = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json"; // ip地址归属地
    public static String PREPARE_UPLOAD_URL = APP_BASE_URL + "app/?c=Plaza/CartoonEditor&a=prepare_upload"; // 创作接口
    /**
     * PLAZA_THEME_ALT_URL equals PLAZA_THEME_URL, and MAIN_RECOMMEND_ALT_URL below equals
     * MAIN_RECOMMEND_URL. Each pair is rebuilt from identical text in initUrls.
     */
    public static String PLAZA_THEME_ALT_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=get_plaza_theme"; // 作者主题
    public static String BOOK_THEME_RECOMMEND_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=get_book_theme_recommend"; // uid获取主题推荐
    public static String PLAZA_USER_RECOMMEND_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=get_plaza_user_recommend"; // 创作空间首页全部推荐用户列表
    public static String PLAZA_COMMENT_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_get_comment"; // 漫画评论获取接口
    public static String PLAZA_COMMENT_REPLY_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_get_comment_reply"; // 漫画评论回复获取接口
    public static String PLAZA_COMMENT_PRAISE_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_comment_praise"; // 用于漫画评论点赞
    public static String PLAZA_REPORT_COMMENT_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_report_comment"; // 用于举报漫画评论
    public static String PLAZA_WRITE_COMMENT_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_write_comment"; // 用于发表漫画评论
    public static String PLAZA_WRITE_REPLY_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_write_reply"; // 用于发表漫画回复
    public static String PLAZA_DEL_COMMENT_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_del_comment"; // 用漫画评论删除
    public static String PLAZA_ADVERTISE_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=get_plaza_advertise";
    public static String PLAZA_TOP_PRAISE_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_top_praise";
    public static String CONCERN_STATUS_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=get_concern_status"; // 获取当前作者关注状态
    public static String ADD_MY_PLAZA_CONCERN_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkCollect&a=add_my_plaza_concern"; // 添加作者关注
    public static String DELETE_MY_PLAZA_CONCERN_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkCollect&a=delete_my_plaza_concern"; // 取消作者关注
    public static String PLAZA_SHARE_SUCCESS_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=plaza_share_success"; // 分享作品上报
    public static String MAIN_RECOMMEND_ALT_URL = APP_BASE_URL + "app/?c=MainRecommend&a=get_main_recommend"; // 首页推荐

    /** 创作空间服务器 **/
    public static HashMap<String, PlazaServer> PLAZA_SERVERS = new HashMap<>();
    public static boolean SERVERS_LOADED = false;
    
    /**
     * Maps pos to a host, writes it into MAIN_HOST and returns it. A pos of 1 gives the value
     * MAIN_HOST is declared with; 2 and every other int, including 0 and negatives, give one
     * shared second host. The method touches neither API_HOST nor any URL field, so endpoints keep
     * their old host until the returned value is passed to setApiHost.
     */
    public static String selectHost(int pos) {
        switch (pos) {
            case 1:
                MAIN_HOST = "main.service.example";
                break;
            case 2:
                MAIN_HOST = "en.service.example";
                break;
            default:
                MAIN_HOST = "en.service.example";
                break;
        }
        return MAIN_HOST;
    }

    /**
     *  初始化URL_host
     *
     * @param apiHost
     */
    public static void setApiHost(String apiHost){
        AppUrls.API_HOST = apiHost;
        BASE_URL = HTTP_SCHEME + API_HOST + SLASH;
        AppUrls.APP_BASE_URL = BASE_URL + APP_DIR;
        // FILE_BASE_URL and CDN_BASE_URL receive the same values they were declared with, because
        // neither depends on API_HOST.
        AppUrls.FILE_BASE_URL = "file://";
        AppUrls.CDN_BASE_URL = HTTP_SCHEME + CDN_HOST + SLASH;
        // initUrls must run last, so that every endpoint is built from the bases just set.
        initUrls();
    }

    /**
     * Reassigns each host-dependent endpoint field with the same expression as its declaration,
     * this time reading the current BASE_URL, APP_BASE_URL and AVATAR_APP_URL. No assignment here
     * reads another endpoint field, so their order inside the method does not matter; only the
     * bases must already be set. It is the only code that moves endpoints to a new API host, so a
     * new endpoint field declared above needs a matching line here, or it stays on the startup
     * host after setApiHost.
     */
    private static void initUrls(){
        // 需要初始化的URL
        /** 连接接口 **/
        LOGIN_URL = APP_BASE_URL + "login.php"; // 登录
        // As in the declarations, LOGIN_URL and LOGIN_URL_ALT receive identical strings.
        LOGIN_URL_ALT = APP_BASE_URL + "login.php"; // 登录
        PHONE_MSG_URL = APP_BASE_URL + "phone_msg.php"; // 发送短信
        PHONE_MSG_VERIFY_URL = APP_BASE_URL + "phone_msg_verify.php"; // 短信验证码验证
        REGIST_PHONE_URL = APP_BASE_URL + "regist_phone.php"; // 手机注册
        REGIST_URL = APP_BASE_URL + "regist.php"; // 注册
        CHANGE_PLAZA_COMMENT_PUSH_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=change_plaza_comment_push"; // 创作空间评论开关
        PLAZA_COMMENT_NEW_STATE_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_get_comment_new_state"; // 创作空间新评论提醒
        PLAZA_COMMENT_REPLY_USER_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_get_comment_reply_user"; // 创作空间新回复提醒(回复用户)
        PLAZA_COMMENT_USER_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_get_comment_user"; // 创作空间新回复提醒(评论用户)
        GET_USER_SEX_URL = APP_BASE_URL + "app/?c=LogicCommon&a=get_user_sex"; // 获取性别
        CHANGE_USER_SEX_URL = APP_BASE_URL + "app/?c=LogicCommon&a=change_user_sex"; // 修改性别
        PLAZA_MY_WORKS_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=get_plaza_my_works";
        SYSTEM_NOTICE_NEW_STATE_URL = APP_BASE_URL + "app/?c=SystemNotice&a=get_system_notice_new_state"; // 系统通知新评论提醒
        SYSTEM_NOTICE_URL = APP_BASE_URL + "app/?c=SystemNotice&a=get_system_notice"; // 系统通知列表
        COMMENT_NEW_STATE_URL = APP_BASE_URL + "app/?c=Comment&a=get_comment_new_state"; // 小说新评论提醒
        COMMENT_REPLY_USER_URL = APP_BASE_URL + "app/?c=Comment&a=get_comment_reply_user"; // 小说新回复提醒(回复用户)
        COMMENT_USER_URL = APP_BASE_URL + "app/?c=Comment&a=get_comment_user"; // 小说新回复提醒(评论用户)
        USER_DEVICE_URL = APP_BASE_URL + "app/?c=LogicCommon&a=get_user_device";
        AUTHOR_COMMENT_URL = APP_BASE_URL + "app/?c=Comment&a=get_author_comment"; // 作者留言
        RULE_MAIN_INFO_URL = APP_BASE_URL + "get_rule_main_info.php"; // 规则、关于、免责
        BOOK_INFO_URL = APP_BASE_URL + "app/?c=BookDetail&a=get_book_info"; // 小说详细
        CHAPTER_INFO_URL = APP_BASE_URL + "get_chapter_info.php"; // 小说章节列表
        CHAPTER_URL = APP_BASE_URL + "get_chapter.php"; // 章节阅读数据
        COLLECT_URL = APP_BASE_URL + "app/?c=BookDetail&a=get_collect"; // 当前登录用户收藏小说列表
        COLLECT_BOOK_URL = APP_BASE_URL + "get_collect_book.php"; // 当前登錄用戶收藏的小說列表
        ADD_COLLECT_URL = APP_BASE_URL + "add_collect.php"; // 收藏小说
        SIMPLE_INFO_URL = APP_BASE_URL + "get_simple_info.php"; // 点击阅读记录时 获取简略信息
        FILTER_LIST_URL = APP_BASE_URL + "get_filter_list.php"; // 获取筛选条件
        FILTER_URL = APP_BASE_URL + "get_filter.php"; // 漫画分类接口
        DELETE_COLLECT_URL = APP_BASE_URL + "del_collect.php"; // 用于用户删除收藏
        COMMENT_LIST_ALT_URL = APP_BASE_URL + "app/?c=Comment&a=get_comment"; // 获取评论列表接口
        COMMENT_REPLY_LIST_URL = APP_BASE_URL + "app/?c=Comment&a=get_comment_reply"; // 获取某一条评论的所有回复
        WRITE_COMMENT_URL = APP_BASE_URL + "app/?c=Comment&a=write_comment"; // 发表评论接口
        WRITE_REPLY_URL = APP_BASE_URL + "app/?c=Comment&a=write_reply"; // 发表回复接口
        FILTER_SEARCH_URL = APP_BASE_URL + "get_filter_sarch.php"; // 漫画分类筛选结果
        // SAVE_HEAD_URL is rebuilt from AVATAR_APP_URL rather than APP_BASE_URL, so an avatar host
        // set earlier through setAvatarHost survives an API host change.
        SAVE_HEAD_URL = AVATAR_APP_URL + "save_head_up.php"; // 修改头像
        DANMU_URL = APP_BASE_URL + "get_danmu.php"; // 根据话id获取该章节弹幕
        DANMU_COUNT_URL = APP_BASE_URL + "get_danmu_count.php"; // 获取话的弹幕总数
        WRITE_DANMU_URL = APP_BASE_URL + "write_danmu.php"; // 发布弹幕
        CHECK_BUY_CHAPTER_URL = APP_BASE_URL + "check_buy_chapter.php"; // 验证是否购买章节
        BUY_CHAPTER_URL = APP_BASE_URL + "buy_chapter.php"; // 购买章节
        SAVE_WEIMAN_URL = APP_BASE_URL + "save_weiman.php"; // 发布图片信息
        WEIMAN_URL = APP_BASE_URL + "get_weiman.php"; // 获取图片信息
        ADD_VIEW_HISTORY_URL = APP_BASE_URL + "add_view_history.php"; // 添加阅读记录
        DELETE_VIEW_HISTORY_URL = APP_BASE_URL + "del_view_history.php"; // 删除阅读记录
        VIEW_HISTORY_URL = APP_BASE_URL + "get_view_history.php"; // 获取阅读记录列表
        HOT_GALLERY_URL = APP_BASE_URL + "get_hot_gallery.php"; // 获取最热画廊
        CHANGE_WEIMAN_COLLECT_URL = APP_BASE_URL + "change_weiman_collect.php"; // 收藏取消收藏
        CHANGE_WEIMAN_PRAISE_URL = APP_BASE_URL + "change_weiman_praise.php"; // 赞取消赞
        WRITE_WEIMAN_COMMENT_URL = APP_BASE_URL + "write_weiman_comment.php"; // 发布图评论
        WRITE_WEIMAN_COMMENT_REPLY_URL = APP_BASE_URL + "write_weiman_comment_reply.php"; // 发布图回复
        WEIMAN_COMMENT_URL = APP_BASE_URL + "get_weiman_comment.php"; // 获取图的评论
        CHANGE_WEIMAN_COMMENT_PRAISE_URL = APP_BASE_URL + "change_weiman_comment_praise.php"; // 评论点赞取消赞
        WEIMAN_COMMENT_INFO_URL = APP_BASE_URL + "get_weiman_comment_info.php"; // 获取评论详情
        WEIMAN_COMMENT_REPLY_URL = APP_BASE_URL + "get_weiman_comment_reply.php"; // 获取某条评论的回复列表
        USER_WEIMAN_URL = APP_BASE_URL + "get_user_weiman.php"; // 获取用户提交图片列表
        WEIMAN_SEARCH_URL = APP_BASE_URL + "get_weiman_search.php"; // 根据关键词搜索图
        WEIMAN_FILTER_SEARCH_URL = APP_BASE_URL + "get_weiman_filter_sarch.php"; // 用于图搜索 随机取指定个图id
        WEIMAN_DETAIL_URL = APP_BASE_URL + "get_weiman_detail.php"; // 获取图详情
        BOOK_RANK_URL = APP_BASE_URL + "get_book_rank.php"; // 排行榜
        MAIN_ADVERTISE_URL = APP_BASE_URL + "app/?c=MainRecommend&a=get_main_advertise"; // 首页轮播图
        MAIN_RECOMMEND_URL = APP_BASE_URL + "app/?c=MainRecommend&a=get_main_recommend"; // 首页推荐
        PRIVATE_RECOMMEND_URL = APP_BASE_URL + "get_private_recommend.php";
        MAIN_UPDATE_URL = APP_BASE_URL + "get_main_update.php"; // 更新9宫格
        SIMPLE_RANK_URL = APP_BASE_URL + "get_simple_rank.php"; // 排行榜首页
        RANK_URL = APP_BASE_URL + "get_rank.php"; // 排行
        FORGET_PWD_URL = APP_BASE_URL + "forget_pwd.php"; // 忘记密码
        CHANGE_PWD_URL = APP_BASE_URL + "change_pwd.php"; // 修改密码
        WRITE_ADVICE_URL = APP_BASE_URL + "write_advice.php"; // 提交问题
        ADVICE_REPLY_URL = APP_BASE_URL + "get_advice_reply.php"; // 提交问题回复列表
        CHECK_APP_VERSION_URL = APP_BASE_URL + "check_app_version.php"; // app检测更新
        SRC_SERVER_URL = APP_BASE_URL + "get_src_server.php"; // 备用镜像列表
        CHANGE_NICK_URL = APP_BASE_URL + "change_nick.php"; // 修改用户昵称
        CHANGE_SEX_URL = APP_BASE_URL + "change_sex.php"; // 修改用户性别
        // API_PHP_URL and PROTOCOL_URL below use BASE_URL, so they follow the API host but have no
        // APP_DIR segment.
        API_PHP_URL = BASE_URL + "api.php";
        UPLOADING_COLLECT_URL = APP_BASE_URL + "uploading_collect.php"; // 上传收藏列表
        HIT_COLLECT_URL = APP_BASE_URL + "hit_collect.php"; // 收藏书本点击上传
        INVITE_CODE_URL = APP_BASE_URL + "get_invite_code.php"; // 获取邀请码
        COMMIT_INVITE_CODE_URL = APP_BASE_URL + "commit_invite_code.php"; // 提交邀请码
        LOGIN_PLATFORM_URL = APP_BASE_URL + "login_platform.php"; // 三方登录
        REGIST_PLATFORM_URL = APP_BASE_URL + "regist_platform.php"; // 三方登录绑定账号
        TAG_BOOK_URL = APP_BASE_URL + "get_tag_book.php";
        TAG_LIST_URL = APP_BASE_URL + "app/?c=MainCategory&a=get_tag_list"; // 首页类别标签
        HOST_SERVER_URL = APP_BASE_URL + "get_host_server.php";
        PROTOCOL_URL = BASE_URL + "protocol.html"; // 用户协议
        DELETE_COMMENT_URL = APP_BASE_URL + "app/?c=Comment&a=del_comment"; // 删除评论

        BIND_PLATFORM_URL = APP_BASE_URL + "bind_platform.php"; // 三方绑定
        BOOK_PUSH_URL = APP_BASE_URL + "get_book_push.php"; // 小说连载更新推送是否开启
        CHANGE_BOOK_PUSH_URL = APP_BASE_URL + "change_book_push.php"; // 小说连载更新推送是否开启开关
        SEARCH_RECOMMEND_URL = APP_BASE_URL + "get_search_recommend.php"; // 根据搜索词推荐
        PLAZA_WORKS_HIT_SEARCH_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=get_plaza_works_hit_search"; // 创作空间搜索页热门
        LABEL_RANK_PIC_URL = APP_BASE_URL + "get_label_rank_pic.php"; // 排行榜分类
        LABEL_RANK_URL = APP_BASE_URL + "app/?c=MainRank&a=get_label_rank"; // 分类排行榜
        BOOK_SCORE_URL = APP_BASE_URL + "get_book_score.php"; // 获取评分
        GRADE_BOOK_URL = APP_BASE_URL + "grade_book.php"; // 评分
        SELF_BOOK_SCORE_URL = APP_BASE_URL + "get_self_book_score.php"; // 获取自己的小说评分
        COLLECT_UPDATE_URL = APP_BASE_URL + "get_collect_update.php"; // 漫画收藏频道更新列表
        REPORT_COMMENT_URL = APP_BASE_URL + "app/?c=Comment&a=report_comment"; // 举报问题评论
        EDITOR_RECOMMEND_URL = APP_BASE_URL + "get_editor_recommend.php"; // 编辑推荐
        TOPIC_INFO_URL = APP_BASE_URL + "app/?c=MainRecommend&a=get_topic_info"; // 专题信息
        AUTHOR_WORKS_URL = APP_BASE_URL + "get_author_works.php"; // 作者其他作品
        SAME_WORKS_URL = APP_BASE_URL + "get_same_works.php"; // 相同tag作品
        REGIST_PLATFORM_PHONE_URL = APP_BASE_URL + "regist_platform_phone.php"; // 三方手机注册
        FORGET_PWD_PHONE_URL = APP_BASE_URL + "forget_pwd_phone.php"; // 手机找回密码
        VERIFY_PWD_URL = APP_BASE_URL + "verify_pwd.php"; // 手机验证码验证
        CITY_LIST_URL = APP_BASE_URL + "get_city_list.php"; // 地区列表
        SELF_TAG_LIST_URL = APP_BASE_URL + "get_self_tag_list.php"; // 用户自己的tag列表
        CHOOSE_SELF_TAG_URL = APP_BASE_URL + "choose_self_tag.php"; // 选择添加tag
        CHOOSE_SELF_CITY_URL = APP_BASE_URL + "choose_self_city.php"; // 选择选择城市
        VIEW_HISTORY_UPDATE_URL = APP_BASE_URL + "get_view_history_update.php"; // 漫画阅读记录更新接口
        SHARE_SUCCESS_URL = APP_BASE_URL + "share_success.php"; // 分享成功
        LOGIN_OUT_URL = APP_BASE_URL + "login_out.php"; // 登出
        CHECK_SCORE_EVENT_URL = APP_BASE_URL + "check_score_event.php"; // 检测积分事件

        PLAZA_HOST_WORKS_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=get_plaza_host_works"; // 首页推荐
        PLAZA_NEW_WORKS_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=get_plaza_new_works"; // 首页推荐最新上架
        PLAZA_WORK_INFO_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=get_plaza_work_info"; // 大漫画作品详情
        DELETE_PLAZA_WORK_INFO_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=del_plaza_work_info"; // 删除创作空间作品
        ADD_PLAZA_WORK_COLLECT_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkCollect&a=add_plaza_work_collect"; // 收藏创作空间作品
        DELETE_PLAZA_WORK_COLLECT_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkCollect&a=del_plaza_work_collect"; // 删除创作空间作品收藏
        ADD_PLAZA_WORKS_PRAISE_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=add_plaza_works_praise"; // 点赞
        ADD_PLAZA_WORKS_TAG_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=add_plaza_works_tag"; // 评论
        DELETE_PLAZA_WORKS_TAG_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=del_plaza_works_tag_info"; // 删除评论
        ADD_PLAZA_WORK_TAG_PRAISE_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=add_plaza_work_tag_praise"; // 评论点赞
        REPORT_PLAZA_WORK_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=report_plaza_work"; // 举报漫画作品
        WRITE_PLAZA_WORK_DANMU_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkDanmu&a=write_plaza_work_danmu"; // 发布弹幕
        PLAZA_WORK_DANMU_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkDanmu&a=get_plaza_work_danmu"; // 获取弹幕数据
        PLAZA_WORK_DANMU_COUNT_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkDanmu&a=get_plaza_work_danmu_count"; // 获取弹幕总数
        MATRIALS_URL = APP_BASE_URL + "app/?c=Plaza/CartoonEditor&a=get_matrials"; // 素材总章节接口
        MATRIAL_CHAPTER_URL = APP_BASE_URL + "app/?c=Plaza/CartoonEditor&a=get_matrial_chapter"; // 素材章节列表
        MATRIAL_CHAPTER_INFO_URL = APP_BASE_URL + "app/?c=Plaza/CartoonEditor&a=get_matrial_chapter_info"; // 素材章节图片数据信息
        SEARCH_PLAZA_LIST_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=search_plaza_list"; // 搜索漫画作品
        SEARCH_PLAZA_THEME_LIST_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=search_plaza_theme_list"; // 搜索作者
        SEARCH_PLAZA_TIPS_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=search_plaza_tips"; // 搜索作品热门
        SEARCH_MATRIALS_TIPS_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=search_matrials_tips"; // 搜索素材热门
        SEARCH_MATRIALS_LIST_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=search_matrials_list"; // 搜索素材
        PLAZA_WORKS_PRAISE_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=add_plaza_works_praise"; // 点赞
        PLAZA_WORK_REPORT_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=report_plaza_work"; // 举报作品
        PLAZA_WORK_DELETE_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=del_plaza_work_info"; // 作品删除
        PLAZA_WORK_COLLECT_LIST_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkCollect&a=get_plaza_work_collect_list"; // 收藏列表
        PLAZA_WORK_COLLECT_DELETE_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkCollect&a=del_plaza_work_collect"; // 删除收藏
        PLAZA_SRC_SERVER_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=get_plaza_src_server"; // 获取创作空间图片服务器地址
        MAIN_RECOMMEND_TITLE_URL = APP_BASE_URL + "app/?c=LogicCommon&a=get_main_recommend_title"; // 主页标题
        PLAZA_THEME_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=get_plaza_theme"; // 作者主题
        PLAZA_THEME_WORKS_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=get_plaza_theme_works";
        PLAZA_HOT_USER_LIST_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=get_plaza_hot_user_list"; // 创作空间推荐作者列表
        PLAZA_DS_WORKS_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=get_plaza_ds_works"; // 创作空间同时期其他作品
        MY_PLAZA_CONCERN_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkCollect&a=get_my_plaza_concern";
        // INTEGRAL_SHOP_URL is rebuilt on BASE_URL with its own query string, exactly as in its
        // declaration.
        INTEGRAL_SHOP_URL = BASE_URL + "index.php?m=integral_shop&c=index_shop"; // 积分商城
        ADVICE_REPLY_NEW_URL = APP_BASE_URL + "get_advice_reply_new.php"; // 提交问题回复列表
        PREPARE_UPLOAD_URL = APP_BASE_URL + "app/?c=Plaza/CartoonEditor&a=prepare_upload"; // 创作接口
        PLAZA_THEME_ALT_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=get_plaza_theme"; // 作者主题
        BOOK_THEME_RECOMMEND_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=get_book_theme_recommend"; // uid获取主题推荐
        PLAZA_USER_RECOMMEND_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=get_plaza_user_recommend"; // 创作空间首页全部推荐用户列表
        PLAZA_COMMENT_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_get_comment"; // 漫画评论获取接口
        PLAZA_COMMENT_REPLY_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_get_comment_reply"; // 漫画评论回复获取接口
        PLAZA_COMMENT_PRAISE_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_comment_praise"; // 用于漫画评论点赞
        PLAZA_REPORT_COMMENT_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_report_comment"; // 用于举报漫画评论
        PLAZA_WRITE_COMMENT_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_write_comment"; // 用于发表漫画评论
        PLAZA_WRITE_REPLY_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_write_reply"; // 用于发表漫画回复
        PLAZA_DEL_COMMENT_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_del_comment"; // 用漫画评论删除
        PLAZA_ADVERTISE_URL = APP_BASE_URL + "app/?c=Plaza/EditorPlaza&a=get_plaza_advertise";
        PLAZA_TOP_PRAISE_URL = APP_BASE_URL + "app/?c=Plaza/PlazaComment&a=plaza_top_praise";
        CONCERN_STATUS_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=get_concern_status"; // 获取当前作者关注状态
        ADD_MY_PLAZA_CONCERN_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkCollect&a=add_my_plaza_concern"; // 添加作者关注
        DELETE_MY_PLAZA_CONCERN_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWorkCollect&a=delete_my_plaza_concern"; // 取消作者关注
        PLAZA_SHARE_SUCCESS_URL = APP_BASE_URL + "app/?c=Plaza/PlazaWork&a=plaza_share_success"; // 分享作品上报
        MAIN_RECOMMEND_ALT_URL = APP_BASE_URL + "app/?c=MainRecommend&a=get_main_recommend"; // 首页推荐

        // This action/api block reads only BASE_URL, so moving it ahead of the APP_BASE_URL
        // assignments would give the same result.
        NEWS_LIST_URL = BASE_URL + "action/api/news_list"; // 资讯列表
        NEWS_DETAIL_URL = BASE_URL + "action/api/news_detail"; // 资讯详细
        POST_LIST_URL = BASE_URL + "action/api/post_list"; // 最新讨论列表
        POST_DETAIL_URL = BASE_URL + "action/api/post_detail"; // 最新讨论详细
        POST_PUB_URL = BASE_URL + "action/api/post_pub"; // 发布最新讨论
        TWEET_LIST_URL = BASE_URL + "action/api/tweet_list"; // 动弹列表
        TWEET_DETAIL_URL = BASE_URL + "action/api/tweet_detail"; // 动弹详细
        TWEET_PUB_URL = BASE_URL + "action/api/tweet_pub"; // 发布动弹
        TWEET_DELETE_URL = BASE_URL + "action/api/tweet_delete"; // 删除动弹
        ACTIVE_LIST_URL = BASE_URL + "action/api/active_list"; // 动态列表
        MESSAGE_LIST_URL = BASE_URL + "action/api/message_list"; // 留言列表
        MESSAGE_DELETE_URL = BASE_URL + "action/api/message_delete"; // 删除留言
        MESSAGE_PUB_URL = BASE_URL + "action/api/message_pub"; // 发布留言
        COMMENT_LIST_URL = BASE_URL + "action/api/comment_list"; // 评论列表
        COMMENT_PUB_URL = BASE_URL + "action/api/comment_pub"; // 发布评论
        COMMENT_REPLY_URL = BASE_URL + "action/api/comment_reply"; // 回复评论
        COMMENT_DELETE_URL = BASE_URL + "action/api/comment_delete"; // 删除评论
        SOFTWARE_CATALOG_LIST_URL = BASE_URL + "action/api/softwarecatalog_list"; // 开源软件分类列表
        SOFTWARE_TAG_LIST_URL = BASE_URL + "action/api/softwaretag_list"; // 开源软件标签列表
        SOFTWARE_LIST_URL = BASE_URL + "action/api/software_list"; // 开源软件列表
        SOFTWARE_DETAIL_URL = BASE_URL + "action/api/software_detail"; // 开源软件详细
        USER_BLOG_LIST_URL = BASE_URL + "action/api/userblog_list"; // 用户博客列表
        USER_BLOG_DELETE_URL = BASE_URL + "action/api/userblog_delete"; // 删除用户博客
        BLOG_LIST_URL = BASE_URL + "action/api/blog_list"; // 最新博客列表
        BLOG_DETAIL_URL = BASE_URL + "action/api/blog_detail"; // 最新博客详细
        BLOG_COMMENT_LIST_URL = BASE_URL + "action/api/blogcomment_list"; // 评论列表
        BLOG_COMMENT_PUB_URL = BASE_URL + "action/api/blogcomment_pub"; // 发布评论
        BLOG_COMMENT_DELETE_URL = BASE_URL + "action/api/blogcomment_delete"; // 删除评论
        MY_INFORMATION_URL = BASE_URL + "action/api/my_information"; // 我的资料
        USER_INFORMATION_URL = BASE_URL + "action/api/user_information"; // 用户资料
        USER_UPDATE_RELATION_URL = BASE_URL + "action/api/user_updaterelation"; // 关注用户
        USER_NOTICE_URL = BASE_URL + "action/api/user_notice"; // 用户通知信息
        NOTICE_CLEAR_URL = BASE_URL + "action/api/notice_clear"; // 清空通知信息
        FRIENDS_LIST_URL = BASE_URL + "action/api/friends_list"; // 最近联系人列表
        FAVORITE_LIST_URL = BASE_URL + "action/api/favorite_list"; // 收藏列表
        FAVORITE_ADD_URL = BASE_URL + "action/api/favorite_add"; // 添加收藏
        FAVORITE_DELETE_URL = BASE_URL + "action/api/favorite_delete"; // 删除收藏
        SEARCH_LIST_URL = BASE_URL + "action/api/search_list"; // 全文搜索列表
        PORTRAIT_UPDATE_URL = BASE_URL + "action/api/portrait_update"; // 更新头像
        // APP_VERSION_XML_URL names a static XML file on BASE_URL rather than a script.
        APP_VERSION_XML_URL = BASE_URL + "MobileAppVersion.xml";
        COMMUNITY_REPORT_URL = BASE_URL + "action/communityManage/report";
    }

    public static void setAvatarHost(String avatarHost) {
        AppUrls.AVATAR_HOST = avatarHost;
        AppUrls.AVATAR_BASE_URL = HTTP_SCHEME + AVATAR_HOST + SLASH;
        AppUrls.AVATAR_APP_URL = AVATAR_BASE_URL + APP_DIR;
        SAVE_HEAD_URL = AVATAR_APP_URL + "save_head_up.php"; // 修改头像
    }

    /**
     * parse fills these fields. type is one of the TYPE_ constants, itemId is a numeric id taken
     * from the path, and target is a text segment or the whole URL. Each branch sets either itemId
     * or target, never both, so the other keeps its default of 0 or the empty string.
     */
    private int type;
    private int itemId;
    /**
     * target starts as an empty string rather than null. getTarget on a result whose branch only
     * set itemId therefore returns "".
     */
    private String target = "";

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int id) {
        this.itemId = id;
    }

    public String getTarget() {
        return target;
    }

    /**
     * Stores the reference as given. parse passes a decoded segment, a user name or the full
     * normalized URL here.
     */
    public void setTarget(String target) {
        this.target = target;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns null when StringUtils.isBlank accepts the input, when the parsed host does not
     * contain OSCHINA_DOMAIN, and whenever any step throws. Otherwise it returns a new instance
     * whose type comes from the first match in a fixed order. On WWW_HOST the order is news, post,
     * question tag, question id, then other. On MY_HOST it is blog, tweet, numeric user, bare user
     * name, then other. Any remaining host on the domain gives TYPE_OTHER with the full URL as
     * target.
     */
    public static final AppUrls parse(String url) {
        AppUrls result = null;
        // Blank input skips all parsing and returns the initial null, so it never reaches code
        // that could throw.
        if (!StringUtils.isBlank(url)) {
            // normalize url
            url = normalizeUrl(url);
            // domain check
            try {
                // normalizeUrl has already run, so a link without a scheme can still be parsed
                // here. new URL throws for text it cannot read; the catch below turns that into a
                // null result.
                URL u = new URL(url);
                String host = u.getHost();
                // The domain is checked on the parsed host, but the branches below test the whole
                // URL string with contains. WWW_HOST is therefore tried before MY_HOST, and a URL
                // containing both host texts goes to the WWW_HOST branch.
                if (host.contains(OSCHINA_DOMAIN)) {
                    // The instance is created only after the domain check passes, so a link on
                    // another host leaves result null rather than producing an empty TYPE_OTHER
                    // record.
                    result = new AppUrls();
                    // www.oschina.net
                    if (url.contains(WWW_HOST)) {
                        // For a news link, the text after NEWS_PREFIX up to the next slash becomes
                        // the id. A path of /news/123/title gives extractSegment "123", and
                        // StringUtils.toInt then gives itemId 123.
                        if (url.contains(NEWS_PREFIX)) {
                            result.setItemId(StringUtils.toInt(extractSegment(url, NEWS_PREFIX)));
                            result.setType(TYPE_NEWS);
                        } else if (url.contains(POST_PREFIX)) {
                            // A post link keeps text rather than an id. The URL is percent-decoded
                            // and cut at '?', so /p/some%20name?from=x gives target "some name",
                            // and any slashes after the prefix are kept.
                            result.setTarget(extractDecodedSegment(url, POST_PREFIX));
                            result.setType(TYPE_POST);
                        } else if (url.contains(QUESTION_PREFIX)) {
                            // The tag prefix extends QUESTION_PREFIX, so it has to be checked
                            // here, before the id branch.
                            if (url.contains(QUESTION_TAG_PREFIX)) {
                                result.setTarget(extractDecodedSegment(url, QUESTION_TAG_PREFIX));
                                result.setType(TYPE_TAG);
                            } else {
                                // The question segment is split on underscores and element 1 is
                                // taken as the id, so /question/12_345 gives itemId 345. A segment
                                // with no underscore has no element 1; that array access throws,
                                // and the catch makes parse return null.
                                String[] array = extractSegment(url, QUESTION_PREFIX).split("_");
                                result.setItemId(StringUtils.toInt(array[1]));
                                result.setType(TYPE_QUESTION);
                            }
                        } else {
                            // Any other WWW_HOST page is kept whole as target, with the full
                            // normalized URL.
                            result.setTarget(url);
                            result.setType(TYPE_OTHER);
                        }
                    }
                    // my.oschina.net
                    else if (url.contains(MY_HOST)) {
                        // BLOG_PATH and TWEET_PATH are tested before USER_PREFIX, so
                        // .../u/12/blog/34 resolves to TYPE_BLOG with itemId 34 rather than to
                        // user 12.
                        if (url.contains(BLOG_PATH)) {
                            result.setItemId(StringUtils.toInt(extractSegment(url, BLOG_PATH)));
                            result.setType(TYPE_BLOG);
                        } else if (url.contains(TWEET_PATH)) {
                            result.setItemId(StringUtils.toInt(extractSegment(url, TWEET_PATH)));
                            result.setType(TYPE_TWEET);
                        } else if (url.contains(USER_PREFIX)) {
                            // USER_PREFIX includes MY_HOST, so /u/ followed by a number sets a
                            // numeric itemId with TYPE_USER.
                            result.setItemId(StringUtils.toInt(extractSegment(url, USER_PREFIX)));
                            result.setType(TYPE_USER);
                        } else {
                            // Takes everything after the first "MY_HOST/". For MY_HOST/name the
                            // text is "name", which has no slash, so it becomes a TYPE_USER
                            // target. A trailing query such as "name?x=1" also has no slash and
                            // stays inside the target. MY_HOST/name/more still contains a slash
                            // and falls back to TYPE_OTHER with the full URL.
                            String text = url.substring(url.indexOf(MY_HOST + SLASH)
                                    + (MY_HOST + SLASH).length());
                            if (!text.contains(SLASH)) {
                                result.setTarget(text);
                                result.setType(TYPE_USER);
                            } else {
                                result.setTarget(url);
                                result.setType(TYPE_OTHER);
                            }
                        }
                    }
                    // other oschina
                    else {
                        // Other hosts whose name contains OSCHINA_DOMAIN end here, with the full
                        // normalized URL as target.
                        result.setTarget(url);
                        result.setType(TYPE_OTHER);
                    }
                }
            } catch (Exception e) {
                // Every exception is printed and turned into a null result. That covers a
                // malformed URL, a bad percent escape during decoding and the index error from the
                // question split, so callers only need to check for null.
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns the text after the first occurrence of segment, cut at the next slash. For segment
     * "/blog/" and ".../blog/42/edit" it returns "42". With no later slash the whole remainder is
     * returned, query included, so ".../blog/42?x=1" gives "42?x=1". Callers must first confirm
     * that segment occurs; otherwise indexOf returns -1 and the cut starts at segment.length() -
     * 1.
     */
    private final static String extractSegment(String url, String segment) {
        String temp = url.substring(url.indexOf(segment) + segment.length());
        if (temp.contains(SLASH))
            return temp.split(SLASH)[0];
        else {
            return temp;
        }
    }

    /**
     * Decodes the whole URL with URLDecoder.decode(String), which uses the platform default
     * charset and also turns '+' into a space, before searching. The segment is therefore found in
     * decoded text, and the result comes back decoded. It is cut at the first '?'; the split
     * pattern escapes '?' because split takes a regex. Slashes are not a cut point.
     */
    private final static String extractDecodedSegment(String url, String segment) {
        String decodedUrl = URLDecoder.decode(url);
        String temp = decodedUrl.substring(decodedUrl.indexOf(segment) + segment.length());
        if (temp.contains("?"))
            return temp.split("\\?")[0];
        else {
            return temp;
        }
    }

    private final static String normalizeUrl(String url) {
        if (url.startsWith(HTTP_SCHEME) || url.startsWith(HTTPS_SCHEME))
            return url;
        else {
            return HTTP_SCHEME + url;
        }
    }
    
    /**
     * Registers the single built-in PlazaServer under the key "2015", the decimal string of the
     * int tag 2015 passed to its constructor, so getPlazaUrl(2015) finds it. put replaces any
     * entry already under that key, so calling this again still leaves exactly one entry for it.
     */
    public static void registerPlazaServers() {

        PlazaServer plazaServer = new PlazaServer(
                "http://plaza.service.example/",
                "http://cdn2.service.example/",
                2015,
                false);

        // Lookups turn the int tag into a key with String.valueOf, so each key must be that exact
        // decimal text, with no padding. "02015", for example, would never be found.
        PLAZA_SERVERS.put("2015", plazaServer);

    }

    /** A work's picture host by its server id, as the square lists call it. */
    public static String parse(int serverTag) {
        // Delegates to getPlazaUrl. It overloads parse(String) by argument type only, shares none
        // of its logic, and returns a host string or null rather than an AppUrls.
        return getPlazaUrl(serverTag);
    }

    /**
     * Looks up the server by the decimal string of serverTag and returns its getUrl(). A tag with
     * no entry, for example 7 when only "2015" is registered, gives null. A caller that
     * concatenates a path onto that null gets a URL starting with "null".
     */
    public static String getPlazaUrl(int serverTag) {
        String url = null;
        if (PLAZA_SERVERS.containsKey(String.valueOf(serverTag))) {
            url = PLAZA_SERVERS.get(String.valueOf(serverTag)).getUrl();
        }
        return url;
    }

    /**
     * Performs the same lookup as getPlazaUrl but returns getCdnUrl(). It also makes two map
     * lookups, containsKey then get, and gives null for an unknown tag.
     */
    public static String getPlazaCdnUrl(int serverTag) {
        String url = null;
        if (PLAZA_SERVERS.containsKey(String.valueOf(serverTag))) {
            url = PLAZA_SERVERS.get(String.valueOf(serverTag)).getCdnUrl();
        }
        return url;
    }

}
