/*
 * Holds string constants naming server endpoints, mostly as a path that begins and ends with "/"
 * paired with a lower-case method name. It also holds store link prefixes, a few integer counts
 * and two ad type codes. Several paths and method values are shared by more than one constant, so
 * a request is identified only by its path and method together.
 */
package com.ixnovio.platform.ads.helper;

public class KNAdsConstants {
	public static final String USER_AGENT = "";

	/**
	 * Each store prefix ends in a query key ("id=" or "p="), so a package name appended directly
	 * completes the link.
	 */
	public static final String GOOGLE_PLAY_MARKET_SCHEMA = "market://details?id=";
	public static final String GOOGLE_PLAY_WEB_SCHEMA = "http://play./store/apps/details?id=";
	public static final String AMAZON_PLAY_WEB_SCHEMA = "http://www.amazon.com/gp/mas/dl/android?p=";
	
	public static final String SYS_INIT = "/api/start/";
	public static final String SYS_INIT_METHOD = "init";
	
	/**
	 * SSO_LOGIN_PATH, LOGIN_PATH and EASH_LOGIN_TEST_PATH all hold "/api/lg/", so changing one of
	 * them alone leaves the others on the old value.
	 */
	public static final String SSO_LOGIN_PATH = "/api/lg/";
	public static final String AUTH_TOKEN_METHOD = "update_session";
	public static final String EASY_LOGIN_METHOD = "easy_lg";
	public static final String EASY_LOGIN_TEST_METHOD = "lg_d";
	/**
	 * GET_KICK9_ID_METHOD is a method name, while GET_K9IDS further down is a path, despite the
	 * similar names.
	 */
	public static final String GET_KICK9_ID_METHOD = "get_k9ids";

	/**
	 * 用户登陆接口
	 */
	public static final String API_AUTH_TOKEN = "/api/auth/";
	public static final String LOGIN_PATH = "/api/lg/";
	public static final String THIRD_PARTY_LOGIN_PATH = "/api/plg/";
	public static final String THIRD_LOGIN_METHOD = "lg";
	public static final String LOGIN_BY_TOKEN_METHOD = "lg_t";
	public static final String LOGIN_BY_ACCOUNT_METHOD = "lg_np";
	public static final String LOGIN_BY_SSO_METHOD = "sso_lg";
	
	public static final String GET_GAMELIST_METHOD = "get_list";
	/**
	 * "get" is the value of several method constants (product list, message detail, profile,
	 * pre-login, people, game detail, pull, X promo), so only the paired path tells them apart.
	 */
	public static final String GET_PRODUCT_LIST_METHOD = "get";
	
	public static final String MSG_DETAIL_METHOD = "get";

	/**
	 * 获取用户信息的对应服务器的路径和方法
	 */
	public static final String USER_PROFILE_PATH = "/user/profile/";
	public static final String USER_PROFILE_METHOD = "get";

	public static final String PRE_LG_PATH = "/sys/prelg/";
	public static final String PRE_LOG_METHOD = "get";
	
	public static final String RESET_NAME_METHOD = "reset_name";
	public static final String RESET_GENDER_METHOD = "reset_sex";
	public static final String RESET_BIRTH_METHOD = "reset_birth";
	public static final String RESET_EMAIL_METHOD = "reset_email";
	public static final String RESET_PROFILE_PATH = "/user/conf/";
	
	/**
	 * 注册的对应服务器的路径和方法
	 */
	public static final String SIGN_UP_PATH = "/api/reg/";
	public static final String EMAIL_SIGN_UP_METHOD = "email_reg";
	public static final String PHONE_SIGN_UP_METHOD = "phone_reg";
	public static final String PHONE_VERIFY_METHOD = "phone_verify";

	public static final int CS_MESSAGE_NUM = 20;
	public static final String SYS_CS_PATH = "/sys/cs/";
	public static final String FAQ_PAGE_PATH = "/api/faq/";
	public static final String FAQ_PAGE_METHOD = "getall";
	public static final String GET_CS_MESSAGE = "get_msg";
	public static final String SEND_CS_MESSAGE = "send_msg";
	public static final String SYS_FEED_METHOD = "submit";
	public static final String SYS_FEED_PATH = "/sys/feedback/";
	public static final int SYS_MESSAGE_PAGE_NUM = 10;
	/**
	 * "get_list" is also the value of GET_GAMELIST_METHOD.
	 */
	public static final String SYS_MSG_METHOD = "get_list";
	public static final String SYS_MSG_PATH = "/sys/msg/";
	
