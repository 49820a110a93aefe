package com.dramero.louyu.activity.notification;

import com.dramero.louyu.activity.AdvertisementDetailsActivity;

/**
 * The page at the "url" extra, shown by AdvertisementDetailsActivity.
 */
public class NotificationDetailsActivity extends AdvertisementDetailsActivity {
}
