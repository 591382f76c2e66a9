/*
 * Builds the server URLs the app sends requests to. Each method joins DOMAIN with a fixed path at
 * the moment it is called, so a new value in DOMAIN shows up in every later call. Many of the
 * methods check AccountController.hasLogin() on each call and choose either a member path or a
 * guest path, which starts with incognito or Guest. For this reason, fetch a URL just before the
 * request rather than keeping it, or a login or logout in between will leave it pointing at the
 * wrong side.
 */
package com.zennetix.controller;

public final class API {
	/**
	 * Public and not final, and every path is added straight after it, so it must end with a
	 * slash.
	 */
	public static String DOMAIN = "http://api.example/";// API主域名

	/**
	 * Worked out once when the class loads, so unlike setPushToken it keeps the DOMAIN value from
	 * that moment.
	 */
	public static final String UPDATE_PUSH_TOKEN = API.DOMAIN + "apiv1_token/updateptk";

	public static void initAPI() {
	}

	/**
	 * 注册
	 * 
	 * @return
	 */
	public static String register() {
		return DOMAIN + "apiv1_reg";
	}

	/**
	 * 获取验证码
	 * 
	 * @return
	 */
	public static String verification() {
		return DOMAIN + "apiv1_code/authcode";
	}

	/**
	 * 验证验证码
	 * 
	 * @return
	 */
	public static String checkVerification() {
		return DOMAIN + "apiv1_code/ckauthcode";
	}

	/**
	 * 登陆
	 * 
	 * @return
	 */
	public static String login() {
		return DOMAIN + "apiv1_login";
	}

	/**
	 * 检测配置文件
	 * 
	 * @return
	 */
	public static String checkConifg() {
		return DOMAIN + "apiv1_cfg";
	}

	/**
	 * 设置头像
	 * 
	 * @return
	 */
	public static String setPhoto() {
		return DOMAIN + "apiv1_member/edithead";
	}

	/**
	 * 修改密码
	 * 
	 * @return
	 */
	public static String modifyPassword() {
		return DOMAIN + "apiv1_editpwd";
	}

	/**
	 * 忘记密码
	 * 
	 * @return
	 */
	public static String forgetPassword() {
		return DOMAIN + "apiv1_repwd";
	}

	/**
	 * 获取个人资料
	 * 
	 * @return
	 */
	public static String accountInfo() {
		return DOMAIN + "apiv1_member/info";
	}

	/**
	 * 设置用户头像
	 * 
	 * @return
	 */
	public static String setUserPhoto() {
		// Gives the same URL as setPhoto.
		return DOMAIN + "apiv1_member/edithead";
	}

	/**
	 * 意见反馈
	 * 
	 * @return
	 */
	public static String suggset() {
		return DOMAIN + "apiv1_feedback";
	}

	/**
	 * 获取解读结果
	 * 
	 * @return
	 */
	public static String assaysheetFeedback() {
		// Always the guest path, with no login check.
		return DOMAIN + "apiv1_incognitosheet/feedbacklist";
	}

	/**
	 * 获取化验单列表
	 * 
	 * @return
	 */
	public static String assaySheetList() {
		// When logged in this gives DOMAIN followed by apiv1_sheet/list, and as a guest DOMAIN
		// followed by apiv1_incognitosheet/list.
		return (AccountController.hasLogin() ? (DOMAIN + "apiv1_sheet/list")
				: (DOMAIN + "apiv1_incognitosheet/list"));
	}

	/**
	 * 上传化验单
	 * 
	 * @return
	 */
	public static String uploadAssaySheet() {
		return (AccountController.hasLogin() ? (DOMAIN + "apiv1_sheet/upload")
				: (DOMAIN + "apiv1_incognitosheet/upload"));
	}

	/**
	 * 重新上传化验单
	 * 
	 * @return
	 */
	public static String reuploadAssaySheet() {
		// Uses the v2 paths for both the member and the guest side.
		return (AccountController.hasLogin() ? (DOMAIN + "apiv2_sheet/againupload")
				: (DOMAIN + "apiv2_incognitosheet/againupload"));
	}

	/**
	 * 异常提醒列表
	 * 
	 * @return
	 */
	public static String exceptionList() {
		// The member version; the caller picks between this and exceptionListNotLogin, because
		// this method does not check the login state.
		return DOMAIN + "apiv1_solution/listanomalyjson";
	}

	/**
	 * 异常提醒详情
	 * 
	 * @return
	 */
	public static String exceptionDetail() {
		return DOMAIN + "apiv1_solution/detail";
	}

	/**
	 * 异常提醒列表_游客
	 * 
	 * @return
	 */
	public static String exceptionListNotLogin() {
		return DOMAIN + "apiv1_incognitosolution/listanomalyjson";
	}

