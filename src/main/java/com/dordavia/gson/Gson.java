package com.dordavia.gson;

/** Gives the app a configured Google Gson. */
public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();

    public com.google.gson.Gson getGson() {
        return gson;
    }
}
