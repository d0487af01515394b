/*
 * Carries one album request: a fixed media type, settings set after creation, and the checked
 * files gathered as a set.
 */
package com.example.qiwan.sdk.album.bean;

import com.example.qiwan.sdk.album.interfaces.FailedCallback;
import com.example.qiwan.sdk.album.interfaces.SuccessCallback;

import java.util.LinkedHashSet;
import java.util.Set;

/** One album request: what to show ("image", "video" or "all"), how many to pick, the picks and the callbacks. */
public class FunctionBean {
    private final String mediaType;
    private boolean useCamera;
    /**
     * One pick by default; boxed, so it can be set to null.
     */
    private Integer selectCount = 1;
    private SuccessCallback successCallback;
    private FailedCallback failedCallback;
    /**
     * A LinkedHashSet keeps picking order and drops a second file with the same path, since
     * AlbumFile equality is by path.
     */
    private final Set<AlbumFile> checkedFiles = new LinkedHashSet<>();

    public FunctionBean(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setUseCamera(boolean useCamera) {
        this.useCamera = useCamera;
    }

    public Integer getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(Integer selectCount) {
        this.selectCount = selectCount;
    }

    public SuccessCallback getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public void setFailedCallback(FailedCallback failedCallback) {
        this.failedCallback = failedCallback;
    }

    /** The picked files, in picking order. */
    public Set<AlbumFile> getCheckedFiles() {
        // The live set is returned, so callers add and remove picks on it directly.
        return checkedFiles;
    }
}
