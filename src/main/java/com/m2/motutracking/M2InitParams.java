/*
 * Immutable bundle of startup settings made with a fluent builder: each setter stores one value
 * and returns the same builder, and build copies every field into a new params object whose
 * getters only read. Fields that are never set keep Java defaults, null for strings and 0 for
 * ints, and nothing here checks them. DataManager and the trackers later skip their work when the
 * main JSON URL or the app key is null or empty.
 */
package com.m2.motutracking;

public class M2InitParams {
    private final String adTrackingAppKey;
    private final int channelId;
    private final int gameId;
    private final String mainJsonBackUrl;
    private final String mainJsonUrl;
    private final String oaid;
    private final int platformId;

    /**
     * Private, so instances come only from Builder.build. Values are copied once here, so later
     * setter calls on the same builder leave an already built object unchanged.
     */
    private M2InitParams(Builder builder) {
        adTrackingAppKey = builder.adTrackingAppKey;
        gameId = builder.gameId;
        mainJsonUrl = builder.mainJsonUrl;
        mainJsonBackUrl = builder.mainJsonBackUrl;
        platformId = builder.platformId;
        channelId = builder.channelId;
        oaid = builder.oaid;
    }

    public String getAdTrackingAppKey() {
        return adTrackingAppKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getGameId() {
        return gameId;
    }

    public String getMainJsonBackUrl() {
        return mainJsonBackUrl;
    }

    public String getMainJsonUrl() {
        return mainJsonUrl;
    }

    public String getOaid() {
        return oaid;
    }

    public int getPlatformId() {
        return platformId;
    }

    /**
     * build can be called more than once, and each call takes a snapshot of the builder's current
     * values.
     */
    public static class Builder {

        private String adTrackingAppKey;
        private int channelId;
        private int gameId;
        private String mainJsonBackUrl;
        private String mainJsonUrl;
        private String oaid;
        private int platformId;

        public M2InitParams build() {
            return new M2InitParams(this);
        }

        public Builder setAdTrackingAppKey(String adTrackingAppKey) {
            this.adTrackingAppKey = adTrackingAppKey;
            return this;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setGameId(int gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setMainJsonBackUrl(String mainJsonBackUrl) {
            this.mainJsonBackUrl = mainJsonBackUrl;
            return this;
        }

        public Builder setMainJsonUrl(String mainJsonUrl) {
            this.mainJsonUrl = mainJsonUrl;
            return this;
        }

        public Builder setOaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public Builder setPlatformId(int platformId) {
            this.platformId = platformId;
            return this;
        }
    }
}
