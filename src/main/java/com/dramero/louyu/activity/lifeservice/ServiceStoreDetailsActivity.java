package com.dramero.louyu.activity.lifeservice;

import com.dramero.louyu.activity.AdvertisementDetailsActivity;

/**
 * The page at the "url" extra, shown by AdvertisementDetailsActivity.
 */
public class ServiceStoreDetailsActivity extends AdvertisementDetailsActivity {
}
