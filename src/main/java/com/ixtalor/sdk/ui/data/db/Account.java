/*
 * Immutable holder for one account's token, fixed at construction.
 */
package com.ixtalor.sdk.ui.data.db;

public class Account {
    private final String token;

    public Account(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
