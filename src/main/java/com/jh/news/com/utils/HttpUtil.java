/*
 * Holds the endpoint URLs and one timeout that the news client's network code reads as shared
 * constants. Most URLs are built by appending a service path to URL_BASE, which is looked up from
 * AddressConfig under the key "NewsAddress". A few URLs use other keys or getAPPAddress() instead.
 * The concatenation adds no separator, so each path is joined exactly as written to whatever the
 * configured address ends with. Fields that are not compile-time constants are set when the
 * interface is first initialized, in textual order. So AddressConfig.getInstance() must already
 * return usable addresses by the first time one of them is read.
 */
package com.jh.news.com.utils;

import com.jh.common.app.application.AddressConfig;

/**
 * Interface fields are implicitly public, static and final, so the modifiers written here change
 * nothing. POST_PHOTO_READ_TIME and URL_NEWS_SHARE are compile-time constants, so their values are
 * copied into the code that uses them, and reading them does not trigger the AddressConfig
 * lookups. Every field built from AddressConfig does trigger interface initialization on first
 * access, and that runs all of those lookups at once.
 */
public interface HttpUtil {
    /**
     * 上传头像读取超时时间
     */
    public final static int POST_PHOTO_READ_TIME = 30000;

    /**
     * 生成新闻分享短链接
     */
    public final static String URL_NEWS_SHARE = "http://shorturl.example/Pelmedor.AMP.ShortUrl.SV.ShortUrlManageSV.svc/GenShortUrl";

    /**
     * 请求头
     */
    public final static String URL_BASE = AddressConfig.getInstance().getAddress("NewsAddress");
    /**
     * Read from AddressConfig under its own "Advertisement" key, separately from URL_BASE. A
     * change to the news address does not affect it, and none of the other URLs in this interface
     * are built from it.
     */
    public final static String URL_BASE_AD = AddressConfig.getInstance().getAddress("Advertisement");
    /**
     * 获取新的配置信息
     */
    public final static String FIRSTSUBSCRIPT = URL_BASE + "/Pelmedor.AMP.News.SV.STNewsSV.svc/INewsStageTwo/FirstSubscript";

    /**
     * 请求图片头
     */
    public final static String URL_IMAGE_BASE = URL_BASE;

    /**
     * 查询应用用户信息
     */
    public final static String URL_QUERY_APPUSER_INFO = URL_BASE + "/Pelmedor.AMP.News.SV.UserQuerySV.svc/IUserQuery/QueryAppUserInfo";

    /**
     * 查询收藏状态
     */
    public final static String URL_GET_COLLECT_STATE = URL_BASE + "/Pelmedor.AMP.News.SV.FavoritesQuerySV.svc/IFavoritesQuery/QueryFavorite";

    /**
     * 查询用户信息
     */
    public final static String URL_QUERY_USER_INFO_BY_ID = URL_BASE + "/Pelmedor.AMP.News.SV.UserQuerySV.svc/IUserQuery/QueryUserById";

    /**
     * 根据新闻id查询新闻
     */
    public final static String URL_QUERY_SINGLENEWS_INFO_BY_ID = URL_BASE + "/Pelmedor.AMP.News.SV.AppNewsSV.svc/IAppNews/QueryNewsById";

    /**
     * 修改用户昵称
     */
    public final static String URL_UPDATE_USER_INFO = URL_BASE + "/Pelmedor.AMP.News.SV.UserManagerSV.svc/IUserManager/UpdateUserInfo";

    /**
     * 获取省市
     */
    public final static String URL_PROVINCE_CITY = URL_BASE + "/Pelmedor.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/QueryDemonstratePapers";

    /**
     * 订阅报纸
     */
    public final static String URL_SUBSCRIPTE_PAPER = URL_BASE + "/Pelmedor.AMP.News.SV.PaperManagerSV.svc/IPaperManager/SubscriptionPaper";

    /**
     * 操作订阅报纸
     */
    public final static String URL_MANAGE_PAPER_ORDER = URL_BASE + "/Pelmedor.AMP.News.SV.PaperManagerSV.svc/IPaperManager/OrderPapers";

    /**
     * 根据城市名获取报纸
     */
    public final static String URL_QUERY_PAPER_BY_CITY = URL_BASE + "/Pelmedor.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/QueryPaperByCity";

    /**
     * 根据关键字获取报纸
     */
    public final static String URL_QUERY_PAPER_BY_KEY = URL_BASE + "/Pelmedor.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/SearchPapers";

    /**
     * 搜索新闻
     */
    public final static String URL_SEARCH_NEWS = URL_BASE + "/Pelmedor.AMP.News.SV.NewsQuerySV.svc/INewsQuery/SearchNewsInfos";

    /**
     * 搜索版块下新闻
     */
    public final static String URL_SEARCH_NEWS_SPECIL = URL_BASE + "/Pelmedor.AMP.News.SV.AppNewsSV.svc/IAppNews/SearchNewsInfos";

