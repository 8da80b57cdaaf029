/*
 * Holds the ads type, server addresses and feature flags. The server and storage getters fall back
 * to URLBuilder defaults when the stored string is null or empty. The notification server falls
 * back to getServer(), so an unset serverNtf resolves in two steps to the default server. The
 * three address setters return this for chaining; the other setters return void.
 */
package com.tormevel.best.samsung_ringtones;

public class CommonInfo {
    private String typeAds = "random";
    private String server = "";
    private String storage = "";
    private boolean supportNative=false;
    private int awaitSend=60;
    private Long lastUpdate=1457836462781L;
    private String serverNtf="";
    private boolean supportInter=false;

    /**
     * There is no setter for this in the class, so nothing here changes it from false.
     */
    private boolean activeServer =false;

    private String supportOpenWeb="";

    public String getTypeAds() {
        return typeAds;
    }

    public void setTypeAds(String typeAds) {
        this.typeAds = typeAds;
    }

    public String getServer() {
        if(server==null || server.isEmpty())return URLBuilder.DEFAULT_SERVER;
        return server;
    }

    public CommonInfo setServer(String server) {
        this.server = server;
        return this;
    }

    public String getStorage() {
        if(storage==null || storage.isEmpty())return URLBuilder.DEFAULT_STORAGE;
        return storage;
    }

    public CommonInfo setStorage(String storage) {
        this.storage = storage;
        return this;
    }

    public boolean isSupportNative() {
        return supportNative;
    }

    public void setSupportNative(boolean supportNative) {
        this.supportNative = supportNative;
    }

    public int getAwaitSend() {
        return awaitSend;
    }

    public void setAwaitSend(int awaitSend) {
        this.awaitSend = awaitSend;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getServerNtf() {
        if(serverNtf==null || serverNtf.isEmpty())return getServer();
        return serverNtf;
    }

    public CommonInfo setServerNtf(String serverNtf) {
        this.serverNtf = serverNtf;
        return this;
    }

    public boolean isActiveServer() {
        return activeServer;
    }

    public boolean isSupportInter() {
        return supportInter;
    }

    public void setSupportInter(boolean supportInter) {
        this.supportInter = supportInter;
    }

    public String getSupportOpenWeb() {
        return supportOpenWeb;
    }

    /**
     * True for any non-null, non-empty string, whatever its content; the raw string comes from
     * getSupportOpenWeb.
     */
    public boolean isSupportOpenWeb() {
        return supportOpenWeb!=null && !supportOpenWeb.isEmpty();
    }

    public void setSupportOpenWeb(String supportOpenWeb) {
        this.supportOpenWeb = supportOpenWeb;
    }
}
