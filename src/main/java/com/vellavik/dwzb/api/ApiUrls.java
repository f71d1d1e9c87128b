/*
 * Holds the network locations as public static fields that anyone can reassign at run time. These
 * are a server base address read once from a system property, two host fields copied from it, and
 * the endpoint paths that callers join to a host.
 */
package com.vellavik.dwzb.api;

public class ApiUrls {

    // 服务器地址取自 dwzb.server 设置，默认本机
    public static String serverAddress = System.getProperty("dwzb.server", "http://127.0.0.1:8030");


    /**
     * Both hosts take the value serverAddress has when the class initialises. A later assignment
     * to serverAddress does not reach them, so a host change after startup must set apiHost and
     * resourceHost directly.
     */
    public static String apiHost = serverAddress;
    public static String resourceHost = serverAddress;

    /**
     * Each path begins with a slash and the default address has no trailing slash. Plain
     * concatenation such as apiHost + zbListPath therefore gives a full URL with exactly one slash
     * between host and path.
     */
    public static String zbListPath = "/zb/zblist.shtml";
    public static String introducePath = "/zb/introduce.shtml";
    public static String registerPath = "/user/register.shtml";
    public static String findUserPath = "/user/findUser.shtml";
    public static String updateHeadPath= "/user/updateHead.shtml";
    public static String sendMsgPath= "/home/sendMsg.shtml";
    public static String updateNickPath = "/user/updateNick.shtml";
    public static String updatePwdPath = "/user/updatePwd.shtml";
    public static String logoutPath = "/user/logout.shtml";
    public static String phoneConfirmPath = "/user/phoneConfirm.shtml";
    public static String sendEmailPath = "/user/sendEmail.shtml";
    public static String careRoomListPath = "/user/careRoomList.shtml";
    public static String careRoomPath= "/zb/careRoom.shtml";
    public static String isCareRoomPath = "/zb/isCareRoom.shtml";
    public static String delCareRoomPath = "/zb/delCareRoom.shtml";
    public static String giftRankPath = "/zb/giftRank.shtml";
    public static String zbRoomListPath = "/home/zbRoomList.shtml";
    public static String searchListPath = "/home/searchList.shtml";
    public static String labelListPath = "/home/labelList.shtml";
    public static String listByLabelPath = "/zb/listByLabel.shtml";
    public static String dbListPath = "/db/dblist.shtml";
    public static String dbListByLabelPath = "/db/listByLabel.shtml";
    public static String addCollectionPath = "/db/addCollection.shtml";
    public static String isCollectionPath = "/db/isCollection.shtml";
    public static String delCollectionPath = "/db/delCollection.shtml";
    public static String collectionListPath = "/db/collectionList.shtml";
    public static String addCommentPath = "/db/addComment.shtml";
    public static String commentListPath = "/db/commentList.shtml";
    public static String addSuggestPath = "/user/addSuggest.shtml";
    public static String setClockPath = "/user/setClock.shtml";
    public static String getClockStatusPath = "/user/getClockStatus.shtml";
    public static String getTokenPath = "/user/getToken.shtml";
    public static String getProtocolPath = "/home/getProtocol.shtml";
    public static String regUserPath = "/home/regUser.shtml";
}