    /**
     * 根据TAG查询新闻
     */
    public final static String URL_SEARCH_NEWS_SPECIL_BY_TAG = URL_BASE + "/Pelmedor.AMP.News.SV.AppNews4SV.svc/QueryNewsByTag";

    /**
     * 获取首页所有版块新闻
     */
    public final static String URL_QUERY_NEWS = URL_BASE + "/Pelmedor.AMP.News.SV.AppNewsSV.svc/IAppNews/AppParts";

    /**
     * 获取第二页第三页
     */
    public final static String URL_QUERYMODIFY_NEWS = URL_BASE + "/Pelmedor.AMP.News.SV.AppNewsSV.svc/IAppNews/GetSyncData";
    /**
     * Calls GetSyncData on AppNews2SV with no contract segment in the path, unlike
     * URL_QUERYMODIFY_NEWS above, which calls GetSyncData through AppNewsSV/IAppNews. The two
     * names refer to different services, so swapping one for the other changes which server
     * operation is called.
     */
    public final static String URL_SYNC_NEWS = URL_BASE + "/Pelmedor.AMP.News.SV.AppNews2SV.svc/GetSyncData";

    /**
     * 获取热点和推荐新闻
     */
    public final static String URL_QUERY_HOT_SPOT_NEWS = URL_BASE + "/Pelmedor.AMP.News.SV.NewsQuerySV.svc/INewsQuery/GetHotspotNews";

    /**
     * 添加至收藏
     */
    public final static String URL_MANAGE_ADD_TO_FAVOURITE = URL_BASE + "/Pelmedor.AMP.News.SV.FavoritesManagerSV.svc/IFavoritesManager/AddAppFavorite";

    /**
     * 赞
     */
    public final static String URL_MANAGE_PRAISE = URL_BASE + "/Pelmedor.AMP.News.SV.NewsManagerSV.svc/INewsManager/UpdateNewsPraises";

    /**
     * 查询我的收藏
     */
    public final static String URL_QUERY_MY_FAVOURITES = URL_BASE + "/Pelmedor.AMP.News.SV.FavoritesQuerySV.svc/IFavoritesQuery/GetAppFavorites";

    /**
     * 删除收藏
     */
    public final static String URL_MANAGE_REMOVE_FAVOURITE = URL_BASE + "/Pelmedor.AMP.News.SV.FavoritesManagerSV.svc/IFavoritesManager/RemoveAppFavorite";

    /**
     * 查看新闻所有评论
     */
    public final static String URL_QUERY_NEWS_COMMENTS = URL_BASE + "/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryNewsComments";
    /**
     * 查看新闻所有评论（新版）
     */
    public final static String URL_QUERY_NEWS_COMMENTS_NEW = URL_BASE + "/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryAppNewsCommentsNew";


    /**
     * 查询新闻回复评论
     */
    public final static String	URL_QUERY_NEWS_REPLY = URL_BASE + "/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryAppNewsReplyComments";

    /**
     * Targets the comment query operation QueryAppUserCommentsExReplayNew. It is a separate
     * operation from QueryUserComments and QueryAppUserComments further down, so the constants are
     * not interchangeable even though all three concern a user's comments.
     */
    public final static String URL_QUERY_MYCOMMENTS = URL_BASE + "/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryAppUserCommentsExReplayNew";

    /**
     * Photo upload endpoint, SetUserPhotoBase64 on the user manager service. By its own comment,
     * POST_PHOTO_READ_TIME (30000) is the read timeout meant for uploading the avatar, so callers
     * that post here are expected to apply that value rather than a default read timeout.
     */
    public final static String URL_MANAGE_POST_USER_PHOTO = URL_BASE + "/Pelmedor.AMP.News.SV.UserManagerSV.svc/IUserManager/SetUserPhotoBase64";
    /**
     * Despite the field name, the URL points at QueryPartStatus on AppNews3SV. Code that uses this
     * constant gets that operation's response, whatever the name suggests.
     */
    public final static String MY_COMMENT_TYPE=URL_BASE + "/Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryPartStatus";

    /**
     * 同步数据
     */
    public final static String URL_SYNC_MYCOMMENTS = URL_BASE + "Pelmedor.AMP.News.SV.AppNews2SV.svc/GetCommentSyncData";
    /**
     * 查询我的评论
     */
    public final static String URL_QUERY_MY_COMMENTS = URL_BASE + "/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryUserComments";
    /**
     * 查询我的@评论
     */
    public final static String URL_QUERY_REPLYMY_COMMENTS = URL_BASE +"Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryAppReplyUserComments";
    /**
     * 查询访问我的评论
     */
    public final static String URL_QUERY_MYAPP_COMMENTS = URL_BASE + "/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryAppUserComments";
    /**
     * 发表评论
     */
    public final static String URL_MANAGE_POST_COMMENTS = URL_BASE + "/Pelmedor.AMP.News.SV.CommentManagerSV.svc/ICommentManager/SendComment";

