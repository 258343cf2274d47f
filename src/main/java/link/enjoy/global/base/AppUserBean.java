package link.enjoy.global.base;

import link.enjoy.global.common.login.AppUser;

/**
 * The logged-in account as the SDK hands it to the app.
 */
public class AppUserBean {
    public String loginType;
    public String unid;

    /**
     * Copies loginType and unid once; later changes to appUser are not seen here.
     */
    public AppUserBean(AppUser appUser) {
        this.loginType = appUser.loginType;
        this.unid = appUser.unid;
    }
}
