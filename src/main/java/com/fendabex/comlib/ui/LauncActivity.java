package com.fendabex.comlib.ui;

/** 启动界面的基类 */
public class LauncActivity extends BaseFragmentActivity {
}