    /**
     * 删除评论
     */
    public final static String URL_MANAGE_DELETE_COMMENTS = URL_BASE + "/Pelmedor.AMP.News.SV.CommentManagerSV.svc/ICommentManager/DeleteComment";

    /**
     * 清空评论
     */
    public final static String URL_MANAGE_CLEAR_COMMENTS = URL_BASE + "/Pelmedor.AMP.News.SV.CommentManagerSV.svc/ICommentManager/DeleteAllComments";

    /**
     * This is a page-style path rather than a service operation, and it ends in "?id=" so that
     * callers can append the news id directly. For example, id 42 gives URL_BASE +
     * "/Newsbrowse/GetNews?id=42". The id is appended as given, so any escaping must happen before
     * concatenation.
     */
    public final static String URL_NEWS_BROWSER = URL_BASE + "/Newsbrowse/GetNews?id=";

    /**
     * 报纸申请注册
     */
    public static final String URL_NEWS_APPLY_COMPANY_INFO = URL_BASE + "Pelmedor.AMP.News.SV.EnterpriseManagerSV.svc/Enterprise/ApplyPapaer";

    /**
     * The base comes from AddressConfig.getAPPAddress() instead of URL_BASE, so this start-image
     * request can go to a different host than the news services. It is still resolved during
     * interface initialization along with the other derived fields.
     */
    public static final String GetAppPackFaceStartImg = AddressConfig.getInstance().getAPPAddress() + "Pelmedor.AMP.App.BP.AppManagerBP.svc/GetAppPackFaceStartImg";

    /**
     * 获取在线人数
     */
    public static final String QUERY_ONLINE_NUMBER = AddressConfig.getInstance().getAddress("DSSAddress") + "pelmedor.amp.dss.sv.dsssv.svc/getonlinenumber";

    /**
     * 发送爆料信息
     */
    public static final String SEND_REVELATIONS = URL_BASE + "Pelmedor.AMP.News.SV.AppNews2SV.svc/SendRevelations";


    /**
     * 删除爆料信息
     */
    public static final String DELETE_REVELATIONS = URL_BASE + "Pelmedor.AMP.News.SV.AppNews2SV.svc/DeleteRevelations";

    /**
     * 删除所有爆料信息
     */
    public static final String DELETE_ALL_REVELATIONS =  URL_BASE + "Pelmedor.AMP.News.SV.AppNews2SV.svc/DeleteAllRevelations";

    /**
     * 查询爆料信息
     */
    public static final String QUERY_REVELATIONS = URL_BASE + "Pelmedor.AMP.News.SV.AppNews2SV.svc/QueryRevelations";

    /**
     * 获取爆料空状态的内容
     */
    public static final String GET_AUTO_CONTENT_BY_APPID = URL_BASE + "Pelmedor.AMP.News.SV.AppNews2SV.svc/GetAutoContentByAppId";

    /**
     * 查询推荐
     */
    public static final String QUERYRECOMMEND = URL_BASE + "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryRecommends";
    /**
     * 查询新闻相关推荐
     */
    public static final String QUERYRECOMMENDLIST = URL_BASE + "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryRecommendByNewsId";
    /**
     * 检查App使用是否停用
     */
    public static final String CHECKAPPISSTOP = URL_BASE + "Pelmedor.AMP.News.SV.AppNews3SV.svc/CheckApp";
    /**
     * 查询首页版块
     */
    public static final String QUERYFIRSTPARTID= URL_BASE +"Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryFirstPartId";

    /**
     * 查看首页全部版块
     */
    public static final String QUERYFIRSTPARTS = URL_BASE + "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryFirstPartsAll";

    /**
     * 查看用车报修版块所有的新闻数据
     */
    public static final String QUERYPARTSCAR = URL_BASE + "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryPartsCarNews";

    /**
     * 查看图片版块所有的新闻数据
     */
    public static final String QUERYPHOTOS = URL_BASE + "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryPhotos";

    /**
     * 查看新闻版块的数据
     */
    public static final String QUERYPARTS = URL_BASE + "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryPartsNew";

    /**
     * 查询首页车辆报修版块
     */
    public static final String QUERYFIRSTCARPAGE = URL_BASE + "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryFirstCarPage";

    /**
     * 查询首页推荐等版块
     */
    public static final String QUERYFIRSTPAGE = URL_BASE + "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryFirstPage";

    /**
     * 查询新闻浏览数
     */
    public static final String QUERYVIEWCOUNT = URL_BASE + "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryViewCount";

    /**
     * 查询新闻收藏数
     */
    public static final String QUERYFAVORITECOUNT = URL_BASE + "/Pelmedor.AMP.News.SV.FavoritesQuerySV.svc/IFavoritesQuery/QueryFavoriteCount";

}
