package com.example.qiwan.sdk.album.bean;

/** True when a file with this attribute is filtered out. */
public interface Filter<T> {
    boolean filter(T attribute);
}