	/**
	 * 异常提醒详情_游客
	 * 
	 * @return
	 */
	public static String exceptionDetailNotLogin() {
		return DOMAIN + "apiv1_incognitosolution/detail";
	}

	/**
	 * 用户使用协议
	 * 
	 * @return
	 */
	public static String userAgreement() {
		return DOMAIN + "apiv1_agreement";
	}

	/**
	 * 添加化验单解读反馈
	 * 
	 * @return
	 */
	public static String assaySheetFeedback() {
		// The member path only; the guest path comes from assaySheetFeedbackNotLogin.
		return DOMAIN + "apiv1_sheet/feedback";
	}

	/**
	 * 添加化验单解读反馈
	 * 
	 * @return
	 */
	public static String assaySheetFeedbackNotLogin() {
		return DOMAIN + "apiv1_incognitosheet/feedback";
	}

	/**
	 * 推送token上传
	 * 
	 * @return
	 */
	public static String setPushToken() {
		// Same path as UPDATE_PUSH_TOKEN, but rebuilt from the current DOMAIN on each call.
		return DOMAIN + "apiv1_token/updateptk";
	}

	/**
	 * 编辑用户信息
	 * 
	 * @return
	 */
	public static String editUserInfo() {
		return DOMAIN + "apiv1_member/edit";
	}

	/**
	 * 第三方登陆
	 * 
	 * @return
	 */
	public static String socialLogin() {
		return DOMAIN + "apiv1_login/slogin";
	}

	/**
	 * 用户待解读化验单数量
	 * 
	 * @return
	 */
	public static String unscramnbleCount() {
		// The member version; the guest version is unscramnbleCountNotLogin.
		return DOMAIN + "apiv1_sheet/solution";
	}

	/**
	 * 用户待解读化验单数量
	 * 
	 * @return
	 */
	public static String unscramnbleCountNotLogin() {
		return DOMAIN + "apiv1_incognitosheet/solution";
	}

	/**
	 * 修改化验单
	 * 
	 * @return
	 */
	public static String modifyAssaySheet() {
		// Chooses between the member and guest edit paths by login state.
		return AccountController.hasLogin() ? (DOMAIN + "apiv1_sheet/edit")
				: (DOMAIN + "apiv1_Incognitosheet/edit");
	}

	/**
	 * 匿名化验单转实名
	 * 
	 * @return
	 */
	public static String anonymityToAutonym() {
		// Has no guest form and gives this path whatever the login state.
		return DOMAIN + "apiv1_Sheet/incognitosheetreal";
	}

	/**
	 * 化验单图标配置
	 * 
	 * @return
	 */
	public static String reportConfigureIcon() {
		return DOMAIN + "apiv1_cfg/sheeticon";
	}

	/**
	 * 化验单状态消息
	 * 
	 * @return
	 */
	public static String sheetsStatusMsg() {
		return DOMAIN + "apiv1_cfg/sheetstatusmsg";
	}

	public static String deletAssaySheet() {
		// Chooses between the member and guest delete paths by login state.
		return AccountController.hasLogin() ? (DOMAIN + "apiv1_sheet/sheetdelete")
				: (DOMAIN + "apiv1_incognitosheet/sheetdelete");
	}

	/**
	 * 查找图片
	 * 
	 * @return
	 */
	public static String findHealthPictures() {
		return DOMAIN + "apiv1_article/slide";
	}

	/**
	 * 获取文章分类
	 * 
	 * @return
	 */
	public static String articleCategory() {
		return DOMAIN + "apiv1_article/cate";
	}

	/**
	 * 获取文章列表
	 * 
	 * @return
	 */
	public static String findArticleList() {
		return DOMAIN + "apiv1_article/list";
	}

	/**
	 * 获取文章列表
	 * 
	 * @return
	 */
	public static String findArticleList_New() {
		return DOMAIN + "apiv2_article/list";
	}

	/**
	 * 获取文章详情
	 * 
	 * @return
	 */
	public static String articleDetail() {
		return DOMAIN + "apiv1_article/detail";
	}

	/**
	 * 医生详情 PJ：评价
	 * 
	 * @return
	 */
	public static String evaluationDetail() {
		return DOMAIN + "apiv1_review";
	}

	/**
	 * 留言列表
	 * 
	 * @return
	 */
	public static String feedbackList() {
		return DOMAIN + "apiv1_feedback/list";
	}

	/**
	 * 分类查询首页推荐栏
	 * 
	 * @return
	 */
	public static String homeCategory() {
		return DOMAIN + "apiv2_cfg/homerecommend";
	}

