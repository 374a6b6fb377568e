/*
 * Carries one template's fields between screens and through a Parcel. Text fields start as empty
 * or "0", so getters return non-null text until a setter changes them. Flags such as is_vip count
 * as true only when they are exactly "1". Counters such as favourites and shares are kept as text
 * and parsed by toInt when they change. Media counts and cover size are set in groups, and
 * writeToParcel and the Parcel constructor have to list the same fields in the same order.
 */
package com.dordavia.ae.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One template: what the list and detail cards show, what the maker needs (media counts, server
 * render id and effects) and, once its archive is unpacked, where it lives (dataPath).
 */
public class AETemplateInfo implements Parcelable {
    private String id = "", name = "", iconPath = "", url = "", updatetime = "", videoUrl = "", views = "0";
    private String is_vip = "0", is_paid = "0", is_favourite = "0", favourites = "0", shares = "0";
    private String tpl_type = "1", server_guid = "", dataPath = "";
    /**
     * Effects may be set to null, and the Parcel round trip keeps a null as null.
     */
    private JSONArray server_effects = new JSONArray();
    /**
     * Width over height. It stays 1 until setCoverAsp is called, with width and height left at
     * zero.
     */
    private float coverAsp = 1f;
    private int coverWidth, coverHeight, picNum, textNum, videoNum;

    public AETemplateInfo() {
    }

    /** The template id the server knows it by. */
    public String getAeId() { return id; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIconPath() { return iconPath; }
    public void setIconPath(String iconPath) { this.iconPath = iconPath; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getUpdatetime() { return updatetime; }
    public void setUpdatetime(String updatetime) { this.updatetime = updatetime; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getViews() { return views; }
    public void setViews(String views) { this.views = views; }

    public float getCoverAsp() { return coverAsp; }
    public int getCoverWidth() { return coverWidth; }
    public int getCoverHeight() { return coverHeight; }

    /**
     * asp is stored as given and is not checked against width and height.
     */
    public void setCoverAsp(float asp, int width, int height) {
        coverAsp = asp;
        coverWidth = width;
        coverHeight = height;
    }

    public void setMediaNum(int pic, int text, int video) {
        picNum = pic;
        textNum = text;
        videoNum = video;
    }

    public int getPicNum() { return picNum; }
    public int getTextNum() { return textNum; }
    public int getVideoNum() { return videoNum; }

    public boolean isVip() { return TextUtils.equals(is_vip, "1"); }
    public String getIs_vip() { return is_vip; }
    public void setIs_vip(String is_vip) { this.is_vip = is_vip; }
    public String getIs_paid() { return is_paid; }
    public void setIs_paid(String is_paid) { this.is_paid = is_paid; }

    public boolean isFavourite() { return TextUtils.equals(is_favourite, "1"); }
    public String getIs_favourite() { return is_favourite; }
    public void setIs_favourite(String is_favourite) { this.is_favourite = is_favourite; }
    public String getFavourites() { return favourites; }
    public void setFavourites(String favourites) { this.favourites = favourites; }

    /** Flips the favourite flag and moves the count with it. */
    public void toggleFavourite() {
        // For example, a template that is not a favourite with count "5" becomes "1" and "6".
        // Unfavouriting with count "0" stays at "0" because of the max, and an unreadable count
        // starts from 0.
        boolean now = !isFavourite();
        is_favourite = now ? "1" : "0";
        favourites = String.valueOf(Math.max(0, toInt(favourites) + (now ? 1 : -1)));
    }

    public String getShares() { return shares; }
    public void setShares(String shares) { this.shares = shares; }

    public void shareNumAdd() {
        // Unreadable text counts as 0, so "abc" becomes "1".
        shares = String.valueOf(toInt(shares) + 1);
    }

    public String getTpl_type() { return tpl_type; }
    public void setTpl_type(String tpl_type) { this.tpl_type = tpl_type; }
    public String getServer_guid() { return server_guid; }
    public void setServer_guid(String server_guid) { this.server_guid = server_guid; }
    public JSONArray getServer_effects() { return server_effects; }
    public void setServer_effects(JSONArray server_effects) { this.server_effects = server_effects; }

    /** Local folder of the unpacked template archive; empty until it is downloaded. */
    public String getDataPath() { return dataPath; }
    public void setDataPath(String dataPath) { this.dataPath = dataPath; }

    /**
     * Null, blank or non-numeric text all give 0, because a null input throws inside the try and
     * is caught as well. Surrounding spaces are trimmed, so " 7 " gives 7.
     */
    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes fifteen strings and then the effects as JSON text, in the exact order the Parcel
        // constructor reads them. A null field is written as null and read back as null.
        for (String s : new String[]{id, name, iconPath, url, updatetime, videoUrl, views, is_vip, is_paid,
                is_favourite, favourites, shares, tpl_type, server_guid, dataPath,
                server_effects == null ? null : server_effects.toString()}) {
            out.writeString(s);
        }
        out.writeFloat(coverAsp);
        // The five ints go as one array and are read back by index in the constructor, so adding a
        // field means changing both sides.
        out.writeIntArray(new int[]{coverWidth, coverHeight, picNum, textNum, videoNum});
    }

    protected AETemplateInfo(Parcel in) {
        id = in.readString(); name = in.readString(); iconPath = in.readString(); url = in.readString();
        updatetime = in.readString(); videoUrl = in.readString(); views = in.readString(); is_vip = in.readString();
        is_paid = in.readString(); is_favourite = in.readString(); favourites = in.readString();
        shares = in.readString(); tpl_type = in.readString(); server_guid = in.readString(); dataPath = in.readString();
        String effects = in.readString();
        try {
            // Stored text that does not parse gives an empty array instead of failing the whole
            // read.
            server_effects = effects == null ? null : new JSONArray(effects);
        } catch (JSONException e) {
            server_effects = new JSONArray();
        }
        coverAsp = in.readFloat();
        int[] ints = in.createIntArray();
        // Assumes the array holds the five entries written by writeToParcel.
        coverWidth = ints[0]; coverHeight = ints[1]; picNum = ints[2]; textNum = ints[3]; videoNum = ints[4];
    }

    /**
     * Android builds instances from a Parcel through this field.
     */
    public static final Creator<AETemplateInfo> CREATOR = new Creator<AETemplateInfo>() {
        @Override
        public AETemplateInfo createFromParcel(Parcel in) {
            return new AETemplateInfo(in);
        }

        @Override
        public AETemplateInfo[] newArray(int size) {
            return new AETemplateInfo[size];
        }
    };
}
