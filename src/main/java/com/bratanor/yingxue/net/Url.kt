/*
 * Holds the server roots and every API endpoint path as compile-time constants. Endpoint paths are
 * relative and start without a slash, so they resolve under BASE_URL; the storage root and folder
 * are kept apart from the API host. Each constant pairs an app action with the server's
 * Controller/Action path, and the path, not the constant name, is what the server sees.
 */
package com.bratanor.yingxue.net

/**
 * All values are const, so they are inlined into each caller at compile time.
 */
object Url {
    /**
     * The trailing slash matters under standard relative URL resolution: "HomePage/GetDynamic"
     * lands inside the api segment, while without the slash that last segment would be replaced.
     */
    const val BASE_URL = "https://203.0.113.10:7788/api/"
    /**
     * Root for stored files such as uploads, separate from the API host.
     */
    const val BASE_OSS = "https://oss.example/"
    /**
     * Folder prefix with a trailing slash and no leading one, so BASE_OSS + OSS_DIR + file name
     * joins into a single path.
     */
    const val OSS_DIR = "yingxue/"

    /** 同步版本 */
    const val version = "Products/GetAllProducts"

    /** 登录 */
    const val login = "Users/PostProduct"

    /** 微信登录 */
    const val wechatLogin = "Users/PostWXSign"

    /** 分类列表 */
    const val categoryList = "HomePage/GetClassname"

    /** 全部分类 */
    const val allCategory = "Classify/GetAllProducts"

    /** 动态列表 */
    const val dynamic = "HomePage/GetDynamic"

    /** 发布 */
    const val publish = "HomePage/PostHome"

    /** 修改视频信息 */
    const val modify_video_info = "HomePage/PostUpdHome"

    /** 首页列表 */
    const val homeList = "HomePage/GetAllProducts"

    /** 视频详情 */
    const val videoDetail = "HomePage/GetHomeid"

    /** 关注列表 */
    const val followList = "Follower/GetAllProducts"

    /** 粉丝列表 */
    const val funsList = "Follower/GetAllfoll"

    /** 收藏列表 */
    const val collectList = "Enshrine/GetUsercode"

    /** 点赞列表 */
    const val newLikeList = "Praise/GetAllPraise"

    /** 评论列表 */
    const val newCommentList = "Comment/GetAllComment"

    /** 贡献列表 */
    const val contributeList = "HomePage/GetSubuser"

    /** 推荐列表 */
    const val recommendList = "HomePage/GetRecommend"

    /** 搜索 */
    const val searchList = "HomePage/GetTitle"

    /** 历史列表 */
    const val historyList = "Hisplay/GetUsercode"

    /** 评论列表 */
    const val commentList = "Comment/GetComment"

    /** 子评论 */
    const val childCommentList = "Comment/GetChildComment"

    /** 单个评论 */
    const val singleComment = "Comment/GetCommentid"


    /** 修改用户信息 */
    const val editUserInfo = "Users/PostUpdusers"

    /** 用户个人信息 */
    const val userInfo = "Users/GetAllProducts"

    /** 关注 */
    const val follow = "Follower/PostAddFollower"

    /** 取消关注 */
    const val unfollow = "Follower/PostDELFollower"

    /** 点赞 */
    const val like = "Praise/PostAddPraise"

    /** 点踩 */
    const val dislike = "Praise/PostAddNPraise"

    /** 取消赞 */
    const val unlike = "Praise/PostDlePraise"

    /** 取消踩 */
    const val undislike = "Praise/PostDleNPraise"

    /** 收藏 */
    const val collect = "Enshrine/PostAddEnshrine"

    /** 取消收藏 */
    const val uncollect = "Enshrine/PostDleEnshrine"

    /** 删除贡献 */
    const val deleteContribute = "HomePage/PostDELHome"

    /** 添加历史 */
    const val addHistory = "Hisplay/PostAddHisplay"

    /** 删除历史 */
    const val deleteHistory = "Hisplay/PostDleHisplay"

    /** 删除全部历史 */
    const val deleteAllHistory = "Hisplay/PostAllDleHisplay"

    /** 绑定手机号 */
    const val bindPhone = "Users/PostBindPone"

    /** 删除评论 */
    const val deleteComment = "Comment/PostDelComment"

    /** 添加评论 */
    const val addComment = "Comment/PostAddComment"

    /** 绑定微信 */
    const val bindWechat = "Users/PostBindWX"

    /** 上报反馈 */
    const val feedback = "Products/PostAddFeedback"
}