	/**
	 * 消息
	 * 
	 * @return
	 */
	public static String message() {
		return DOMAIN + "apiv1_msg";
	}

	/***
	 * 异常指标
	 * 
	 * @return
	 */
	public static String exceptionIndicator() {
		return (AccountController.hasLogin() ? (DOMAIN + "apiv1_solution/listjson")
				: (DOMAIN + "apiv1_incognitosolution/listjson"));
	}

	/***
	 * 异常指标
	 * 
	 * @return
	 */
	public static String exceptionItems() {
		// The guest path here starts with Apiv2_Guestsheethandle rather than the incognito prefix
		// used by the v1 calls.
		return (AccountController.hasLogin() ? (DOMAIN + "Apiv2_Sheethandle/excpList")
				: (DOMAIN + "Apiv2_Guestsheethandle/excpList"));
	}

	/**
	 * 
	 * @return 常规检验详情页面
	 */
	public static String getRoutineBloodTestDetail() {
		// Lies outside the versioned api prefixes used by the other paths.
		return DOMAIN + "share/sheets";
	}

	/***
	 * 化验单分享接口
	 * 
	 * @return
	 */
	public static String getSheetDetailShare() {
		// The member share path; the guest path comes from getIncognitoSheetDetailShare.
		return DOMAIN + "apiv1_sheet/share";
	}

	/***
	 * 化验单(匿名)分享接口
	 * 
	 * @return
	 */
	public static String getIncognitoSheetDetailShare() {
		return DOMAIN + "apiv1_incognitosheet/share";
	}

	/***
	 * 上传手机硬件信息
	 * 
	 * @return
	 */
	public static String reportDeviceInfo() {
		return DOMAIN + "apiv1_cfg/device";
	}

	/**
	 * 获取指标搜索热词
	 * 
	 * @return
	 */
	public static String indicatorHotSearch() {
		return DOMAIN + "apiv1_search/hot";
	}

	/**
	 * 获取指标搜索列表
	 * 
	 * @return
	 */
	public static String indicatorSearch() {
		return DOMAIN + "apiv1_search";
	}

	/***
	 * 搜索指标详情
	 * 
	 * @return
	 */
	public static String searchIndicatorDetail() {
		return DOMAIN + "apiv1_search/detail";
	}

	/**
	 * 获取热点文章列表
	 * 
	 * @return
	 */
	public static String findArticleList_HotSpot() {
		return DOMAIN + "apiv2_article/hotnews";
	}

	public static String saveTitiles() {
		// A v2 article path with no login check.
		return DOMAIN + "apiv2_article/selectcate";
	}

	public static String findBigPictrue() {
		return DOMAIN + "apiv2_article/bigpicture";
	}

	public static String type_B_ultrasonic() {
		// The URL already holds a query string, so a caller adding parameters must join them with
		// an ampersand, not a question mark.
		return DOMAIN + "Pregnancy_index?codeid=aadfjkajdkfajkdsfadsf";
	}
	
	/**
	 * 提交异常指标
	 * @return
	 */
	public static String sheetAddException() {
		// This method and the three after it choose between the Apiv2_sheetHandle and
		// Apiv2_Guestsheethandle paths by login state.
		return (AccountController.hasLogin() ? (DOMAIN + "Apiv2_sheetHandle/addExcp")
				: (DOMAIN + "Apiv2_Guestsheethandle/addExcp"));
	}
	
	/**
	 * 删除异常指标
	 * @return
	 */
	public static String sheetDeleteException() {
		return (AccountController.hasLogin() ? (DOMAIN + "Apiv2_sheetHandle/deleteExcp")
				: (DOMAIN + "Apiv2_Guestsheethandle/deleteExcp"));
	}
	
	/**
	 * 编辑异常指标
	 * @return
	 */
	public static String sheetEditException() {
		return (AccountController.hasLogin() ? (DOMAIN + "Apiv2_sheetHandle/updateExcp")
				: (DOMAIN + "Apiv2_Guestsheethandle/updateExcp"));
	}
	
	/**
	 * 确认异常指标
	 * @return
	 */
	public static String sheetSubmitException() {
		return (AccountController.hasLogin() ? (DOMAIN + "Apiv2_sheetHandle/confirmResult")
				: (DOMAIN + "Apiv2_Guestsheethandle/confirmResult"));
	}
	
	/**
	 * 绑定手机号
	 * @return
	 */
	public static String bindPhone() {
		// A member path with no guest form.
		return DOMAIN + "apiv1_member/bindphone";
	}
	
	/**
	 * 上传记录
	 * @return
	 */
	public static String uploadNoteInfo() {
		// A v1 path with no login check, the same for members and guests.
		return DOMAIN + "apiv1_maintenance";
	}

}
