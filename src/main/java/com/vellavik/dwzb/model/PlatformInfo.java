/*
 * Holds platform and channel identifiers together with upgrade settings: a strategy code, a
 * status, a target version name and code, a link, two tip texts and audit fields. The numeric
 * fields are boxed Integer, so each can be null when unset, which is distinct from 0. Every String
 * setter except setPlatform_name trims its input and stores null unchanged, so those getters never
 * return leading or trailing whitespace.
 */
package com.vellavik.dwzb.model;

public class PlatformInfo {
    private String platform_name;
    private Integer id;

    private Integer platform_id;

    private Integer channel_id;

    /** 版本策略  0-全部升级 1-整数升级 2-小数升级 3-最新版本 4-不升级 */
    private Integer strategy;

    private Integer status;

    /** 升级版本名 */
    private String sys_version_name;

    /** 升级版本号 */
    private Integer sys_version_code;

    /** 下载地址 */
    private String link_address;

    /** 升级提示 */
    private String tips;

    /** 广告提示 */
    private String advert_tips;

    /** 更新时间 */
    private String update_time;

    /** 操作用户名 */
    private String op_user_name;

    /** 操作时间 */
    private String op_time;

    public String getPlatform_name() {
        return platform_name;
    }

    /**
     * Stores the value exactly as given, unlike the other String setters in this class, which
     * trim.
     */
    public void setPlatform_name(String platform_name) {
        this.platform_name = platform_name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPlatform_id() {
        return platform_id;
    }

    public void setPlatform_id(Integer platform_id) {
        this.platform_id = platform_id;
    }

    public Integer getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(Integer channel_id) {
        this.channel_id = channel_id;
    }

    public Integer getStrategy() {
        return strategy;
    }

    /**
     * Accepts any Integer, including null; nothing here restricts it to the codes listed on the
     * field.
     */
    public void setStrategy(Integer strategy) {
        this.strategy = strategy;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getSys_version_name() {
        return sys_version_name;
    }

    public void setSys_version_name(String sys_version_name) {
        // Trims surrounding whitespace and stores a null argument as null instead of throwing; for
        // example, " 2.1 " is stored as "2.1".
        this.sys_version_name = sys_version_name == null ? null : sys_version_name.trim();
    }

    public Integer getSys_version_code() {
        return sys_version_code;
    }

    public void setSys_version_code(Integer sys_version_code) {
        // Can be set to null, so a caller that unboxes the getter result to int must check for
        // null first.
        this.sys_version_code = sys_version_code;
    }

    public String getLink_address() {
        return link_address;
    }

    public void setLink_address(String link_address) {
        // Trims the same way as the version name, so a trailing space or newline in the incoming
        // text is dropped before storage.
        this.link_address = link_address == null ? null : link_address.trim();
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips == null ? null : tips.trim();
    }

    public String getAdvert_tips() {
        return advert_tips;
    }

    public void setAdvert_tips(String advert_tips) {
        this.advert_tips = advert_tips == null ? null : advert_tips.trim();
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time == null ? null : update_time.trim();
    }

    public String getOp_user_name() {
        return op_user_name;
    }

    public void setOp_user_name(String op_user_name) {
        this.op_user_name = op_user_name == null ? null : op_user_name.trim();
    }

    public String getOp_time() {
        return op_time;
    }

    public void setOp_time(String op_time) {
        this.op_time = op_time == null ? null : op_time.trim();
    }

}
