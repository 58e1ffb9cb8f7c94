package com.ly.sdk.verify;

/**
 * Stand-in for the LY channel SDK (com.ly.sdk): the signed-in account's real-name state.
 */
public class LRealNameInfo {
    private final boolean realname;
    private final int age;

    public LRealNameInfo(boolean realname, int age) {
        this.realname = realname;
        this.age = age;
    }

    public boolean isRealname() {
        return realname;
    }

    public int getAge() {
        return age;
    }
}
