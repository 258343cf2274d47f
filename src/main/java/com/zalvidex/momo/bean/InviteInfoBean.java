package com.zalvidex.momo.bean;

/**
 * Invite totals: diamonds earned by inviting and the number of invited users.
 */
public class InviteInfoBean {
    /**
     * Totals as the server sends them; the app only reads them.
     */
    private int totalInviteDiamond;
    private int totalUserNum;

    public int getTotalInviteDiamond() {
        return totalInviteDiamond;
    }

    public int getTotalUserNum() {
        return totalUserNum;
    }
}
