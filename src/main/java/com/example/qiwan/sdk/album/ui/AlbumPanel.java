/*
 * Fragment that hosts the album screens for one FunctionBean, which the launcher sets before
 * starting it and child screens can read through getFunctionBean. On lazy init it loads
 * AlbumFragment into mContainer once the permissions from AlbumUtils are granted, requesting them
 * first when needed. Back presses go to the child stack first and pop this panel only when nothing
 * there handled them.
 */
package com.example.qiwan.sdk.album.ui;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.example.qi.wan.game.qiwan_base.JPlayBaseFragment;
import com.example.qiwan.sdk.R;
import com.example.qiwan.sdk.album.bean.FunctionBean;
import com.example.qiwan.sdk.album.interfaces.AlbumPanelNode;
import com.example.qiwan.sdk.album.utils.AlbumUtils;

/**
 * 相册UI 面板类
 */
public class AlbumPanel extends JPlayBaseFragment implements AlbumPanelNode {

    private FunctionBean functionBean;

    public static AlbumPanel newInstance() {
        Bundle args = new Bundle();
        AlbumPanel fragment = new AlbumPanel();
        fragment.setArguments(args);
        return fragment;
    }

    public void setFunctionBean(FunctionBean functionBean) {
        this.functionBean = functionBean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.album_panel_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void lazyInit() {
        super.lazyInit();

        AlbumUtils alp = AlbumUtils.INSTANCE;
        if (alp.isCheckPermissionGrand(_mActivity)) {

            /** 权限已经获取，进行首页 - 之前的文件夹选择*/
            loadRootFragment(R.id.mContainer, AlbumFragment.newInstance());

        } else {
            PermissionUtils pu = PermissionUtils.permissionGroup(alp.permissions())
                    .callback((isAllGranted, granted, deniedForever, denied) -> {
                        if (isAllGranted) {
                            /** 权限已经获取，进行首页 - 之前的文件夹选择*/
                            loadRootFragment(R.id.mContainer, AlbumFragment.newInstance());
                        } else {
                            // A permanently denied permission cannot be requested again by dialog,
                            // so the app's system settings page is opened; otherwise the panel
                            // backs out.
                            if (deniedForever.size() > 0) {
                                /** 打开权限设置页*/
                                AppUtils.launchAppDetailsSettings();
                            } else {
                                /** 回退*/
                                onBackPressedSupport();
                            }
                        }
                    });
            pu.request(); //开始请求权限
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        if (!super.onBackPressedSupport()) {
            pop();
        }
        // Always reports the press as consumed, so the host does not handle it a second time.
        return true;
    }

    @Override
    public FunctionBean getFunctionBean() {
        return functionBean;
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();

    }

    /**
     * Called by AnAlbumSource and VideoAlbum to close an earlier panel before another screen is
     * opened.
     */
    @Override
    public void finish() {
        pop();
    }
}
