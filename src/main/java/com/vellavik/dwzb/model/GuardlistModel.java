/*
 * Wraps one list of price entries; the getter returns the stored list itself, which is null until
 * set.
 */
package com.vellavik.dwzb.model;

import java.util.List;

public class GuardlistModel {
    private List<GuardPriceModel> guardlist;

    public List<GuardPriceModel> getGuardlist() {
        return guardlist;
    }

    public void setGuardlist(List<GuardPriceModel> guardlist) {
        this.guardlist = guardlist;
    }
}
