/*
 * Seat data for one room: four numbered slots, each pairing a SofaUserModel with a long money
 * amount, plus the room id. The slots are separate fields rather than an array, so code handling
 * every seat must address sofa_1 through sofa_4 by name, and adding a fifth slot means new fields
 * and accessors. A slot that was never filled shows a null user and an amount of 0.
 */
package com.vellavik.dwzb.model;

public class SofaModel {

    /**
     * The room id is an int, while each seat amount is a long.
     */
    private int room_id;
    private SofaUserModel sofa_1_user;
    /**
     * Amount paired with sofa_1_user; because the two are set independently, nothing keeps them in
     * step.
     */
    private long sofa_1_money;
    
    private SofaUserModel sofa_2_user;
    private long sofa_2_money;

    private SofaUserModel sofa_3_user;
    private long sofa_3_money;

    private SofaUserModel sofa_4_user;
    private long sofa_4_money;

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public SofaUserModel getSofa_1_user() {
        return sofa_1_user;
    }

    public void setSofa_1_user(SofaUserModel sofa_1_user) {
        this.sofa_1_user = sofa_1_user;
    }

    public long getSofa_1_money() {
        return sofa_1_money;
    }

    public void setSofa_1_money(long sofa_1_money) {
        this.sofa_1_money = sofa_1_money;
    }

    public SofaUserModel getSofa_2_user() {
        return sofa_2_user;
    }

    public void setSofa_2_user(SofaUserModel sofa_2_user) {
        this.sofa_2_user = sofa_2_user;
    }

    public long getSofa_2_money() {
        return sofa_2_money;
    }

    public void setSofa_2_money(long sofa_2_money) {
        this.sofa_2_money = sofa_2_money;
    }

    public SofaUserModel getSofa_3_user() {
        return sofa_3_user;
    }

    public void setSofa_3_user(SofaUserModel sofa_3_user) {
        this.sofa_3_user = sofa_3_user;
    }

    public long getSofa_3_money() {
        return sofa_3_money;
    }

    public void setSofa_3_money(long sofa_3_money) {
        this.sofa_3_money = sofa_3_money;
    }

    public SofaUserModel getSofa_4_user() {
        return sofa_4_user;
    }

    public void setSofa_4_user(SofaUserModel sofa_4_user) {
        this.sofa_4_user = sofa_4_user;
    }

    public long getSofa_4_money() {
        return sofa_4_money;
    }

    public void setSofa_4_money(long sofa_4_money) {
        this.sofa_4_money = sofa_4_money;
    }
}
