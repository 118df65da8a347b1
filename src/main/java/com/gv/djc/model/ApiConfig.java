/*
 * Holds the app's server addresses as static strings: a host, a CDN image prefix, and endpoint
 * URLs built by string concatenation when the class is first initialised. Each endpoint is apiRoot
 * plus a path and a query that names a controller (c) and an action (a). baseUrl, apiRoot and
 * every URL_* field are computed once, from host's initial value. Assigning host, baseUrl or
 * apiRoot later does not rebuild the URL_* strings already computed, so they keep the old prefix.
 */
package com.gv.djc.model;

import java.io.Serializable;

public class ApiConfig implements Serializable {
		public static final String DEFAULT_HOST = "api.example"; //域名
		public static final String HTTP_PREFIX = "http://";
		public static final String HTTPS_PREFIX = "https://";
		public static final String SLASH = "/";
		public static final String UNDERSCORE = "_";
		public static final String APP_PATH = "dacu_app/";
	
		/**
		 * Must stay declared above baseUrl, because static fields initialise in text order and
		 * baseUrl reads host.
		 */
		public static String host = DEFAULT_HOST;
		public static String serverIp = "203.0.113.10 ";
		/**
		 * A separate literal, not derived from host, so it does not change with the API host.
		 */
		public static String cdnUrl = "http://cdn.example/"; //最終圖片地址前緺
		// 站點跟目錄
		public static String baseUrl = HTTP_PREFIX + host + SLASH;
		// api根目錄
		public static String apiRoot = baseUrl ;
		
		public static String URL_RG_COUNT = apiRoot + "api.php?op=rgcount&modelid=12";
		public static String URL_MAIN_ADVERTISE = apiRoot + "app/?c=MainRecommend&a=get_main_advertise";
		public static String URL_MAIN_RECOMMEND_TITLE = apiRoot + "app/?c=LogicCommon&a=get_main_recommend_title";
		public static String URL_MAIN_RECOMMEND = apiRoot + "app/?c=MainRecommend&a=get_main_recommend";
		/**
		 * Same string as URL_RANK_LIST; both call MainRank get_label_rank.
		 */
		public static String URL_LABEL_RANK = apiRoot + "app/?c=MainRank&a=get_label_rank";
		public static String URL_TOPIC_INFO = apiRoot + "app/?c=MainRecommend&a=get_topic_info";
		public static String URL_MAIN_UPDATE = apiRoot + "app/?c=MainRecommend&a=get_main_update";
		/**
		 * Same value as URL_CATEGORY_TAG_LIST.
		 */
		public static String URL_TAG_LIST = apiRoot + "app/?c=MainCategory&a=get_tag_list";
		public static String URL_BOOK_INFO = apiRoot + "app/?c=BookDetail&a=get_book_info";
		public static String URL_BOOK_PIC = apiRoot + "app/?c=BookDetail&a=get_book_pic";
		public static String URL_AUTHOR_BOOKS = apiRoot + "app/?c=BookDetail&a=get_author_books";
		public static String URL_SAME_BOOKS = apiRoot + "app/?c=BookDetail&a=get_same_books";
		public static String URL_ADD_COLLECT = apiRoot + "app/?c=BookShelf&a=add_collect";
		public static String URL_DEL_COLLECT = apiRoot + "app/?c=BookShelf&a=del_collect";
		public static String URL_COLLECT_UPDATE = apiRoot + "app/?c=BookShelf&a=get_collect_update";
		public static String URL_CHANGE_BOOK_PUSH = apiRoot + "app/?c=BookShelf&a=change_book_push";
		/**
		 * Identical to URL_LABEL_RANK, but the two are separate fields, so editing one leaves the
		 * other unchanged.
		 */
		public static String URL_RANK_LIST = apiRoot + "app/?c=MainRank&a=get_label_rank";
		public static String URL_LABEL_RANK_PIC = apiRoot + "app/?c=MainRank&a=get_label_rank_pic";
		public static String URL_CHAPTER_LIST = apiRoot + "app/?c=BookDetail&a=get_chapter_list";
		public static String URL_AUTHOR_COMMENT = apiRoot + "app/?c=BookComment&a=get_author_comment";
		public static String URL_COMMENT = apiRoot + "app/?c=BookComment&a=get_comment";
		public static String URL_COMMENT_REPLY = apiRoot + "app/?c=BookComment&a=get_comment_reply";
		public static String URL_WRITE_COMMENT = apiRoot + "app/?c=BookComment&a=write_comment";
		public static String URL_WRITE_REPLY = apiRoot + "app/?c=BookComment&a=write_reply";
		public static String URL_DEL_COMMENT = apiRoot + "app/?c=BookComment&a=del_comment";
		public static String URL_REPORT_COMMENT = apiRoot + "app/?c=BookComment&a=report_comment";
		public static String URL_GET_COLLECT = apiRoot + "app/?c=BookShelf&a=get_collect";
		public static String URL_VIEW_HISTORY = apiRoot + "app/?c=BookShelf&a=get_view_history";
		public static String URL_SEARCH_RECOMMEND = apiRoot + "app/?c=MainRecommend&a=get_fiction_search_recommend";
		public static String URL_SEARCH_TIPS = apiRoot + "app/?c=MainRecommend&a=search_fiction_tips";
		public static String URL_SEARCH_LIST = apiRoot + "app/?c=MainRecommend&a=search_fiction_list";
		public static String URL_HOT_TAG = apiRoot + "app/?c=MainRecommend&a=get_hot_tag";
		/**
		 * Identical to URL_TAG_LIST.
		 */
		public static String URL_CATEGORY_TAG_LIST = apiRoot + "app/?c=MainCategory&a=get_tag_list";
		public static String URL_TAG_BOOK = apiRoot + "app/?c=MainCategory&a=get_tag_book";
		public static String URL_COMMENT_USER = apiRoot + "app/?c=BookComment&a=get_comment_user";
		public static String URL_COMMENT_REPLY_USER = apiRoot + "app/?c=BookComment&a=get_comment_reply_user";
		public static String URL_COMMENT_NEW_STATE = apiRoot + "app/?c=BookComment&a=get_comment_new_state";
		public static String URL_BOOK_SHARE_SUCCESS = apiRoot + "app/?c=BookShelf&a=book_share_success";
		public static String URL_HIT_COLLECT = apiRoot + "app/?c=BookShelf&a=hit_collect";
		
}
