/*
 * Snapshot of a room's live figures: online, follow, hot and sun counts, guard and seat (sofa)
 * data, type flags and an effect id. The counters are long except user_sun, an int, which
 * therefore cannot exceed Integer.MAX_VALUE. The object fields guardList and sofa start null, and
 * every primitive starts at 0, so a caller cannot tell an unset count from a real zero.
 */
package com.vellavik.dwzb.model;

import java.util.List;

public class RefreshAnchorRoomModel {
    /**
	 * 在线黑明单人
	 */
    private int blackUserType;
    /** 房间在线人数 */
    private long curr_online_num;
    private int effect_id_for_come;
    private long follow_num;
    /** 守护信息 */
    private List<UserModel> guardList;
    private int guard_type;
    private long hot_num;
    /** 座位信息 */
    private SofaModel sofa;
    private long sun_num;
    private int userType;
    /** 东道主本场收到的的有效太阳总和	 */
    private int user_sun;

    public int getUser_sun() {
		return user_sun;
	}

	public void setUser_sun(int user_sun) {
		this.user_sun = user_sun;
	}

	/**
	 * Kept as a plain int code; this class attaches no meaning to particular values and performs
	 * no range check.
	 */
	public int getBlackUserType() {
		return blackUserType;
	}

	public void setBlackUserType(int blackUserType) {
		this.blackUserType = blackUserType;
	}

	/**
	 * Returns the stored list reference rather than a copy, so changes made through it are visible
	 * to every holder of this model.
	 */
	public List<UserModel> getGuardList() {
        return guardList;
    }

    public void setGuardList(List<UserModel> guardList) {
        this.guardList = guardList;
    }

    /**
     * Returns the stored SofaModel itself, or null if it was never set.
     */
    public SofaModel getSofa() {
        return sofa;
    }

    public void setSofa(SofaModel sofa) {
        this.sofa = sofa;
    }

    public long getHot_num() {
        return hot_num;
    }

    public void setHot_num(long hot_num) {
        this.hot_num = hot_num;
    }

    public int getGuard_type() {
        return guard_type;
    }

    public void setGuard_type(int guard_type) {
        this.guard_type = guard_type;
    }

    public long getFollow_num() {
        return follow_num;
    }

    public void setFollow_num(long follow_num) {
        this.follow_num = follow_num;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getEffect_id_for_come() {
        return effect_id_for_come;
    }

    public void setEffect_id_for_come(int effect_id_for_come) {
        this.effect_id_for_come = effect_id_for_come;
    }

    public long getSun_num() {
        return sun_num;
    }

    public void setSun_num(long sun_num) {
        this.sun_num = sun_num;
    }

    public long getCurr_online_num() {
        return curr_online_num;
    }

    public void setCurr_online_num(long curr_online_num) {
        this.curr_online_num = curr_online_num;
    }

}