	/**
	 * 忘记密码
	 */
	public static final String FORGET_PWD_PATH = "/api/pwd/";
	public static final String FORGET_PWD_GET_VERICODE = "get_verify_code";
	public static final String FORGET_PWD_RESET_PWD = "reset_pwd";
	/**
	 * Same value as FORGET_PWD_RESET_PWD, so either constant yields the same method string.
	 */
	public static final String RESET_PWD_METHOD = "reset_pwd";
	public static final String LOGOUT_METHOD = "logout";

	public static final String EASH_LOGIN_TEST_PATH = "/api/lg/";
	public static final String EASH_LOGIN_PATH = "/api/elg/";
	public static final String EASH_BIND_PATH = "/api/bind/";
	public static final String PEOPLE_API_PATH = "/user/";
	public static final String PEOPLE_API_METHOD = "get";
	
	public static final int PRODUCT_LIST_NUM = 10;
	public static final String PRODUCT_LIST_PATH = "/charge/product/";
	public static final String TRANSACTION_PATH = "/billing/";
	
	/**
	 * The ad type codes are 1 and 0, and any other int matches neither.
	 */
	public static final int AD_TYPE_NEW = 1; 
	public static final int AD_TYPE_OLD = 0;
	public static final String AD_BANNER_PATH = "/ad/banner/";
	
	//GetGameList
	public static final String GAME_LIST_PATH = "/game/game/";
	public static final int GAME_LIST_PAGE_NUM = 10;
	
	//GetGameDetail
	public static final String GAME_DETAIL_METHOD = "get";
	
	//GetHomeBanner
	public static final String HOME_BANNER_METHOD = "get_home";
	
	//GetListBanner
	public static final String GAME_LIST_BANNER_METHOD = "get_glist";
	
	//GetDetailBanner
	public static final String GAME_DETAIL_BANNER_METHOD = "get_gdetail";
	
	//SDK Pull
	public static final String SYS_PULL_PATH = "/sys/data/";
	public static final String SYS_PULL_METHOD = "get";
	
	//Direct Charge
	public static final String CHARGE_DIRECT_PATH = "/charge/router/";
	/**
	 * Same path and method pair as ORDER_ROUTER_PATH with ORDER_METHOD, so a direct charge and an
	 * order dispatch produce identical path and method strings.
	 */
	public static final String CHARGE_DIRECT_METHOD = "dispatch";

	//Charge History
	public static final String CHARGE_HISTORY_PATH = "/charge/order/";
	public static final String CHARGE_HISTORY_METHOD = "get_history";
	public static final int RECHARGE_HISTORY_NUM = 10;
	
	//DEL_CHARGE_HISTORY
	public static final String DELETE_CHARGE_HISTORY_METHOD = "del_history_item";

	//Charge Balance
	public static final String CHARGE_BALANCE_PATH = "/charge/balance/";
	public static final String CHARGE_BALANCE_METHOD = "get_balance";
	
	/**
	 * 支付接口
	 */
	public static final String ORDER_ROUTER_PATH = "/charge/router/";
	/**
	 * These methods also pair with "/charge/router/", and the server-facing string is the value:
	 * renaming a constant leaves it unchanged, but editing the value changes it.
	 */
	public static final String APPLY_ORDER_METHOD = "apply_order";
	public static final String COMFIRM_ORDER_METHOD = "comfirm_order";
	public static final String APPLY_TRANSACTION_METHOD = "apply_transaction";
	public static final String COMFIRM_TRANSACTION_METHOD = "comfirm_transaction";
	public static final String ORDER_METHOD = "dispatch";
	
	//Third party login bind user
	public static final String SAVE_TP_INFO_PATH = "/api/bind/";
	/**
	 * SAVE_TP_INFO_PATH holds the same "/api/bind/" as EASH_BIND_PATH, so the three methods here
	 * pair equally with either constant.
	 */
	public static final String SAVE_TP_INFO_METHOD = "save_tp_info";
	public static final String EASH_BIND_USER_METHOD = "bind_user";
	public static final String EASH_BIND_THIRD_METHOD = "bind_party";
	
	//Facebook get user login info
	public static final String GET_K9IDS = "/api/fb/";
	
	public static final String GCM_PUSH_PATH = "/push/push/";
	public static final String GCM_PUSH_METHOD = "update";
	
	public static final String INSTALL_REFERRER_PATH = "/adstat/gplus/";
	public static final String INSTALL_REFERRER_METHOD = "feedback";
	
	//INFO UPLOAD
	public static final String INFO_UPLOAD_PATH = "/user/info_upload/";
	public static final String INFO_UPLOAD_METHOD = "upload";
	
	//GCM token
	public static final String GCM_TOKEN_PATH = "/sys/device/";
	public static final String GCM_TOKEN_METHOD = "add_token";

	//X Promo
	public static final String X_PROMO_PATH = "/xpromo/xp/";
	public static final String X_PROMO_METHOD = "get";
	
}
