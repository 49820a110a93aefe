package com.dramero.louyu.activity.me;

import com.dramero.louyu.activity.user.PrivacyItemActivity;

/**
 * 隐私条款, opened from AboutUsActivity with the terms page in the "url" extra: the same screen as
 * PrivacyItemActivity.
 */
public class PrivacyActivity extends PrivacyItemActivity {
}
