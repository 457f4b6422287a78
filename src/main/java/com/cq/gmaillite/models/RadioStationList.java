package com.cq.gmaillite.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * One radio station, as read from stations/radio/&lt;language&gt; and saved by Utils. Two stations
 * are equal when their name and stream url are, whatever their favourite flag or language list.
 */
public class RadioStationList implements Serializable {
    private String name;
    private String logo;
    private String url;
    private String language;
    private boolean favorites;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isFavorites() {
        return favorites;
    }

    public void setFavorites(boolean favorites) {
        this.favorites = favorites;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RadioStationList)) return false;
        RadioStationList other = (RadioStationList) o;
        return Objects.equals(name, other.name) && Objects.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, url);
    }
}
