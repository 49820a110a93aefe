package com.dramero.louyu.activity.property;

import com.dramero.louyu.activity.AdvertisementDetailsActivity;

/**
 * The page at the "url" extra, shown by AdvertisementDetailsActivity.
 */
public class PropertyNoticeDetailsActivity extends AdvertisementDetailsActivity {
}
