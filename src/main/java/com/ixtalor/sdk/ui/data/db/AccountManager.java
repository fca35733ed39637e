/*
 * Process-wide singleton that keeps the current Account in memory only; getAccount returns null
 * until setAccount is first called, and each call replaces it.
 */
package com.ixtalor.sdk.ui.data.db;

public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private Account account;

    public static AccountManager with() {
        return INSTANCE;
    }

    public Account getAccount() {
        return account;
    }

    // 宿主登录成功后保存账号
    public void setAccount(Account account) {
        this.account = account;
    }
}
