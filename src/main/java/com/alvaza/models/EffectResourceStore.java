package com.alvaza.models;

/** Keeps what an effect builder generated (e.g. random directions) so a rebuild repeats it. */
public class EffectResourceStore {
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
