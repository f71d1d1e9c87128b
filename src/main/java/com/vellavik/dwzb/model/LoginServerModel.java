/*
 * Read-only bundle of a ServerModel, a UserModel, three share strings, the ints guset_sun and
 * guset_chat, and a list of ChannelModel. Each of the eight fields has one getter, and there are
 * no setters, so nothing here changes them after the object is built.
 */
package com.vellavik.dwzb.model;

import java.util.List;

public class LoginServerModel {
    private ServerModel server;
    private UserModel user;
    private String share_content;
    private String share_title;
    private String share_url;
    private int guset_sun;
    private int guset_chat;
    private List<ChannelModel> channelList;

    public ServerModel getServer() {
        return server;
    }

    public UserModel getUser() {
        return user;
    }

    public String getShare_content() {
        return share_content;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_url() {
        return share_url;
    }

    public int getGuset_sun() {
        return guset_sun;
    }

    public int getGuset_chat() {
        return guset_chat;
    }

    public List<ChannelModel> getChannelList() {
        return channelList;
    }
}
