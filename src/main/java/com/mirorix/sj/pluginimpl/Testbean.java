/*
 * Records which SDK calls and lifecycle callbacks the default channel has seen, as 19 boolean
 * flags, and renders them as one "name: value" line per flag for the user center. Each flag has a
 * setter, and four have getters.
 */
package com.mirorix.sj.pluginimpl;

/**
 * 模拟渠道记录的调用状态
 */
public class Testbean {
    /**
     * Seven flags for SDK calls. toString labels them init, login, logout, pay, submitExtraData
     * and switchLogin rather than by field name, with onCreate as is.
     */
    private boolean onCreate, inited, logined, logouted, payed, issubed, isswitchLogined;
    /**
     * Twelve lifecycle flags, labelled by their own names in toString.
     */
    private boolean onActivityResult, onBackPressed, onConfigurationChanged, onDestroy, onNewIntent, onPause,
            onRequestPermissionResult, onRestart, onResume, onSaveInstanceState, onStart, onStop;

    public boolean isInited() {
        return inited;
    }

    public boolean isLogined() {
        return logined;
    }

    public boolean isOnResume() {
        return onResume;
    }

    public boolean isOnPause() {
        return onPause;
    }

    public void setOnCreate(boolean onCreate) {
        this.onCreate = onCreate;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    public void setLogouted(boolean logouted) {
        this.logouted = logouted;
    }

    public void setPayed(boolean payed) {
        this.payed = payed;
    }

    public void setIssubed(boolean issubed) {
        this.issubed = issubed;
    }

    public void setIsswitchLogined(boolean isswitchLogined) {
        this.isswitchLogined = isswitchLogined;
    }

    public void setOnActivityResult(boolean onActivityResult) {
        this.onActivityResult = onActivityResult;
    }

    public void setOnBackPressed(boolean onBackPressed) {
        this.onBackPressed = onBackPressed;
    }

    public void setOnConfigurationChanged(boolean onConfigurationChanged) {
        this.onConfigurationChanged = onConfigurationChanged;
    }

    public void setOnDestroy(boolean onDestroy) {
        this.onDestroy = onDestroy;
    }

    public void setOnNewIntent(boolean onNewIntent) {
        this.onNewIntent = onNewIntent;
    }

    public void setOnPause(boolean onPause) {
        this.onPause = onPause;
    }

    public void setOnRequestPermissionResult(boolean onRequestPermissionResult) {
        this.onRequestPermissionResult = onRequestPermissionResult;
    }

    public void setOnRestart(boolean onRestart) {
        this.onRestart = onRestart;
    }

    public void setOnResume(boolean onResume) {
        this.onResume = onResume;
    }

    public void setOnSaveInstanceState(boolean onSaveInstanceState) {
        this.onSaveInstanceState = onSaveInstanceState;
    }

    public void setOnStart(boolean onStart) {
        this.onStart = onStart;
    }

    public void setOnStop(boolean onStop) {
        this.onStop = onStop;
    }

    /**
     * 每项调用一行：名称与是否发生，供用户中心显示
     */
    @Override
    public String toString() {
        // names and made are parallel arrays in the same order. A new flag needs an entry in both
        // at the same index: a shorter made throws ArrayIndexOutOfBoundsException, while a longer
        // one has its extra values ignored.
        String[] names = {"onCreate", "init", "login", "logout", "pay", "submitExtraData", "switchLogin",
                "onActivityResult", "onBackPressed", "onConfigurationChanged", "onDestroy", "onNewIntent", "onPause",
                "onRequestPermissionResult", "onRestart", "onResume", "onSaveInstanceState", "onStart", "onStop"};
        boolean[] made = {onCreate, inited, logined, logouted, payed, issubed, isswitchLogined,
                onActivityResult, onBackPressed, onConfigurationChanged, onDestroy, onNewIntent, onPause,
                onRequestPermissionResult, onRestart, onResume, onSaveInstanceState, onStart, onStop};
        StringBuilder text = new StringBuilder();
        // Example: with only init and login set, the second and third lines read "init: true" and
        // "login: true", and every other line ends in false.
        for (int i = 0; i < names.length; i++) {
            text.append(names[i]).append(": ").append(made[i]).append('\n');
        }
        return text.toString();
    }
}
